import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Field picker panel: lists the fields a table's template offers, and Next hands the chosen field
 * to the comparison screen. The template names the fields; their type, length and nullability come
 * from the table's columns on the server.
 */
class TableTemplate extends Panel
{
	private static final long serialVersionUID = 7354906420733508127L;

	// The table name behind each AddCriteria list position, in the same order.
	private static final String[] TABLES = {
		"actions", "address", "attribute", "corebio - Corporation", "corebio - Other",
		"corebio - Person", "benefitlevel", "benefits", "bookmarks", "nationality", "circles",
		"comments", "contactinfo", "correspondence", "creditcard", "custombio", "customprospect",
		"death", "demogrph", "dues", "school", "jobs", "event_guest", "event_solicitor", "finance",
		"giftinkind", "gifts", "honoree", "internet", "media", "membership", "membershipcards",
		"name", "organizer", "payments", "phone", "plannedgifts", "pgrating", "proposal",
		"proprating", "quidpro", "rating", "registration", "relation", "research_source",
		"screener", "securities", "solicitor", "speaker", "subscription", "subscriptionlevel",
		"memories", "sustainerpayments", "tasks", "donor"
	};

	Query outerparent;
	Comparison editline;

	List fields = new List(10, false);
	Button OK = new Button("Next >>");
	Button Change = new Button("Change Table");
	Button Cancel = new Button("Cancel");

	// GetFields rows of the last table read: 0-29 field name, 30-39 type, 40-42 length, 43 nullable
	ArrayList<String> columns = new ArrayList<String>();
	String columns_table;
	// Template lines offered, in list order: 0-29 field name, 30-59 description, 60 display type,
	// 61-90 lookup table
	ArrayList<String> template = new ArrayList<String>();
	int doing_total = 0;

	TableTemplate(Query qparent, Comparison cparent, String pos) {
		outerparent = qparent;
		editline = cparent;
		setLayout(null);
		setBackground(outerparent.getBackground());
	}

	public void init_table_list() {
		for(int i = 0; i < TABLES.length; i++)
			outerparent.tablenames[i] = TABLES[i];
	}

	/**
	 * 0 for an ordinary criterion, 1 while the first criterion of a total is picked, 2 for the
	 * next ones. A total's table is fixed, so Change Table is offered only for 0.
	 */
	public void set_doing_total(int how) {
		doing_total = how;
	}

	public void reset_table_name() {
		outerparent.table_name = columns_table;
	}

	public boolean get_fields(String table) {
		ArrayList<String> rows = outerparent.read_isapi("GetFields?User=" + outerparent.user_id + "&Table=" + table);
		if(rows == null)
			return(false);
		if(rows.size() == 0) {
			outerparent.show_message("No fields were found for the " + table + " table.");
			return(false);
		}
		columns = rows;
		columns_table = table;
		return(true);
	}

	/**
	 * Keeps the template's fields that the table has; false when the template can't be read or
	 * offers none of them.
	 */
	public boolean Read_Template_File(String url) {
		ArrayList<String> lines;
		try {
			lines = outerparent.read_lines(url);
		} catch(IOException e) {
			return(false);
		}
		template.clear();
		for(String line : lines) {
			line = outerparent.pad_string(line, 91);
			if(find_column(line.substring(0, 30).trim()) != null)
				template.add(line);
		}
		return(template.size() > 0);
	}

	private String find_column(String field) {
		for(String row : columns) {
			row = outerparent.pad_string(row, 44);
			if(row.substring(0, 30).trim().equals(field))
				return(row);
		}
		return(null);
	}

	public void myshow() {
		fields.removeAll();
		for(String line : template)
			fields.add(line.substring(30, 60).trim());
		fields.setBackground(Color.white);
		addPosition(fields, 175,10,200,100);
		addPosition(OK, 405,11,100,21);
		if(doing_total == 0) {
			addPosition(Change, 405,37,100,21);
			addPosition(Cancel, 405,63,100,21);
		} else
			addPosition(Cancel, 405,37,100,21);
		fields.select(0);
		fields.requestFocus();
	}

	public boolean handleEvent(Event event) {
		if(event.id == Event.KEY_PRESS) {
			// Tab cycles the list and the buttons; Enter on a button presses it, elsewhere Next.
			if(event.key == '\t') {
				if(event.target == fields)
					OK.requestFocus();
				else if(event.target == OK && doing_total == 0)
					Change.requestFocus();
				else if(event.target == OK || event.target == Change)
					Cancel.requestFocus();
				else
					fields.requestFocus();
				return(true);
			}
			if(event.key == '\n') {
				if(!(event.target instanceof Button))
					event.target = OK;
				action(event, ((Button)event.target).getLabel());
			}
		}
		return super.handleEvent(event);
	}

	public void paint(Graphics g) {
		if(!outerparent.m_fAllLoaded)
			return;
		g.drawString("Select a field and click Next:", 0, 24);
		g.drawLine(0,0,504,0);
		g.drawLine(0,2,504,2);
		g.drawLine(0,113,504,113);
		g.drawLine(0,115,504,115);

		g.drawImage(outerparent.step1,40,40,this);
	}

	public boolean action(Event event, Object args) {
		// A double-click in the list behaves like Next.
		if(event.target == fields || event.target == OK) {
			remove_components();
			String line = template.get(fields.getSelectedIndex());
			String column = find_column(line.substring(0, 30).trim());
			editline.set_fieldname(line.substring(0, 30).trim(), column.substring(40, 43).trim(),
					column.substring(30, 40).trim(), column.charAt(43) == 'Y' ? 1 : 0,
					line.substring(61, 91).trim(), line.substring(60, 61), line.substring(30, 60).trim());
			outerparent.select_compare(this);
		} else if(event.target == Change) {
			remove_components();
			outerparent.pick_new_table();
		} else if(event.target == Cancel) {
			remove_components();
			outerparent.action(this);
		}
		return(true);
	}

	private void remove_components() {
		remove(fields);
		remove(OK);
		remove(Change);
		remove(Cancel);
	}

	private void addPosition(Component obj, int x, int y, int length, int height)
	{
		obj.setVisible(false);
		add(obj);
		obj.setBounds(x,y,length,height);
		obj.setVisible(true);
	}
}
