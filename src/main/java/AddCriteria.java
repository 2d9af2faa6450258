/*
 * Offers a fixed list of table names for the first step of building a query, then hands the choice
 * back to the owning Query. myshow lays out the list and two buttons and selects the first entry.
 * handleEvent turns Tab into focus cycling and Enter into a button action. action removes all
 * three components and passes outerparent.action either the table name at the selected index or,
 * on Cancel, this panel itself. paint draws its prompt and rules only once outerparent reports
 * everything loaded.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;

class AddCriteria extends Panel
{
	private static final long serialVersionUID = 3586081540144702859L;

	Query outerparent;

	/**
	 * Row order matters: convert_name maps a selected row to outerparent.tablenames by the same
	 * index, so an added, removed or reordered entry must be matched in that array. The false
	 * argument makes the list single-select.
	 */
	List files = new List(10, false);
	Button OK = new Button("Next >>");
	Button Cancel = new Button("Cancel");

	AddCriteria(Query qparent) {
		outerparent = qparent;
		setLayout(null);
		setBackground(outerparent.getBackground());
		System.out.println("AddCriteria");

		files.add("Actions");
		files.add("Address");
		files.add("Attribute");
		files.add("Basic Data - Corporation");
		files.add("Basic Data - Other");
		files.add("Basic Data - Person");
		files.add("Benefit Level");
		files.add("Benefits");
		files.add("Bookmarks");
		files.add("Citizenship");
		files.add("Circles");
		files.add("Comments");
		files.add("Contact Info");
		files.add("Correspondence");
		files.add("Credit Card");
		files.add("Custom Bio");
		files.add("Custom Prospect");
		files.add("Death");
		files.add("Demographics");
		files.add("Dues");
		files.add("Education");
		files.add("Employment");
		files.add("Event Guest");
		files.add("Event Solicitor");
		files.add("Financial");
		files.add("Gift In Kind");
		files.add("Gifts");
		files.add("Honoree");
		files.add("Internet Address");
		files.add("Media");
		files.add("Membership");
		files.add("Membership Cards");
		files.add("Names");
		files.add("Organizer");
		files.add("Payments");
		files.add("Phone");
		files.add("Planned Gift"); 
		files.add("Planned Gift Rating");
		files.add("Proposal");
		files.add("Proposal Rating");
		files.add("Quid Pro Quo");
		files.add("Rating");
		files.add("Registration");
		files.add("Relation");
		files.add("Research Source");
		files.add("Screener");
		files.add("Securities");
		files.add("Solicitor");
		files.add("Speaker");
		files.add("Subscription");
		files.add("Subscription Level");
		files.add("Summaries");
		files.add("Sustainer Payments");
		files.add("Tasks");
		files.add("Tracking");
	}

	public void myshow() {
		files.setBackground(Color.white);
       	addPosition(files, 175,10,200,100);
		files.select(0);

       	addPosition(OK, 420,11,85,21);
       	addPosition(Cancel, 420,37,85,21);
       	
		// Clears any selection left from an earlier showing before the first row is selected again
		// and given focus.
		for(int i=0; i < files.getItemCount(); i++)
			files.deselect(i);
		files.select(0);
		files.requestFocus();
	}

	private String convert_name(int index) {
		return(outerparent.tablenames[index]);
	}

	public boolean handleEvent(Event event) {
		if(event.id == Event.KEY_PRESS) {
			// Tab cycles focus through the list, OK, Cancel and back to the list, and the event is
			// consumed.
			if(event.key == '\t') {
				if(event.target == files)
					OK.requestFocus();
				else if(event.target == OK)
					Cancel.requestFocus();
				else	
					files.requestFocus();
				return(true);
			}
			if(event.key == '\n')
			{
				if(event.target instanceof Button)
				{
					if(event.target == Cancel)
						action(event, "Cancel");
					else if(event.target == OK)
						action(event, "Next >>");
				}
				else
				{
					// Enter pressed on the list is treated as Next: retargeting the event to OK
					// makes action take its Button branch with the "Next >>" label.
					event.target = OK;
					action(event, "Next >>");
				}
			}
		}
		return super.handleEvent(event);
	}

	public void paint(Graphics g) {
		if(!outerparent.m_fAllLoaded)
			return;
		g.drawString("Select a table and click Next:", 0, 24);
		g.drawLine(0,0,504,0);
		g.drawLine(0,2,504,2);
		g.drawLine(0,113,504,113);
		g.drawLine(0,115,504,115);

		g.drawImage(outerparent.step1,40,40,this);
	}

	public boolean action(Event event, Object args) {
		// AWT sends an action event with the list as target when an item is double-clicked, and
		// this goes straight to the next step just as Next does.
		if(event.target == files) {
			remove(files);
			remove(OK);
			remove(Cancel);
			outerparent.action(convert_name(files.getSelectedIndex()));
		} else if(event.target instanceof Button) {
			String who = (String)args;
			remove(files);
			remove(OK);
			remove(Cancel);
			// The label string decides the branch, so it must equal the OK button's text exactly.
			if(who.equals("Next >>"))
				outerparent.action(convert_name(files.getSelectedIndex()));
			else
				outerparent.action(this);
		}
		return(true);
	}

	private void addPosition(Component obj, int x, int y, int length, int height)
	{
		// The component stays hidden while it is added and sized, so it appears only at its final
		// bounds.
		obj.setVisible(false);
		add(obj);
		obj.setBounds(x,y,length,height);
		obj.setVisible(true);
	}
}
