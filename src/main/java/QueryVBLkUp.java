import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class QueryVBLkUp extends Dialog {

	private static final long serialVersionUID = -1695219548049749804L;

	QueryVBLkUp(Frame f, Comparison parent) {
		super(f, "Select Attribute Type", true);
		outerparent = parent;
	}

	public void init() {
		setLayout(null);
		setBackground(Color.white);
	}

	private void addObject(Component o, int x, int y, int w, int h) {
		add(o);
		o.setBounds(x, y, w, h);
	}

	public void myshow() {
		setLayout(null);

		if (outerparent.special_table == 1) {
			getTableValues();
			m_listGroup.select(0);
			m_listGroup.setEnabled(true);
		}
		addObject(m_label1, 4, 4, 300, 20);
		addObject(m_textSearch, 4, 24, 300, 20);
		addObject(m_listValue, 4, 47, 300, 150);
		m_check3.setState(true);

		addObject(m_check2, 4, 200, 75, 15); 

		if (outerparent.special_table != 5)
			addObject(m_check3, 92, 200, 70, 15);
		else
			m_check2.setState(true);

		if (outerparent.special_table == 3
				|| outerparent.special_table == 4)
			addObject(m_check4, 162, 200, 105, 19);
		addObject(m_label2, 4, 238, 300, 20);
		addObject(OK, 50, 264, 70, 20);
		addObject(Retry, 130, 264, 70, 20);
		addObject(Cancel, 210, 264, 70, 20);
		if (outerparent.special_table == 1)
			addObject(m_listGroup, 150, 218, 130, 20); 

		m_listValue.requestFocus();
		setSearchString(m_textSearch.getText());

		super.setEnabled(true);
	}

	public void set_text_string(String s) {
		m_textSearch.setText(s);
	}

	public void update(Graphics g) {
		super.update(g);
		paint(g);
	}

	public void paint(Graphics g) {
		setBackground(Color.white);
  	if (outerparent.special_table == 1)
			g.drawString("Search in Attribute Group:", 5, 232); 
		return;
	}

	public boolean handleEvent(Event e) {
		// Closing the window tears down the dialog the same way Cancel does and stops further
		// handling.
		if (e.id == Event.WINDOW_DESTROY) {
			remove_components();
			outerparent.SpLookup_killme();
			return true;
		}
		// Enter on a focused button is routed to action() as that button.
		if (e.id == Event.KEY_PRESS)
			if (e.key == '\n')
				if (e.target instanceof Button)
					action(e, ((Button) e.target).getLabel());
		return super.handleEvent(e);
	}

	public boolean action(Event e, Object o) {
		if (e.target instanceof Button) {
			String s = (String) o;
			if (s.equals("Cancel")) {
				remove_components();
				m_listValue.removeAll();
				outerparent.SpLookup_killme();
			} else if (s.equals("OK")) {
				// OK does nothing until a row is both highlighted in the list and recorded in
				// m_nSelectedRow, which setSearchString and RetrySearch reset to -1.
				if (m_listValue.getSelectedIndex() == -1)
					return true;
				if (m_nSelectedRow == -1)
					return true;
				// The three lists stay index-aligned, so the selected row indexes the code and
				// true-value lists directly.
				outerparent.special_code = (String) m_listCode
						.getItem(m_nSelectedRow);
				outerparent.special_value = (String) m_listTrueVals
						.getItem(m_nSelectedRow);
				outerparent.finished_edit();
				remove_components();
			} else if (s.equals("Retry"))
				RetrySearch();
		} else if (e.target instanceof Checkbox) {
			if (e.target == m_check2 || e.target == m_check3
					|| e.target == m_check4) {
				// Changing the search mode empties all three lists together so no row from the old
				// mode can be picked by OK.
				m_listValue.removeAll();
				m_listCode.removeAll();
				m_listTrueVals.removeAll();
				m_label2.setText("Enter new Search text and press Retry."); 
				m_textSearch.requestFocus();
			}
		} else {
			// A list event, or a selection that has moved since last recorded, copies the shown
			// text into the search field and records the row.
			if (e.target == m_listValue
					|| m_nSelectedRow != m_listValue.getSelectedIndex()) {
				m_textSearch.setText(m_listValue.getSelectedItem().toString()); 
        m_nSelectedRow = m_listValue.getSelectedIndex();
			}
		}

		return true;
	}

	public boolean setSearchString(String search) {
		// This call only forces a NullPointerException on a null search string before any state is
		// changed.
		search.length();
		m_nSelectedRow = -1;

		m_csLogin = outerparent.outerparent.user_id;
		m_csSearch = double_quote(search);
		m_textSearch.setText(search);

		// A column name ending in "}" is the server argument used for partial value searches,
		// where "=" is used for exact ones.
		m_csCol = val_colname + "}";

		docall(0);

		return true;
	}

	/**
	 * Resolves a typed value to one row without showing the dialog; it returns true only when a
	 * lookup yields exactly one row.
	 */
	public boolean TestIt(String search) {
		m_csLogin = outerparent.outerparent.user_id;

		val_colname = "table_val";
		code_colname = "table_code";
		if (outerparent.special_table == 1) { 
			m_csFile = "attribute_types"; 
			// Only the numeric table id is sent to the server; the name assignment above it is
			// overwritten.
			m_csFile = "97";
			setTitle("Select Attribute Type"); 
	  } else if (outerparent.special_table == 2) {
	  	m_csFile = "institutions"; 
	  	m_csFile = "96";
			setTitle("Select Institution"); 
	  } else if (outerparent.special_table == 3) {
	  	m_csFile = "chart_of_accounts"; 
	  	m_csFile = "98";
			setTitle("Select Account"); 
			val_colname = "chart_val";
			code_colname = "chart_code";

  	} else if (outerparent.special_table == 4) {
  		m_csFile = "solicitations"; 
  		m_csFile = "99";
			setTitle("Select Solicitation"); 
			val_colname = "sol_val";
			code_colname = "sol_code";

  	} else if (outerparent.special_table == 5) {
			if (outerparent.fieldname.equals("giftbatch")) {
  			m_csFile = "gift_batch_number"; 
  			m_csFile = "95";
			} else {
  			m_csFile = "dues_batch_number"; 
  			m_csFile = "94";
			}
			setTitle("Select Batch Number"); 
	    val_colname = "table_val";
	    // Batch tables use the value column as the code, so code and value searches hit the same
	    // column.
	    code_colname = "table_val";
  	} else if (outerparent.special_table == 6) {
  		m_csFile = "circle_definition"; 
  		m_csFile = "93";
  		setTitle("Select Circles"); 
			val_colname = "cir_val";
			code_colname = "cir_code";
  	} else if (outerparent.special_table == 7) {
			m_csFile = "campaign_division"; 
			m_csFile = "92";
			setTitle("Select Division"); 
			val_colname = "table_val";
			code_colname = "table_val";
	  }

		// Lookups run from strictest to loosest: exact code, partial code, exact value, account
		// number for tables 3 and 4, then partial value.
		m_csSearch = double_quote(search);
		m_csCol = (code_colname + "=");
		if (docall(1)) {
			return true;
		}
		m_csSearch = double_quote(search);
		m_csCol = (code_colname + "}");
		if (docall(1)) {
			return true;
		}
		m_csSearch = double_quote(search);

		m_csCol = (val_colname + "=");
		if (docall(1)) {
			return true;
		}
    if (outerparent.special_table == 3) {
    	m_csSearch = double_quote(search);
    	m_csCol = "chart_acct=";
    	if (docall(1))
				return true;
		}
    if (outerparent.special_table == 4) {
    	m_csSearch = double_quote(search);
    	m_csCol = "sol_accnt=";
    	if (docall(1))
				return true;
		}
		m_csSearch = double_quote(search);
		m_csCol = (val_colname + "}");

		if (docall(1)) {
			return true;
		} else {
			return false;
		}
	}

	private void remove_components() {
		remove(OK);
		remove(Retry);
		remove(Cancel);

		remove(m_textSearch);
		// Removal mirrors the conditions in myshow so only components that were added are removed.
		if (outerparent.special_table == 1)
			remove(m_listGroup);
		remove(m_check2);
		if (outerparent.special_table != 5)
			remove(m_check3);
  	if (outerparent.special_table == 3
  	 || outerparent.special_table == 4)
			remove(m_check4);
	}

	/**
	 * Spaces become '~' and '%' becomes '}' before the string goes into the request.
	 */
	public String FillBlanks(String s)
	{
		String s2 = new String(s.replace(' ', '~'));
		int c = 0;
		s2 = s2.replace('%' , '}');
		return s2;
	}

	/**
	 * Mode 0 fills the visible list for the user; mode 1 only checks for a single match and writes
	 * its code and value to the parent.
	 */
	private boolean docall(int docall_mode) {
		String s = new String(outerparent.basepos);
    String s4 = "";
    String s3 = "";
    String s2 = "";
		String s6 = "";
		String linestr = "";
		String s5 = "";
		String s7 = "";
		Object tempgroup = null;
		Object temptrue = null;
		// clearing_box is raised while the lists are emptied.
		clearing_box = true;
		m_listValue.removeAll();
		m_listCode.removeAll();
		m_listTrueVals.removeAll();
		clearing_box = false;
		s5 = s + "../../scripts/mill/millsys.dll?GetTLookup?gtlLogin=" + m_csLogin
					+ "&gtlTable=" + m_csFile + "&gtlSearch=" + EncodeURLChars(FillBlanks(m_csSearch))
					+ "&gtlArg=" + m_csCol;
    s5 = s5 + "&gtlArg2=";
		// The group filter is applied only for table 1 when groups are loaded and an entry after
		// "(All Attribute Groups)" at index 0 is chosen.
		if(outerparent.special_table == 1 && bTableGroupsLoaded )
		{ if(m_listGroup.getSelectedIndex() > 0)
			{
			s5 = s5 + FillBlanks((String) m_listGroupCodes.getItem(m_listGroup.getSelectedIndex()));
	  		} 
			}
		s5 = s5 + "&gtlArg3=&gtlArg4=Y";
		java.net.URL url;
		try {
			url = new URL(s5);
		} catch (java.net.MalformedURLException e) {
			show_message("URL Error: " + e); 
			return false;
		}
		java.net.URLConnection urlconnection;
		try {
			urlconnection = url.openConnection();
		} catch (IOException e) {
			show_message("Connection Error: " + e); 
			return false;
		}
		urlconnection.setUseCaches(false);
		java.io.BufferedReader bufferedreader;
		try {
			bufferedreader = new BufferedReader(new InputStreamReader(urlconnection
					.getInputStream()));
		} catch (IOException e) {
			show_message("Stream Error: " + e); 
			return false;
		}
		m_nRow = 0;
		do {
			try {
				linestr = bufferedreader.readLine();
			} catch (IOException e) {
				show_message("readline Error: " + e); 
				return false;
 			}
			// Empty lines and lines starting with '*' are skipped.
			if (linestr != null && !linestr.equals("") && linestr.charAt(0) != '*') {
				// A line must be longer than six characters to be taken as an error message, so
				// "Error:" alone counts as a row.
				if (linestr.length() > 6
						&& linestr.substring(0, 6).equals("Error:"))  
				{
					show_message(linestr); 
					return false;
				}
				m_nRow++;
				int i = linestr.length();
        s2 = "";
        s3 = "";
        s5 = "";
        s6 = "";
				if (i > 0)
					if (linestr.charAt(0) == '*')
						m_nRow--;
				switch (docall_mode) {
				case 0:
					// Batch rows carry only a value before the first '<'; it serves as code, true
					// value and display text.
					if (outerparent.special_table == 5) {
						int k = linestr.indexOf("<"); 
						if (k > 0) {
							s6 = linestr.substring(0, k);
							s5 = s6;
						}
						m_listCode.add(s6);
						m_listTrueVals.add(s6);
						m_listValue.add(s5);
					} else {
						int i1 = linestr.indexOf("<"); 
						if (i1 > 0) {
							// Rows are read as value<code, and for tables 3, 4 and 7 as
							// value<code<account; table 3 also drops anything after a third '<'.
							s2 = linestr.substring(i1 + 1);
							if (outerparent.special_table == 3
									|| outerparent.special_table == 4
									|| outerparent.special_table == 7) {
								int i2 = 0;
								String s8 = s2;
								i2 = s8.indexOf("<"); 
								if (i2 > 0) {
									s8 = s2.substring(i2 + 1);
									s2 = s2.substring(0, i2);
									if (outerparent.special_table == 3) {
										i2 = s8.indexOf("<"); 
										if (i2 >= 0)
											s8 = s8.substring(0, i2);
									}
                  s3 = s8;
								}
							}
							s6 = linestr.substring(0, i1);
						}
						// Code mode shows "code--value"; account mode shows "account--value" and
						// skips rows without an account, which are then not counted.
						if (m_check2.getState()) {
							String s9 = s2 + "--" + s6; 
      				m_listCode.add(s2);
							m_listTrueVals.add(s6);
							m_listValue.add(s9);
						} else if (m_check4.getState()) {
							if (!s3.equals("")) {
								s4 = s3 + "--" + s6;
      				  m_listCode.add(s2);
							  m_listTrueVals.add(s6);
      				  m_listValue.add(s4);
							} else
								m_nRow--;
						} else {
							String s10 = s6;
							m_listCode.add(s2);
							m_listTrueVals.add(s6);
							m_listValue.add(s10);
						}
					}
					break;

				case 1:

					if (outerparent.special_table == 5) {
						// In mode 1 only the last row's fields remain in s2 and s6, which is
						// enough because a result is used only when exactly one row came back.
						int j = linestr.indexOf("<"); 
						if (j > 0)
							s6 = linestr.substring(0, j);
						s2 = s6;
					} else {
						int l = linestr.indexOf("<"); 
						if (l > 0) {
							s2 = linestr.substring(l + 1);
							s6 = linestr.substring(0, l);
						}
					}
					break;

				default:
					break;
				}
			}
		} while (linestr != null);
		if (docall_mode == 0)
			if (m_nRow == 0) {
        m_label2.setText("No matching values located.  Please respecify."); 
				m_textSearch.selectAll();
				m_textSearch.requestFocus();
			} else if (m_nRow == 1) {
				m_nSelectedRow = 0;
				m_listValue.select(m_nSelectedRow);
        m_textSearch.setText(m_listValue.getItem(m_nSelectedRow));
				String s1 = (String) m_listCode.getItem(m_nSelectedRow);
				m_textSearch.requestFocus();
			} else {
				m_label2.setText("Choose a value from the list and click Ok."); 
				m_listValue.requestFocus();
			}
		else {
			if (m_nRow != 1)
				return false;
			// A code still containing '<' is cut at it, which removes the trailing account part
			// from three-field rows.
			if (s2.indexOf("<") > -1) { 
				outerparent.special_code = s2.substring(0, s2.indexOf("<"));
      } else
      outerparent.special_code = s2.trim();
			outerparent.special_value = s6;
		}
		return true;
	}

	public void show_message(String s) {
		outerparent.outerparent.getAppletContext().showStatus(s);
	}

	private void getTableValues() {
		m_listGroup = new CustomChoice();
		m_listGroup.addItemListener(new ItemListener() {
  			public void itemStateChanged(ItemEvent ie) {
					if (ie.getStateChange() == ItemEvent.SELECTED) {
						RetrySearch();
						m_listGroup.requestFocus();
					}
				}
			}
		);
		m_listGroup.addKeyListener(new KeyAdapter() {
		  private int iPtrA = 0;
			public void keyPressed(KeyEvent ke) {
				int iKeyCode = ke.getKeyCode();
 			  // A letter key reruns the search only when the keystroke moved the selection.
 			  if ((iKeyCode >= KeyEvent.VK_A && iKeyCode <= KeyEvent.VK_Z  ||  // char A-Z
	       iKeyCode >= 97 && iKeyCode <= 122))  {         // char a-z
				CustomChoice ch = (CustomChoice) ke.getSource();
        if (iPtrA != ch.getSelectedIndex()) {
					RetrySearch();
					m_listGroup.requestFocus();
					iPtrA = ch.getSelectedIndex();
        }
       }
      }
    });  
		m_listGroup.setVisible(false);
		// Index 0 of both group lists is the "all groups" entry, which docall treats as no filter.
		m_listGroupCodes.add("anygroup");     
		m_listGroup.add("(All Attribute Groups)");
		String s1 = new String();
		s1 = outerparent.basepos + "../../scripts/mill/vrisapi.dll?"
					+ "GetTable" + "?User=" + outerparent.outerparent.user_id + "&Lookup="
					+ "table_groups" + "&CodeSort=" + outerparent.outerparent.report_defaults.charAt(30);
		java.net.URL url;
		try {
			url = new URL(s1);
		} catch (java.net.MalformedURLException e) {
			outerparent.outerparent.show_message("URL Error: " + e);
			return;
		}
		java.net.URLConnection urlconnection;
		try {
			urlconnection = url.openConnection();
		} catch (IOException e) {
			outerparent.outerparent.show_message("Connection Error: " + e);
			return;
		}
		urlconnection.setUseCaches(false);
		java.io.BufferedReader bufferedreader;
		try {
			bufferedreader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
		} catch (IOException e) {
			outerparent.outerparent.show_message("Open Error: " + e);
			return;
		}
		String s2;
		do {
			try {
				s2 = bufferedreader.readLine();
			} catch (IOException e) {
				outerparent.outerparent.show_message("Read Error: " + e);
				return;
			}
			if (s2 != null) {
				if (s2.startsWith("Error:")) {
					outerparent.outerparent.show_message(s2);
		      return;
				} else {
      				// Each group line is padded to 60 characters: columns 0-49 hold the name and
      				// the rest holds the code.
      				s2 = outerparent.outerparent.pad_string(s2, 60);
      				String sGroupName = s2.substring(0, 50).trim();
              String sCode = s2.substring(50).trim(); 
      				if(sCode.equals("")) {
      				  // A blank code is stored as one space so the code list stays index-aligned
      				  // with the group choice.
      				  m_listGroupCodes.add(" "); 
      				  if(sGroupName.equals(""))
      				    m_listGroup.add("(blank)");     
			  		   else
      				    m_listGroup.add(sGroupName); 
  							} else { 
  				    m_listGroupCodes.add(sCode);
                			if(outerparent.outerparent.report_defaults.charAt(30) == 'Y')
  				      m_listGroup.add(sCode+" - "+ sGroupName); 
			  		  else
							m_listGroup.add(sGroupName); 
				    }
      		}
			}
		} while (s2 != null);
		bTableGroupsLoaded = true;
		m_listGroup.setVisible(true);
	}
// Implements filter of check boxes, rows returned will be based on
// search string entered by the user.

	private void RetrySearch() {
	    // Searching is skipped on empty text, so the old list stays in place.
	    String tempStr = "";
	    String s = m_textSearch.getText();
		if (s.length() > 0) {
			if (m_check3.getState()) {
				m_csSearch = double_quote(m_textSearch.getText());
				m_csCol = val_colname + "}";
			} else if (m_check2.getState()) {
				m_csSearch = double_quote(m_textSearch.getText());
				m_csCol = code_colname + "}";
			} else if (m_check4.getState()) {
				if (outerparent.special_table == 3) {
					m_csSearch  = double_quote(s);
					m_csCol = "chart_acct}";
				} else {
					m_csSearch  = double_quote(s);
					m_csCol = "sol_accnt}";
				}
			}
      		m_nSelectedRow = -1;                       
	        docall(0);

		}
		return;
	}

	/**
	 * Each single quote is doubled so the search text can be quoted on the server side.
	 */
	public String double_quote(String s)
	{
		String s1 = "";
		if (s.equals(""))
			return "";
		for (int i = 0; i < s.length(); i++) {
			s1 = s1 + s.substring(i, i + 1);
			if (s.charAt(i) == '\'')
				s1 = s1 + "\'";
		}

		return s1;
	}

	private String EncodeURLChars(String s) {
		// Only '&', '<', '>', '#' and '+' are percent-encoded.
		return s.replace("&", "%26").replace("<", "%3C").replace(">", "%3E").replace("#", "%23").replace("+", "%2B");
	}


	Comparison outerparent;
	private String m_csGenericParam;
	private String m_csLogin;
	private String m_csFile;
	private String m_csSearch;
	private String m_csCol;
	private String m_csRetValue;
	
	private int m_nSelectedRow;
	private int m_nRow;
	private int m_nSolCounter;
	private int m_nChartCounter;
  	private CustomList m_listValue; 
	private List m_listCode;
  	private List m_listTrueVals; 
	private TextField m_textSearch;
  	private Label m_label1; 
  	private Label m_label2; 
  	private CheckboxGroup m_group;
	private Checkbox m_check2;  
	private Checkbox m_check3;  
	private Checkbox m_check4;
	Button OK;
	Button Cancel;
	Button Retry;

    private String val_colname;
    private String code_colname;
	private boolean clearing_box;
	private CustomChoice m_listGroup;
  	private List m_listGroupCodes; 
  	private boolean bTableGroupsLoaded; 


	{
		m_csGenericParam = "";
		m_csLogin = "";
		m_csFile = "";
		m_csSearch = "";
		m_csCol = "";
		m_csRetValue = "";
   		m_listValue = new CustomList(20, false);
   		m_listCode = new List(20, false);    
   		m_listTrueVals = new List(20, false); 
   		m_textSearch = new TextField("");
   		m_label1 = new Label("Search String:"); 
   		m_label2 = new Label("");  
 		m_group = new CheckboxGroup();
   		m_check2 = new Checkbox("Code", m_group, false); 
   		m_check3 = new Checkbox("Value", m_group, true);       
   		m_check4 = new Checkbox("Account Number", m_group, false);
		OK = new Button("OK");               
		Cancel = new Button("Cancel"); 
		Retry = new Button("Retry"); 

	}

	{
    	m_listGroupCodes = new List(20, false);
    	bTableGroupsLoaded = false; 
	}

}
