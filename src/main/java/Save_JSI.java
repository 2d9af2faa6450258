/*
 * Saves the current search criteria of a Query into a per-user server table through a chain of
 * server requests. do_save first asks whether the table exists. Only when it does not is the table
 * created and a report entry added under category 50. In both cases save_report then deletes the
 * old criteria rows and writes the new ones through the parent's jsi. A failing step stops the
 * chain and returns false. The requests use the table and report names stored by set_table and
 * set_name, so those are set beforehand.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class Save_JSI {
	
	Save_JSI (Query parent, String pos) {
		outerparent = parent;
		basepos = pos;
	}

	/**
	 * Two long names that share their first 30 characters map to the same table.
	 */
	public void set_table(String s){
		if (s.length() > 30)
			new_table = s.substring (0, 30);
		else
			new_table = s;
	}

	public void set_name(String s) {
		rpt_name = s;
	}

	public boolean do_save () {
		/* First make sure the table exists.  If not, create a new one */
		/* Second add the report name under category 50 */
		/* Third, delete all of the old records from the table */
		/* Finally, do the actual save */
		owner = outerparent.user_id;
		
		if (!table_exists())
			if (create_table())
				if (add_report_entry())
					if (save_report()) return true;
					else return false;
				else return false;
			else return false;
		else {
			if (save_report()) return true;
			else return false;
		}
	}

	/**
	 * Returns true only when a reply line starts with "Table exists". False covers a missing table
	 * as well as any URL, connection or read failure or server error line, and do_save treats
	 * every false as a missing table.
	 */
	private boolean table_exists() {
		String line = "";
		BufferedReader saved_data;
		outerparent.show_message("Updating search criteria.");
		line = basepos + "../../scripts/mill/vrisapi.dll?TableExists";
		line = line + "?UserName="+owner+"&UserTableName=" + new_table;

	    URL url;
	    try {    
	      url = new URL(line);
	    }
	    catch ( MalformedURLException e ) { 
	      outerparent.show_message("URL Error: " + e);   
	      return false;
	    }
	    URLConnection conn;
	    try {
	      conn = url.openConnection(); 
	    }
	    catch (IOException e) {
	      outerparent.show_message("Connection Error: " + e);   
	      return false;
	    }
	    conn.setUseCaches(false);
	    try {   
	      saved_data = new BufferedReader( new InputStreamReader(conn.getInputStream()) );     
	    }
	    catch ( IOException e ) {
	      outerparent.show_message("Open Error: " + e);   
	      return false;
	    }
	    do {
				try {   
				    line = saved_data.readLine();
				}
				catch (IOException e){
			    	outerparent.show_message("Read Error: " + e);      
			   	   	return false;
				}
				if (line != null) {
					if ((line.length() > 6) && line.substring(0,6).equals("Error:")) {
						outerparent.show_message (line); 
						return false;
			    	}
			    	else if (line.startsWith("Table exists"))  return true;
				}
	    } while (line != null);    
	    return false;
	}

	private boolean create_table() {
		String line = "";
		outerparent.show_message("Creating report table.");
		line = "CreateTable";
		line = line + "?UserName="+owner+"&NewTableName=" + new_table;
		if (outerparent.call_isapi(line)) return true;
		else return false;
	}

	private boolean add_report_entry() {
		String line = "";
		outerparent.show_message("Adding search criteria to the descriptions table.");

		line = "AddNewReport?UserName="+owner+"&Table="+new_table+"&Category=50";
		line = line + "&ReportName="+outerparent.go_tilde(rpt_name)+"&Group=&Desc="; 
		if (outerparent.call_isapi(line)) return true;
		else return false;
	}

	private boolean save_report() {
		String line = "";

		outerparent.option_area.update_main_options();

		outerparent.show_message("Deleting old criteria rows.");
		line = "DeleteRows?User="+owner+"&Table="+new_table+"&Owner="+owner;
		if (!outerparent.call_isapi(line)) return false;

		outerparent.show_message("Writing new criteria.");
		if (!outerparent.jsi.write_file(new_table, owner)) return false;

		outerparent.show_message("The search criteria was saved successfully");
		// The parent's report table, name and owner change only after every step has succeeded.
		outerparent.report_table = new_table;
		outerparent.report_name = rpt_name;
		outerparent.report_owner = owner;
		return true;
	}

	Query outerparent;
	String basepos, new_table, rpt_name, owner;
}
