/**
 * Holds one report total's settings, read from fixed-width criteria lines. parse_total_line takes
 * the type, credit handling and amount field from single characters at offsets 393, 360 and 361,
 * plus the number and description. get_options sets the spouse, joint and match flags from the
 * option lines that follow.
 */
class TotalVals {

  	TotalVals () { 
	  match_due = false;
	  match_paid = false;
	  match_credit = false;
	  include_spouse = false;
	  include_joint = false;
	  descript = "";
	  total_type = "0";
	  amount_field = "0";
	  credit_handling = "0";
	}

 	public void parse_total_line (String s) {
	
	  String temp;
	
	  temp = s.substring(393,394);
	  total_type = temp;
	
	  temp = s.substring(360,361);
	  if (temp.equals(" ")) temp = "0";
	  credit_handling = temp;
	
	  temp = s.substring(361,362);
	  amount_field = temp;
	
	  // tnum is the text before the first '-' plus ':', so "3 - Gifts:" gives "3:"; descript runs
	  // from after the first ':' up to index 148.
	  int dash = s.indexOf("-");
	    temp = s.substring(0,dash).trim() + ":";
	  tnum = temp;
	
	  descript = s.substring(s.indexOf(":")+1,149).trim();
	}

 	public void get_options (JSIFile jsi, int start, int end) {

	  int j;
	  String line;
	
	  // Scans lines after start up to end or the next line beginning "TOTAL", matching option
	  // words from column 12.
	  for (j = start + 1; j < end; j++) {
		line = jsi.get_line(j);
		if (line.substring(0,5).equals("TOTAL")) break;
	
	    if (line.substring(12,18).equals("spouse"))
 			include_spouse = true;
	    else if (line.substring(12,17).equals("joint"))
	      include_joint = true;
	    else if (line.substring(12,21).equals("match due"))
	      match_due = true;
	    else if (line.substring(12,22).equals("match paid"))
	      match_paid = true;
	    else if (line.substring(12,24).equals("match credit"))
	      match_credit = true;
	  } 
	}

	public boolean match_due, match_paid, match_credit, include_spouse, include_joint;
  	public String descript, total_type, amount_field, tnum;
  	public String credit_handling;
}
