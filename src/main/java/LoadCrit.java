import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;
import java.util.ArrayList;

/**
 * Saved criteria panel: lists the saved searches (category 50), and OK adds the chosen one's
 * criteria lines after the current ones.
 */
class LoadCrit extends Panel
{
	private static final long serialVersionUID = -2917736305514018822L;

	Query outerparent;

	List reports = new List(10, false);
	Button OK = new Button("OK");
	Button Cancel = new Button("Cancel");

	// GetReports rows in list order: 0-59 report name, 60-89 table, 90-119 owner
	ArrayList<String> entries = new ArrayList<String>();

	LoadCrit(Query qparent, String pos) {
		outerparent = qparent;
		setLayout(null);
		setBackground(outerparent.getBackground());
	}

	public void myshow() {
		reports.removeAll();
		entries.clear();
		ArrayList<String> rows = outerparent.read_isapi("GetReports?User=" + outerparent.user_id + "&Category=50");
		if(rows != null) {
			for(String row : rows) {
				String entry = outerparent.pad_string(row, 120);
				entries.add(entry);
				reports.add(entry.substring(0, 60).trim());
			}
			if(entries.size() == 0)
				outerparent.show_message("There are no saved criteria.");
		}
		reports.setBackground(Color.white);
		addPosition(reports, 175,10,200,100);
		addPosition(OK, 420,11,85,21);
		addPosition(Cancel, 420,37,85,21);
		if(entries.size() > 0)
			reports.select(0);
		reports.requestFocus();
	}

	/**
	 * Into an empty list the saved header rows come too; the criteria rows always go after the
	 * current lines.
	 */
	private void load_report(String entry) {
		ArrayList<String> rows = outerparent.read_isapi("ReadRpt?User=" + outerparent.user_id + "&Rpt_Table=" +
				entry.substring(60, 90).trim() + "&Owner=" + entry.substring(90, 120).trim() + "&Prompt=Y");
		if(rows == null)
			return;
		JSIFile jsi = outerparent.jsi;
		int pos = outerparent.CritList.getItemCount();
		if(pos == 0) {
			for(int i = 0; i < 8 && i < rows.size(); i++)
				jsi.set_header(i, rows.get(i));
			jsi.init_params();
		}
		for(int i = 8; i < rows.size(); i++)
			jsi.addLineSpecial(rows.get(i), pos++);
		jsi.renum_totals();
		jsi.make_sentences_correct();
		jsi.show();
	}

	public boolean handleEvent(Event event) {
		if(event.id == Event.KEY_PRESS) {
			// Tab cycles list, OK, Cancel; Enter on a button presses it, elsewhere OK.
			if(event.key == '\t') {
				if(event.target == reports)
					OK.requestFocus();
				else if(event.target == OK)
					Cancel.requestFocus();
				else
					reports.requestFocus();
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
		g.drawString("Select saved criteria and click OK:", 0, 24);
		g.drawLine(0,0,504,0);
		g.drawLine(0,2,504,2);
		g.drawLine(0,113,504,113);
		g.drawLine(0,115,504,115);

		g.drawImage(outerparent.step1,40,40,this);
	}

	public boolean action(Event event, Object args) {
		// With nothing to choose, only Cancel does anything.
		if(event.target == Cancel || ((event.target == reports || event.target == OK) && reports.getSelectedIndex() != -1)) {
			remove(reports);
			remove(OK);
			remove(Cancel);
			if(event.target != Cancel)
				load_report(entries.get(reports.getSelectedIndex()));
			outerparent.action(this);
		}
		return(true);
	}

	private void addPosition(Component obj, int x, int y, int length, int height)
	{
		obj.setVisible(false);
		add(obj);
		obj.setBounds(x,y,length,height);
		obj.setVisible(true);
	}
}
