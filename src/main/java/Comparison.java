/*
 * An AWT panel for building one criterion on a single query field: the user picks a comparison in
 * comp and supplies values through text fields, a lookup list, a free-form list or a small
 * calendar. set_table and set_fieldname must run first, because myshow and set_compare read
 * fieldtype, disptype and lookup_table to fill comp and to lay out components from the numeric
 * layout code that determine_type stores in lasttype. Lookup values come from fixed lists or a
 * server script, while special-table fields go through the QueryVBLkUp dialog. handleEvent and
 * action route Tab, Enter and button presses in the old AWT event model. Finished or Next Line
 * validate the input, clear the panel and pass the criterion to the owning Query, and the values
 * stay readable through return_equal, return_between and return_list.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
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

class Comparison extends Panel {
	private static final long serialVersionUID = -8740023073772496651L;
	
	/**
	 * The owning Query. It shows messages and supplies report_defaults, doing_total, user_id, the
	 * screen size and the step images. It receives the finished criterion through set_main_fields
	 * and done_criteria.
	 */
	Query			outerparent;
	/**
	 * getTableValues builds the lookup request by appending a relative script path to this string.
	 */
	String			basepos;
	String			table_name;
	public String	fieldname;
	public String	stringSelectedEventCode = "";
	String			fieldlen;
	String			fieldtype;
	String			lookup_table;
	String			disptype;
	String			columnalias;
	/**
	 * Set by set_fieldname from the field name. It is 0 for ordinary fields and 1 to 7 for fields
	 * whose values are picked through SpLookup rather than lst. Value 5 is also the one case that
	 * never gets the code prefix on its display value.
	 */
	public int		special_table;
	/**
	 * A value of 1 adds the null and not null comparisons; any other value leaves them out.
	 */
	int				nullable;

	Label			And = new Label ( "and" );
	CustomChoice			comp = new CustomChoice( );

	/**
	 * Layout code from determine_type: 0 null or not null, 1 single value, 2 single lookup value,
	 * 3 between, 4 free-form list, 5 lookup list, 6 single date, 7 date list, 8 date between, and
	 * 9 to 13 for checked, not checked, valid this month, prompted reply and never checked.
	 * remove_components relies on it still naming the layout on screen, so modifyScreen removes
	 * the old components before set_up_screen recomputes it.
	 */
	int				lasttype;
	/**
	 * A value of 2 drops the Next Line and << Back buttons and changes the Tab order, and paint
	 * shows the step2 image only for 1. The constructor sets 1, so set_edit_type must run before
	 * myshow for another value to affect the buttons.
	 */
	int				edit_type;
	/**
	 * True when the last Finished or Next Line press came from the Next button; it is handed on to
	 * done_criteria.
	 */
	private boolean	next_line = false;
	Button			Next = new Button ( "Next Line" );
	TextField		theText = new TextField ( 50 );
	TextField		theText2 = new TextField ( 50 );
	Button			OK = new Button ( "Finished" );
	Button			Back = new Button ( "<< Back" );
	Button			Cancel = new Button ( "Cancel" );
	boolean			prompt_shown;
	/**
	 * lst holds the display names of lookup values and codes holds the matching code at the same
	 * index. Every insertion or removal on one is repeated on the other, so an index into lst also
	 * selects its code.
	 */
	CustomList			lst = new CustomList ( 6, false );
	List			codes = new List ( 6, false );
	/**
	 * sellst holds the chosen values. For a lookup list (type 5), selcodes holds their codes at
	 * the same index, except that a "<a prompted reply>" entry has no code. Free-form and date
	 * lists leave selcodes unused.
	 */
	CustomList			sellst = new CustomList ( 6, false );
	List			selcodes = new List ( 6, false );
	Button			Add = new Button ( "Add >>" );
	Button			Remove = new Button ( "<< Remove" );
	Button			First = new Button ( "First >>" );
	Button			Second = new Button ( "Second >>" );
	char			calendar;
	/**
	 * Calendar layout state. firstpos is the x offset of the last placed day button and num_weeks
	 * is its row. num_days is the number of day buttons placed, which remove_days uses to take
	 * them off again.
	 */
	int				firstpos;
	int				num_weeks;
	int				num_days;

	/* Calendar items */
	BCalendar		CDate = new BCalendar ( );
	Button			yearback = new Button ( "<<" );
	Button			monthback = new Button ( "<" );
	Button			mth = new Button ( "" );
	Button			monthfor = new Button ( ">" );
	Button			yearfor = new Button ( ">>" );
	Button			sunday = new Button ( "S" );
	Button			monday = new Button ( "M" );
	Button			tuesday = new Button ( "T" );
	Button			wednesday = new Button ( "W" );
	Button			thursday = new Button ( "T" );
	Button			friday = new Button ( "F" );
	Button			saturday = new Button ( "S" );
	Button			day1 = new Button ( "1" );
	Button			day2 = new Button ( "2" );
	Button			day3 = new Button ( "3" );
	Button			day4 = new Button ( "4" );
	Button			day5 = new Button ( "5" );
	Button			day6 = new Button ( "6" );
	Button			day7 = new Button ( "7" );
	Button			day8 = new Button ( "8" );
	Button			day9 = new Button ( "9" );
	Button			day10 = new Button ( "10" );
	Button			day11 = new Button ( "11" );
	Button			day12 = new Button ( "12" );
	Button			day13 = new Button ( "13" );
	Button			day14 = new Button ( "14" );
	Button			day15 = new Button ( "15" );
	Button			day16 = new Button ( "16" );
	Button			day17 = new Button ( "17" );
	Button			day18 = new Button ( "18" );
	Button			day19 = new Button ( "19" );
	Button			day20 = new Button ( "20" );
	Button			day21 = new Button ( "21" );
	Button			day22 = new Button ( "22" );
	Button			day23 = new Button ( "23" );
	Button			day24 = new Button ( "24" );
	Button			day25 = new Button ( "25" );
	Button			day26 = new Button ( "26" );
	Button			day27 = new Button ( "27" );
	Button			day28 = new Button ( "28" );
	Button			day29 = new Button ( "29" );
	Button			day30 = new Button ( "30" );
	Button			day31 = new Button ( "31" );
	/**
	 * Day buttons indexed by day minus one, so alldays[6] is the button for the 7th.
	 */
	Button[]		alldays =
	{
		day1, day2, day3, day4, day5, day6, day7, day8, day9, day10, day11,
		day12, day13, day14, day15, day16, day17, day18, day19, day20, day21,
		day22, day23, day24, day25, day26, day27, day28, day29, day30, day31
	};
	/**
	 * Radio group for the date part; Complete, Month, Day and Year correspond to dtype 0, 1, 2 and
	 * 3.
	 */
	CheckboxGroup	DateType = new CheckboxGroup ( );
	Checkbox		Chk_Complete = new Checkbox ( "Complete", DateType, true );
	Checkbox		Chk_Month = new Checkbox ( "Month", DateType, false );
	Checkbox		Chk_Day = new Checkbox ( "Day", DateType, false );
	Checkbox		Chk_Year = new Checkbox ( "Year", DateType, false );
	Checkbox		Today = new Checkbox ( "Today's date" );
	Checkbox		UseCal = new Checkbox ( "Use Calendar" );
	/**
	 * Last known state of UseCal. action compares it with the checkbox to tell whether a date list
	 * has switched between picking from the calendar and typing into theText.
	 */
	boolean			use_calendar = true;
	/**
	 * Date part being entered: 0 complete date, 1 month, 2 day, 3 year. It decides which check_
	 * routine validates input and how dates are shown.
	 */
	int				dtype;

	/* Special table */
	QueryVBLkUp			SpLookup;
	/**
	 * Code and display value of the entry picked through the special lookup; move_special_table,
	 * finished_edit and return_equal read them.
	 */
	public String	special_code;
	public String	special_value;

	Comparison ( Query parent, String basepos )
	{
		this.outerparent = parent;
		this.basepos = basepos;
		// Null layout: every component gets fixed pixel bounds through addPosition.
		this.setLayout ( null );
		this.edit_type = 1;

		// Selecting a new comparison rearranges the value components at once through modifyScreen.
		comp.addItemListener(new ItemListener (){
            public void itemStateChanged(ItemEvent e){
            	if(e.getStateChange() == ItemEvent.SELECTED) Comparison.this.modifyScreen();
            }
        });
		
		comp.addKeyListener(new KeyAdapter(){
			private int itemPosition = 0;
			public void keyPressed(KeyEvent e){
				int c = e.getKeyCode();
				if((c>= KeyEvent.VK_A && c<= KeyEvent.VK_Z) ||
					(c>= 'a' && c<= 'z'))
					{
						CustomChoice choice = (CustomChoice)e.getSource();
						// Letter keys can move the selection. The index is compared with the last
						// one this listener recorded, and modifyScreen only runs when it differs.
						if(itemPosition != choice.getSelectedIndex()){
							Comparison.this.modifyScreen();
							itemPosition = choice.getSelectedIndex();
						}
					}
			}
		});
		
		try
		{
			// If creating the dialog throws, the exception is dropped and SpLookup stays null.
			SpLookup = new QueryVBLkUp ( outerparent.theParent, this );
		}
		catch ( Exception e )
		{
		}
	}

	public void set_edit_type ( int type )
	{
		this.edit_type = type;
	}

	/**
	 * Clears the lists and text fields, rebuilds the comp items for the current field and places
	 * comp and the command buttons. dtype and the value components are left alone; set_up_screen
	 * adds the value components from the new comp selection.
	 */
	private void init_display ( )
	{
		/* The list box */
		lst.removeAll ( );
		lst.setBackground ( Color.white );
		codes.removeAll ( );
		sellst.removeAll ( );
		sellst.setBackground ( Color.white );
		selcodes.removeAll ( );

		/* The text field */
		theText.setText ( "" );
		theText2.setText ( "" );

		/* The comparisons choice list */
		set_up_comp_types ( );
		addPosition ( comp, 200, 37, 170, 15 );
		comp.setEnabled ( true );

		/* The OK button */
		addPosition ( OK, 420, 8, 85, 21 );

		/* The Next button */
		if ( edit_type != 2 )
		{
			// Without edit_type 2, the Next Line, << Back and Cancel buttons stack below Finished.
			// With it, only Cancel follows, in the slot Next would otherwise use.
			addPosition ( Next, 420, 34, 85, 21 );
			addPosition ( Back, 420, 60, 85, 21 );
			addPosition ( Cancel, 420, 86, 85, 21 );
		}
		else
		{
			addPosition ( Cancel, 420, 34, 85, 21 );
		}
		comp.requestFocus ( );
	}

	/**
	 * Places the value components for the current comp selection. lasttype is recomputed first, so
	 * any earlier components must already have been removed under the old lasttype. Example:
	 * "between" on a datetime field with disptype " " gives type 8. It places both text fields,
	 * And, First, Second, the calendar, the date-part radios and Today, then returns before the
	 * list code.
	 */
	private void set_up_screen ( )
	{
		lasttype = determine_type ( );
		// theText is added by several branches below, so it is removed first. Types 0 and 9 to 13
		// need no value and leave only comp and the buttons on the panel.
		remove ( theText );

		/* Types without a value to enter */
		if ( lasttype == 0 )
			return;
		if ( lasttype == 9 )
			return;
		if ( lasttype == 10 )
			return;
		if ( lasttype == 11 )
			return;
		if ( lasttype == 12 )
			return;
		if ( lasttype == 13 )
			return;

		prompt_shown = false;

		/* show one textfield if doing equal to, less than, greater than */
		if ( lasttype == 1 )
			addPosition ( theText, 305, 130, 200, 21 );
		else
		{
			/* show the equal for these types */
			if ( lasttype == 2 || lasttype == 3 || lasttype == 6 || lasttype == 8 )
				addPosition ( theText, 305, 130, 200, 21 );

			/* text entry for a free-form list */
			if ( lasttype == 4 )
				addPosition ( theText, 0, 130, 200, 21 );

			/* show the between stuff if they are doing a between */
			if ( lasttype == 3 || lasttype == 8 )
			{
				addPosition ( And, 385, 160, 50, 15 );
				addPosition ( theText2, 305, 190, 200, 21 );
				// A plain between (3) ends here; a date between (8) goes on to add First, Second
				// and the calendar parts.
				if ( lasttype != 8 )
					return;
				addPosition ( First, 208, 130, 69, 21 );
				addPosition ( Second, 208, 190, 69, 21 );
			}

			/* show the add button */
			if ( ( lasttype == 2 && special_table == 0 ) || lasttype == 4 || lasttype == 5 )
				addPosition ( Add, 218, 130, 69, 21 );
			else if ( lasttype == 6 || lasttype == 7 )
				addPosition ( Add, 208, 130, 69, 21 );

			/* any of the calendar related stuff */
			if ( lasttype == 6 || lasttype == 7 || lasttype == 8 )
			{
				show_calendar ( );

				/* Figure out if we need the types */
				if ( disptype.equals ( "Y" ) || disptype.equals ( "M" ) || disptype.equals ( "D" ) )
				{
					// A field whose disptype fixes the date part gets no radio buttons, and dtype
					// follows disptype directly: Y gives 3, M gives 1, D gives 2.
					if ( disptype.equals ( "Y" ) )
						dtype = 3;
					else if ( disptype.equals ( "M" ) )
						dtype = 1;
					else
						dtype = 2;
				}
				else
				{
					addPosition ( Chk_Complete, 208, 220, 70, 15 );
					addPosition ( Chk_Month, 208, 240, 65, 15 );
					addPosition ( Chk_Day, 208, 260, 65, 15 );
					addPosition ( Chk_Year, 208, 280, 65, 15 );
					// Selects the radio that matches dtype; any value other than 1, 2 or 3 is
					// reset to 0, the complete date.
					switch ( dtype )
					{
						default:
							Chk_Complete.setState ( true );
							dtype = 0;
							break;
						case 1:
							Chk_Month.setState ( true );
							break;
						case 2:
							Chk_Day.setState ( true );
							break;
						case 3:
							Chk_Year.setState ( true );
							break;
					}
				}

				/* The todays date */
				addPosition ( Today, 305, 255, 85, 15 );
				Today.setState ( false );

				/* Select the text field for equal to */
				if ( lasttype == 6 )
					theText.requestFocus ( );

				/* Show the Use Calendar checkbox for a list */
				if ( lasttype != 7 )
					return;
				// Only the date list gets here, because types 6 and 8 returned above, so none of
				// the date types reaches the lst code below. The list starts with the calendar
				// switched on.
				use_calendar = true;
				UseCal.setState ( true );
				addPosition ( UseCal, 395, 255, 100, 15 );
			}

			/* Show the list box */
			if ( ( lasttype == 2 || lasttype == 5 ) && special_table == 0 )
			{
				// The lookup list is shown only for ordinary fields. A special-table lookup list
				// (type 5 with special_table set) gets theText instead, and its value is checked
				// through SpLookup when Add is pressed.
				addPosition ( lst, 0, 130, 200, 122 );
				if ( lst.getSelectedIndex ( ) != -1 )
					lst.makeVisible ( lst.getSelectedIndex ( ) );
			}
			if ( lasttype == 5 && special_table != 0 )
				addPosition ( theText, 0, 130, 200, 21 );

			/* Show the selected list, remove button */
			if ( lasttype == 4 || lasttype == 5 || lasttype == 7 )
			{
				// The chosen-values list sits on the right for every list type; only the Remove
				// button shifts with the width of the control beside it.
				addPosition ( sellst, 305, 130, 200, 122 );
				if ( lasttype != 7 )
					addPosition ( Remove, 218, 160, 69, 21 );
				else
					addPosition ( Remove, 208, 160, 69, 21 );
			}
		}
	}

	/**
	 * Takes off whatever set_up_screen placed for the current lasttype, so it must run before
	 * lasttype changes. The first switch handles the simple types and the parts shared by the date
	 * types. Types 6, 7 and 8 fall out of it into the second switch, which removes their own
	 * parts. Types 9 to 13 match neither switch and remove nothing.
	 */
	private void remove_components ( )
	{
		prompt_shown = false;
		switch ( lasttype )
		{
			case 0: /* null value */
				return;
			case 1: /* equal, not equal, greater than, less than, etc. */
				remove ( theText );
				return;
			case 2:
				if ( special_table == 0 )
				{
					remove ( lst );
					remove ( Add );
				}
				remove ( theText );
				return;
			case 3: /* between */
				remove ( theText );
				remove ( And );
				remove ( theText2 );
				return;
			case 4: /* free-form list */
				remove ( theText );
				remove ( Add );
				remove ( Remove );
				remove ( sellst );
				return;
			case 5: /* list */
				if ( special_table == 0 )
					remove ( lst );
				else
					remove ( theText );
				remove ( Add );
				remove ( Remove );
				remove ( sellst );
				return;
			case 6: /* equal, not equal, greater than, less than, etc. */
			case 7: /* list */
			case 8: /* between */
				// The radios were placed only when disptype left the date part open, which matches
				// the test in set_up_screen.
				if ( !disptype.equals ( "Y" ) && !disptype.equals ( "M" ) && !disptype.equals ( "D" ) )
				{
					remove ( Chk_Complete );
					remove ( Chk_Month );
					remove ( Chk_Day );
					remove ( Chk_Year );
				}
				remove ( Today );
				remove_calendar ( );
		}
		switch ( lasttype )
		{
			case 6: /* equal, not equal, greater than, less than, etc. */
				remove ( Add );
				remove ( theText );
				return;
			case 7: /* list */
				remove ( Add );
				remove ( Remove );
				// In a date list, theText is on screen only while the calendar is switched off.
				if ( UseCal.getState ( ) == false )
					remove ( theText );
				remove ( UseCal );
				remove ( sellst );
				return;
			case 8: /* between */
				remove ( First );
				remove ( Second );
				remove ( theText );
				remove ( And );
				remove ( theText2 );
				return;
		}
	}

	/**
	 * Starts a new criterion. It rebuilds the screen with a complete date part and then loads the
	 * lookup values for list fields. lst is disabled while getTableValues fills it, and its first
	 * entry is selected afterwards.
	 */
	public void myshow ( )
	{
		/* Clean up the screen */
		this.init_display ( );
		dtype = 0;
		this.set_up_screen ( );

		/* is there a table we need to access */
		if ( ( lookup_table.equals ( "" ) == false ||
				disptype.equals ( "S" ) == true ||
				disptype.equals ( "F" ) == true ||
				disptype.equals ( "I" ) == true ||
				disptype.equals ( "R" ) == true ) && special_table == 0 )  
		{
			/* yes, so get the values */
			lst.setEnabled ( false );
			getTableValues ( );
			lst.setEnabled ( true );
			if ( lst.getItemCount ( ) > 0 )
				lst.select ( 0 );
		}
	}

	/**
	 * Fills comp with the comparisons valid for the field. Range comparisons are offered only
	 * without a lookup table or fixed list, the never forms are dropped while the owner is doing
	 * totals, and the null forms need nullable 1. Example: disptype S with nullable 1 and no
	 * totals gives equal to, not equal to, in the list of, not in the list of, never equal to,
	 * never in the list of, null and not null.
	 */
	private void set_up_comp_types ( )
	{
		comp.setVisible ( false );
		comp.removeAll ( );
		if ( disptype.equals ( "C" ) || disptype.equals ( "V" ) || disptype.equals ( "T" ) )
		{
			if ( disptype.equals ( "T" ) )
			{
				/* Contains */
				comp.add ( "contains" );
				comp.add ( "does not contain" );
				if ( !outerparent.doing_total )
					comp.add ( "never contains" );
				if ( nullable == 1 )
				{
					comp.add ( "null" );
					comp.add ( "not null" );
				}
			}
			else
			{
				/* null combo */
				comp.add ( "checked" );
				comp.add ( "not checked" );
				if ( !outerparent.doing_total )
					comp.add ( "never checked" );
				if ( disptype.equals ( "V" ) )
					comp.add ( "valid this month" );
			}
		}
		else
		{
			comp.add ( "equal to" );
			comp.add ( "not equal to" );
			if ( lookup_table.equals ( "" ) && !disptype.equals ( "S" ) &&
					!disptype.equals ( "F" ) && !disptype.equals ( "I" ) &&
					!disptype.equals ( "R" ) )
			{
				comp.add ( "greater than" );
				comp.add ( "greater than or equal to" );
				comp.add ( "less than" );
				comp.add ( "less than or equal to" );
				comp.add ( "between" );
				comp.add ( "not between" );
			}
			comp.add ( "in the list of" );
			comp.add ( "not in the list of" );
			if ( !outerparent.doing_total )
			{
				comp.add ( "never equal to" );
				comp.add ( "never in the list of" );
			}
			// Contains is offered only on free-text character fields: no lookup table, disptype a
			// single space, and a char or varchar column.
			if ( lookup_table.equals ( "" ) && disptype.equals ( " " ) && ( fieldtype.equals ( "char" ) || fieldtype.equals ( "varchar" ) ) )
			{
				comp.add ( "contains" );
				comp.add ( "does not contain" );
				if ( !outerparent.doing_total )
					comp.add ( "never contains" );
			}
			if ( nullable == 1 )
			{
				comp.add ( "null" );
				comp.add ( "not null" );
			}
		}
	}

	/**
	 * Maps the comp text and the field description to a layout code by looking for words in the
	 * text. Example: "not in the list of" on a field with a lookup table starts at 1, becomes 4
	 * for "list", then 2 for the lookup table, and finally 5 for "list" again. The same text on a
	 * datetime field gives 7, and "not between" there gives 8.
	 */
	private int determine_type ( )
	{
		int rettype;

		rettype = 0;
		if ( comp.getSelectedItem ( ).equals ( "checked" ) == true )
			return ( 9 );
		if ( comp.getSelectedItem ( ).equals ( "not checked" ) == true )
			return ( 10 );
		if ( comp.getSelectedItem ( ).equals ( "valid this month" ) == true )
			return ( 11 );
		if ( comp.getSelectedItem ( ).equals ( "<a prompted reply>" ) == true )
			return ( 12 );
		if ( comp.getSelectedItem ( ).equals ( "never checked" ) == true )
			return ( 13 );

		if ( comp.getSelectedItem ( ).equals ( "null" ) == true ||
				comp.getSelectedItem ( ).equals ( "not null" ) == true )
			return ( 0 );
		else
		{
			// Datetime columns and date-part display types use the calendar layouts 6 to 8; every
			// other field uses 1 to 5.
			if ( fieldtype.equals ( "datetime" ) || disptype.equals ( "Y" ) || disptype.equals ( "M" ) || disptype.equals ( "D" ) )
			{
				if ( fieldtype.equals ( "datetime" ) || disptype.equals ( "Y" ) || disptype.equals ( "D" ) ||
						disptype.equals ( "M" ) )
				{
					rettype = 6;
					if ( comp.getSelectedItem ( ).indexOf ( "list" ) != -1 )
						rettype = 7;
					else if ( comp.getSelectedItem ( ).indexOf ( "between" ) != -1 )
						rettype = 8;
				}
			}
			else
			{
				rettype = 1;
				if ( comp.getSelectedItem ( ).indexOf ( "list" ) != -1 )
					rettype = 4;
				if ( comp.getSelectedItem ( ).indexOf ( "between" ) != -1 )
					rettype = 3;

				/* Lookup table */
				if ( lookup_table.equals ( "" ) == false ||
						disptype.equals ( "S" ) == true ||
						disptype.equals ( "F" ) == true ||
						disptype.equals ( "I" ) == true ||
						disptype.equals ( "R" ) == true )
				{
					rettype = 2;
					if ( comp.getSelectedItem ( ).indexOf ( "list" ) != -1 )
						rettype = 5;
				}
			}
		}

		return ( rettype );
	}

	/**
	 * Handles keys in the old AWT event model. Tab moves focus along a fixed order for the current
	 * layout and is consumed by returning true. Enter on a button acts as that button, and Enter
	 * anywhere else acts as Finished. All other events go to the superclass.
	 */
	public boolean handleEvent ( Event event )
	{
		/* If tab was hit, handle it here */
		if ( event.id == Event.KEY_PRESS )
		{
			if ( event.key == '\t' )
			{
				if ( event.target == comp )
				{
					OK.requestFocus ( );
				}
				else if ( event.target == OK )
				{
					if ( edit_type != 2 )
						Next.requestFocus ( );
					else
						Cancel.requestFocus ( );
				}
				else if ( event.target == Next )
				{
					Back.requestFocus ( );
				}
				else if ( event.target == Back )
				{
					Cancel.requestFocus ( );
				}
				else if ( event.target == Chk_Complete )
				{
					Today.requestFocus ( );
				}
				else if ( event.target == Chk_Month )
				{
					Today.requestFocus ( );
				}
				else if ( event.target == Chk_Day )
				{
					Today.requestFocus ( );
				}
				else if ( event.target == Chk_Year )
				{
					Today.requestFocus ( );
				}
				else if ( event.target == Today )
				{
					if ( lasttype == 7 )
						UseCal.requestFocus ( );
					else
						comp.requestFocus ( );
				}
				else if ( event.target == UseCal )
				{
					comp.requestFocus ( );
				}
				else
					switch ( lasttype )
					{
						case 0:
							comp.requestFocus ( );
							break;
						case 1: /* single value ("equal to", "not equal to", "greater than, etc.) */
							if ( event.target == Cancel )
								theText.requestFocus ( );
							else
								comp.requestFocus ( );
							break;
						case 2:
							if ( event.target == lst )
								Add.requestFocus ( );
							else if ( event.target == Add )
								theText.requestFocus ( );
							else if ( event.target == theText )
								comp.requestFocus ( );
							else
								lst.requestFocus ( );
							break;
						case 3: /* between */
							if ( event.target == Cancel )
								theText.requestFocus ( );
							else if ( event.target == theText )
								theText2.requestFocus ( );
							else
								comp.requestFocus ( );
							break;
						case 4: /* free-form list */
							if ( event.target == theText )
								Add.requestFocus ( );
							else if ( event.target == Add )
								Remove.requestFocus ( );
							else if ( event.target == Remove )
								sellst.requestFocus ( );
							else
								theText.requestFocus ( );
							break;
						case 5: /* list */
							if ( event.target == lst )
								Add.requestFocus ( );
							else if ( event.target == Add )
								Remove.requestFocus ( );
							else if ( event.target == Remove )
								sellst.requestFocus ( );
							else
								lst.requestFocus ( );
							break;
						case 6: /* single date value ("equal to", "not equal to", "greater than, etc.) */
							if ( event.target == Cancel )
								Add.requestFocus ( );
							else if ( event.target == Add )
								theText.requestFocus ( );
							else if ( event.target == theText )
								Today.requestFocus ( );
							else
								Add.requestFocus ( );
							break;
						case 7:
							if ( event.target == Cancel )
							{
								if ( UseCal.getState ( ) == true )
									Add.requestFocus ( );
								else
									theText.requestFocus ( );
							}
							else if ( event.target == theText )
								Add.requestFocus ( );
							else if ( event.target == Add )
								Remove.requestFocus ( );
							else if ( event.target == Remove )
								sellst.requestFocus ( );
							else if ( event.target == sellst )
								Today.requestFocus ( );
							else
								Add.requestFocus ( );
							break;
						case 8: /* between */
							if ( event.target == Cancel )
								First.requestFocus ( );
							else if ( event.target == First )
								theText.requestFocus ( );
							else if ( event.target == theText )
								Second.requestFocus ( );
							else if ( event.target == Second )
								theText2.requestFocus ( );
							else if ( event.target == theText2 )
								Today.requestFocus ( );
							else
								Add.requestFocus ( );
							break;
					}
				return ( true );
			}
			else if ( event.key == '\n' )
			{
				/* If user is in textbox, this is the same as the OK button */
				if ( event.target instanceof Button )
				{
					// Calling action with the button's label reproduces a click, because action
					// dispatches on that label.
					if ( event.target == OK )
						this.action ( event, "Finished" );
					else if ( event.target == Add )
						this.action ( event, "Add >>" );
					else if ( event.target == Remove )
						this.action ( event, "<< Remove" );
					else if ( event.target == Cancel )
						this.action ( event, "Cancel" );
					else if ( event.target == Next )
						this.action ( event, "Next Line" );
					else if ( event.target == Back )
						this.action ( event, "<< Back" );
					else if ( event.target == First )
						this.action ( event, "First >>" );
					else if ( event.target == Second )
						this.action ( event, "Second >>" );
				}
				else
				{
					// The target is changed to OK because action uses event.target both to take
					// the button branch and to decide next_line. Left on a text field, the event
					// would reach the non-button branch and do nothing.
					event.target = OK;
					this.action ( event, "Finished" );
				}
			}
		}
		return ( super.handleEvent ( event ) );
	}

	/**
	 * Handles list double-clicks, checkbox changes and button presses. Buttons that only change
	 * the panel return early. Finished, Next Line, Cancel and << Back reach the final part, which
	 * validates where needed, removes every component and hands control back to outerparent.
	 */
	public boolean action ( Event event, Object arg )
	{
		String month, year, day;
		// Fixed placeholder date for list activations. lst is placed only for types 2 and 5, where
		// move_value_right ignores the date arguments.
		year = "1996";
		day = "09";
		month = "09";

		/* Check if an item in one of the lists was activated */
		if ( event.target == lst )
		{
			move_value_right ( month, day, year );
			return ( true );
		}
		if ( event.target == sellst )
		{
			move_value_left ( );
			return ( true );
		}

		String butText;
		if ( ( event.target instanceof Button ) == false )
		{
			if ( event.target instanceof Checkbox )
			{
				/* Special calendar stuff */
				if ( lasttype == 7 )
				{
					// Unchecking Use Calendar swaps the calendar for a narrower theText at the
					// calendar's position, and checking it again swaps back. use_calendar records
					// the new state so the next checkbox event can tell whether UseCal itself
					// changed.
					if ( use_calendar == true && UseCal.getState ( ) == false )
					{
						use_calendar = false;
						remove_calendar ( );
						theText.setText ( "" );
						addPosition ( theText, 0, 130, 175, 21 );
						theText.requestFocus ( );
						return ( true );
					}
					else if ( use_calendar == false && UseCal.getState ( ) == true )
					{
						remove ( theText );
						use_calendar = true;
						show_calendar ( );
						return ( true );
					}
				}

				/* Special dates stuff */
				if ( disptype.equals ( "Y" ) || disptype.equals ( "M" ) || disptype.equals ( "D" ) )
					return ( true );
				// Reaching here means the radios are on screen, and the checked one gives the new
				// date part.
				int tmpchk;

				if ( Chk_Complete.getState ( ) )
					tmpchk = 0;
				else if ( Chk_Month.getState ( ) )
					tmpchk = 1;
				else if ( Chk_Day.getState ( ) )
					tmpchk = 2;
				else
					tmpchk = 3;
				// Switching the date part discards values already entered, because they were
				// validated in the old format: the single text for 6, the whole list for 7 and
				// both texts for 8.
				if ( tmpchk != dtype )
				{
					switch ( lasttype )
					{
						case 6:
							theText.setText ( "" );
							break;
						case 7:
							sellst.removeAll ( );
							break;
						case 8:
							theText.setText ( "" );
							theText2.setText ( "" );
							break;
					}
				}
				dtype = tmpchk;
			}
			return ( true );
		}
		else
		{
			// Reads the calendar date as zero-padded strings for the value buttons below; for
			// example, month 3 and day 7 become "03" and "07".
			butText = ( String )arg;
			year = String.valueOf ( CDate.getYear ( ) );
			month = String.valueOf ( CDate.getMonth ( ) );
			if ( month.length ( ) == 1 )
				month = "0" + month;
			day = String.valueOf ( CDate.getDay ( ) );
			if ( day.length ( ) == 1 )
				day = "0" + day;
			// Navigation buttons map to negative directions for change_date: >> is -1 (next year),
			// > is -2 (next month), < is -3 (previous month) and << is -4 (previous year).
			// Positive values are left for day numbers.
			if ( butText.equals ( ">>" ) )
				change_date ( -1 );
			else if ( butText.equals ( "<" ) )
				change_date ( -3 );
			else if ( butText.equals ( ">" ) )
				change_date ( -2 );
			else if ( butText.equals ( "<<" ) )
				change_date ( -4 );
			else if ( butText.equals ( "S" ) )
			{
			}
			else if ( butText.equals ( "M" ) )
			{
			}
			else if ( butText.equals ( "T" ) )
			{
			}
			else if ( butText.equals ( "W" ) )
			{
			}
			else if ( butText.equals ( "F" ) )
			{
			}
			else if ( event.target == mth )
			{
			}
			else if ( butText.equals ( "Add >>" ) )
			{
				// A date list with the calendar off validates the typed text for the current date
				// part. A complete date is checked, turned into words and checked again. For
				// example, "3/7/24" becomes "20240307" and then "March 07, 2024", which is the
				// form stored.
				if ( lasttype == 7 && UseCal.getState ( ) == false )
				{
					/* Plain old way */
					if ( Today.getState ( ) == true )
					{
						sellst.add ( "Today's date" );
						Today.setState ( false );
					}
					else
					{
						String theDate = theText.getText ( );
						switch ( dtype )
						{
							case 0:
								String aDate = check_date ( theDate );
								aDate = check_date ( get_verbose_date ( aDate ) );
								if ( aDate.equals ( "" ) )
								{
									outerparent.show_message ( "An invalid date value was entered" );
									theText.requestFocus ( );
									return ( true );
								}
								else
									sellst.add ( get_verbose_date ( aDate ) );
								break; 
							case 1:
								String theMonth = check_month ( theDate );
								if ( theMonth.equals ( "" ) )
								{
									outerparent.show_message ( "An invalid month value was entered" );
									theText.requestFocus ( );
									return ( true );
								}
								String aMonth = get_verbose_month ( theMonth );
								if ( aMonth.equals ( "" ) )
								{
									outerparent.show_message ( "An invalid month value was entered" );
									theText.requestFocus ( );
									return ( true );
								}
								else
									sellst.add ( aMonth );
								break;
							case 2:
								String theDay = check_day ( theDate );
								if ( theDay.equals ( "" ) )
								{
									outerparent.show_message ( "An invalid day value was entered" );
									theText.requestFocus ( );
									return ( true );
								}
								else
									sellst.add ( theDay );
								break;
							case 3:
								String aYear = check_year ( theDate );
								if ( aYear.equals ( "" ) )
								{
									outerparent.show_message ( "An invalid year value was entered" );
									theText.requestFocus ( );
									return ( true );
								}
								else
									sellst.add ( aYear );
								break; 
						}
					}
					theText.setText ( "" );
					if ( sellst.getSelectedIndex ( ) == -1 )
						sellst.select ( 0 );

					/* Put the cursor back in the edit box */
					theText.requestFocus ( );
					return ( true );
				}
				// Every other Add copies the selected list value or the calendar date through
				// move_value_right.
				move_value_right ( month, day, year );
				return ( true );
			}
			else if ( butText.equals ( "<< Remove" ) )
			{
				move_value_left ( );
				return ( true );
			}
			else if ( butText.equals ( "Prompt" ) )
			{
				// Prompt puts the prompted-reply marker in every value slot of the layout. Lists
				// are emptied first, and a lookup list returns its entries to lst through
				// empty_list.
				switch ( lasttype )
				{
					case 1:
					case 2:
					case 6:
						theText.setText ( "<a prompted reply>" );
						break;
					case 3:
					case 8:
						theText2.setText ( "<a prompted reply>" );
						theText.setText ( "<a prompted reply>" );
						break;
					case 4:
					case 7:
						sellst.removeAll ( );
						sellst.add ( "<a prompted reply>" );
						return ( true );
					case 5:
						empty_list ( );
						sellst.add ( "<a prompted reply>" );
						return ( true );
				}
			}
			else if ( butText.equals ( "Finished" ) || butText.equals ( "Cancel" ) || butText.equals ( "<< Back" ) ||
							butText.equals ( "Next Line" ) )
			{
			}
			else if ( butText.equals ( "First >>" ) )
			{
				// First >> and Second >> copy the calendar date, or the Today marker, into one
				// field of a date between. A prompted reply in the other field is cleared, because
				// Finished accepts prompted replies only in both fields together.
				if ( Today.getState ( ) == true )
				{
					theText.setText ( "Today's date" );
					Today.setState ( false );
				}
				else
				{
					if ( dtype == 0 )
						theText.setText ( get_verbose_date ( year + month + day ) );
					else if ( dtype == 1 )
						theText.setText ( get_verbose_month ( month ) );
					else if ( dtype == 2 )
						theText.setText ( day );
					else
						theText.setText ( year );
				}
				if ( theText2.getText ( ).trim ( ).equals ( "<a prompted reply>" ) )
					theText2.setText ( "" );
			}
			else if ( butText.equals ( "Second >>" ) )
			{
				if ( Today.getState ( ) == true )
				{
					theText2.setText ( "Today's date" );
					Today.setState ( false );
				}
				else
				{
					if ( dtype == 0 )
						theText2.setText ( get_verbose_date ( year + month + day ) );
					else if ( dtype == 1 )
						theText2.setText ( get_verbose_month ( month ) );
					else if ( dtype == 2 )
						theText2.setText ( day );
					else
						theText2.setText ( year );
				}
				if ( theText.getText ( ).trim ( ).equals ( "<a prompted reply>" ) )
					theText.setText ( "" );
			}
			else
			{
				/* Must be a calendar day */
				this.change_date ( Integer.parseInt ( butText ) );
				return ( true );
			}
		} /* End of Button processing */

		/*
		** Only the Finished, Cancel, << Back and Next Line buttons go on from here */
		if ( !butText.equals ( "Finished" ) && !butText.equals ( "Cancel" ) && !butText.equals ( "<< Back" ) &&
				!butText.equals ( "Next Line" ) )
			return ( true );
		// Only Finished and Next Line validate; Cancel and << Back go straight to the clean-up
		// below.
		if ( butText.equals ( "Finished" ) || butText.equals ( "Next Line" ) )
		{
			/* Set the next line thingy to be proper */
			next_line = false;
			if ( event.target == Next )
				next_line = true;

			/* Do the stuff for a between */
			if ( ( lasttype == 3 || lasttype == 8 ) )
			{
				// A between needs both values, and a prompted reply must be in both fields or in
				// neither.
				if ( theText2.getText ( ).trim ( ).equals ( "" ) == true )
				{
					outerparent.show_message ( "The second value in a between comparison must be entered" );
					return ( true );
				}
				else if ( theText2.getText ( ).trim ( ).equals ( "<a prompted reply>" ) &&
						theText.getText ( ).trim ( ).equals ( "<a prompted reply>" ) == false )
				{
					outerparent.show_message ( "Prompted replies can only be used for both fields." );
					return ( true );
				}
				else if ( theText.getText ( ).trim ( ).equals ( "<a prompted reply>" ) &&
						theText2.getText ( ).trim ( ).equals ( "<a prompted reply>" ) == false )
				{
					outerparent.show_message ( "Prompted replies can only be used for both fields." );
					return ( true );
				}
			}

			/* Do the stuff for a single select list box */
			if ( lasttype == 2 )
			{
				// An ordinary lookup field accepts a typed value only when it equals, after
				// trimming, the name of some lst entry. Empty text and the prompted marker pass
				// unchecked.
				if ( special_table == 0 )
				{
					String theValue = theText.getText ( ).trim ( );
					if ( theValue.equals ( "" ) == false && theValue.equals ( "<a prompted reply>" ) == false )
					{
						int ii = 0;
						while ( ii < lst.getItemCount ( ) )
						{
							if ( lst.getItem ( ii ).trim ( ).equals ( theValue ) == true )
								break;
							ii++;
						}
						if ( ii == lst.getItemCount ( ) )
						{
							outerparent.show_message ( "A valid table value must be selected" );
							return ( true );
						}
					}
				}
				else
				{
					String theValue = theText.getText ( ).trim ( );
					if ( theValue.equals ( "" ) == false && theValue.equals ( "<a prompted reply>" ) == false )
					{
						// For a special table, the typed text is tested through SpLookup. On
						// failure the lookup dialog opens and finishing waits for it. On success
						// the text is replaced by special_value, with the code prefix when
						// report_defaults asks for it.
						if ( SpLookup.TestIt ( theValue ) == false )
						{
							show_special_values ( );
							return ( true );
						}
						
						if ( outerparent.report_defaults.charAt ( 30 ) == 'Y' && special_table != 5 )
							special_value = special_code.trim ( ) + " - " + special_value;
						theText.setText ( special_value );
					}
				}
			}

			/* Do the stuff for a single date field */
			if ( lasttype == 6 || lasttype == 8 )
			{
				// A single or first date value must be present. Unless it is a marker, it is
				// normalised by the check routine for dtype and written back. For example,
				// "3/7/24" becomes "20240307" for a complete date, and "march" becomes "03" for a
				// month.
				String theDate = theText.getText ( ).trim ( );
				if ( theDate.equals ( "" ) == true )
				{
					outerparent.show_message ( "A date value must be entered." );
					theText.requestFocus ( );
					return ( true );
				}

				/* Ensure proper syntax for all date fields */
				if ( theDate.equals ( "<a prompted reply>" ) || theDate.equals ( "Today's date" ) == true )
				{
					/* Ya gotta do nutin */
				}
				else
				{
					String pDate;

					switch ( dtype )
					{
						case 0:
							pDate = check_date ( theDate );
							if ( pDate.equals ( "" ) == true )
							{
								outerparent.show_message ( "An invalid date value was entered" );
								theText.requestFocus ( );
								return ( true );
							}
							else
								theDate = pDate;
							break; 
						case 1:
							pDate = check_month ( theDate );
							if ( pDate.equals ( "" ) == true )
							{
								outerparent.show_message ( "An invalid month value was entered" );
								theText.requestFocus ( );
								return ( true );
							}
							else
								theDate = pDate;
							break;
						case 2:
							pDate = check_day ( theDate );
							if ( pDate.equals ( "" ) == true )
							{
								outerparent.show_message ( "An invalid day value was entered" );
								theText.requestFocus ( );
								return ( true );
							}
							else
								theDate = pDate;
							break; 
						case 3:
							pDate = check_year ( theDate );
							if ( pDate.equals ( "" ) == true )
							{
								outerparent.show_message ( "An invalid year value was entered" );
								theText.requestFocus ( );
								return ( true );
							}
							else
								theDate = pDate;
							break; 
						default:
							break;
					}
					theText.setText ( theDate );
				}
			}

			/* Do the stuff for a list of date fields */
			if ( lasttype == 7 )
			{
				// A date list needs at least one entry.
				if ( sellst.getItemCount ( ) == 0 )
				{
					outerparent.show_message ( "Date fields cannot be blank" );
					return ( true );
				}
			}

			/* Do the stuff for a between date field */
			if ( lasttype == 8 )
			{
				// The second value of a date between gets the same normalisation. It cannot be
				// empty here, because the between check above already rejected that.
				String theDate = theText2.getText ( ).trim ( );
				if ( theDate.equals ( "<a prompted reply>" ) == false && theDate.equals ( "Today's date" ) == false )
				{
					String pDate;

					switch ( dtype )
					{
						case 0:
							pDate = check_date ( theDate );
							if ( pDate.equals ( "" ) == true )
							{
								outerparent.show_message ( "An invalid date was entered for the second value" );
								theText2.requestFocus ( );
								return ( true );
							}
							else
								theDate = pDate;
							break; 
						case 1:
							pDate = check_month ( theDate );
							if ( pDate.equals ( "" ) == true )
							{
								outerparent.show_message ( "An invalid month was entered for the second value" );
								theText2.requestFocus ( );
								return ( true );
							}
							else
								theDate = pDate;
							break;
						case 2:
							pDate = check_day ( theDate );
							if ( pDate.equals ( "" ) == true )
							{
								outerparent.show_message ( "An invalid day was entered for the second value" );
								theText2.requestFocus ( );
								return ( true );
							}
							else
								theDate = pDate;
							break; 
						case 3:
							pDate = check_year ( theDate );
							if ( pDate.equals ( "" ) == true )
							{
								outerparent.show_message ( "An invalid year was entered for the second value" );
								theText2.requestFocus ( );
								return ( true );
							}
							else
								theDate = pDate;
							break; 
						default:
							break;
					}
					theText2.setText ( theDate );
				}
			}
		}

		/*
		** Finish up by removing all the stuff from the window, and then calling another window
		*/
		remove_components ( );
		// Everything comes off the panel before control returns to outerparent.
		remove ( comp );
		remove ( Cancel );
		remove ( OK );
		if ( edit_type != 2 )
		{
			remove ( Next );
			remove ( Back );
		}
		if ( butText.equals ( "Finished" ) || butText.equals ( "Next Line" ) )
		{
			// Finished and Next Line pass the field description first and then the criterion;
			// done_criteria receives the comp text, the layout code and dtype, and next_line tells
			// it which button was used. Cancel resets the owner's edit_type before notifying it.
			// << Back returns to the template with this table set.
			outerparent.set_main_fields ( table_name, fieldname, fieldlen, fieldtype,
																		lookup_table, disptype );
			outerparent.done_criteria ( lasttype, comp.getSelectedItem ( ),
																				dtype, nullable, columnalias, next_line );
		}
		else if ( butText.equals ( "Cancel" ) )
		{
			outerparent.edit_type = 0;
			outerparent.action ( this );
		}
		else
		{
			outerparent.table_name = table_name;
			outerparent.back_to_template ( );
		}
		return ( true );
	}

	/**
	 * Undoes a lookup-list selection. A leading prompted marker is removed on its own. Otherwise
	 * every chosen entry goes back into lst with its code, at the first position whose name sorts
	 * at or after it, or at the end. Example: lst Blue, Red with Green chosen puts Green at index
	 * 1. Setting jj to -1 marks that the entry was inserted.
	 */
	private void empty_list ( )
	{
		if ( sellst.getItemCount ( ) > 0 )
		{
			if ( sellst.getItem ( 0 ).equals ( "<a prompted reply>" ) )
				sellst.remove ( 0 );
			else
			{
				for ( int ii = 0; ii < sellst.getItemCount ( ); ii++ )
				{
					if ( lst.getItemCount ( ) != 0 )
					{
						int jj;
						for ( jj = 0; jj < lst.getItemCount ( ); jj++ )
						{
							if ( lst.getItem ( jj ).compareTo ( sellst.getItem ( ii ) ) >= 0 )
							{
								lst.add ( sellst.getItem ( ii ), jj );
								codes.add ( selcodes.getItem ( ii ), jj );
								jj = -1;
								break;
							}
						}
						if ( jj != -1 )
						{
							lst.add ( sellst.getItem ( ii ) );
							codes.add ( selcodes.getItem ( ii ) );
						}
					}
					else
					{
						lst.add ( sellst.getItem ( ii ) );
						codes.add ( selcodes.getItem ( ii ) );
					}
				}
				sellst.removeAll ( );
				selcodes.removeAll ( );
				if ( lst.getSelectedIndex ( ) == -1 )
					lst.select ( 0 );
			}
		}
	}

	/* set table name */
	public void set_table ( String the_table ) 
	{
		table_name = the_table;
	}

	/**
	 * For a datetime field, displaytype carries the stored date part as a number, which becomes
	 * dtype before the value is converted to its displayed form.
	 */
	public void set_equals ( String value, String displaytype )
	{
		if ( fieldtype.equals ( "datetime" ) )
		{
			dtype = Integer.parseInt ( displaytype );
			value = convert_date ( value );
		}
		theText.setText ( value );
	}

	public void set_between ( String value )
	{
		if ( fieldtype.equals ( "datetime" ) )
			value = convert_date ( value );
		theText2.setText ( value );
	}

	/* fill list */
	public void fill_list ( String name, String code, String displaytype )
	{
		// Restores one saved value into the chosen list. For a lookup list, the matching lst entry
		// is moved across, matched by name for a few tables and fields and by code otherwise, and
		// nothing is added when no entry matches. Special tables rebuild the display name instead.
		// Other types add the value as is, or converted to display form for datetime fields.
		String split_field; 
		boolean do_sellst = true;

		/* Strip any leading code from the name */
		split_field = "";
		if ( lasttype == 5 )
		{
			if ( name.equals ( "<a prompted reply>" ) == false )
			{
				do_sellst = false;
				if ( special_table != 0 )
				{
					// Strips a leading "code - " from the saved name and may add it back. Example:
					// code "AB " and name "AB - Alumni" give "Alumni", which becomes "AB - Alumni"
					// again when report_defaults character 30 is Y.
					if ( special_table == 5 )
						split_field = name;
					else if ( name.length ( ) >= code.trim ( ).length ( ) + 3 &&
							name.substring ( 0, code.trim ( ).length ( ) + 3 ).equals (
							code.trim ( ) + " - " ) == true )
						split_field = name.substring ( code.trim ( ).length ( ) + 3 );
					else
						split_field = name;

					if ( special_table != 5 && outerparent.report_defaults.charAt ( 30 ) == 'Y' )
						split_field = code.trim ( ) + " - " + split_field;
					do_sellst = true;
				}
				else
				{
					/* here we are trying to mimic the list selection so we need to update lists */
					for ( int ii = 0; ii < lst.getItemCount ( ); ii++ )
					{
						if ( lookup_table.trim ( ).equals ( "titles" ) || lookup_table.trim ( ).equals ( "dues_batch_number" ) ||
								lookup_table.trim ( ).equals ( "gift_batch_number" ) || fieldname.trim ( ).equals ( "ade_source" ) )
						{
							if ( lst.getItem ( ii ).trim ( ).equals ( name.trim ( ) ) )
							{
								lst.remove ( ii );
								codes.remove ( ii );
								do_sellst = true;
								break;
							}
						}
						else
						{
							if ( codes.getItem ( ii ).trim ( ).equals ( code.trim ( ) ) == true )
							{
								lst.remove ( ii );
								codes.remove ( ii );
								do_sellst = true;
								break;
							}
						}
					}
				}
			}
			// A prompted marker goes into sellst without a matching selcodes entry.
			if ( do_sellst )
			{
				sellst.add ( name );
				if ( name.equals ( "<a prompted reply>" ) == false )
					selcodes.add ( code );
			}
			if ( lst.getItemCount ( ) > 0 )
				lst.select ( 0 );
		}
		else
		{
			if ( fieldtype.equals ( "datetime" ) )
			{
				dtype = Integer.parseInt ( displaytype );
				name = convert_date ( name );
			}
			sellst.add ( name );
		}
		if ( sellst.getItemCount ( ) > 0 )
			sellst.select ( 0 );
	}

	/**
	 * Turns a stored date part into its displayed form and checks the matching radio. For dtype 0,
	 * "20240307" becomes "March 07, 2024"; for dtype 1, "03" becomes "March". Days and years stay
	 * as they are, and Today's date passes untouched.
	 */
	private String convert_date ( String value )
	{
		if ( value.equals ( "Today's date" ) == false )
		{
			switch ( dtype )
			{
				case 0:
					value = get_verbose_date ( value );
					Chk_Complete.setState ( true );
					break;
				case 1:
					value = get_verbose_month ( value );
					Chk_Month.setState ( true );
					break;
				case 2:
					Chk_Day.setState ( true );
					break;
				case 3:
					Chk_Year.setState ( true );
					break;
			}
		}
		return ( value );
	}

	/* return list */
	public void return_list ( List the_list, List the_codes ) 
	{
		// Copies the chosen values into the caller's lists. Codes are copied only for a lookup
		// list (type 5).
		int ii;

		for ( ii = 0; ii < sellst.getItemCount ( ); ii++ )
			the_list.add ( sellst.getItem ( ii ) );
		if ( lasttype == 5 )
			for ( ii = 0; ii < selcodes.getItemCount ( ); ii++ )
				the_codes.add ( selcodes.getItem ( ii ) );
	}

	/* set combo_box value */
	public void set_compare ( String compare ) 
	{
		// Restores a saved criterion. compare is a numeric comparison code, mapped to comp text
		// through the table below and selected if comp offers it. Unlike myshow, this does not
		// reset dtype.
		int ii;
		String compstr = "";

		init_display ( );
		// An unknown code leaves compstr empty, which matches no comp item, so the selection is
		// unchanged.
		switch ( Integer.parseInt ( compare ) )
		{
			case 1: compstr = "equal to"; break;
			case 2: compstr = "greater than"; break;
			case 3: compstr = "less than"; break;
			case 4: compstr = "greater than or equal to"; break;
			case 5: compstr = "less than or equal to"; break;
			case 6: compstr = "not equal to"; break;
			case 7: compstr = "in the list of"; break;
			case 8: compstr = "not in the list of"; break;
			case 9: compstr = "between"; break;
			case 10: compstr = "not between"; break;
			case 11: compstr = "contains"; break;
			case 12: compstr = "does not contain"; break;
			case 13: compstr = "never equal to"; break;
			case 14: compstr = "never in the list of"; break;
			case 15: compstr = "null"; break;
			case 16: compstr = "not null"; break;
			case 17: compstr = "checked"; break;
			case 18: compstr = "not checked"; break;
			case 19: compstr = "valid this month"; break;
			case 20: compstr = "<a prompted reply>"; break;
			case 21: compstr = "never contains"; break;
			case 22: compstr = "never checked"; break;
		}
		for ( ii = 0; ii < comp.getItemCount ( ); ii++ )
		{
			if ( comp.getItem ( ii ).equals ( compstr ) == true )
			{
				comp.select ( ii );
				break;
			}
		}
		set_up_screen ( );

		/* is there a table we need to access */
		if ( ( lookup_table.trim ( ).equals ( "" ) == false ||
				disptype.equals ( "S" ) == true ||
				disptype.equals ( "F" ) == true ||
				disptype.equals ( "I" ) == true ||
				disptype.equals ( "R" ) == true ) && special_table == 0 )
		{
			/* yes, so get the values */
			lst.setEnabled ( false );
			getTableValues ( );
			lst.setEnabled ( true );
			if ( lst.getItemCount ( ) > 0 )
				lst.select ( 0 );
		}
	}

	/* return the first value */
	public String return_equal ( int convert )
	{
		// convert 1 returns the trimmed text as shown. Any other value turns a stored date back
		// into display form for types 6 and 8. convert 2 then asks for a lookup code: for type 2
		// it gives the code of the matching lst name, or special_code for a special table, and for
		// every other type it gives an empty string. Example: lst entry Yes with code Y turns Yes
		// into Y.
		String retval = theText.getText ( ).trim ( );
		if ( convert == 1 )
			return ( retval );
		else if ( ( lasttype == 6 || lasttype == 8 ) && retval.equals ( "<a prompted reply>" ) == false &&
				retval.equals ( "Today's date" ) == false )
		{
			if ( dtype == 0 )
				retval = get_verbose_date ( retval );
			else if ( dtype == 1 )
				retval = get_verbose_month ( retval );
		}
		if ( lasttype == 2 && convert == 2 )
		{
			if ( special_table != 0 && retval.equals ( "<a prompted reply>" ) == false )
				retval = special_code;
			else
			{
				/* convert the displayed name to its code */
				for ( int ii = 0; ii < lst.getItemCount ( ); ii++ )
				{
					if ( retval.equals ( lst.getItem ( ii ).trim ( ) ) == true )
					{
						retval = codes.getItem ( ii );
						break;
					}
				}
			}
		}
		else
		{
			if ( convert == 2 )
				retval = "";
		}
		return ( retval );
	}

	/* return the second value */
	public String return_between ( int convert )
	{
		// Second-value counterpart of return_equal, with no code conversion. convert 1 gives the
		// raw text; otherwise a date between is turned back into display form.
		String retval = theText2.getText ( ).trim ( );
		if ( convert == 1 )
			return ( retval );
		else if ( lasttype == 8 && retval.equals ( "<a prompted reply>" ) == false &&
				retval.equals ( "Today's date" ) == false )
		{
			if ( dtype == 0 )
				retval = get_verbose_date ( retval );
			else if ( dtype == 1 )
				retval = get_verbose_month ( retval );
		}
		return ( retval );
	}

	/* set fieldname  */
	public void set_fieldname ( String fldname, String fldlen, String fldtype,
																int null_flag, String lookup_table, String disp_type, String colalias )
	{
		// Describes the field to edit and must run before myshow or set_compare. special_table is
		// reset and then chosen from a fixed set of field names. Fields that outerparent reports
		// as event fields get the event_list lookup table instead of the one passed in.
		special_table = 0;
		this.fieldname = fldname;
		this.fieldlen = fldlen;
		this.fieldtype = fldtype;
		this.nullable = null_flag;
		this.lookup_table = lookup_table;
		this.disptype = disp_type;
		this.columnalias = colalias;
		if ( this.fieldname.equals ( "attrtype" ) )
		{
			special_table = 1;
		}
		else if ( this.fieldname.equals ( "schlinstit" ) )
		{
			special_table = 2;
		}
		else if ( this.fieldname.equals ( "giftrest" ) || this.fieldname.equals ( "duesrest" ) ||
				this.fieldname.equals ( "corerest" ) )
		{
			special_table = 3;
		}
		else if ( this.fieldname.equals ( "giftsolic" ) || this.fieldname.equals ( "duessolic" ) ||
				this.fieldname.equals ( "propsol" ) || this.fieldname.equals ( "plansol" ) ||
				this.fieldname.equals ( "corrsolic" ) || this.fieldname.equals ( "membsolnm" ) ||
				this.fieldname.equals ( "membsol" ) )
		{
			special_table = 4;
		}
		else if ( this.fieldname.equals ( "giftbatch" ) || this.fieldname.equals ( "duesbatch" ) )
		{
			special_table = 5;
		}
		else if ( this.fieldname.equals ( "circircle" ) )
		{
			special_table = 6;
		}
		else if ( this.fieldname.equals ( "coredefdiv" ) || this.fieldname.equals ( "ratecmpdiv" ) )
		{
			special_table = 7;
		}
		else if (outerparent.anEventField (fieldname))
		{
			this.lookup_table = "event_list";
		}
	}

	/**
	 * The heading names the column and its table, the double rules frame the comparison area, and
	 * the step image depends on edit_type.
	 */
	public void paint ( Graphics g )
	{
		/* Nothing to draw until everything is loaded */
		if ( outerparent.m_fAllLoaded == false )
			return;
		g.drawString ( "The " + columnalias + " from the " + conv_name ( ) +
									 " table must be", 0, 24 );
		g.drawLine ( 0, 0, 504, 0 );
		g.drawLine ( 0, 2, 504, 2 );
		g.drawLine ( 0, 113, 504, 113 );
		g.drawLine ( 0, 115, 504, 115 );
		if ( edit_type == 1 )
			g.drawImage ( outerparent.step2, 40, 40, this );
		else
			g.drawImage ( outerparent.step1, 40, 40, this );
	}

	/**
	 * Display name for the table: donor shows as tracking, and the two custom tables use the names
	 * held by outerparent.
	 */
	private String conv_name ( )
	{
		if ( table_name.equals ( "donor" ) )
			return ( "tracking" );
		else if ( table_name.equals ( "custombio" ) )
			return ( outerparent.CustomTableNames[0] );
		else if ( table_name.equals ( "customprospect" ) )
			return ( outerparent.CustomTableNames[1] );
		else
			return ( table_name );
	}

	/**
	 * Hides the component while it is added and sized, then shows it. Adding a component already
	 * in this panel re-adds it, so calling this again for the same component only moves it.
	 */
	private void addPosition ( Component item, int x, int y, int w, int h )
	{
		item.setVisible ( false );
		add ( item );
		item.setBounds ( x, y, w, h );
		item.setVisible ( true );
	}

	/* Now the calendar routines */

	private void show_calendar ( )
	{
		// Builds the month grid from a new BCalendar, which replaces CDate, so earlier navigation
		// is not kept. getMonth is used as 1 to 12, indexing tmname with the month minus one.
		BCalendar C = new BCalendar ( );
		String month;

		String[]	tmname = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
										"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
										};

		this.setFont ( new Font ( "Dialog", Font.PLAIN, 12 ) );

		addPosition ( yearback, 0, 130, 25, 20 );
		addPosition ( monthback, 25, 130, 25, 20 );
		int pmonth = C.getMonth ( );
		int pyear = C.getYear ( );
		month = tmname[pmonth - 1] + " " + String.valueOf ( pyear );
		mth.setLabel ( month );
		addPosition ( mth, 50, 130, 75, 20 );
		addPosition ( monthfor, 125, 130, 25, 20 );
		addPosition ( yearfor, 150, 130, 25, 20 );
		addPosition ( sunday, 0, 150, 25, 20 );
		addPosition ( monday, 25, 150, 25, 20 );
		addPosition ( tuesday, 50, 150, 25, 20 );
		addPosition ( wednesday, 75, 150, 25, 20 );
		addPosition ( thursday, 100, 150, 25, 20 );
		addPosition ( friday, 125, 150, 25, 20 );
		addPosition ( saturday, 150, 150, 25, 20 );
		CDate = C;
		show_days ( CDate );
	}

	private void set_day ( BCalendar C )
	{
		int day = C.getDay ( );

		alldays[day - 1].setFont ( new Font ( "Dialog", Font.BOLD, 12 ) );
	}

	private void show_days ( BCalendar C )
	{
		int month = C.getMonth ( ), year = C.getYear ( );

		num_days = month_days ( month, year );
		// Day 1 lands one column right of firstpos, because addday adds 25 before placing.
		// Example: getFirstDayOfMonth 4 gives firstpos 75, so day 1 sits at x 100, under the fifth
		// heading button.
		firstpos = 25 * C.getFirstDayOfMonth ( ) - 25;
		num_weeks = 0;
		for ( int ii = 0; ii < num_days; ii++ )
			addday ( alldays[ii] );
		set_day ( C );
	}

	/**
	 * Columns are 25 pixels wide. Once the x offset passes 170, after the seventh column at 150,
	 * it wraps to 0 and a new 20-pixel row starts below y 170.
	 */
	private void addday ( Button day )
	{
		day.setVisible ( false );
		firstpos += 25;
		if ( firstpos > 170 )
		{
			firstpos = 0;
			num_weeks++;
		}
		addPosition ( day, firstpos, 170 + num_weeks * 20, 25, 20 );
		day.setEnabled ( true );
		day.setFont ( new Font ( "Dialog", Font.PLAIN, 12 ) );
	}

	private void remove_calendar ( )
	{
		remove ( yearback );
		remove ( monthback );
		remove ( mth );
		remove ( yearfor );
		remove ( monthfor );
		remove ( sunday );
		remove ( monday );
		remove ( tuesday );
		remove ( wednesday );
		remove ( thursday );
		remove ( friday );
		remove ( saturday );
		remove_days ( );
	}

	/**
	 * Relies on num_days still holding the count for the month on screen, so it must run before
	 * show_days sets it for a new month.
	 */
	private void remove_days ( )
	{
		for ( int ii = 0; ii < num_days; ii++ )
			remove ( alldays[ii] );
	}

	/**
	 * Negative directions move the calendar by a month or a year and clamp the day to the new
	 * month's length. A positive value selects that day in the current month and moves the bold
	 * highlight to it. Example: 31 March 2024 with < gives 29 February 2024. Only navigation
	 * rebuilds the day grid.
	 */
	private void change_date ( int direction )
	{
		String month;

		String[]	tmname = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
										"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
										};

		int pmonth = CDate.getMonth ( );
		int pyear = CDate.getYear ( );
		int pday = CDate.getDay ( );

		switch ( direction )
		{
			case -1: /* Add one to the year */
				pyear = pyear + 1;
				int tmpdays = month_days ( pmonth, pyear );
				if ( pday > tmpdays )
					pday = tmpdays;
				break;
			case -2: /* Add one to the month */
				pmonth = pmonth + 1;
				if ( pmonth == 13 )
				{
					pmonth = 1;
					pyear = pyear + 1;
				}
				tmpdays = month_days ( pmonth, pyear );
				if ( pday > tmpdays )
					pday = tmpdays;
				break;
			case -3: /* Subtract one from the month */
				pmonth = pmonth - 1;
				if ( pmonth == 0 )
				{
					pmonth = 12;
					pyear = pyear - 1;
				}
				tmpdays = month_days ( pmonth, pyear );
				if ( pday > tmpdays )
					pday = tmpdays;
				break;
			case -4: /* Subtract one from the year */
				pyear = pyear - 1;
				tmpdays = month_days ( pmonth, pyear );
				if ( pday > tmpdays )
					pday = tmpdays;
				break;
			default: /* Reset the day */
				alldays[pday - 1].setFont ( new Font ( "Dialog", Font.PLAIN, 12 ) );
				pday = direction;
				alldays[pday - 1].setFont ( new Font ( "Dialog", Font.BOLD, 12 ) );
				break;
		}
		CDate.setDate ( pyear, pmonth, pday );
		month = tmname[pmonth - 1] + " " + String.valueOf ( pyear );
		this.setFont ( new Font ( "Dialog", Font.PLAIN, 12 ) );
		mth.setLabel ( month );
		if ( direction < 0 )
		{
			remove_days ( );
			show_days ( CDate );
		}
	}

	private int month_days ( int month, int year )
	{
		// Example: February has 29 days in 2024 and 2000 and 28 in 1900.
		int month_days = 31;
		if ( month == 2 )
		{
			// Gregorian leap years: every fourth year, but not century years unless divisible by 400.
			if ( year % 4 == 0 && ( year % 100 != 0 || year % 400 == 0 ) )
				month_days = 29;
			else
				month_days = 28;
		}
		else if ( month == 4 || month == 6 || month == 9 || month == 11 )
		{
			month_days = 30;
		}
		return ( month_days );
	}

	/**
	 * Turns an eight-digit yyyymmdd string into words; for example, "20240307" becomes "March 07,
	 * 2024". Any other text comes back unchanged.
	 */
	private String get_verbose_date ( String theDate )
	{
		boolean allnum = true;
		for ( int ii = 0; ii < theDate.trim ( ).length ( ); ii++ )
		{
			if ( theDate.charAt ( ii ) >= '0' && theDate.charAt ( ii ) <= '9' )
				;
			else
			{
				allnum = false;
				break;
			}
		}
		if ( allnum == true && theDate.trim ( ).length ( ) == 8 )
		{
			String month = get_verbose_month ( theDate.substring ( 4, 6 ) );
			month += " " + theDate.substring ( 6 );
			month += ", " + theDate.substring ( 0, 4 );
			return ( month );
		}
		else
			return ( theDate );
	}

	/**
	 * Validates a date typed as "Month day, year" or as month/day/year with / or -, and returns
	 * yyyymmdd or an empty string. The word form needs at least three letters, a one- or two-digit
	 * day, a comma and a two- or four-digit year; for example, "March 7, 2024" gives "20240307".
	 * Text that fails the first word checks falls through to the numeric form.
	 */
	public String check_date ( String theDate )
	{
		String trimDate = theDate.trim ( ).toUpperCase ( );
		/* first look for a date written as "Month day, year" */
		if ( trimDate.equals ( "" ) )
			return ( "" );
		if ( trimDate.length ( ) > 7 )
		{
			/* There is text in the String */
			int ii = 0, jj = 0;
			while ( ii < trimDate.length ( ) && trimDate.charAt ( ii ) != ' ' &&
					trimDate.charAt ( ii ) >= 'A' && trimDate.charAt ( ii ) <= 'Z' )
			{
				jj++;
				ii++;
			}
			if ( jj >= 3 && ii < trimDate.length ( ) )
			{
				/* Hey, got a month */
				String theDay = trimDate.substring ( ii ).trim ( );
				jj = 0;
				ii = 0;
				while ( ii < theDay.length ( ) && theDay.charAt ( ii ) != ',' &&
						theDay.charAt ( ii ) >= '0' && theDay.charAt ( ii ) <= '9' )
				{
					jj++;
					ii++;
				}
				if ( ( jj == 1 || jj == 2 ) && ii + 1 < theDay.length ( ) )
				{
					if ( theDay.charAt ( ii ) == ',' )
					{
					}
					else
						return ( "" );

					/* Got a day, now let's get the year */
					ii++;
					String theYear = theDay.substring ( ii ).trim ( );
					jj = 0;
					ii = 0;
					while ( ii < theYear.length ( ) &&
							theYear.charAt ( ii ) >= '0' && theYear.charAt ( ii ) <= '9' )
					{
						jj++;
						ii++;
					}
					if ( ii != theYear.length ( ) || ( jj != 2 && jj != 4 ) )
						return ( "" );
					else
						return ( check_days ( mill_verbose_date ( theDate ) ) );
				}
			}
		}
		
		/* numeric month/day/year string */
		String pDate = theDate.trim ( ).toUpperCase ( );
		if ( pDate.length ( ) < 6 )
			return ( "" );
		if ( !IsNumeric ( pDate.charAt ( 0 ) ) )
			return ( "" );
		String theMonth = pDate.substring ( 0, 1 );
		if ( IsNumeric ( pDate.charAt ( 1 ) ) )
			theMonth += pDate.charAt ( 1 );
		String afterMonth;
		if ( theMonth.length ( ) < 2 )
		{
			afterMonth = pDate.substring ( 1 ).trim ( );
			theMonth = "0" + theMonth;
		}
		else
			afterMonth = pDate.substring ( 2 ).trim ( );
		if ( afterMonth.length ( ) < 5 )
			return ( "" );
		if ( afterMonth.charAt ( 0 ) != '/' && afterMonth.charAt ( 0 ) != '-' )
			return ( "" );
		afterMonth = afterMonth.substring ( 1 ).trim ( );
		if ( afterMonth.length ( ) < 4 )
			return ( "" );
		if ( !IsNumeric ( afterMonth.charAt ( 0 ) ) )
			return ( "" );
		String theDay = afterMonth.substring ( 0, 1 );
		if ( IsNumeric ( afterMonth.charAt ( 1 ) ) )
			theDay += afterMonth.charAt ( 1 );
		String afterDay;
		if ( theDay.length ( ) < 2 )
		{
			afterDay = afterMonth.substring ( 1 ).trim ( );
			theDay = "0" + theDay;
		}
		else
			afterDay = afterMonth.substring ( 2 ).trim ( );
		if ( afterDay.length ( ) < 3 )
			return ( "" );
		if ( afterDay.charAt ( 0 ) != '/' && afterDay.charAt ( 0 ) != '-' )
			return ( "" );
		afterDay = afterDay.substring ( 1 ).trim ( );
		if ( afterDay.length ( ) < 2 )
			return ( "" );
		if ( !IsNumeric ( afterDay.charAt ( 0 ) ) )
			return ( "" );
		String theYear = afterDay.substring ( 0, 1 );
		if ( IsNumeric ( afterDay.charAt ( 1 ) ) )
			theYear += afterDay.charAt ( 1 );
		else
			return ( "" );
		// A longer year also takes the next two digits, so "3/7/2024" gives 2024. A two-digit year
		// below 30 means 20xx; otherwise it means 19xx.
		if ( afterDay.length ( ) > 2 )
		{
			afterDay = afterDay.substring ( 2 ).trim ( );
			if ( afterDay.length ( ) >= 2 && IsNumeric ( afterDay.charAt ( 0 ) ) && IsNumeric ( afterDay.charAt ( 1 ) ) )
				theYear = theYear + afterDay.substring ( 0, 2 );
		}
		else
		{
			/* two digit year, is it < 30 or not */
			if ( Integer.parseInt ( theYear ) < 30 )
				theYear = "20" + theYear;
			else
				theYear = "19" + theYear;
		}
		// The result is yyyymmdd. Example: "3/7/24" becomes "20240307".
		return ( check_days ( theYear + theMonth + theDay ) );
	}

	/**
	 * Returns the year, month and day string unchanged when the month is 1 to 12 and the day is
	 * in that month, else an empty string.
	 */
	private String check_days ( String theDate )
	{
		if ( theDate.equals ( "" ) )
			return ( "" );
		int len = theDate.length ( );
		int mm = Integer.parseInt ( theDate.substring ( len - 4, len - 2 ) );
		int dd = Integer.parseInt ( theDate.substring ( len - 2 ) );
		// Example: "20240230" has month 2 and day 30, and February 2024 has 29 days, so the result
		// is empty.
		if ( mm < 1 || mm > 12 || dd < 1 || dd > month_days ( mm, Integer.parseInt ( theDate.substring ( 0, len - 4 ) ) ) )
			return ( "" );
		return ( theDate );
	}

	/**
	 * Converts a month number or name to the full English name. A two-digit number from 01 to 12
	 * indexes the table, so "03" gives March. Text is matched on its first three letters ignoring
	 * case, so "sept" gives September. Values such as "13" or "xyz" give an empty string.
	 */
	private String get_verbose_month ( String theDate )
	{
		String[]	tmname =
		{
			"January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December"
		};
		if ( theDate.compareTo ( "01" ) < 0 &&
				theDate.compareTo ( "1" ) < 0 ||
				theDate.compareTo ( "12" ) > 0 )
		{
			if ( theDate.length ( ) > 2 )
			{
				String trimDate = theDate.toLowerCase ( ).substring ( 0, 3 );
				if ( trimDate.equals ( "jan" ) )
					return ( tmname[0] );
				else if ( trimDate.equals ( "feb" ) )
					return ( tmname[1] );
				else if ( trimDate.equals ( "mar" ) )
					return ( tmname[2] );
				else if ( trimDate.equals ( "apr" ) )
					return ( tmname[3] );
				else if ( trimDate.equals ( "may" ) )
					return ( tmname[4] );
				else if ( trimDate.equals ( "jun" ) )
					return ( tmname[5] );
				else if ( trimDate.equals ( "jul" ) )
					return ( tmname[6] );
				else if ( trimDate.equals ( "aug" ) )
					return ( tmname[7] );
				else if ( trimDate.equals ( "sep" ) )
					return ( tmname[8] );
				else if ( trimDate.equals ( "oct" ) )
					return ( tmname[9] );
				else if ( trimDate.equals ( "nov" ) )
					return ( tmname[10] );
				else if ( trimDate.equals ( "dec" ) )
					return ( tmname[11] );
			}
			return ( "" );
		}
		else
			return ( tmname[Integer.parseInt ( theDate ) - 1] );
	}

	/**
	 * Accepts exactly two or four digits. Two-digit years below 30 become 20xx and the rest 19xx,
	 * so "29" gives 2029 and "30" gives 1930.
	 */
	private String check_year ( String theDate )
	{
		String trimDate = theDate.trim ( ).toUpperCase ( );
		if ( trimDate.equals ( "" ) )
			return ( "" );
		if ( trimDate.length ( ) != 2 && trimDate.length ( ) != 4 )
			return ( "" );
		for ( int ii = 0; ii < trimDate.length ( ); ii++ )
		{
			if ( !IsNumeric ( trimDate.charAt ( ii ) ) )
				return ( "" );
		}
		if ( trimDate.length ( ) == 2 )
		{
			/* two digit year, is it < 30 or not */
			if ( Integer.parseInt ( trimDate ) < 30 )
				trimDate = "20" + trimDate;
			else
				trimDate = "19" + trimDate;
		}
		return ( trimDate );
	}

	/**
	 * Takes the leading one or two digits as a two-digit day, so "7th" gives "07" and "15" stays
	 * "15". No range check is made here.
	 */
	private String check_day ( String theDate )
	{
		String trimDate = theDate.trim ( ).toUpperCase ( );
		if ( trimDate.equals ( "" ) )
			return ( "" );
		if ( !IsNumeric ( trimDate.charAt ( 0 ) ) )
			return ( "" );
		String tmpstr = trimDate.substring ( 0, 1 );
		if ( trimDate.length ( ) > 1 )
		{
			if ( IsNumeric ( trimDate.charAt ( 1 ) ) )
				return ( tmpstr + trimDate.charAt ( 1 ) );
			else
				return ( "0" + tmpstr );
		}
		else
			return ( "0" + tmpstr );
	}

	public String check_month ( String theDate )
	{
		String trimDate = theDate.trim ( ).toUpperCase ( );
		if ( trimDate.equals ( "" ) )
			return ( "" );
		if ( IsNumeric ( trimDate.charAt ( 0 ) ) )
		{   /* just a plain old number */
			// A numeric month keeps at most two leading digits and must be 1 to 12. Names go
			// through mill_month, which accepts the full English name or its three-letter form.
			if ( trimDate.length ( ) == 1 )
				trimDate = "0" + trimDate;
			else if ( IsNumeric ( trimDate.charAt ( 1 ) ) )
				trimDate = trimDate.substring ( 0, 2 );
			else
				trimDate = "0" + trimDate.substring ( 0, 1 );
			if ( trimDate.compareTo ( "01" ) < 0 || trimDate.compareTo ( "12" ) > 0 )
				return ( "" );
			return ( trimDate );
		}
		else
			return ( mill_month ( trimDate ) );
	}

	/**
	 * Accepts only the full upper-cased English name or its three-letter form, and May has just
	 * the one form. Anything else returns an empty string, so "SEPT" is rejected here although
	 * get_verbose_month accepts it.
	 */
	private String mill_month ( String theDate )
	{
		String trimDate = theDate.trim ( ).toUpperCase ( );
		if ( trimDate.equals ( "JANUARY" ) || trimDate.equals ( "JAN" ) )
			return ( "01" );
		else if ( trimDate.equals ( "FEBRUARY" ) || trimDate.equals ( "FEB" ) )
			return ( "02" );
		else if ( trimDate.equals ( "MARCH" ) || trimDate.equals ( "MAR" ) )
			return ( "03" );
		else if ( trimDate.equals ( "APRIL" ) || trimDate.equals ( "APR" ) )
			return ( "04" );
		else if ( trimDate.equals ( "MAY" ) )
			return ( "05" );
		else if ( trimDate.equals ( "JUNE" ) || trimDate.equals ( "JUN" ) )
			return ( "06" );
		else if ( trimDate.equals ( "JULY" ) || trimDate.equals ( "JUL" ) )
			return ( "07" );
		else if ( trimDate.equals ( "AUGUST" ) || trimDate.equals ( "AUG" ) )
			return ( "08" );
		else if ( trimDate.equals ( "SEPTEMBER" ) || trimDate.equals ( "SEP" ) )
			return ( "09" );
		else if ( trimDate.equals ( "OCTOBER" ) || trimDate.equals ( "OCT" ) )
			return ( "10" );
		else if ( trimDate.equals ( "NOVEMBER" ) || trimDate.equals ( "NOV" ) )
			return ( "11" );
		else if ( trimDate.equals ( "DECEMBER" ) || trimDate.equals ( "DEC" ) )
			return ( "12" );
		return ( "" );
	}

	/**
	 * Splits a "Month day, year" string that check_date has already checked. The month is the text
	 * up to the first space, the day is the text up to the comma padded to two digits, and the
	 * year is the rest, widened as in check_year. Example: "March 7, 24" gives "20240307".
	 */
	private String mill_verbose_date ( String theDate )
	{
		String month = "";
		int ii;

		/* first get the month */
		for ( ii = 0; ii < theDate.trim ( ).length ( ); ii++ )
		{
			if ( theDate.trim ( ).charAt ( ii ) != ' ' )
				month += theDate.trim ( ).charAt ( ii );
			else
				break;
		}
		String checkmonth = mill_month ( month );
		if ( checkmonth.equals ( "" ) )
			return ( "" );
		else
			month = checkmonth;

		/* now get the day */
		String day = "";
		for ( ; ii < theDate.trim ( ).length ( ); ii++ )
		{
			if ( theDate.trim ( ).charAt ( ii ) == ',' )
			{
				break;
			}
			day += theDate.trim ( ).charAt ( ii );
		}
		day = day.trim ( );
		if ( day.length ( ) < 2 )
			day = "0" + day;

		/* now get the year */
		ii++;
		String year = theDate.trim ( ).substring ( ii ).trim ( );
		if ( year.length ( ) == 2 )
		{
			/* two digit year, is it < 30 or not */
			if ( Integer.parseInt ( year ) < 30 )
				year = "20" + year;
			else
				year = "19" + year;
		}
		return ( year + month + day );
	}

	/* Get the lookup table values */
	private void getTableValues ( )
	{
		/* Fixed value lists first */
		if ( disptype.equals ( "S" ) )
		{
			lst.add ( " " );
			lst.add ( "C" );
			lst.add ( "F" );
			lst.add ( "M" );
			codes.add ( " " );
			codes.add ( "C" );
			codes.add ( "F" );
			codes.add ( "M" );
			return;
		}
		if ( disptype.equals ( "R" ) )
		{
			lst.add ( "Hold" );
			lst.add ( "No" );
			lst.add ( "Yes" );
			codes.add ( "H" );
			codes.add ( "N" );
			codes.add ( "Y" );
			return;
		}
		if ( disptype.equals ( "I" ) )
		{
			lst.add ( "Done" );
			lst.add ( "External" );
			lst.add ( "Hold" );
			lst.add ( "No" );
			lst.add ( "Processing" );
			lst.add ( "Yes" );
			codes.add ( "D" );
			codes.add ( "E" );
			codes.add ( "H" );
			codes.add ( "N" );
			codes.add ( "P" );
			codes.add ( "Y" );
			return;
		}
		if ( disptype.equals ( "F" ) )
		{
			lst.add ( " " );
			lst.add ( "=" );
			lst.add ( ">=" );
			codes.add ( " " );
			codes.add ( "E" );
			codes.add ( "G" );
			return;
		}

		/* Read the lookup table from the server */
		String theURL = basepos + "../../scripts/mill/vrisapi.dll?GetTable?User=" +
				outerparent.user_id + "&Lookup=" + lookup_table + "&CodeSort=N";
		// Any other list is requested from the server script with the user id and the table name.
		// Every failure shows a message and stops, keeping the entries read so far, and a reply
		// line starting with Error: is shown the same way.
		URL tableUrl = null;
		try
		{
			tableUrl = new URL ( theURL );
		}
		catch ( MalformedURLException mfe )
		{
			outerparent.show_message ( "URL Error: " + mfe );
			return;
		}

		URLConnection urlc = null;
		try
		{
			urlc = tableUrl.openConnection ( );
		}
		catch ( IOException ioe )
		{
			outerparent.show_message ( "Connection Error: " + ioe );
			return;
		}
		urlc.setUseCaches ( false );

		BufferedReader entrydata = null;
		try
		{
			entrydata = new BufferedReader (	new InputStreamReader ( urlc.getInputStream ( ) ) ); 
		}
		catch ( IOException ioe )
		{
			outerparent.show_message ( "Open Error: " + ioe );
			return;
		}

		/* Extract the values */
		String indata = null;
		do
		{
			try
			{
				indata = entrydata.readLine ( ); 
			}
			catch ( IOException ioe )
			{
				outerparent.show_message ( "Read Error: " + ioe );
				return;
			}
			if ( indata != null )
			{
				if ( indata.startsWith ( "Error:" ) )
				{
					/* Somethings wrong so pop the error */
					outerparent.show_message ( indata );
					return;
				}
				// Each line is padded to 60 characters: columns 0 to 49 hold the name and columns
				// 50 to 55 the code, and a blank code is stored as one space. The slices assume
				// pad_string returns at least 56 characters.
				indata = outerparent.pad_string ( indata, 60 );
				lst.add ( indata.substring ( 0, 50 ).trim ( ) );
				if ( indata.substring ( 50, 56 ).trim ( ).equals ( "" ) )
					codes.add ( " " );
				else
					codes.add ( indata.substring ( 50, 56 ).trim ( ) );
			}
		} while ( indata != null );

		return;
	}

	private boolean IsNumeric ( char charval )
	{
		if ( charval >= '0' && charval <= '9' )
			return ( true );
		else
			return ( false );
	}

	/**
	 * Moves the current input into place for the layout. List types first drop a leading prompted
	 * marker. Type 2 copies the selected lst name into theText, and type 4 appends the typed text.
	 * Type 5 moves the selected lookup entry, or the special-table value, into sellst. The date
	 * types take the calendar date or the Today marker in the dtype format.
	 */
	private void move_value_right ( String month, String day, String year )
	{
		if ( ( lasttype == 4 || lasttype == 5 || lasttype == 7 ) && sellst.getItemCount ( ) > 0 &&
				sellst.getItem ( 0 ).equals ( "<a prompted reply>" ) == true )
			sellst.remove ( 0 );
		switch ( lasttype )
		{
			case 1:
				break;
			case 2:
				theText.setText ( lst.getSelectedItem ( ) );
				break;
			case 4:
				sellst.add ( theText.getText ( ) );
				theText.setText ( "" );

				/* Put the cursor back in the edit box */
				theText.requestFocus ( );
				if ( sellst.getSelectedIndex ( ) == -1 )
					sellst.select ( 0 );
				break;
			case 5:
				if ( special_table == 0 )
				{
					int ii;
					int place = lst.getSelectedIndex ( );
					if ( place == -1 )
						;
					else if ( sellst.getItemCount ( ) == 0 )
					{
						/* Just add the code value */
						sellst.add ( lst.getItem ( place ) );
						selcodes.add ( codes.getItem ( place ) );
						lst.remove ( place );
						codes.remove ( place );
					}
					else
					{
						/* Find the proper location and just add that way. */
						for ( ii = 0; ii < sellst.getItemCount ( ); ii++ )
						{
							// The entry goes before the first chosen name that sorts at or after
							// it, which keeps sellst in order. Setting ii to -1 marks that it was
							// placed; otherwise it is appended.
							if ( lst.getItem ( place ).compareTo ( sellst.getItem ( ii ) ) <= 0 )
							{
								sellst.add ( lst.getItem ( place ), ii );
								selcodes.add ( codes.getItem ( place ), ii );
								lst.remove ( place );
								codes.remove ( place );
								ii = -1;
								break;
							}
						}
						if ( ii != -1 )
						{
							sellst.add ( lst.getItem ( place ) );
							selcodes.add ( codes.getItem ( place ) );
							lst.remove ( place );
							codes.remove ( place );
						}
					}
					// The lst selection stays at the same index, or moves to the new last entry
					// when the removed one was last: removing index 2 of three leaves index 1
					// selected.
					if ( lst.getItemCount ( ) == 0 )
						;
					else if ( lst.getItemCount ( ) - 1 >= place )
						lst.select ( place );
					else
						lst.select ( place - 1 );
					if ( sellst.getSelectedIndex ( ) == -1 )
						sellst.select ( 0 );
					break;
				}
				else
				{
					// A special-table lookup list validates the typed text through SpLookup; a
					// miss opens the lookup dialog instead of adding anything.
					if ( SpLookup.TestIt ( theText.getText ( ).trim ( ) ) == true )
						move_special_table ( );
					else
					{
						show_special_values ( );
					}
					return;
				}
		}
		if ( lasttype == 6 )
		{
			if ( Today.getState ( ) == true )
			{
				theText.setText ( "Today's date" );
				Today.setState ( false );
			}
			else
			{
				if ( dtype == 0 )
					theText.setText ( get_verbose_date ( year + month + day ) );
				else if ( dtype == 1 )
					theText.setText ( get_verbose_month ( month ) );
				else if ( dtype == 2 )
					theText.setText ( day );
				else
					theText.setText ( year );
			}
		}
		else if ( lasttype == 7 )
		{
			if ( Today.getState ( ) == true )
			{
				sellst.add ( "Today's date" );
				Today.setState ( false );
			}
			else
			{
				if ( dtype == 0 )
					sellst.add ( get_verbose_date ( year + month + day ) );
				else if ( dtype == 1 )
					sellst.add ( get_verbose_month ( month ) );
				else if ( dtype == 2 )
					sellst.add ( day );
				else
					sellst.add ( year );
			}
			if ( sellst.getSelectedIndex ( ) == -1 )
				sellst.select ( 0 );
		}
	}

	/**
	 * Removes the selected chosen value. A leading prompted marker is removed whatever is
	 * selected. A lookup entry returns to lst in sorted position with its code, and a
	 * special-table entry is simply dropped. The selection then moves to the same index or to the
	 * new last entry.
	 */
	private void move_value_left ( )
	{
		int place = sellst.getSelectedIndex ( );
		if ( place == -1 )
			return;
		if ( sellst.getItem ( 0 ).equals ( "<a prompted reply>" ) == true )
		{
			sellst.remove ( 0 );
			return;
		}
		switch ( lasttype )
		{
			case 1:
				break;
			case 4:
			case 7:
				sellst.remove ( place );
				break;
			case 5:
				if ( special_table == 0 )
				{
					String item = sellst.getItem ( place );
					int ii;
					if ( lst.getItemCount ( ) == 0 )
					{
						lst.add ( item );
						codes.add ( selcodes.getItem ( place ) );
						sellst.remove ( place );
						selcodes.remove ( place );
					}
					else
					{
						for ( ii = 0; ii < lst.getItemCount ( ); ii++ )
						{
							if ( item.compareTo ( lst.getItem ( ii ) ) <= 0 )
							{
								lst.add ( item, ii );
								codes.add ( selcodes.getItem ( place ), ii );
								sellst.remove ( place );
								selcodes.remove ( place );
								ii = -1;
								break;
							}
						}
						if ( ii != -1 )
						{
							lst.add ( item );
							codes.add ( selcodes.getItem ( place ) );
							sellst.remove ( place );
							selcodes.remove ( place );
						}
					}
				}
				else
				{
					/* Remove the palce from the list */
					sellst.remove ( place );
					selcodes.remove ( place );
				}
				break;
		}
		if ( sellst.getItemCount ( ) == 0 )
			;
		else if ( sellst.getItemCount ( ) - 1 >= place )
		{
			sellst.select ( place );
			sellst.makeVisible ( place );
		}
		else
		{
			sellst.select ( place - 1 );
			sellst.makeVisible ( place - 1 );
		}
		if ( lst.getSelectedIndex ( ) == -1 )
		{
			lst.select ( 0 );
			lst.makeVisible ( 0 );
		}
		else
			lst.makeVisible ( lst.getSelectedIndex ( ) );
	}

	/**
	 * Adds the special lookup value to the sorted chosen list unless its code is already there, in
	 * which case only the text is cleared for another entry.
	 */
	private void move_special_table ( )
	{
		if ( sellst.getItemCount ( ) > 0 )
		{
			for ( int ii = 0; ii < selcodes.getItemCount ( ); ii++ )
			{
				if ( special_code.equals ( selcodes.getItem ( ii ) ) )
				{
					theText.setText ( "" );
					theText.requestFocus ( );
					return;
				}
			}
		}
		// Character 30 of report_defaults set to 'Y' means a "code - value" display, except for
		// table 5. special_value itself is changed, so calling this twice prefixes the code twice.
		if ( outerparent.report_defaults.charAt ( 30 ) == 'Y' && special_table != 5 )
			special_value = special_code + " - " + special_value;
		if ( sellst.getItemCount ( ) == 0 )
		{
			sellst.add ( special_value );
			selcodes.add ( special_code );
		}
		else
		{
			/* Find the proper location and just add that way. */
			int ii;
			for ( ii = 0; ii < sellst.getItemCount ( ); ii++ )
			{
				if ( special_value.compareTo ( sellst.getItem ( ii ) ) <= 0 )
				{
					sellst.add ( special_value, ii );
					selcodes.add ( special_code, ii );
					ii = -1;
					break;
				}
			}
			if ( ii != -1 )
			{
				sellst.add ( special_value );
				selcodes.add ( special_code );
			}
		}
		theText.setText ( "" );

		/* Put the cursor back in the edit box */
		theText.requestFocus ( );
		if ( sellst.getSelectedIndex ( ) == -1 )
			sellst.select ( 0 );
	}

	/**
	 * Closes the lookup dialog without taking a value and re-enables this panel, which
	 * show_special_values disabled.
	 */
	public void SpLookup_killme ( )
	{
		SpLookup.setVisible ( false );
		this.setEnabled ( true );
		outerparent.theParent.requestFocus ( );
		theText.requestFocus ( );
	}

	/**
	 * Takes the value picked in the lookup dialog. For a single value (type 2), the criterion is
	 * finished at once, as Finished would do but without its checks, and the current next_line is
	 * kept. For a list, the value is added through move_special_table.
	 */
	public void finished_edit ( )
	{
		SpLookup.setVisible ( false );
		this.setEnabled ( true );
		if ( outerparent.report_defaults.charAt ( 30 ) == 'Y' && special_table != 5 )
			theText.setText ( special_code + " - " + special_value );
		else
			theText.setText ( special_value );
		if ( lasttype == 2 )
		{
			remove_components ( );
			remove ( comp );
			remove ( Cancel );
			remove ( OK );
			if ( edit_type != 2 )
			{
				remove ( Next );
				remove ( Back );
			}
			outerparent.set_main_fields ( table_name, fieldname, fieldlen, fieldtype,
																		lookup_table, disptype );
			outerparent.done_criteria ( lasttype, comp.getSelectedItem ( ),
																				dtype, nullable, columnalias, next_line );
		}
		else
			move_special_table ( );
	}

	/**
	 * Shows the lookup dialog seeded with the typed text and disables this panel until
	 * finished_edit or SpLookup_killme re-enables it.
	 */
	private void show_special_values ( )
	{
		int width = 310, height = 315;
		// Centres the lookup dialog on the screen. The top edge is offset by half the dialog's
		// width and the left edge by half its height.
		int top = outerparent.screenSize.height / 2 - width / 2;
		int left = outerparent.screenSize.width / 2 - height / 2;
		SpLookup.pack ( );
		SpLookup.setBounds ( left, top, width, height );
		this.setEnabled ( false );

		/* Pass in the value */
		SpLookup.set_text_string ( theText.getText ( ) );
		SpLookup.myshow ( );
		SpLookup.setVisible ( true );
	}
	
	/**
	 * Reacts to a new comp selection by laying out the value components again only when the layout
	 * family changes, carrying a prompted reply across. Components are removed while lasttype
	 * still names the old layout, and set_up_screen then computes the new one. The contain test
	 * runs before the equal test, and selections such as checked match no branch, so the screen
	 * stays as it is.
	 */
	private void modifyScreen(){
		String selItem = comp.getSelectedItem();
		if ( ( selItem ).equals ( "null" ) == true || ( selItem ).equals ( "not null" ) == true )
		{
			this.remove_components();
			theText.setText("");
			// Null comparisons need no value, so the layout is cleared and lasttype is set
			// directly without calling set_up_screen.
			lasttype = 0;
		}
		else if(selItem.indexOf ( "contain" ) != -1 )
		{	
			if (lasttype == 1) return;
			this.remove_components();
			this.set_up_screen();
		}
		else if( selItem.indexOf("equal") != -1 ||
				selItem.indexOf("than") != -1)
		{	
			// Types 1, 2 and 6 already show a single value field. Leaving a list keeps a prompted
			// marker by copying it into theText, and leaving a lookup list also returns its
			// entries to lst through empty_list.
			if (lasttype == 1 || lasttype == 2 || lasttype == 6) return;
			this.remove_components();
			if(lasttype == 4){	
				if(sellst.getItemCount() > 0 && 	
					sellst.getItem(0).equals("<a prompted reply>") == true){
					theText.setText("<a prompted reply>");
				}
			}else if(lasttype == 5){
				theText.setText("");
				if(sellst.getItemCount() > 0 && 	
					   sellst.getItem(0).equals("<a prompted reply>") == true){
							theText.setText("<a prompted reply>");
					}	
				this.empty_list();
			}
			this.set_up_screen();
		}
		else if( selItem.indexOf("between") != -1)
		{
			// Entering a between clears the second field. When the old layout held a prompted
			// reply, it goes into both fields, because Finished requires both or neither.
			if (lasttype == 3 || lasttype == 8) return;
			this.remove_components();
			theText2.setText("");
			switch (lasttype) {
			case 0:
				theText.setText("");
				break;
			case 7:
				theText.setText("");
				break;
			case 6:
				if(theText.getText().equals("<a prompted reply>")) theText2.setText("<a prompted reply>");
				break;
			case 4:	
					if(sellst.getItemCount() > 0 && 	
							   sellst.getItem(0).equals("<a prompted reply>") == true){
								theText.setText("<a prompted reply>");
								theText2.setText("<a prompted reply>");
							}
				break;
			case 1: 
				if(theText.getText().equals("<a prompted reply>")) theText2.setText("<a prompted reply>");
				break;
			}     
			this.set_up_screen();
		}
		else if( selItem.indexOf("list") != -1)
		{
			if (lasttype == 4 || lasttype == 5 || lasttype == 7) return;
			this.remove_components();
			// Entering a list clears the chosen values; a prompted reply in theText from a
			// single-value layout moves into the list.
			sellst.removeAll();
			if((lasttype ==  1 || lasttype == 2 || lasttype == 3 ||
					lasttype == 6 || lasttype == 8)){
				if(theText.getText().equals("<a prompted reply>")){
					sellst.add("<a prompted reply>");
					theText.setText("");
				}		
			}							
			this.set_up_screen();
		}
	}
}
