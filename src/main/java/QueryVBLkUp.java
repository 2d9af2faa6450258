/*
 * Modal lookup dialog that lets the user pick a row from a server lookup table, chosen by the
 * parent Comparison's special_table, and writes the chosen code and value back into that parent.
 * Later searches read the table id and column names that TestIt sets. TestIt also tries several
 * searches and fills in the parent silently when one of them returns exactly one row. myshow lays
 * out the controls and runs a list search through setSearchString, and Retry, the radio boxes and
 * the attribute group choice rerun it through RetrySearch. Every search goes through docall, which
 * builds the request URL, reads the reply line by line and fills three parallel lists kept at the
 * same indexes.
 */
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

	/**
	 * The third super argument makes the dialog modal, so showing it blocks input to the owner
	 * frame until it is hidden.
	 */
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

	/**
	 * Adds controls according to special_table. The attribute group choice is loaded from the
	 * server and shown only for table 1. The Value box is added for every table except 5, where
	 * Code is forced on instead. The Account Number box is added only for tables 3 and 4. It then
	 * runs a list search with whatever text is already in the search field.
	 */
	public void myshow() {
		setLayout(null);

		if (outerparent.special_table == 1) {
			getTableValues();
			m_listGroup.select(0);
			m_listGroup.setEnabled(true);
		}
		addObject(m_labelSearch, 4, 4, 300, 20);
		addObject(m_textSearch, 4, 24, 300, 20);
		addObject(m_listValue, 4, 47, 300, 150);
		// Value is checked before the table 5 branch, so Code, checked there, takes over the radio
		// group for that table.
		m_checkValue.setState(true);

		addObject(m_checkCode, 4, 200, 75, 15); 

		if (outerparent.special_table != 5)
			addObject(m_checkValue, 92, 200, 70, 15);
		else
			m_checkCode.setState(true);

		if (outerparent.special_table == 3
				|| outerparent.special_table == 4)
			addObject(m_checkAccount, 162, 200, 105, 19);
		addObject(m_labelPrompt, 4, 238, 300, 20);
		addObject(OK, 50, 264, 70, 20);
		addObject(Retry, 130, 264, 70, 20);
		addObject(Cancel, 210, 264, 70, 20);
		if (outerparent.special_table == 1)
			addObject(m_listGroup, 150, 218, 130, 20); 

		m_listValue.requestFocus();
		// The opening search always targets the value column with the current field text,
		// whichever box is checked.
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

	/**
	 * The group caption is drawn as a plain string rather than a Label component, so it has to be
	 * redrawn on every paint.
	 */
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

	/**
	 * AWT 1.0 action callback for buttons, radio boxes and the value list; it returns true in
	 * every case, so the event counts as handled.
	 */
	public boolean action(Event e, Object o) {
		if (e.target instanceof Button) {
			String s = (String) o;
			if (s.equals("Cancel")) {
				remove_components();
				m_listValue.removeAll();
				outerparent.SpLookup_killme();
			} else if (s.equals("OK")) {
				// OK does nothing until a row is both selected in the list and recorded in
				// m_nSelectedRow. That stored index then picks the code and stored value from the
				// hidden parallel lists, not the displayed text.
				if (m_listValue.getSelectedIndex() == -1)
					return true;
				if (m_nSelectedRow == -1)
					return true;
				outerparent.special_code = m_listCode
						.getItem(m_nSelectedRow);
				outerparent.special_value = m_listTrueVals
						.getItem(m_nSelectedRow);
				outerparent.finished_edit();
				remove_components();
			} else if (s.equals("Retry"))
				RetrySearch();
		} else if (e.target instanceof Checkbox) {
			if (e.target == m_checkCode || e.target == m_checkValue
					|| e.target == m_checkAccount) {
				// Switching the search column empties all three lists together, so OK cannot pick
				// a row fetched for the previous column; the user has to press Retry to search
				// again.
				m_listValue.removeAll();
				m_listCode.removeAll();
				m_listTrueVals.removeAll();
				m_labelPrompt.setText("Enter new Search text and press Retry."); 
				m_textSearch.requestFocus();
			}
		} else {
			// Any other action event copies the selected list line into the search field and
			// records its index for OK. In code mode that text is the combined "code--value" line.
			if (e.target == m_listValue
					|| m_nSelectedRow != m_listValue.getSelectedIndex()) {
				m_textSearch.setText(m_listValue.getSelectedItem().toString()); 
        m_nSelectedRow = m_listValue.getSelectedIndex();
			}
		}

		return true;
	}

	/**
	 * Resets the chosen row, stores the login and the quote-doubled search, and runs a mode 0 list
	 * search on the value column. The column name comes from TestIt, so this depends on that call
	 * having set it.
	 */
	public boolean setSearchString(String search) {
		search.length();
		m_nSelectedRow = -1;

		m_csLogin = outerparent.outerparent.user_id;
		m_csSearch = double_quote(search);
		m_textSearch.setText(search);

		m_csCol = val_colname + "}";

		docall(0);

		return true;
	}

	/**
	 * Tries to resolve the search text to a single row without showing the list. It sets the table
	 * id and column names for the current special_table, then asks in turn for code with '=', code
	 * with '}', value with '=', the account column for tables 3 and 4, and finally value with '}'.
	 * The first attempt that returns exactly one row has already copied its code and value into
	 * the parent and yields true; false means no attempt was unique.
	 */
	public boolean TestIt(String search) {
		m_csLogin = outerparent.outerparent.user_id;

		// These are the defaults for tables 1 and 2, which do not override them.
		val_colname = "table_val";
		code_colname = "table_code";
		// Each branch picks the table id that docall sends as gtlTable, the dialog title and,
		// where the table differs, the value and code column names.
		if (outerparent.special_table == 1) { 
			m_csFile = "attribute_types"; 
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
			// Table 5 serves two batch tables, chosen by the parent's field name. Its code and
			// value columns are the same, so a row's code is its value.
			if (outerparent.fieldname.equals("giftbatch")) {
  			m_csFile = "gift_batch_number"; 
  			m_csFile = "95";
			} else {
  			m_csFile = "dues_batch_number"; 
  			m_csFile = "94";
			}
			setTitle("Select Batch Number"); 
	    val_colname = "table_val";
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
    // Only tables 3 and 4 get an extra attempt on their account column, chart_acct or sol_accnt.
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

	/**
	 * Uses the same special_table tests as myshow; m_listGroup is only created for table 1, so its
	 * removal is guarded.
	 */
	private void remove_components() {
		remove(OK);
		remove(Retry);
		remove(Cancel);

		remove(m_textSearch);
		if (outerparent.special_table == 1)
			remove(m_listGroup);
		remove(m_checkCode);
		if (outerparent.special_table != 5)
			remove(m_checkValue);
  	if (outerparent.special_table == 3
  	 || outerparent.special_table == 4)
			remove(m_checkAccount);
	}

	/**
	 * For example "10% off" becomes "10}~off".
	 */
	public String FillBlanks(String s)
	{
		return s.replace(' ', '~').replace('%' , '}');
	}

	/**
	 * Runs one lookup request and parses its reply. Mode 0 fills the visible list and the hidden
	 * code and stored-value lists, then sets the prompt. Mode 1 only counts rows and, when exactly
	 * one came back, writes its code and value into the parent. Returns false on any URL,
	 * connection, read or server error, and in mode 1 also when the row count is not one.
	 */
	private boolean docall(int docall_mode) {
    String account = "";
    String code = "";
		String value = "";
		String linestr = "";
		// All three lists are emptied first so their indexes stay aligned with the new reply.
		clearing_box = true;
		m_listValue.removeAll();
		m_listCode.removeAll();
		m_listTrueVals.removeAll();
		clearing_box = false;
		// The search text goes through FillBlanks before it is encoded, so the '%' signs that
		// encoding adds are not turned into '}'; "a & b" becomes "a~%26~b".
		String csUrl = outerparent.basepos + "../../scripts/mill/millsys.dll?GetTLookup?gtlLogin=" + m_csLogin
					+ "&gtlTable=" + m_csFile + "&gtlSearch=" + EncodeURLChars(FillBlanks(m_csSearch))
					+ "&gtlArg=" + m_csCol;
    csUrl = csUrl + "&gtlArg2=";
		// Table 1 adds the chosen group's code as gtlArg2, but only once the group list has loaded
		// and an entry other than the first "(All Attribute Groups)" is chosen; otherwise gtlArg2
		// stays empty.
		if(outerparent.special_table == 1 && bTableGroupsLoaded )
		{ if(m_listGroup.getSelectedIndex() > 0)
			{
			csUrl = csUrl + FillBlanks(m_listGroupCodes.getItem(m_listGroup.getSelectedIndex()));
	  		} 
			}
		csUrl = csUrl + "&gtlArg3=&gtlArg4=Y";
		URL url;
		try {
			url = new URL(csUrl);
		} catch (MalformedURLException e) {
			show_message("URL Error: " + e); 
			return false;
		}
		URLConnection urlconnection;
		try {
			urlconnection = url.openConnection();
		} catch (IOException e) {
			show_message("Connection Error: " + e); 
			return false;
		}
		// Caching is turned off so each search reaches the server rather than reusing an earlier
		// reply.
		urlconnection.setUseCaches(false);
		BufferedReader bufferedreader;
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
				// A line starting with "Error:" stops the whole lookup and is shown in the status
				// line; rows already added stay in the lists.
				if (linestr.length() > 6
						&& linestr.substring(0, 6).equals("Error:"))  
				{
					show_message(linestr); 
					return false;
				}
				m_nRow++;
				int i = linestr.length();
        code = "";
        account = "";
        value = "";
				if (i > 0)
					if (linestr.charAt(0) == '*')
						m_nRow--;
				switch (docall_mode) {
				case 0:
					// Table 5 rows keep only the text before the first '<' and use it as code,
					// stored value and display text alike. A line without '<', or one starting
					// with it, adds an empty entry.
					if (outerparent.special_table == 5) {
						int k = linestr.indexOf("<"); 
						if (k > 0)
							value = linestr.substring(0, k);
						m_listCode.add(value);
						m_listTrueVals.add(value);
						m_listValue.add(value);
					} else {
						// Other rows are split at the first '<' into value and code, so
						// "Cash<1000" gives value "Cash" and code "1000". For tables 3, 4 and 7
						// the code is split again at its first '<'. "Cash<1000<12345<x" gives code
						// "1000" and account "12345<x", which table 3 cuts further to "12345".
						int k = linestr.indexOf("<"); 
						if (k > 0) {
							code = linestr.substring(k + 1);
							if (outerparent.special_table == 3
									|| outerparent.special_table == 4
									|| outerparent.special_table == 7) {
								int k2 = code.indexOf("<"); 
								if (k2 > 0) {
									account = code.substring(k2 + 1);
									code = code.substring(0, k2);
									if (outerparent.special_table == 3) {
										k2 = account.indexOf("<"); 
										if (k2 >= 0)
											account = account.substring(0, k2);
									}
								}
							}
							value = linestr.substring(0, k);
						}
						// Code mode shows "code--value"; account mode shows "account--value" and
						// skips rows without an account, which are then not counted.
						if (m_checkCode.getState()) {
      				m_listCode.add(code);
							m_listTrueVals.add(value);
							m_listValue.add(code + "--" + value);
						} else if (m_checkAccount.getState()) {
							if (!account.equals("")) {
      				  m_listCode.add(code);
							  m_listTrueVals.add(value);
      				  m_listValue.add(account + "--" + value);
							} else
								m_nRow--;
						} else {
							m_listCode.add(code);
							m_listTrueVals.add(value);
							m_listValue.add(value);
						}
					}
					break;

				case 1:

					if (outerparent.special_table == 5) {
						// In mode 1 only the last row's code and value remain, which is enough
						// because a result is used only when exactly one row came back.
						int k = linestr.indexOf("<"); 
						if (k > 0)
							value = linestr.substring(0, k);
						code = value;
					} else {
						// Here the code keeps everything after the first '<', including any
						// account part; the end of docall cuts it at the next '<'.
						int k = linestr.indexOf("<"); 
						if (k > 0) {
							code = linestr.substring(k + 1);
							value = linestr.substring(0, k);
						}
					}
					break;

				default:
					break;
				}
			}
		} while (linestr != null);
		// Mode 0 reacts to the row count. With no rows the search text is selected for re-entry. A
		// single row is selected and copied into the search field so OK works at once. More rows
		// send focus to the list.
		if (docall_mode == 0)
			if (m_nRow == 0) {
        m_labelPrompt.setText("No matching values located.  Please respecify."); 
				m_textSearch.selectAll();
				m_textSearch.requestFocus();
			} else if (m_nRow == 1) {
				m_nSelectedRow = 0;
				m_listValue.select(m_nSelectedRow);
        m_textSearch.setText(m_listValue.getItem(m_nSelectedRow));
				m_textSearch.requestFocus();
			} else {
				m_labelPrompt.setText("Choose a value from the list and click Ok."); 
				m_listValue.requestFocus();
			}
		else {
			if (m_nRow != 1)
				return false;
			// "1000<12345" yields the code "1000"; a code without '<' is only trimmed.
			if (code.indexOf("<") > -1) { 
				outerparent.special_code = code.substring(0, code.indexOf("<"));
      } else
      outerparent.special_code = code.trim();
			outerparent.special_value = value;
		}
		return true;
	}

	/**
	 * Shows the text in the browser status line through the applet context of the parent's parent.
	 */
	public void show_message(String s) {
		outerparent.outerparent.getAppletContext().showStatus(s);
	}

	/**
	 * Builds the attribute group choice for table 1 from a second server script, keeping
	 * m_listGroupCodes at the same indexes as the choice so docall can find a group's code by
	 * selected index. The choice stays hidden until the whole reply is read. On any error the
	 * method returns early, leaving the choice hidden and bTableGroupsLoaded false, so docall
	 * sends no group.
	 */
	private void getTableValues() {
		m_listGroup = new CustomChoice();
		// Picking a group reruns the search at once and keeps focus on the choice.
		m_listGroup.addItemListener(new ItemListener() {
  			public void itemStateChanged(ItemEvent ie) {
					if (ie.getStateChange() == ItemEvent.SELECTED) {
						RetrySearch();
						m_listGroup.requestFocus();
					}
				}
			}
		);
		// iPtrA remembers the index after the last key-driven rerun, so a letter key that leaves
		// the selection in place does not search again.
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
		// Index 0 is the catch-all entry, which docall never sends as a group.
		m_listGroupCodes.add("anygroup");     
		m_listGroup.add("(All Attribute Groups)");
		// CodeSort and the display format below both read character 30 of the applet's
		// report_defaults.
		String csUrl = outerparent.basepos + "../../scripts/mill/vrisapi.dll?"
					+ "GetTable" + "?User=" + outerparent.outerparent.user_id + "&Lookup="
					+ "table_groups" + "&CodeSort=" + outerparent.outerparent.report_defaults.charAt(30);
		URL url;
		try {
			url = new URL(csUrl);
		} catch (MalformedURLException e) {
			outerparent.outerparent.show_message("URL Error: " + e);
			return;
		}
		URLConnection urlconnection;
		try {
			urlconnection = url.openConnection();
		} catch (IOException e) {
			outerparent.outerparent.show_message("Connection Error: " + e);
			return;
		}
		urlconnection.setUseCaches(false);
		BufferedReader bufferedreader;
		try {
			bufferedreader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
		} catch (IOException e) {
			outerparent.outerparent.show_message("Open Error: " + e);
			return;
		}
		String line;
		do {
			try {
				line = bufferedreader.readLine();
			} catch (IOException e) {
				outerparent.outerparent.show_message("Read Error: " + e);
				return;
			}
			if (line != null) {
				if (line.startsWith("Error:")) {
					outerparent.outerparent.show_message(line);
		      return;
				} else {
      				// Each row holds the group name in its first 50 characters and the code after
      				// them; substring(0, 50) relies on pad_string returning at least 50
      				// characters.
      				line = outerparent.outerparent.pad_string(line, 60);
      				String sGroupName = line.substring(0, 50).trim();
              String sCode = line.substring(50).trim(); 
      				// A blank code is stored as a single space, so the code list keeps one entry
      				// per choice item; docall then sends it as "~" through FillBlanks.
      				if(sCode.equals("")) {
      				  m_listGroupCodes.add(" "); 
      				  if(sGroupName.equals(""))
      				    m_listGroup.add("(blank)");     
			  		   else
      				    m_listGroup.add(sGroupName); 
  							} else { 
  				    m_listGroupCodes.add(sCode);
                			// With 'Y' at that position the choice shows "code - name", otherwise
                			// just the name.
                			if(outerparent.outerparent.report_defaults.charAt(30) == 'Y')
  				      m_listGroup.add(sCode+" - "+ sGroupName); 
			  		  else
							m_listGroup.add(sGroupName); 
				    }
      		}
			}
		} while (line != null);
		bTableGroupsLoaded = true;
		m_listGroup.setVisible(true);
	}
// Implements filter of check boxes, rows returned will be based on
// search string entered by the user.

	private void RetrySearch() {
	    String text = m_textSearch.getText();
		// An empty search field does nothing and leaves the current lists as they are. The checked
		// box picks the column: value or code with '}', or for the account box chart_acct on table
		// 3 and sol_accnt on any other table.
		if (text.length() > 0) {
			if (m_checkValue.getState()) {
				m_csSearch = double_quote(m_textSearch.getText());
				m_csCol = val_colname + "}";
			} else if (m_checkCode.getState()) {
				m_csSearch = double_quote(m_textSearch.getText());
				m_csCol = code_colname + "}";
			} else if (m_checkAccount.getState()) {
				if (outerparent.special_table == 3) {
					m_csSearch  = double_quote(text);
					m_csCol = "chart_acct}";
				} else {
					m_csSearch  = double_quote(text);
					m_csCol = "sol_accnt}";
				}
			}
      		m_nSelectedRow = -1;                       
	        docall(0);

		}
		return;
	}

	/**
	 * Doubles every single quote, so "O'Neil" becomes "O''Neil"; empty input returns empty.
	 */
	public String double_quote(String s)
	{
		String quoted = "";
		if (s.equals(""))
			return "";
		for (int i = 0; i < s.length(); i++) {
			quoted = quoted + s.substring(i, i + 1);
			if (s.charAt(i) == '\'')
				quoted = quoted + "\'";
		}

		return quoted;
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
	/**
	 * Column name plus a one-character suffix, '=' or '}', sent as gtlArg.
	 */
	private String m_csCol;
	private String m_csRetValue;
	
	/**
	 * Index of the row OK returns, shared by all three parallel lists; -1 means none, and
	 * setSearchString and RetrySearch reset it.
	 */
	private int m_nSelectedRow;
	/**
	 * Rows counted by the last docall, not counting rows skipped in account mode.
	 */
	private int m_nRow;
	private int m_nSolCounter;
	private int m_nChartCounter;
  	/**
  	 * Visible display lines; m_listCode and m_listTrueVals hold, at the same index, the code and
  	 * stored value that OK returns.
  	 */
  	private CustomList m_listValue; 
	private List m_listCode;
  	private List m_listTrueVals; 
	private TextField m_textSearch;
  	private Label m_labelSearch; 
  	private Label m_labelPrompt; 
  	private CheckboxGroup m_group;
	private Checkbox m_checkCode;  
	private Checkbox m_checkValue;  
	private Checkbox m_checkAccount;
	Button OK;
	Button Cancel;
	Button Retry;

    /**
     * Set by TestIt for the current table and read whenever m_csCol is built.
     */
    private String val_colname;
    private String code_colname;
	private boolean clearing_box;
	private CustomChoice m_listGroup;
  	/**
  	 * Group codes at the same indexes as m_listGroup's items.
  	 */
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
   		m_labelSearch = new Label("Search String:"); 
   		m_labelPrompt = new Label("");  
 		// The three boxes share one group, so checking one unchecks the others; Value starts
 		// checked.
 		m_group = new CheckboxGroup();
   		m_checkCode = new Checkbox("Code", m_group, false); 
   		m_checkValue = new Checkbox("Value", m_group, true);       
   		m_checkAccount = new Checkbox("Account Number", m_group, false);
		OK = new Button("OK");               
		Cancel = new Button("Cancel"); 
		Retry = new Button("Retry"); 

	}

	{
    	m_listGroupCodes = new List(20, false);
    	bTableGroupsLoaded = false; 
	}

}
