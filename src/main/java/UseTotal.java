/*
 * An AWT panel for building a condition on a "TOTAL" entry: a chosen total, a comparison operator,
 * and one or two operands, each either a typed number or another total. Either myshow (fresh
 * defaults) or setup (filled from a fixed-width record) places the components by absolute bounds.
 * The operator listeners add or remove the second operand row. OK sends the selections to
 * outerparent.total_compare, then removes the components and calls outerparent.action(this);
 * Cancel only removes and notifies. The flags type1, type2 and lasttype must always match what is
 * on the panel, because remove_components and modifyScreen decide what to remove from them.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UseTotal extends Panel
{
	private static final long serialVersionUID = -8842152326264171546L;
	Query				outerparent;			//reference to caller

	Label prompt = new Label("must be");
	Label And = new Label("and");
	CustomChoice comp;
	/**
	 * 1 while the second operand row (And, second checkboxes, second input) is on the panel, 0
	 * otherwise.
	 */
	int lasttype=0;
	CustomChoice totals;
	CustomChoice t1,t2;

	TextField theText = new TextField(50);
	TextField theText2 = new TextField(50);
	Button OK = new Button("OK");
	Button Cancel = new Button("Cancel");
	
	CheckboxGroup Type1 = new CheckboxGroup();
	Checkbox Chk_Number1 = new Checkbox("Number", Type1, true);
	Checkbox Chk_Total1 = new Checkbox("Total", Type1, false);
	/**
	 * 0 means theText holds the first operand and 1 means t1 does; type2 plays the same role for
	 * theText2 and t2.
	 */
	int type1=0;
	CheckboxGroup Type2 = new CheckboxGroup();
	Checkbox Chk_Number2 = new Checkbox("Number", Type2, true);
	Checkbox Chk_Total2 = new Checkbox("Total", Type2, false);
	int type2=0;



	UseTotal(Query parent)
		{
		outerparent = parent;
		// With no layout manager, every component needs explicit bounds, which addPosition
		// supplies.
		setLayout(null);
		
		// The item order here fixes the indices that setup selects when it maps operator codes.
		comp = new CustomChoice();
		comp.setVisible(false);
		comp.add("equal to");
		comp.add("not equal to");
		comp.add("greater than");
		comp.add("greater than or equal to");
		comp.add("less than");
		comp.add("less than or equal to");
		comp.add("between");
		comp.add("not between");
		comp.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					modifyScreen();
			}
		});
		comp.addKeyListener(new KeyAdapter() {
			// Remembers the index last handled so that modifyScreen runs only when a letter key
			// actually moved the selection.
			private int itemPosition = 0;
			@Override
			public void keyPressed(KeyEvent e) {
				int keyCode = e.getKeyCode();
				if(keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z
				|| keyCode >= 97 && keyCode <= 122){
					CustomChoice choice = (CustomChoice) e.getSource();
					if (itemPosition == choice.getSelectedIndex())
						return;
					modifyScreen();
					itemPosition = choice.getSelectedIndex();
				}
			}
		});
		}
	// init_choices - set up choice lists
	private void init_choices()
		{
		// Each CritList item must have at least five characters for the prefix test. Matching
		// items get sequential labels: for the items [TOTAL a, X, TOTAL b], all three lists hold
		// "TOTAL 1" and "TOTAL 2".
		int total_count=0;
		// Fresh choices are created on every call, so callers must add them to the panel only
		// after this runs.
		totals = new CustomChoice();
		totals.setVisible(false);
		t1 = new CustomChoice();
		t1.setVisible(false);
		t2 = new CustomChoice();
		t2.setVisible(false);
		for (int i=0;i<outerparent.CritList.getItemCount();i++)
			{
			if (outerparent.CritList.getItem(i).substring(0,5).equals("TOTAL"))
				{
				total_count++;
				String item = "TOTAL " + total_count;
				t1.add(item);
				t2.add(item);
				totals.add(item);
				}
			}
		}
	private void init_display()
		{
		theText.setText("");
		theText2.setText("");
		init_choices();
		addPosition(totals,10,10,200,15);
		totals.setEnabled(true);
		addPosition(comp,305,10,170,15);
		comp.setEnabled(true);
		// Index 0 is "equal to", so set_up_screen then shows only the first operand row.
		comp.select(0);
		addPosition(prompt,220,13,60,15);
		addPosition(Cancel,375,204,60,21);
		addPosition(OK,445,204,60,21);
		lasttype=0;
		type1=0;
		type2=0;
		Chk_Number1.setState(true);
		Chk_Number2.setState(true);
		totals.requestFocus();
		}
	//	set_up_screen - show number or total input boxes
	private void set_up_screen()
		{
		addPosition(Chk_Number1,200,50,100,15);
		addPosition(Chk_Total1,200,70,100,15);
		if (type1==0)
			addPosition(theText,305,55,200,21);
		else
			{
			addPosition(t1,305,55,200,21);
			t1.setEnabled(true);
			}
		lasttype=0;
		// The substring test matches both "between" and "not between".
		if (comp.getSelectedItem().indexOf("between") != -1)
			{
			addPosition(And,385,85,50,15);
			addPosition(Chk_Number2,200,110,100,15);
			addPosition(Chk_Total2,200,130,100,15);
			if (type2==0)
				addPosition(theText2,305,115,200,21);
			else
				{
				addPosition(t2,305,115,200,21);
				t2.setEnabled(true);
				}
			lasttype = 1;
			}
		}

	public void paint(Graphics g)
		{
		// Nothing is drawn until the parent reports that loading is complete.
		if (outerparent.m_fAllLoaded==false)
			return;
		//separator lines
		g.drawLine(0,0,504,0);
		g.drawLine(0,2,504,2);
		g.drawLine(0,38,504,38);
		g.drawLine(0,40,504,40);
		}

	public void myshow()
	{
		init_display();
		set_up_screen();
	}
	/**
	 * Reads a fixed-width record: operator code at 213–215, total name at 179–209, first value at
	 * 245–295 and second value at 301–351. The string must reach 351 characters for between
	 * operators and 295 otherwise.
	 */
	public void setup (String s)
	{
		theText.setText("");
		theText2.setText("");
		init_choices();
		addPosition(comp,305,10,170,15);
		comp.setEnabled(true);
		lasttype = 0;

		String comtyp = s.substring(213,215);
		if (comtyp.equals("01"))
			comp.select(0);
		else if (comtyp.equals("06"))
			comp.select(1);
		else if (comtyp.equals("02"))
			comp.select(2);
		else if (comtyp.equals("04"))
			comp.select(3);
		else if (comtyp.equals("03"))
			comp.select(4);
		else if (comtyp.equals("05"))
			comp.select(5);
		else if (comtyp.equals("09"))
		{
			lasttype = 1;
			comp.select(6);
		}
		else 
		{
			comp.select(7);
			lasttype = 1;
		}
		// If no total matches the stored name, totals keeps its current selection.
		String totnum = s.substring(179,209).trim();
		String item;
		for (int i=0;i<totals.getItemCount();i++)
			{
			item = totals.getItem(i);
			if (item.equals(totnum))
				{
				totals.select(i);
				break;
				}
			}
		addPosition(totals,10,10,200,15);
		totals.setEnabled(true);

		addPosition(Chk_Number1,200,50,100,15);
		addPosition(Chk_Total1,200,70,100,15);
		
		String value = s.substring(245,295).trim();
		Chk_Number1.setState(true);
		type1 = 0;
		// The length check guards substring(0,5). For example, "TOTAL 2" selects that item in t1,
		// while "125" or a bare "TOTAL" goes into theText.
		if (value.length() > 5)
			{
			if (value.substring(0,5).equals("TOTAL"))
				{
				Chk_Total1.setState(true);
				type1 = 1;
				for (int i=0;i<t1.getItemCount();i++)
					{
					item = t1.getItem(i);
					if (item.equals(value))
						{
						t1.select(i);
						break;
						}
					}
				addPosition(t1,305,55,200,21);
				t1.setEnabled(true);
				}
			else
				{
				theText.setText(value);
				addPosition(theText,305,55,200,21);
				}
			}
		else
			{
			theText.setText(value);
			addPosition(theText,305,55,200,21);
			}

		
		type2 = 0;
		Chk_Number2.setState(true);
		// lasttype was set by the operator code above, so the second value is read only for
		// between forms.
		if (lasttype==1)
			{
			addPosition(And,385,85,50,15);
			addPosition(Chk_Number2,200,110,100,15);
			addPosition(Chk_Total2,200,130,100,15);
			value = s.substring(301,351).trim();
			if (value.length() > 5)
				{
				if (value.substring(0,5).equals("TOTAL"))
					{
					type2=1;
					Chk_Total2.setState(true);
					for (int i=0;i<t2.getItemCount();i++)
						{
						item = t2.getItem(i);
						if (item.equals(value))
							{
							t2.select(i);
							break;
							}
						}
					addPosition(t2,305,115,200,21);
					t2.setEnabled(true);
					}
				else
					{
					theText2.setText(value);
					addPosition(theText2,305,115,200,21);
					}
				}
			else
				{
				theText2.setText(value);
				addPosition(theText2,305,115,200,21);
				}
			
			}
		addPosition(prompt,220,13,60,15);
		addPosition(Cancel,375,204,60,21);
		addPosition(OK,445,204,60,21);
		
	}
	/**
	 * Undoes exactly what the flags say is shown, so it must run before type1, type2 or lasttype
	 * change.
	 */
	private void remove_components()
		{
		comp.setVisible(false);
		remove(comp);
		remove(prompt);
		remove(totals);
		remove(Cancel);
		remove(OK);
		if (type1==0)
			remove(theText);
		else
			{
			remove(t1);
			t1.setVisible(false);
			}
		remove(Chk_Number1);
		remove(Chk_Total1);
		
		if (lasttype==1)
			{
			remove(Chk_Number2);
			remove(Chk_Total2);

			remove(And);
			if (type2==0)
				remove(theText2);
			else
				{
				t2.setVisible(false);
				remove(t2);
				}
			}
			
		}
	public boolean handleEvent(Event event)
		{
		return super.handleEvent(event);
		}

	@Override
	public boolean action(Event anEvent, Object arg)
		{
		if (anEvent.target instanceof Button)
			{
			String cmd = (String)arg;
			if (cmd.equals("Cancel"))
				{
				// Removal comes before notifying the parent, so the panel is empty when the parent
				// takes over.
				remove_components();
				outerparent.action(this);
				}
			else if (cmd.equals("OK"))
				{
				String total_name = totals.getSelectedItem();
				
				// get compare against type
				String value1="";
				if (type1==0)
					value1 = theText.getText();
				else
					value1 = t1.getSelectedItem();

				// get second value, only used for between comparisons
				String value2="";
				// value2 stays empty unless the second row is shown.
				if (lasttype==1)
					{
					if (type2==0)
						value2 = theText2.getText();
					else
						value2 = t2.getSelectedItem();
					}
				String comp_op = comp.getSelectedItem();
				// The values are already copied into strings, so the components can be removed
				// afterwards without losing the selections.
				outerparent.total_compare(total_name,value1,value2,comp_op);
				remove_components();
				outerparent.action(this);
				}
			}
		else if (anEvent.target instanceof Checkbox)
			{
			// A checkbox event rechecks both groups, and only a group whose state no longer
			// matches its flag swaps its input. For example, with type1 0 and Total1 now checked,
			// theText is replaced by t1 and type1 becomes 1.
			if (type1==0)
				{
				if (Chk_Total1.getState())
					{
					type1=1;
					remove(theText);
					addPosition(t1,305,55,200,21);
					t1.setEnabled(true);
					}
				}
			else
				{
				if (Chk_Number1.getState())
					{
					t1.setVisible(false);
					remove(t1);
					// Switching back to a number clears theText rather than restoring an earlier
					// entry.
					theText.setText("");
					addPosition(theText,305,55,200,21);
					type1=0;
					}
				}
			if (type2==0)
				{
				if (Chk_Total2.getState())
					{
					type2=1;
					remove(theText2);
					addPosition(t2,305,115,200,21);
					t2.setEnabled(true);
					}
				}
			else
				{
				if (Chk_Number2.getState())
					{
					t2.setVisible(false);
					remove(t2);
					theText2.setText("");
					addPosition(theText2,305,115,200,21);
					type2=0;
					}
				}
			}
		return true;
		}

	/**
	 * Adding a component that is already a child of this panel moves it rather than duplicating
	 * it, so repeated calls just reposition it.
	 */
	private void addPosition(Component target, int x,int y,int w,int h)
	{
		add(target);
		target.setBounds(x,y,w,h);
		target.setVisible(true);
	}

	private void modifyScreen()
	{
		String s = comp.getSelectedItem();
		// All eight operators contain "between", "equal" or "than", so one of the two branches
		// always runs. The lasttype checks make repeated selections of the same kind do nothing.
		if (s.indexOf("between") != -1)
			{
			if (lasttype==1)		//already displayed
				return;
			addPosition(And,385,85,50,15);
			addPosition(Chk_Number2,200,110,100,15);
			addPosition(Chk_Total2,200,130,100,15);
			if (type2==0)
				addPosition(theText2,305,115,200,21);
			else
				{
				addPosition(t2,305,115,200,21);
				t2.setEnabled(true);
				}
			lasttype = 1;
			}
		else if ((s.indexOf("equal") != -1) || (s.indexOf("than") != -1))
			{
			if (lasttype==0)	//not displayed
				return;
			remove(And);
			remove(Chk_Number2);
			remove(Chk_Total2);
			if (type2==0)
				remove(theText2);
			else
				{
				t2.setVisible(false);
				remove(t2);
				}
			lasttype = 0;
			}
	}
}
