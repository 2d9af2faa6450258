/*
 * Runs a browser applet that lets a user build search criteria as fixed-width text lines, shown
 * one per row in CritList and held in jsi, and then submit them to a server as a queued query. A
 * hand-drawn two-row menu is driven by paint, mouseDown, mouseMove and Ctrl keys in handleEvent.
 * It starts the add, edit, cut, copy, paste, total and run actions. Those actions swap helper
 * panels in and out, and the panels call back into action, done_criteria, total_compare or
 * finished_total, which compose lines at fixed column offsets and insert them at add_pos. Run
 * sends the headers and lines to a server temp file, one HTTP request per line, queues it and
 * opens a results page.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public class Query extends BApplet
    implements Runnable
{
    
	private static final long serialVersionUID = 5451300214419168256L;
	
	/**
	 * Tracks the four step images, all under ID 0; run waits on this tracker before it builds the
	 * screen.
	 */
	MediaTracker tracker = new MediaTracker(this);
    /**
     * Loader thread. start creates it only when none is held, and stop only drops the reference.
     */
    private Thread m_thread = null;
    /**
     * Becomes true only when every tracked image loaded without error; show_screen runs only in
     * that case.
     */
    public boolean m_fAllLoaded = false;
    
    /**
     * Set just before the results page is opened after a run, so paint draws the wait image while
     * the menu area is blank.
     */
    public boolean m_bWaiting = false;
    
    public Frame theParent;
    Toolkit myTk;
    Dimension screenSize;
    /**
     * One row per criteria line. Many checks read the first five characters of a row (GROUP,
     * MANDA, TOTAL) to tell header rows from ordinary ones, so every row must hold at least five
     * characters, and most criteria checks read much further in.
     */
    public List CritList = new List(10, false);
    public MainOptions option_area;
    UseTotal use_total;
    Comparison editline;
    LoadCrit load_crit;
    public Save_JSI save_screen;
    public Copy_Buffer cpBuffer;

    public JSIFile jsi;
    public String user_id;
    public String report_name;
    public String report_table;
    public String report_defaults = "";
    public String report_owner;
    public int category;
    String default_report_path = "";
    public String institution = "";
    public String m_csTarget = "";
    
    AddCriteria cline;
    public Image step1;
    public Image step2;
    public Image step3;
    public Image stepWait;
    /**
     * doing_total means the field and comparison panels are feeding a total rather than plain
     * criteria. new_total means done_criteria still has to write the total's header row.
     * adding_to_total means detail lines are being added to an existing total chosen in
     * add_clicked.
     */
    public boolean doing_total;
    /**
     * Chooses gifts or dues as the table for the current total; the same word is written at column
     * 149 of the total's header row.
     */
    boolean gift_total;
    public boolean new_total;
    public boolean adding_to_total;
    /**
     * Row index of the TOTAL header being built or edited; finished_total deletes and rewrites the
     * row at this index.
     */
    int total_line_edit;
    /**
     * Row index where the next line is inserted; done_criteria increments it after each insert so
     * list values keep their order.
     */
    int add_pos;
    /**
     * 1 while adding and 2 while changing an existing line, in which case done_criteria and
     * total_compare delete the old line first. done_criteria resets it to 0.
     */
    public int edit_type;
    /**
     * Scratch lists that editline fills with the chosen values and their codes for list
     * comparisons; both are cleared before each use.
     */
    List value_list = new List(10, false);
    List code_list = new List(10, false);
    /**
     * Index of the last row the user picked, so that picking the same row again deselects it; -1
     * means none.
     */
    int last_selected=-1;
    /**
     * While set, list-select events only reset last_selected and repaint.
     */
    public boolean clearing_listbox = false;
    
    TableTemplate cfile;
    Edit_Total etotal;
    URL url;

    public String table_name;
    /**
     * Display names of the two custom tables, filled in order from the server reply;
     * get_verbose_table uses slot 0 for custombio and slot 1 for customprospect.
     */
    public String[] CustomTableNames = new String[2];
    /**
     * add_clicked loads the fields of entry 0.
     */
    public String[] tablenames = new String[100];

    /**
     * Describes the field being compared. set_main_fields sets these, or edit_clicked reads them
     * back from a line, and done_criteria writes them into new lines. fieldtype holds a word
     * (char, datetime, numeric) while a line is edited and a one-letter code once a line is built.
     */
    String fieldname;
    String fieldlen;
    String fieldtype;
    String lookup_table;
    String compare_type;
    String disptype;
    /**
     * One character written at column 358 of each criteria line: I, C or O for the three corebio
     * variants, T for lines inside a total, otherwise a space.
     */
    String const_flag = " ";
    int nullable;

    /**
     * show_screen resets all 20 slots of each array to empty strings.
     */
    public String[] descripts = new String[20];
    public String[] parameters = new String[20];

    /**
     * Filled from fixed columns of the first reply line in get_report_servers, then copied into
     * the queue record and the temp-name request.
     */
    String servername;
    String queue_path;
    String work_database;
    String databasename;
    String mreports;

    String error_message;
    /**
     * Server temp file name from get_report_tempname; del_temp_file clears it to empty only after
     * a delete request is fully read.
     */
    String tempname;
    /**
     * Tells paint how much of the menu to draw. At 0 or 1 it draws everything; at 2 it redraws
     * only the top-row labels over the existing background; at 3 it redraws only the second-row
     * labels. paint resets it to 0.
     */
    int redraw_why = 0;
    /**
     * Selected top tab, 0 to 5 from the left (New Line, Add, Edit, Run, Cancel, Help). It decides
     * which second-row buttons paint shows and what mouseDown does with a second-row click.
     */
    int main_menu_choice = 1;
    /**
     * Hover state: the button index under the pointer in each row, and which row it is in. After
     * any mouseMove, at most one of the two flags is true.
     */
    int main_over_choice = 0;
    int secondary_over_choice = 0;
    boolean isover_main = false;
    boolean isover_secondary = false;
    /**
     * While true the menu area is blank, and mouse clicks and Ctrl shortcuts are ignored;
     * disable_menu sets it whenever a helper panel takes over the screen.
     */
    boolean menu_disabled = false;

    @Override
	public void start()
    {
        // A thread is made only when none is held, so repeated start calls don't start extra
        // loaders; after stop a new one runs run() again.
        if(m_thread == null)
        {
            m_thread = new Thread(this);
            m_thread.start();
        }
    }

    @Override
	public void stop()
    {
        // Only clears the reference, so a run already in progress carries on to its end.
        if(m_thread != null)
            m_thread = null;
    }

    private void disable_menu()
    {
        // paint checks this first and blanks the menu box instead of drawing it.
        menu_disabled = true;
        repaint();
    }

    public void paint(Graphics g)
    {
        FontMetrics fm;

        // Metrics come from a 10-point Dialog font, not from the font in g, and are used only to
        // place the underline under each shortcut letter.
        fm = getFontMetrics(new Font("Dialog", Font.PLAIN, 10));
        // Blanks the menu box from (9, 9) to (524, 58) and draws only the wait image, when
        // requested, at (15, 70).
        if(menu_disabled)
        {
            g.setColor(getBackground());
            g.fillRect(9, 9, 515, 49);
            if(m_bWaiting) g.drawImage(stepWait, 15, 70, this);
            return;
        }
        // Levels 0 and 1 draw the frame: a gray top row from y 10 to 28, border lines, and a
        // blue-gray second row from y 30 to 48.
        if(redraw_why < 2)
        {
            g.setColor(Color.gray);
            g.fillRect(10, 10, 505, 19);
            g.setColor(Color.black);
            g.drawLine(10, 9, 515, 9);
            g.drawLine(9, 9, 9, 49);
            g.drawLine(10, 29, 515, 29);
            g.drawLine(515, 9, 515, 49);
            g.drawLine(10, 49, 515, 49);
            g.setColor(new Color(140, 162, 173));
            g.fillRect(10, 30, 505, 19);
        }
        // Each top label sits at x 15 + 75*n. The chosen tab is drawn on the second-row color, so
        // it looks joined to that row, with black text; a hovered tab is yellow and the others
        // white.
        if(redraw_why != 3)
        {
            if(main_menu_choice == 0)
            {
                if(redraw_why < 2)
                {
                    g.setColor(new Color(140, 162, 173));
                    g.fillRect(10, 10, 75, 19);
                }
                g.setColor(Color.black);
            } else
            if(main_over_choice == 0 && isover_main)
                g.setColor(Color.yellow);
            else
                g.setColor(Color.white);
            g.drawString("New Line", 15, 24);
            // Each underline marks the Ctrl shortcut handled in handleEvent; here N, Ctrl code 14.
            g.drawLine(15, 26, 15 + fm.charWidth('N'), 26);
            if(main_menu_choice == 1)
            {
                if(redraw_why < 2)
                {
                    g.setColor(new Color(140, 162, 173));
                    g.fillRect(85, 10, 75, 19);
                }
                g.setColor(Color.black);
            } else
            if(main_over_choice == 1 && isover_main)
                g.setColor(Color.yellow);
            else
                g.setColor(Color.white);
            g.drawString("Add", 90, 24);
            g.drawLine(90, 26, 90 + fm.charWidth('A'), 26);
            if(main_menu_choice == 2)
            {
                if(redraw_why < 2)
                {
                    g.setColor(new Color(140, 162, 173));
                    g.fillRect(160, 10, 75, 19);
                }
                g.setColor(Color.black);
            } else
            if(main_over_choice == 2 && isover_main)
                g.setColor(Color.yellow);
            else
                g.setColor(Color.white);
            g.drawString("Edit", 165, 24);
            g.drawLine(165, 26, 165 + fm.charWidth('E'), 26);
            if(main_menu_choice == 3)
            {
                if(redraw_why < 2)
                {
                    g.setColor(new Color(140, 162, 173));
                    g.fillRect(235, 10, 75, 19);
                }
                g.setColor(Color.black);
            } else
            if(main_over_choice == 3 && isover_main)
                g.setColor(Color.yellow);
            else
                g.setColor(Color.white);
            g.drawString("Run", 240, 24);
            g.drawLine(240, 26, 240 + fm.charWidth('R'), 26);
            if(main_menu_choice == 4)
            {
                if(redraw_why < 2)
                {
                    g.setColor(new Color(140, 162, 173));
                    g.fillRect(310, 10, 75, 19);
                }
                g.setColor(Color.black);
            } else
            if(main_over_choice == 4 && isover_main)
                g.setColor(Color.yellow);
            else
                g.setColor(Color.white);
            g.drawString("Cancel", 315, 24);
            // Only the final l of Cancel is underlined, from the width of "Cance" to the width of
            // "Cancel", which matches Ctrl code 12.
            g.drawLine(315 + fm.stringWidth("Cance"), 26, 315 + fm.stringWidth("Cancel"), 26);
            if(main_menu_choice == 5)
            {
                if(redraw_why < 2)
                {
                    g.setColor(new Color(140, 162, 173));
                    g.fillRect(385, 10, 75, 19);
                }
                g.setColor(Color.black);
            } else
            if(main_over_choice == 5 && isover_main)
                g.setColor(Color.yellow);
            else
                g.setColor(Color.white);
            g.drawString("Help", 390, 24);
            g.drawLine(390, 26, 390 + fm.charWidth('H'), 26);
        }
        // Level 2 only refreshes the top-row hover colors, so the second row is left as it is.
        if(redraw_why == 2)
            redraw_why = 0;
        else
        {
            // Add tab buttons. A button is gray when its action would be refused, using the same
            // test mouseDown and handleEvent apply before acting.
            if(main_menu_choice == 1)
            {
                if(!mand_group_enabled())
                    g.setColor(Color.gray);
                else
                if(secondary_over_choice == 0 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Mand Group", 15, 44);
                g.drawLine(15, 46, 15 + fm.charWidth('M'), 46);
                if(secondary_over_choice == 1 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Group", 90, 44);
                g.drawLine(90, 46, 90 + fm.charWidth('G'), 46);
                // Both total buttons turn gray once 15 TOTAL rows exist, the same limit
                // new_gift_total and new_dues_total enforce.
                if(count_totals() >= 15)
                    g.setColor(Color.gray);
                else
                if(secondary_over_choice == 2 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Gift Total", 165, 44);
                // Underlines the T of Total, which is Ctrl code 20.
                g.drawLine(165 + fm.stringWidth("Gift "), 46, 165 + fm.stringWidth("Gift T"), 46);
                if(count_totals() >= 15)
                    g.setColor(Color.gray);
                else
                if(secondary_over_choice == 3 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Dues Total", 240, 44);
                g.drawLine(240, 46, 240 + fm.charWidth('D'), 46);
                if(!use_total_enabled())
                    g.setColor(Color.gray);
                else
                if(secondary_over_choice == 4 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Use Total", 315, 44);
                g.drawLine(315, 46, 315 + fm.charWidth('U'), 46);
                if(secondary_over_choice == 5 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Saved Criteria", 390, 44);
                g.drawLine(390, 46, 390 + fm.charWidth('S'), 46);
            } else
            if(main_menu_choice == 2)
            {
                // Edit tab. Change needs a selected ordinary line, Cut and Copy need any
                // selection, and Paste needs lines in the copy buffer.
                if(!change_enabled())
                    g.setColor(Color.gray);
                else
                if(secondary_over_choice == 0 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Change", 15, 44);
                g.drawLine(15 + fm.stringWidth("Chan"), 46, 15 + fm.stringWidth("Chang"), 46);
                if(CritList.getSelectedIndex() == -1)
                    g.setColor(Color.gray);
                else
                if(secondary_over_choice == 1 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Cut", 90, 44);
                g.drawLine(90 + fm.charWidth('C'), 46, 90 + fm.stringWidth("Cu"), 46);
                if(CritList.getSelectedIndex() == -1)
                    g.setColor(Color.gray);
                else
                if(secondary_over_choice == 2 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Copy", 165, 44);
                g.drawLine(165, 46, 165 + fm.charWidth('C'), 46);
                if(!cpBuffer.has_lines())
                    g.setColor(Color.gray);
                else
                if(secondary_over_choice == 3 && isover_secondary)
                    g.setColor(Color.yellow);
                else
                    g.setColor(Color.white);
                g.drawString("Paste", 240, 44);
                g.drawLine(240, 46, 240 + fm.charWidth('P'), 46);
            } else
            if(main_menu_choice != 3)
            {
                if(main_menu_choice != 4)
                    if(main_menu_choice == 5)
                    {
                        if(secondary_over_choice == 0 && isover_secondary)
                            g.setColor(Color.yellow);
                        else
                            g.setColor(Color.white);
                        g.drawString("Starting Out", 15, 44);
                        // Underlines the u of Out, Ctrl code 21, which handleEvent maps to this
                        // help page while Help is the chosen tab.
                        g.drawLine(15 + fm.stringWidth("Starting O"), 46, 15 + fm.stringWidth("Starting Ou"), 46);
                        if(secondary_over_choice == 1 && isover_secondary)
                            g.setColor(Color.yellow);
                        else
                            g.setColor(Color.white);
                        g.drawString("Add", 90, 44);
                        g.drawLine(90 + fm.charWidth('A'), 46, 90 + fm.stringWidth("Ad"), 46);
                        if(secondary_over_choice == 2 && isover_secondary)
                            g.setColor(Color.yellow);
                        else
                            g.setColor(Color.white);
                        g.drawString("Edit", 165, 44);
                        g.drawLine(165 + fm.stringWidth("Edi"), 46, 165 + fm.stringWidth("Edit"), 46);
                    }
            }
        }
        // Every call ends at level 0, so the next plain repaint draws the whole menu.
        redraw_why = 0;
    }

    @Override
	public boolean mouseDown(Event evt, int mouse_x, int mouse_y)
    {
        // Buttons are 75 pixels wide starting at x 10, so this loop turns x into an index. For
        // example, x 170 misses 10 to 84 and 85 to 159 and stops at n 2, Edit.
        int x = 10;
        // While a helper panel owns the screen, clicks are ignored but still reported as handled.
        if(menu_disabled)
            return true;
        if(mouse_y >= 10 && mouse_y <= 29 && mouse_x >= 10 && mouse_x <= 460)
        {
            int n;
            for(n = 0; n < 6; n++)
            {
                if(mouse_x >= x && mouse_x < x + 75)
                    break;
                x += 75;
            }

            // Clicking the current tab again does nothing. Choosing Run (3) is refused, and the
            // tab stays the same, when check_criteria finds a broken rule.
            if(main_menu_choice != n)
            {
                if(n == 3 && !check_criteria())
                    return true;
                redraw_why = 1;
                main_menu_choice = n;
                repaint();
                // Run and Cancel act as soon as they are chosen. New Line (0) starts an add and
                // then shows Add as the chosen tab, so 0 never stays chosen.
                if(main_menu_choice == 3)
                    save_as_clicked();
                if(main_menu_choice == 4)
                    cancel_advanced_search();
                if(main_menu_choice == 0)
                {
                    add_clicked();
                    main_menu_choice = 1;
                    repaint();
                }
            }
            return true;
        }
        // Second-row clicks are read against the current tab. Each action is guarded by the same
        // condition paint uses to gray its button, so a gray button does nothing.
        if(mouse_y > 29 && mouse_y <= 49 && mouse_x >= 10 && mouse_x <= 460)
        {
            int n;
            for(n = 0; n < 6; n++)
            {
                if(mouse_x >= x && mouse_x < x + 75)
                    break;
                x += 75;
            }

            switch(main_menu_choice)
            {
            case 1:
                switch(n)
                {
                case 0:
                    if(mand_group_enabled())
                    {
                        jsi.add_mandatory();
                        repaint();
                    }
                    break;

                case 1:
                    jsi.add_group();
                    break;

                case 2:
                    if(count_totals() < 15)
                        new_gift_total();
                    break;

                case 3:
                    if(count_totals() < 15)
                    	new_dues_total();
                    break;

                case 4:
                    if(use_total_enabled())
                        use_total();
                    break;

                case 5:
                    add_saved_criteria();
                    break;
                }
                break;

            case 2:
                switch(n)
                {
                case 0:
                    if(change_enabled())
                    	edit_clicked();
                    break;

                case 1:
                    if(CritList.getSelectedIndex() != -1)
                    	cut_clicked();
                    break;

                case 2:
                    if(CritList.getSelectedIndex() != -1)
                    	copy_clicked();
                    break;

                case 3:
                    if(cpBuffer.has_lines())
                        cpBuffer.paste_lines();
                    break;
                }
                break;

            // Run and Cancel show no second-row buttons, so clicks there are ignored.
            case 3:
            default:
                break;

            case 4:
                break;

            case 5:
                switch(n)
                {
                case 0:
                    display_doc("Getting_Started_in_Reporting.html");
                    break;

                case 1:
                    display_doc("Add_Functions.html");
                    break;

                case 2:
                    display_doc("Edit_Functions.html");
                    break;
                }
                break;
            }
            return true;
        } else
        {
            // Clicks outside the menu are reported as handled too.
            return true;
        }
    }

    @Override
	public boolean mouseMove(Event evt, int mouse_x, int mouse_y)
    {
        int x = 10;
        // Leaving the menu box clears whichever row was hovered, using level 2 or 3 so that only
        // that row's labels are repainted.
        if(mouse_y < 10 || mouse_y > 49 || mouse_x < 10 || mouse_x > 460)
        {
            if(isover_main)
            {
                isover_main = false;
                redraw_why = 2;
                repaint();
                return true;
            }
            // Leaving while over the second row clears that hover and redraws that row only;
            // leaving with nothing hovered needs no repaint.
            if (isover_secondary) {
				if (mouse_y < 29 || mouse_y > 49 || mouse_x < 10
						|| mouse_x > 460) {
					isover_secondary = false;
					redraw_why = 3;
					repaint();
					return true;
				}
			} else if (!isover_secondary && (mouse_y < 29 || mouse_y > 49 || mouse_x < 10
					|| mouse_x > 460)) {
				return true;
			}
        }
        // Top row. The loop makes five steps, so a pointer over the sixth button (x 385 to 460)
        // leaves the loop with n already 5.
        if(mouse_y < 29)
        {
            int n;
            for(n = 0; n < 5; n++)
            {
                if(mouse_x >= x && mouse_x < x + 75)
                    break;
                x += 75;
            }

            // Skips the repaint while the same top button stays hovered. For n 5 the test never
            // holds, so each move over Help repaints.
            if(n < 5 && isover_main && main_over_choice == n)
                return true;
            isover_main = true;
            main_over_choice = n;
            redraw_why = 2;
            // Moving straight from the second row to the top row changes both rows, so the level
            // drops to 0 for a full redraw.
            if(isover_secondary)
                redraw_why = 0;
            isover_secondary = false;
            repaint();
            return true;
        }
        int n;
        for(n = 0; n < 6; n++)
        {
            if(mouse_x >= x && mouse_x < x + 75)
                break;
            x += 75;
        }

        // Same check for the second row, which has six buttons.
        if(n < 6 && isover_secondary && secondary_over_choice == n)
            return true;
        isover_secondary = true;
        secondary_over_choice = n;
        redraw_why = 3;
        // Moving from the top row to the second row also needs a full redraw.
        if(isover_main)
            redraw_why = 0;
        isover_main = false;
        repaint();
        return true;
    }

    @Override
	public boolean mouseExit(Event evt, int x, int y)
    {
        // When the pointer leaves the applet, the hover is cleared and only the row that was lit
        // is repainted.
        if(isover_main)
        {
            isover_main = false;
            redraw_why = 2;
            repaint();
        } else
        if(isover_secondary)
        {
            isover_secondary = false;
            redraw_why = 3;
            repaint();
        }
        return true;
    }

    private boolean change_enabled()
    {
        // Change is offered only for a selected line that is not a GROUP or MANDA header.
        if(CritList.getSelectedIndex() != -1)
        {
            if(!CritList.getSelectedItem().substring(0, 5).equals("GROUP"))
            {
                if(!CritList.getSelectedItem().substring(0, 5).equals("MANDA"))
                    return true;
                else
                    return false;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    private boolean mand_group_enabled()
    {
        // An empty list allows a mandatory group. Otherwise it is refused when row 0 already
        // starts with MANDA.
        if(CritList.getItemCount() == 0)
            return true;
        if(CritList.getItem(0).substring(0, 5).equals("MANDA"))
            return false;
        else
            return true;
    }

    public boolean use_total_enabled()
    {
        // True when any row starts with TOTAL. use_total depends on this check, because it then
        // searches for the first TOTAL with no bound.
        boolean found = false;
        for(int n = 0; n < CritList.getItemCount(); n++)
            if(CritList.getItem(n).substring(0, 5).equals("TOTAL"))
            {
                found = true;
                break;
            }

        return found;
    }

    @Override
	public void update(Graphics g)
    {
        // Calls paint directly and skips AWT's default clearing of the component. That clearing
        // would wipe the rows paint chooses not to redraw at levels 2 and 3.
        paint(g);
    }

    private void show_screen()
    {
        myTk = Toolkit.getDefaultToolkit();
        screenSize = myTk.getScreenSize();
        // The list and options panel are laid out only when the server settings load; the table
        // list is set up in either case.
        if(get_report_servers())
        {
            setLayout(null);
            addPosition(option_area, 10, 54, 505, 32);
            CritList.setBackground(Color.white);
            addPosition(CritList, 10, 86, 505, 265);
            option_area.build();
            // The bound of 20 covers descripts and parameters; only the first two steps touch
            // CustomTableNames, which has two slots.
            for(int n = 0; n < 10 * 2; n++)
            {
                if(n < 2)
                    CustomTableNames[n] = "";
                descripts[n] = "";
                parameters[n] = "";
            }

            get_custom_table_names();
            // set_report_defaults must run before set_defaults_in_headers. That method reads
            // report_defaults up to index 146, and the field starts as an empty string.
            set_report_defaults();
            category = 50;
            report_name = null;
            report_table = null;
            set_defaults_in_headers();
            // The report is owned by the user from the applet's User parameter.
            report_owner = user_id;
        }
        cfile.init_table_list();
    }

    public void run()
    {
        if(!m_fAllLoaded)
        {
            // Repaints first so the menu appears while the images load.
            repaint();
            try {
                // Blocks until all four images have finished or failed; after any error the screen
                // is never built.
                tracker.waitForAll();
                if(tracker.isErrorAny())
                {
                    m_fAllLoaded = false;
                    repaint();
                } else
                {
                    m_fAllLoaded = true;
                    show_screen();
                }
            }
            catch(InterruptedException e)
            {
                System.out.println("Error: " + e.toString());
            }
            // An interrupt also leaves m_fAllLoaded false, so both failure paths end here and stop
            // the loader.
            if(!m_fAllLoaded)
            {
                stop();
                return;
            }
        }
        repaint();
    }

    @Override
	public void init()
    {
        // Each helper panel gets this applet so it can call back, and several also get the code
        // base string to build server and template URLs.
        super.init();
        theParent = getParentFrame(this);
        step1 = getImage(getCodeBase(), "Images/one.gif");
        tracker.addImage(step1, 0);
        step2 = getImage(getCodeBase(), "Images/two.gif");
        tracker.addImage(step2, 0);
        step3 = getImage(getCodeBase(), "Images/three.gif");
        tracker.addImage(step3, 0);
        stepWait = getImage(getCodeBase(), "Images/please_wait.gif");
        tracker.addImage(stepWait, 0);
        jsi = new JSIFile(this);
        save_screen = new Save_JSI(this, getCodeBase().toString());
        cline = new AddCriteria(this);
        editline = new Comparison(this, getCodeBase().toString());
        cfile = new TableTemplate(this, editline, getCodeBase().toString());
        etotal = new Edit_Total(this);
        option_area = new MainOptions(this, getCodeBase().toString());
        load_crit = new LoadCrit(this, getCodeBase().toString());
        use_total = new UseTotal(this);
        cpBuffer = new Copy_Buffer(this);
        // user_id and the target frame come from applet parameters. user_id then goes into every
        // server request and into the names of the saved query and its temp file.
        user_id = getParameter("User");
        
        m_csTarget = getParameter("target");
        
        // A Refine request reloads the user's last saved search into jsi before the screen is
        // built.
        if(getParameter("QueryType").equalsIgnoreCase("Refine"))
        {
            recoveryQueryString();
        }
        
        // Takes focus so that Ctrl shortcuts reach handleEvent.
        requestFocus();
    }
    
    private boolean recoveryQueryString()
    {
        int lineNo = 0;
        // Requests the user's saved search table. The first eight reply lines (lineNo 0 to 7) are
        // skipped; each later line is inserted into jsi in order, starting from add_pos, which is
        // still 0 during init.
        String csUrl = getCodeBase().toString() + "../../scripts/mill/vrisapi.dll?ReadRpt?User=" + user_id;
        csUrl += "&Rpt_Table=GET_SEARCHQUERY&Owner=&Prompt=Y";
        try
        {
            url = new URL(csUrl);
        }
        catch(MalformedURLException e)
        {
            show_message("URL Error: " + e); 
            return false;
        }
        URLConnection connection;
        try
        {
            connection = url.openConnection();
        }
        catch(IOException e)
        {
            show_message("Connection Error: " + e); 
            return false;
        }
        connection.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        catch(IOException e)
        {
            show_message("Open Error 29: " + e); 
            return false;
        }
        for(;;)
        {
            String strLine;
            try
            {
                strLine = in.readLine();
            }
            catch(IOException e)
            {
                show_message("Result Error: " + e); 
                return false;
            }
            // A line starting with Error: aborts, and lines already added stay. A null from
            // readLine marks the end of the reply and returns true.
            if(strLine != null)
                if(strLine.startsWith("Error:"))
                    return false;
                else
                if(lineNo > 7)
                    jsi.addLineSpecial(strLine, add_pos++);
            lineNo++;
            if(strLine == null)
                return true;
        }
    }
    
    private boolean get_report_servers()
    {
        String strLine;
        show_message("Reading report server information."); 
        String csUrl = getCodeBase().toString() + "../../scripts/mill/vrisapi.dll?GetServers";
        URL url;
        try
        {
            url = new URL(csUrl);
        }
        catch(MalformedURLException e)
        {
            show_message("URL Error: " + e); 
            return false;
        }
        URLConnection connection;
        try
        {
            connection = url.openConnection();
        }
        catch(IOException e)
        {
            show_message("Connection Error: " + e); 
            return false;
        }
        connection.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        catch(IOException e)
        {
            show_message("Read Error: " + e); 
            return false;
        }
        try
        {
            strLine = in.readLine();
        }
        catch(IOException e)
        {
            show_message("Result Error: " + e); 
            return false;
        }
        if(strLine != null)
        {
            // An Error: reply is recognised only when the line is longer than six characters.
            if(strLine.length() > 6 && strLine.substring(0, 6).equals("Error:"))
            {
                show_message(strLine);
                return false;
            }
            // The first reply line is fixed-width: server name in columns 30 to 59, queue path 60
            // to 187, work database 188 to 217, database 218 to 247, and the rest for mreports.
            // The line must be at least 248 characters long.
            servername = strLine.substring(30, 60).trim();
            queue_path = strLine.substring(60, 188).trim();
            work_database = strLine.substring(188, 218).trim();
            databasename = strLine.substring(218, 248).trim();
            mreports = strLine.substring(248).trim();
        }
        // The remaining lines are read and dropped. A read failure or an Error: line here still
        // returns true, because the settings are already stored.
        do
        {
            try
            {
                strLine = in.readLine();
            }
            catch(IOException e)
            {
                return true;
            }
            if(strLine != null && strLine.length() > 6 && strLine.substring(0, 6).equals("Error:"))
                return true;
        } while(strLine != null);
        return true;
    }

    public String go_tilde(String line)
    {
        // Replaces characters that would break the query string of the GET requests built from
        // these lines. Spaces become '~', and '#' and '%' become fixed escape characters. Every
        // caller applies go_ampersand after this.
        line = line.replace(' ', '~');
        line = line.replace('#', '\371');
        line = line.replace('%', '\370');
        return line;
    }

    public String go_ampersand(String line)
    {
        // '&' would split the value into a new request parameter, so it becomes another fixed
        // escape character.
        line = line.replace('&', '\372');
        return line;
    }

    public boolean check_criteria()
    {
        // Checks the ordering rules that Run needs. The never comparisons are codes 13, 14, 21 and
        // 22 (never equal to, never in the list of, never contains, never checked), as mapped in
        // get_comparison_num.
        boolean is_mandatory = false;
        boolean is_group = false;
        boolean never_first = false;
        // An empty list passes.
        if(CritList.getItemCount() == 0)
            return true;
        for(int i = 0; i < CritList.getItemCount(); i++)
        {
            String line = jsi.get_line(i);
            // Each line is read as at least 215 characters, with the comparison code in columns
            // 213 and 214.
            String comp = line.substring(213, 215);
            if(i == 0)
            {
                // A leading MANDA header is skipped, and the mandatory group's first real line is
                // checked when i is 1.
                if(line.substring(0, 5).equals("MANDA"))
                {
                    is_mandatory = true;
                    continue;
                }
                if(comp.equals("13") || comp.equals("14") || comp.equals("21") || comp.equals("22"))
                    never_first = true;
                if(never_first)
                {
                    show_message("Never comparison cannot be first line."); 
                    return false;
                }
                if(line.substring(0, 5).equals("TOTAL"))
                {
                    show_message("The first line of criteria cannot be a Total."); 
                    return false;
                }
            } else
            {
                if(i == 1)
                    if(is_mandatory && (comp.equals("13") || comp.equals("14") || comp.equals("21") || comp.equals("22")))
                    {
                        show_message("Never comparison cannot be first line of mandatory group."); 
                        return false;
                    }
                // With a mandatory group only its first line is checked; from row 2 on, the
                // criteria pass.
                if(i > 1 && is_mandatory)
                    return true;
                if(line.substring(0, 5).equals("GROUP"))
                {
                    is_group = true;
                    continue;
                }
                // Totals come after the criteria, so the first TOTAL row ends the scan with
                // success.
                if(line.substring(0, 5).equals("TOTAL"))
                    return true;
                // The first line after a GROUP header may not be a never comparison unless the
                // criteria start with a mandatory group.
                if(is_group && !is_mandatory)
                {
                    is_group = false;
                    if(comp.equals("13") || comp.equals("14") || comp.equals("21") || comp.equals("22"))
                    {
                        show_message("The first line of a group cannot be a 'never equal to' comparison unless a mandatory group is specified."); 
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public void add_saved_criteria()
    {
        // Hides the list and options and shows the saved-criteria loader in their place;
        // action(Panel) is the method that brings them back.
        disable_menu();
        CritList.setVisible(false);
        option_area.setVisible(false);
        addPosition(load_crit, 10, 10, 505, 400);
        load_crit.myshow();
        load_crit.setVisible(true);
    }

    public void save_as_clicked()
    {
        // Refuses an empty list, a lone GROUP or MANDA header, and criteria whose first row is a
        // TOTAL.
        if(CritList.getItemCount() == 0)
        {
            show_message("Criteria must be entered first."); 
            return;
        }
        if(CritList.getItemCount() == 1 && (CritList.getItem(0).substring(0, 5).equals("GROUP") || CritList.getItem(0).substring(0, 5).equals("MANDA")))
        {
            show_message("Valid criteria must first be entered."); 
            return;
        }
        if(CritList.getItem(0).substring(0, 5).equals("TOTAL"))
        {
            show_message("The first line of criteria cannot be a total."); 
            return;
        }
        disable_menu();
        // The list is moved off-screen to (600, 600) rather than hidden. Each failure path below
        // moves it back to (10, 90), turns the menu on again and shows the options.
        CritList.setLocation(600, 600);
        option_area.setVisible(false);
        String temp = jsi.jsi_heads.get_header(1);
        // Writes the user ID twice into header 1, at columns 121 to 150 and 151 to 180, and keeps
        // the rest of the header.
        temp = temp.substring(0, 121) + pad_string(user_id, 30) + pad_string(user_id, 30) + temp.substring(181);
        jsi.set_header(1, temp);
        // The query is saved under a fixed table and name derived from the user ID, the same names
        // recoveryQueryString and get_report_tempname use.
        save_screen.set_table(user_id + "_search_query");
        save_screen.set_name(user_id + " Search Query");
        if(!save_screen.do_save())
        {
            menu_disabled = false;
            repaint();
            option_area.setVisible(true);
            CritList.setLocation(10, 90);
            return;
        }
        show_message("Search Criteria has been saved successfully"); 
        // The steps run in a fixed order: temp name, drop the result table, headers, one request
        // per criteria line, then the queue. del_temp_file is called only on failures after a temp
        // name has been obtained.
        if(!get_report_tempname())
        {
            show_message("An error occurred generating a temporary file name."); 
            menu_disabled = false;
            repaint();
            option_area.setVisible(true);
            CritList.setLocation(10, 90);
            return;
        }
        if(!drop_table())
        {
            show_message("Could not drop existing query result table."); 
            del_temp_file();
            menu_disabled = false;
            repaint();
            option_area.setVisible(true);
            CritList.setLocation(10, 90);
            return;
        }
        if(!save_headers())
        {
            show_message("An error occurred writing the report headers to the queue."); 
            del_temp_file();
            menu_disabled = false;
            repaint();
            option_area.setVisible(true);
            CritList.setLocation(10, 90);
            return;
        }
        for(int i = 0; i < CritList.getItemCount(); i++)
        {
            show_message("Writing criteria #" + (i + 1)); 
            // Each criteria line is padded or cut to 1250 characters before sending, the same
            // width as the headers.
            if(!write_line(pad_string(jsi.get_line(i), 1250)))
            {
                System.out.println("Error writing lines"); 
                del_temp_file();
                menu_disabled = false;
                repaint();
                option_area.setVisible(true);
                CritList.setLocation(10, 90);
                return;
            }
        }

        if(!add_to_queue())
        {
            show_message("An error occurred writing the report info to the queue."); 
            del_temp_file();
            menu_disabled = false;
            repaint();
            option_area.setVisible(true);
            CritList.setLocation(10, 90);
            return;
        }
        
        // While the menu stays blank, paint draws the wait image at (15, 70).
        m_bWaiting = true;
        repaint();
        
        show_message("The search query has been submitted. Please wait..."); 
        // On success the browser is sent to the results page, in the frame named by the applet's
        // target parameter.
        String csUrl = getCodeBase().toString() + "../../scripts/mill/Windata.dll?DisplayAdvanced?User=" + user_id;
        try
        {
            url = new URL(getDocumentBase(), csUrl);
        }
        catch(MalformedURLException e)
        {
            System.out.println("Bad URL: " + url); 
        }
        getAppletContext().showDocument(url, m_csTarget);
    }

    public void display_doc(String csName)
    {
        // Help pages are opened relative to the code base in a separate named window; a bad URL is
        // only logged.
        String csUrl = getCodeBase().toString() + "../help/" + csName;
        try
        {
            url = new URL(getDocumentBase(), csUrl);
        }
        catch(MalformedURLException e)
        {
            System.out.println("Bad URL:" + csUrl); 
            return;
        }
        getAppletContext().showDocument(url, "_irhelp");
    }

    private boolean add_to_queue()
    {
        String strInfo = "";
        String strControl = "";
        String strExport = "";
        // The options record is fixed-width, 424 characters: a 60-character report name, 30 for
        // the user, one-character flags and blank runs (108 so far), then user, work database,
        // database and server at 30 each, a 0 flag and 195 trailing blanks.
        strInfo = pad_string(user_id + " Search Query", 60);
        strInfo = strInfo + pad_string(user_id, 30);
        strInfo = strInfo + "2";
        strInfo = strInfo + "        ";
        strInfo = strInfo + "     ";
        strInfo = strInfo + "  ";
        strInfo = strInfo + "O";
        
        strInfo = strInfo + "S";        
        
        strInfo = strInfo + pad_string(user_id, 30);
        strInfo = strInfo + pad_string(work_database, 30);
        strInfo = strInfo + pad_string(databasename, 30);
        strInfo = strInfo + pad_string(servername, 30);
        strInfo = strInfo + "0";
        strInfo = strInfo + pad_string("", 75);
        strInfo = strInfo + pad_string("", 90);
        strInfo = strInfo + pad_string("", 30);
        // The export record is 1017 characters, all blank except mreports in columns 131 to 160.
        strControl = "   " + pad_string(" ", 128);
        strControl = strControl + pad_string(mreports, 30);
        strControl = strControl + pad_string(" ", 559);
        strControl = strControl + pad_string(" ", 30);
        strControl = strControl + pad_string(" ", 30);
        strControl = strControl + pad_string(" ", 116);
        strControl = strControl + pad_string(" ", 6);
        strControl = strControl + pad_string(" ", 115);
        // Both records are escaped the same way as write_line's lines, so their spaces and '&'
        // survive in the query string.
        strInfo = go_ampersand(go_tilde(strInfo));
        
        strExport = go_ampersand(go_tilde(strControl));

        // Tempname tells the server which file write_line built. Both User and RunFor are the
        // current user.
        String csUrl = getCodeBase().toString() + "../../scripts/mill/vrisapi.dll?AddToQueue?Tempname=" + tempname + "&Options=" + strInfo + "&User=" + user_id + "&RunFor=" + user_id + "&Password=&Export=" + strExport;
        try
        {
            url = new URL(csUrl);
        }
        catch(MalformedURLException e)
        {
            show_message("URL Error: " + e); 
            return false;
        }
        URLConnection connection;
        try
        {
            connection = url.openConnection();
        }
        catch(IOException e)
        {
            show_message("Connection Error: " + e); 
            return false;
        }
        connection.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        catch(IOException e)
        {
            show_message("Open Error: " + e); 
            return false;
        }
        String strLine;
        // The reply is drained; any line starting with Error: is shown and fails the call.
        do
        {
            try
            {
                strLine = in.readLine();
            }
            catch(IOException e)
            {
                show_message("Read Error: " + e); 
                return false;
            }
            if(strLine != null && strLine.startsWith("Error:"))
            {
                show_message(strLine);
                return false;
            }
        } while(strLine != null);
        return true;
    }

    private boolean drop_table()
    {
        String strLine;
        // The table dropped is named by the user ID; a failure here stops the run before anything
        // is written.
        String csUrl = getCodeBase().toString() + "../../scripts/mill/Windata.dll?DropTable?User=" + user_id + "&Table=" + user_id;
        URL url;
        try
        {
            url = new URL(csUrl);
        }
        catch(MalformedURLException e)
        {
            show_message("URL Error: " + e); 
            return false;
        }
        URLConnection connection;
        try
        {
            connection = url.openConnection();
        }
        catch(IOException e)
        {
            show_message("Connection Error: " + e); 
            return false;
        }
        connection.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        catch(IOException e)
        {
            System.out.println("Open Error: " + e); 
            show_message("Open Error: " + e); 
            return false;
        }
        do
        {
            try
            {
                strLine = in.readLine();
            }
            catch(IOException e)
            {
                show_message("Read Error: " + e); 
                return false;
            }
            if(strLine != null && strLine.startsWith("Error:"))
            {
                show_message(strLine);
                return false;
            }
        } while(strLine != null);
        return true;
    }

    private boolean save_headers()
    {
        String crystal = "{crystal}";
        // Sends the eight jsi headers in order, then four fixed marker lines, each padded to 1250
        // characters. The first failed write stops the loop, and save_as_clicked then calls
        // del_temp_file.
        for(int i = 0; i < 8; i++)
        {
            show_message("Writing header #" + (i + 1)); 
            if(!write_line(pad_string(jsi.jsi_heads.get_header(i), 1250)))
                return false;
        }

        for(int i = 0; i < 4; i++)
            if(!write_line(pad_string(crystal, 1250)))
                return false;

        return true;
    }

    private boolean write_line(String line)
    {
        // Each line is one GET request, so the whole 1250-character line travels in the URL.
        line = go_ampersand(go_tilde(line));
        String csUrl = getCodeBase().toString() + "../../scripts/mill/vrisapi.dll?WriteTempFile?Fname=" + tempname + "&Line=" + line;
        try
        {
            url = new URL(csUrl);
        }
        catch(MalformedURLException e)
        {
            show_message("URL Error: " + e); 
            return false;
        }
        URLConnection connection;
        try
        {
            connection = url.openConnection();
        }
        catch(IOException e)
        {
            show_message("Connection Error: " + e); 
            return false;
        }
        connection.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        catch(IOException e)
        {
            show_message("Open Error: " + e); 
            return false;
        }
        String strLine;
        // The reply body is ignored except for an Error: line, which is shown and fails the write.
        do
        {
            try
            {
                strLine = in.readLine();
            }
            catch(IOException e)
            {
                show_message("Read Error: " + e); 
                return false;
            }
            if(strLine != null && strLine.startsWith("Error:"))
            {
                show_message(strLine);
                return false;
            }
        } while(strLine != null);
        return true;
    }

    private void del_temp_file()
    {
        // With no temp name held there is nothing to delete.
        if(tempname.equals(""))
            return;
        String csUrl = getCodeBase().toString() + "../../scripts/mill/vrisapi.dll?DeleteTempFile?TempFilename=" + tempname;
        try
        {
            url = new URL(csUrl);
        }
        catch(MalformedURLException e)
        {
            // Failures return silently and leave tempname unchanged; only a fully read reply
            // clears it.
            return;
        }
        URLConnection connection;
        try
        {
            connection = url.openConnection();
        }
        catch(IOException e)
        {
            return;
        }
        connection.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        catch(IOException e)
        {
            return;
        }
        String strLine;
        do
        {
            try
            {
                strLine = in.readLine();
            }
            catch(IOException e)
            {
                return;
            }
        } while(strLine != null);
        tempname = "";
    }

    private boolean get_report_tempname()
    {
        String strLine;
        String rep_name = "";
        show_message("Getting the temporary file name."); 
        // Builds a base name from lowercase letters and digits; an underscore is kept only after
        // at least one kept character, and everything else is dropped. For example, a user ID of
        // Ab-1 gives ab-1_search_query and then ab1_search_query.
        String q_name = user_id + "_search_query";
        q_name = q_name.toLowerCase();
        for(int i = 0; i < q_name.length(); i++)
            if(q_name.charAt(i) >= '0' && q_name.charAt(i) <= '9' || q_name.charAt(i) >= 'a' && q_name.charAt(i) <= 'z')
                rep_name = rep_name + q_name.substring(i, i + 1);
            else
            if(q_name.charAt(i) == '_' && !rep_name.equals(""))
                rep_name = rep_name + q_name.substring(i, i + 1);

        // The queue path from get_report_servers tells the server where to make the file.
        String csUrl = getCodeBase().toString() + "../../scripts/mill/vrisapi.dll?GetTempName?ReportName=" + rep_name + "&Pathname=" + queue_path;
        URL url;
        try
        {
            url = new URL(csUrl);
        }
        catch(MalformedURLException e)
        {
            show_message("URL Error: " + e); 
            return false;
        }
        URLConnection connection;
        try
        {
            connection = url.openConnection();
        }
        catch(IOException e)
        {
            show_message("Connection Error: " + e); 
            return false;
        }
        connection.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        catch(IOException e)
        {
            show_message("Read Error: " + e); 
            return false;
        }
        try
        {
            strLine = in.readLine();
        }
        catch(IOException e)
        {
            show_message("Result Error: " + e); 
            return false;
        }
        // An empty reply still succeeds and leaves tempname as it was.
        if(strLine != null)
        {
            if(strLine.startsWith("Error:"))
            {
                show_message(strLine);
                return false;
            }
            tempname = strLine;
        }
        do
        {
            try
            {
                strLine = in.readLine();
            }
            catch(IOException e)
            {
                show_message("Result Error: " + e); 
                return false;
            }
        } while(strLine != null);
        show_message("The unique report file name has been generated." + tempname);
        return true;
    }

    public void back_to_template()
    {
        // Goes back from the comparison panel to the field list for the same table.
        remove(editline);
        action(table_name);
    }

    private void remove_add_menu()
    {
        // Blanks the menu and hides the options before a field picker opens.
        disable_menu();
        option_area.setVisible(false);
    }

    public void add_clicked()
    {
        String label;
        // Resets to plain adding: edit type 1, no total, and no corebio marker.
        doing_total = false;
        adding_to_total = false;
        edit_type = 1;
        const_flag = " ";
        editline.set_edit_type(1);
        cfile.set_doing_total(0);
        main_menu_choice = 1;
        if(CritList.getSelectedIndex() != -1)
        {
            // With a selection, the new line is placed relative to it; without one it goes just
            // before the totals.
            add_pos = CritList.getSelectedIndex();
            label = jsi.get_line(add_pos);
            // Selecting a TOTAL header adds detail lines to that total. add_pos moves past the
            // existing detail lines and stops at the next TOTAL, an include row or the end, so new
            // details land before the total's include rows.
            if(label.substring(0, 5).equals("TOTAL"))
            {
                remove_add_menu();
                // Columns 149 to 178 of a TOTAL row name its table, gifts or dues.
                fieldname = label.substring(149, 179).trim();
                if(fieldname.equals("gifts"))
                    gift_total = true;
                else
                    gift_total = false;
                doing_total = true;
                new_total = false;
                adding_to_total = true;
                int pos = add_pos + 1;
                String the_line;
                do
                {
                    if(pos >= CritList.getItemCount())
                        break;
                    the_line = jsi.get_line(pos);
                    if(the_line.substring(0, 5).equals("TOTAL"))
                        break;
                    if(the_line.substring(0, 11).equals("    include"))
                        break;
                    pos++;
                } while(true);
                add_pos = pos;
                // Detail lines of a total get const_flag T, and action opens the field picker for
                // the total's table.
                const_flag = "T";
                CritList.setLocation(600, 600);
                editline.set_edit_type(0);
                cfile.set_doing_total(1);
                if(gift_total)
                    action("gifts");
                else
                    action("dues");
                return;
            }
            // After a group-A header, the new line goes just below it.
            if(label.substring(0, 7).equals("GROUP A"))
                add_pos++;
            else
            {
                // The field name is in columns 179 to 208 and the comparison code in 213 to 214.
                String wlabel = label;
                fieldname = label.substring(179, 209).trim();
                String comp = label.substring(213, 215);
                // Skip past the remaining value lines of a list comparison
                if((comp.equals("07") || comp.equals("08") || comp.equals("14")) && !label.substring(357, 358).equals("*"))
                    do
                    {
                        add_pos++;
                        // For a list value row (no * at column 357), add_pos walks forward while
                        // rows keep the same code and field. For example, a list starting at row 3
                        // with values at rows 4 to 6 and row 5 selected gives add_pos 7.
                        if(add_pos == CritList.getItemCount())
                            break;
                        wlabel = jsi.get_line(add_pos);
                        if(!wlabel.substring(213, 215).equals(comp) || !wlabel.substring(179, 209).trim().equals(fieldname))
                            break;
                    } while(add_pos < CritList.getItemCount());
                // A plain line is never placed inside a total's block; if the spot falls there it
                // moves to just before the first TOTAL.
                if(jsi.in_total(add_pos))
                    add_pos = before_first_total();
            }
        } else
        {
            add_pos = before_first_total();
        }
        // Loads the fields of the first entry in tablenames. The three corebio variants map to
        // their own template file names and set const_flag to I, C or O.
        if(cfile.get_fields(tablenames[0]))
        {
        	String tname = tablenames[0];
        	
            if(tname.equals("corebio - Person"))
            {
                tname = "corebio";
                const_flag = "I";
            } else
            if(tname.equals("corebio - Corporation"))
            {
                tname = "corebioc";
                const_flag = "C";
            } else
            if(tname.equals("corebio - Other"))
            {
                tname = "corebioo";
                const_flag = "O";
            }
            
            // A custom template wins over the standard one. If neither is found, nothing is shown
            // and the menu is left as it was.
            boolean fFound = cfile.Read_Template_File(getCodeBase().toString() + "customtemplate/" + tname + ".txt");
            if(!fFound) fFound = cfile.Read_Template_File(getCodeBase().toString() + "template/" + tname + ".txt");
            if(fFound)
            {
                remove_add_menu();
                CritList.setVisible(false);
                addPosition(cfile, 10, 10, 505, 1150);
                cfile.reset_table_name();
                cfile.myshow();
                editline.set_table(table_name);
            }
        }
    }

    public int before_first_total()
    {
        // Returns the index of the first TOTAL row, or the row count when there is none. For
        // example, rows A, B, TOTAL 1, include give 2.
        for(int i = 0; i < CritList.getItemCount(); i++)
            if(CritList.getItem(i).substring(0, 5).equals("TOTAL"))
                return i;

        return CritList.getItemCount();
    }

    public void edit_clicked()
    {
        boolean use_codes = false;
        // These adjustments shrink the 50-character value column when the lookup table uses codes
        // longer than six. For example, a code length of 10 gives 4, so the value is read from
        // columns 245 to 290 and its code from 291 to 300.
        int code_adjustment = 6;
        int value_adjustment = 0;
        TotalVals vals = new TotalVals();
        adding_to_total = false;
        doing_total = false;
        edit_type = 2;
        // Like the other editors, this moves the list off-screen; action(Panel) puts it back.
        CritList.setLocation(600, 600);
        disable_menu();
        option_area.setVisible(false);
        add_pos = CritList.getSelectedIndex();
        String line = jsi.get_line(add_pos);
        // Editing any row of a total, header or include, edits the whole total. An include row
        // walks back to its TOTAL header, and that index becomes total_line_edit.
        if(line.substring(0, 5).equals("TOTAL") || line.substring(0, 11).equals("    include"))
        {
            if(line.substring(0, 11).equals("    include"))
                for(int i = add_pos - 1; i >= 0; i--)
                {
                    add_pos = i;
                    line = jsi.get_line(add_pos);
                    if(line.substring(0, 5).equals("TOTAL"))
                        break;
                }

            total_line_edit = add_pos;
            if(line.substring(149, 179).trim().equals("gifts"))
                gift_total = true;
            else
                gift_total = false;
            vals.parse_total_line(line);
            vals.get_options(jsi, add_pos, CritList.getItemCount());
            etotal.set_vals(vals);
            addPosition(etotal, 10, 10, 505, 350);
            etotal.myshow();
            return;
        }
        // A T at column 357 marks a comparison against a total, which is edited in the use-total
        // panel.
        if(line.charAt(357) == 'T')
        {
            addPosition(use_total, 10, 10, 505, 230);
            use_total.setup(line);
            return;
        }
        fieldname = line.substring(179, 209).trim();
        fieldlen = line.substring(209, 212).trim();
        fieldtype = line.substring(212, 213);
        // The type letter at column 212 becomes the word the comparison panel expects;
        // done_criteria turns it back into a letter.
        if(fieldtype.equals("C"))
            fieldtype = "char";
        else
        if(fieldtype.equals("D"))
            fieldtype = "datetime";
        else
        if(fieldtype.equals("N"))
            fieldtype = "numeric";
        lookup_table = line.substring(215, 245).trim();
        // The display type comes from column 360, nullable from a Y at column 394, and the field
        // description from columns 395 to 424.
        disptype = line.substring(360, 361);
        nullable = 0;
        if(line.substring(394, 395).equals("Y"))
            nullable = 1;
        String descript = line.substring(395, 425).trim();
        if(!lookup_table.trim().equals("") && BaseFunction.NonStandardLUCodeLength(lookup_table.trim()))
        {
            use_codes = true;
            code_adjustment = BaseFunction.LookupCodeLength(lookup_table.trim()) - 6;
            value_adjustment = code_adjustment;
        }
        editline.set_fieldname(fieldname, fieldlen, fieldtype, nullable, lookup_table, disptype, descript);
        editline.set_table(line.substring(149, 179).trim());
        editline.set_edit_type(2);
        addPosition(editline, 10, 10, 505, 305);
        String comp_type = line.substring(213, 215);
        editline.set_compare(comp_type);
        // Null and not-null comparisons carry no values to load.
        if(comp_type.equals("15") || comp_type.equals("16"))
            return;
        // Single-value codes pass the stored value and the character at column 359, where
        // done_criteria writes the date part.
        if(comp_type.equals("01") || comp_type.equals("02") || comp_type.equals("03") || comp_type.equals("04") || comp_type.equals("05") || comp_type.equals("06") || comp_type.equals("09") || comp_type.equals("10") || comp_type.equals("13") || comp_type.equals("11") || comp_type.equals("12") || comp_type.equals("21"))
            if(use_codes)
                editline.set_equals(line.substring(245, 295 - value_adjustment).trim(), line.substring(359, 360));
            else
                editline.set_equals(line.substring(245, 295).trim(), line.substring(359, 360));
        // Between comparisons also pass the second value from columns 301 to 350.
        if(comp_type.equals("09") || comp_type.equals("10"))
            editline.set_between(line.substring(301, 351).trim());
        if(comp_type.equals("07") || comp_type.equals("08") || comp_type.equals("14"))
        {
            int pos = CritList.getSelectedIndex();
            // Walk back to the line that starts the list
            while(!line.substring(357, 358).equals("*"))
            {
                if(pos < 0)
                    break;
                line = jsi.get_line(--pos);
            }
            // add_pos becomes the list's * row, and done_criteria deletes the row at add_pos when
            // editing. The values are loaded from the rows below the * row while code and field
            // still match.
            add_pos = pos;
            String wline = jsi.get_line(++pos);
            do
            {
                if(!comp_type.equals(wline.substring(213, 215)) || !fieldname.equals(wline.substring(179, 209).trim()))
                    break;
                if(use_codes)
                    editline.fill_list(wline.substring(245, 295 - value_adjustment).trim(), wline.substring(295 - value_adjustment, 301), wline.substring(359, 360));
                else
                    editline.fill_list(wline.substring(245, 295).trim(), wline.substring(295, 301), wline.substring(359, 360));
                if(pos == CritList.getItemCount() - 1)
                    break;
                wline = jsi.get_line(++pos);
            } while(true);
        }
    }

    public void copy_clicked()
    {
        add_pos = CritList.getSelectedIndex();
        // Group copy is tried first; if jsi handles the row as part of a group, nothing else
        // happens.
        if(jsi.group_copy(add_pos))
        {
            repaint();
            return;
        }
        String line = jsi.get_line(add_pos);
        // A TOTAL header is copied as a whole total.
        if(line.substring(0, 5).equals("TOTAL"))
        {
            jsi.copy_total(add_pos);
            repaint();
            return;
        }
        String comp = line.substring(213, 215);
        fieldname = line.substring(179, 209).trim();
        int count = 0;
        // For a list comparison, value rows are counted from the row after the * row up to the
        // next * row, the end, or a change of code or field.
        if(comp.equals("07") || comp.equals("08") || comp.equals("14"))
        {
            int pos = add_pos;
            while(!line.substring(357, 358).equals("*"))
            {
                if(pos < 0)
                    break;
                line = jsi.get_line(--pos);
            }
            int saver = pos;
            String wline = jsi.get_line(++pos);
            do
            {
                if(!comp.equals(wline.substring(213, 215)) || !fieldname.equals(wline.substring(179, 209).trim()))
                    break;
                if(wline.substring(357, 358).equals("*"))
                    break;
                count++;
                if(pos == CritList.getItemCount() - 1)
                    break;
                wline = jsi.get_line(++pos);
            } while(true);
            // With exactly one value row, the copy starts from the list's * row and add_pos moves
            // there; otherwise only the selected row's index is passed.
            if(count == 1)
            {
                if(check_total_comps(add_pos))
                {
                    // The copy buffer is emptied before each copy, and only when check_total_comps
                    // allows it.
                    cpBuffer.reset();
                    jsi.copy_crit(saver);
                    add_pos = saver;
                }
            } else
            {
                if(check_total_comps(add_pos))
                {
                    cpBuffer.reset();
                    jsi.copy_crit(add_pos);
                }
            }
        } else
        {
            if(check_total_comps(add_pos))
            {
                cpBuffer.reset();
                jsi.copy_crit(add_pos);
            }
        }
        repaint();
    }

    public void cut_clicked()
    {
        add_pos = CritList.getSelectedIndex();
        // Group cut is tried first. When it applies, lists are merged, sentences reworded and the
        // list redrawn.
        if(jsi.group_cut(add_pos))
        {
            jsi.smash_lists();
            jsi.make_sentences_correct();
            jsi.show();
            repaint();
            return;
        }
        String line = jsi.get_line(add_pos);
        if(line.substring(0, 5).equals("TOTAL"))
        {
            // A total that a criteria comparison still refers to cannot be removed. Otherwise the
            // total is cut and the remaining totals are renumbered.
            if(total_used(add_pos))
            {
                show_message("Cannot remove a total that is used in a comparison"); 
                return;
            }
            jsi.cut_total(add_pos);
            jsi.renum_totals();
            jsi.show();
            repaint();
            return;
        }
        if(jsi.in_total(add_pos))
        {
            // Removing the only detail line of a total removes the whole total, under the same
            // rule.
            if(jsi.num_total_lines(add_pos) == 1 && !line.substring(0, 11).equals("    include"))
            {
                if(total_used(add_pos))
                {
                    show_message("Cannot remove a total that is used in a comparison"); 
                    return;
                }
                jsi.cut_total(add_pos);
                jsi.renum_totals();
                jsi.show();
                repaint();
                return;
            }
            if(line.substring(0, 11).equals("    include"))
            {
                // A match credit include needs a match paid or match due include in the same
                // total. The code walks back to this total's header, then forward to the next
                // TOTAL or the end, counting MR and MD rows and noting any MC row. If the row
                // being cut is the only MR or MD and an MC row exists, the cut is refused.
                if(line.substring(351, 353).equals("MR") || line.substring(351, 353).equals("MD"))
                {
                    boolean match_crediting = false;
                    int including_count = 0;
                    int pos = add_pos - 1;
                    String the_line = jsi.get_line(pos);
                    for(; !the_line.substring(0, 5).equals("TOTAL"); the_line = jsi.get_line(pos))
                        pos--;

                    pos++;
                    the_line = jsi.get_line(pos);
                    for(; !the_line.substring(0, 5).equals("TOTAL"); the_line = jsi.get_line(pos))
                    {
                        if(the_line.substring(0, 11).equals("    include"))
                        {
                            if(the_line.substring(351, 353).equals("MR") || the_line.substring(351, 353).equals("MD"))
                                including_count++;
                            if(the_line.substring(351, 353).equals("MC"))
                                match_crediting = true;
                        }
                        pos++;
                        if(pos >= CritList.getItemCount())
                            break;
                    }

                    if(including_count == 1 && match_crediting)
                    {
                        show_message("Can't have a total with a match credit and no match paid or match due"); 
                        return;
                    }
                }
            }
        }
        String comp = line.substring(213, 215);
        fieldname = line.substring(179, 209).trim();
        int count = 0;
        if(comp.equals("07") || comp.equals("08") || comp.equals("14"))
        {
            int pos = add_pos;
            while(!line.substring(357, 358).equals("*"))
            {
                if(pos < 0)
                    break;
                line = jsi.get_line(--pos);
            }
            int saver = pos;
            String wline = jsi.get_line(++pos);
            do
            {
                if(!comp.equals(wline.substring(213, 215)) || !fieldname.equals(wline.substring(179, 209).trim()))
                    break;
                if(wline.substring(357, 358).equals("*"))
                    break;
                count++;
                if(pos == CritList.getItemCount() - 1)
                    break;
                wline = jsi.get_line(++pos);
            } while(true);
            // Same selection of the start row as in copy_clicked, but the rows are deleted.
            if(count == 1)
            {
                if(check_total_comps(add_pos))
                {
                    cpBuffer.reset();
                    jsi.del_crit(saver);
                    add_pos = saver;
                }
            } else
            {
                if(check_total_comps(add_pos))
                {
                    cpBuffer.reset();
                    jsi.del_crit(add_pos);
                }
            }
        } else
        {
            if(check_total_comps(add_pos))
            {
                cpBuffer.reset();
                jsi.del_crit(add_pos);
            }
        }
        // After the removal, adjacent lists are merged and sentences rechecked. The selection
        // moves to the same index, or to the last row when the cut removed the end.
        jsi.smash_lists();
        jsi.show();
        jsi.make_sentences_correct();
        if(add_pos < CritList.getItemCount())
            CritList.select(add_pos);
        else
        if(CritList.getItemCount() > 0)
        	CritList.select(CritList.getItemCount() - 1);
        // With nothing left selected, the deselect toggle is reset.
        if(CritList.getSelectedIndex() == -1)
            last_selected = -1;
        repaint();
    }

    public void new_gift_total()
    {
        // Totals are capped at 15, counted by TOTAL header rows.
        if(count_totals() >= 15)
        {
            show_message("A maximum of 15 totals is allowed"); 
            return;
        } else
        {
            CritList.setLocation(600, 600);
            disable_menu();
            option_area.setVisible(false);
            // Marks a new total, so done_criteria writes the TOTAL header before the first detail
            // line, and action opens the gifts field picker. const_flag T is set after action,
            // which reads const_flag only for corebio.
            doing_total = true;
            gift_total = true;
            new_total = true;
            adding_to_total = false;
            edit_type = 1;
            editline.set_edit_type(0);
            cfile.set_doing_total(1);
            action("gifts");
            const_flag = "T";
            return;
        }
    }

    public void new_dues_total()
    {
        if(count_totals() >= 15)
        {
            show_message("A maximum of 15 totals is allowed"); 
            return;
        } else
        {
            CritList.setLocation(600, 600);
            disable_menu();
            option_area.setVisible(false);
            // Same flow as new_gift_total, but for the dues table.
            doing_total = true;
            gift_total = false;
            new_total = true;
            adding_to_total = false;
            edit_type = 1;
            editline.set_edit_type(0);
            cfile.set_doing_total(1);
            action("dues");
            const_flag = "T";
            return;
        }
    }

    public void use_total()
    {
        // Finds where the total comparison goes: from the selection forward to the next TOTAL or
        // GROUP row. Running off the end resets the position to 0.
        add_pos = 0;
        int pos = CritList.getSelectedIndex();
        if(pos != -1)
        {
            String line = jsi.get_line(pos);
            for(; !line.substring(0, 5).equals("TOTAL") && !line.substring(0, 5).equals("GROUP"); line = jsi.get_line(pos))
            {
                pos++;
                if(pos >= CritList.getItemCount())
                {
                    pos = 0;
                    break;
                }
            }

            add_pos = pos;
        }
        // Position 0 means there is no usable spot, so the line goes at the first TOTAL row. This
        // loop has no bound and relies on callers checking use_total_enabled first.
        if(add_pos == 0)
        {
            int total_pos = -1;
            do
                total_pos++;
            while(!jsi.get_line(total_pos).substring(0, 5).equals("TOTAL"));
            add_pos = total_pos;
        }
        // If the first row is itself a TOTAL, there is no line above it to follow.
        if(add_pos == 0)
        {
            show_message("A total line cannot be used as the first line of criteria."); 
            return;
        }
        // A total comparison may not open a mandatory group, and may not open a group unless the
        // criteria start with a mandatory group.
        String line = jsi.get_line(add_pos - 1);
        if(line.substring(0, 5).equals("MANDA"))
        {
            show_message("A total line can not be the first line of the mandatory group"); 
            return;
        }
        if(line.substring(0, 5).equals("GROUP") && !CritList.getItem(0).substring(0, 5).equals("MANDA"))
        {
            show_message("A total line cannot be the first line of the group"); 
            return;
        } else
        {
            doing_total = false;
            adding_to_total = false;
            CritList.setLocation(600, 600);
            disable_menu();
            option_area.setVisible(false);
            addPosition(use_total, 10, 10, 505, 230);
            use_total.myshow();
            return;
        }
    }

    public void pick_new_table()
    {
        // Swaps the field list for the table picker.
        remove(cfile);
        addPosition(cline, 10, 10, 505, 240);
        cline.myshow();
    }

    private boolean check_total_comps(int pos)
    {
        // Tells whether the row at pos can be removed or moved without leaving a total comparison
        // (T at column 357) as the first line of the criteria or of a group. The last row always
        // passes.
        if(pos == CritList.getItemCount() - 1)
            return true;
        // Only row 0 or a row directly under a GROUP or MANDA header can expose a total
        // comparison; a GROUP under a leading mandatory group is exempt.
        if(pos != 0)
        {
            String pre_line = jsi.get_line(pos - 1);
            if(!pre_line.substring(0, 5).equals("GROUP") && !pre_line.substring(0, 5).equals("MANDA"))
                return true;
            if(pre_line.substring(0, 5).equals("GROUP") && jsi.get_line(0).substring(0, 5).equals("MANDA"))
                return true;
        }
        String line = jsi.get_line(pos);
        String comp = line.substring(213, 215);
        String fname = line.substring(179, 209).trim();
        // For a list, the row after all rows with the same code and field is the one that would
        // move up; reaching the end passes.
        if(comp.equals("07") || comp.equals("08") || comp.equals("14"))
        {
            for(int j = pos; line.substring(213, 215).equals(comp) && line.substring(179, 209).trim().equals(fname);)
            {
                j++;
                if(j >= CritList.getItemCount())
                    return true;
                line = jsi.get_line(j);
            }

        } else
        {
            line = jsi.get_line(pos + 1);
        }
        // The check fails only when that following row is a total comparison.
        if(!line.substring(357, 358).equals("T"))
            return true;
        if(pos == 0)
        {
            show_message("Criteria cannot be cut because a total line cannot be the first line"); 
            return false;
        } else
        {
            show_message("Criteria cannot be cut. A total line cannot be the first line of a group"); 
            return false;
        }
    }

    private boolean total_used(int pos)
    {
        // Walks back from pos to the owning TOTAL row and takes its label before the first '-'.
        // For example, "TOTAL 3 - Sum:" gives "TOTAL 3".
        int k = pos;
        String line = jsi.get_line(pos);
        for(; !line.substring(0, 5).equals("TOTAL"); line = jsi.get_line(k))
            k--;

        String tname = line.substring(0, line.indexOf("-")).trim();
        // Scans the criteria rows above the first TOTAL. A total comparison row uses this total if
        // columns 149 to 178, 245 to 294 or 301 to 350 match the label.
        for(int j = 1; j < CritList.getItemCount(); j++)
        {
            line = jsi.get_line(j);
            if(line.substring(0, 5).equals("TOTAL"))
                break;
            if(line.substring(357, 358).equals("T"))
            {
                if(line.substring(149, 179).trim().equals(tname))
                    return true;
                if(line.substring(245, 295).trim().equals(tname))
                    return true;
                if(line.substring(301, 351).trim().equals(tname))
                    return true;
            }
        }

        return false;
    }

    public void action(String p_table)
    {
    	// tname picks the template file and table_name the table recorded in lines. A plain
    	// corebio pick keeps the variant from const_flag; a variant label maps to corebio plus its
    	// own template and flag.
    	String tname = p_table;
            table_name = p_table;
        // In the total flows the table picker is not removed.
        if(!doing_total)
            remove(cline);
        if(table_name.equals("corebio"))
        {
            if(const_flag.equals("I"))
                tname = "corebio";
            else
            if(const_flag.equals("C"))
                tname = "corebioc";
            else
                tname = "corebioo";
        } else
        if(p_table.equals("corebio - Person"))
        {
            tname = "corebio";
            table_name = "corebio";
            const_flag = "I";
        } else
        if(p_table.equals("corebio - Corporation"))
        {
            tname = "corebioc";
            table_name = "corebio";
            const_flag = "C";
        } else
        if(p_table.equals("corebio - Other"))
        {
            tname = "corebioo";
            table_name = "corebio";
            const_flag = "O";
        }
        if(cfile.get_fields(table_name))
        {
            // A custom template wins over the standard one; if neither is found, no panel is
            // added.
            boolean fFound = cfile.Read_Template_File(getCodeBase().toString() + "customtemplate/" + tname + ".txt");
            if(!fFound) fFound = cfile.Read_Template_File(getCodeBase().toString() + "template/" + tname + ".txt");
            if(fFound)
            {
                addPosition(cfile, 10, 10, 505, 1150);
                cfile.myshow();
                editline.set_table(table_name);
            }
        }
    }

    public void action(Panel thepanel)
    {
        remove(thepanel);
        // Closes a helper panel. Plain criteria, a just-built new total and extra total lines go
        // back to the main screen; an existing total being edited returns to its total editor.
        if(!doing_total || new_total || adding_to_total)
        {
            menu_disabled = false;
            repaint();
            option_area.setVisible(true);
            // On this path the list is placed at y 96.
            CritList.setBounds(10, 96, 505, 265);
            CritList.setVisible(true);
            new_total = false;
            requestFocus();
        } else
        {
            doing_total = false;
            addPosition(etotal, 10, 10, 505, 350);
            etotal.myshow();
        }
    }

    public void select_compare(Panel npanel)
    {
        // Moves from the field list to the comparison panel.
        remove(npanel);
        addPosition(editline, 10, 10, 505, 305);
        editline.myshow();
    }

    private String get_comparison_num(String comp_type)
    {
        // Maps the comparison phrase to the two-digit code stored at columns 213 to 214; any other
        // phrase gives 01.
        if(comp_type.equals("greater than"))
            return "02";
        if(comp_type.equals("less than"))
            return "03";
        if(comp_type.equals("greater than or equal to"))
            return "04";
        if(comp_type.equals("less than or equal to"))
            return "05";
        if(comp_type.equals("not equal to"))
            return "06";
        if(comp_type.equals("in the list of"))
            return "07";
        if(comp_type.equals("not in the list of"))
            return "08";
        if(comp_type.equals("between"))
            return "09";
        if(comp_type.equals("not between"))
            return "10";
        if(comp_type.equals("contains"))
            return "11";
        if(comp_type.equals("does not contain"))
            return "12";
        if(comp_type.equals("never equal to"))
            return "13";
        if(comp_type.equals("never in the list of"))
            return "14";
        if(comp_type.equals("null"))
            return "15";
        if(comp_type.equals("not null"))
            return "16";
        if(comp_type.equals("checked"))
            return "17";
        if(comp_type.equals("not checked"))
        	return "18";
        if(comp_type.equals("valid this month"))
            return "19";
        if(comp_type.equals("<a prompted reply>"))
            return "20";
        if(comp_type.equals("never contains"))
            return "21";
        if(comp_type.equals("never checked"))
            return "22";
        else
            return "01";
    }
    
    public boolean anEventField(String field)
    {
        // True for the 15 event-code field names and the 15 event-name field names below.
        if(isEventCode(field) || isEventName(field))
            return true;
        else
            return false;
    }
    
    private boolean isEventCode(String field)
    {
        // Exact, case-sensitive names. done_criteria stores the code itself as the value for these
        // fields when the lookup table is event_list.
        if(field.equals("evntcode") || field.equals("actvevcode") || field.equals("attevcode") || field.equals("eactevncd") || field.equals("guestevncd") || field.equals("eincevncod") || field.equals("esolevcode") || field.equals("expevncode") || field.equals("gitemevncd") || field.equals("itemevncd") || field.equals("orgevncode") || field.equals("oinfoevncd") || field.equals("regevncode") || field.equals("rlvlevncod") || field.equals("spkrevncd"))
            return true;
        else
            return false;
    }
    
    private boolean isEventName(String field)
    {
        if(field.equals("evntname") || field.equals("actvevent") || field.equals("attevent") || field.equals("eactevent") || field.equals("guestevent") || field.equals("eincevent") || field.equals("esolevent") || field.equals("expevent") || field.equals("gitemevent") || field.equals("itemevent") || field.equals("orgevent") || field.equals("oinfoevent") || field.equals("regevent") || field.equals("rlvlevent") || field.equals("spkrevent"))
            return true;
        else
            return false;
    }
    
    public boolean isSuperLookupValueField(String field)
    {
    	// Membership is an exact, case-sensitive match, and the list is rebuilt on each call.
    	String listSuperLU[] = {
    			"attrtypenm",
    			"schlinstnm",
    			"circircnm",
    			"coreddivnm",
    			"ratecmpdnm",
    			"corrsolnm",
    			"duessolnam",
    			"giftsolnam",
    			"propsolnam",
    			"plansolnam",
    			"membsolnm",
    			"coreacctnm",
    			"duesacctnm",
    			"giftacctnm",
    			"planacctnm",
    			"propacctnm" 
    	};
    	
    	java.util.List<String> listTemp = Arrays.asList(listSuperLU);
    	
    	return listTemp.contains(field);
    }
    
    public void done_criteria(int field_type, String comp_desc, int datepart, int percent, String indescript, boolean doinganother)
    {
        String strLine = "";
        String myval = "";
        String mybetwix = "";
        String code="";
        String narrative = "";
        TotalVals vals = new TotalVals();
        boolean use_codes = false;
        int total_number = 0;
        // Value and code widths are normally 50 and 6. For a lookup with a longer code, the code
        // column widens and the value column narrows by the same amount, keeping the layout. For
        // example, a code length of 10 gives code 10 and value 46.
        int code_adjustment = 6;
        int value_adjustment = 50;
        if(!lookup_table.trim().equals("") && BaseFunction.NonStandardLUCodeLength(lookup_table.trim()))
        {
            use_codes = true;
            code_adjustment = BaseFunction.LookupCodeLength(lookup_table.trim());
            value_adjustment = 50 - (code_adjustment - 6);
        }
        // The first detail line of a new total is preceded by its header: "TOTAL n - Sum:" with
        // the table at column 149, 00 at 360 and 0 at 393. With two totals present this writes
        // TOTAL 3 and sets vals.tnum to "TOTAL 3:".
        if(new_total)
        {
            add_pos = CritList.getItemCount();
            total_line_edit = add_pos;
            total_number = count_totals() + 1;
            vals.tnum = "TOTAL " + total_number + ":";
            strLine = pad_string("TOTAL " + total_number + " - Sum:", 149);
            if(gift_total)
                strLine = strLine + "gifts";
            else
                strLine = strLine + "dues";
            strLine = pad_string(strLine, 360);
            strLine = strLine + "00";
            strLine = pad_string(strLine, 393);
            strLine = strLine + "0";
            jsi.add_line(strLine, add_pos++);
            etotal.set_vals(vals);
            new_total = false;
        }
        // An edit deletes the old row, and the new one is inserted at the same index.
        if(edit_type == 2)
        {
            strLine = jsi.get_line(add_pos);
            jsi.del_crit(add_pos);
        }
        compare_type = comp_desc;
        // Builds the sentence shown in the list. For example, a date part of 3 on corebio with
        // "greater than" gives "    and where the Birth date year from the Basic data screen is
        // greater than ...". Phrases containing "contain" skip "is".
        String spec = "    and where the " + indescript;
        if(field_type == 6 || field_type == 7 || field_type == 8)
        {
            if(datepart == 1)
                spec = spec + " month";
            else
            if(datepart == 2)
                spec = spec + " day";
            else
            if(datepart == 3)
                spec = spec + " year";
        }
        spec = spec + " from the " + get_verbose_table(table_name) + " screen ";
        if(comp_desc.indexOf("contain") == -1)
            spec = spec + "is ";
        spec = spec + comp_desc;
        compare_type = get_comparison_num(comp_desc);
        // The code decides which values the line carries. Single values take the panel's display
        // text, stored value and code; between adds a second value; null, checked, prompt and
        // never-checked codes carry none; valid this month stores V with a fixed sentence; list
        // codes end the sentence with ':' and write their values on rows below.
        switch(Integer.parseInt(compare_type))
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 11:
        case 12:
        case 13:
        case 21:
            spec = spec + " '" + editline.return_equal(0) + "'";
            myval = editline.return_equal(1);
            code = editline.return_equal(2);
            // For event_list lookups the code column stays empty, and event-code fields store the
            // code itself as the value.
            if(lookup_table.equals("event_list"))
            {
                if(isEventCode(fieldname))
                    myval = code;
                code = "";
            }
            break;

        case 9:
        case 10:
            spec = spec + " '" + editline.return_equal(0) + "'";
            myval = editline.return_equal(1);
            spec = spec + " and '" + editline.return_between(0) + "'";
            mybetwix = editline.return_between(1);
            break;

        case 15:
        case 16:
        case 17:
        case 18:
        case 20:
        case 22:
            break;

        case 19:
            spec = "    and where the address from the address screen is 'valid this month'"; 
            myval = "V"; 
            break;

        default:
            spec = spec + ":";
            break;
        }
        // A value longer than the narrowed column is cut to fit.
        if(use_codes && myval.trim().length() > value_adjustment)
            myval = myval.substring(0, value_adjustment);
        // Fixed layout: sentence 0 to 148, table 149, field 179, length 209, type letter 212, code
        // 213, lookup table 215, value 245, value code 295, second value 301, six blanks 351, list
        // marker 357, const_flag 358, date part 359, display type 360, blanks, percent flag 394
        // and description 395 to 424.
        strLine = pad_string(spec, 149);
        strLine = strLine + pad_string(table_name, 30);
        strLine = strLine + pad_string(fieldname, 30);
        strLine = strLine + pad_string(fieldlen, 3);
        // Field type becomes a letter again; anything other than datetime, char or varchar becomes
        // N.
        if(fieldtype.equals("datetime"))
            fieldtype = "D";
        else
        if(fieldtype.equals("char") || fieldtype.equals("varchar"))
            fieldtype = "C";
        else
            fieldtype = "N";
        strLine = strLine + fieldtype;
        strLine = strLine + compare_type;
        // event_list is never written as the lookup table on this row.
        if(lookup_table.equals("event_list"))
            strLine = strLine + pad_string(" ", 30);
        else
            strLine = strLine + pad_string(lookup_table, 30);
        if(use_codes)
        {
            strLine = strLine + pad_string(myval, value_adjustment);
            strLine = strLine + pad_string(code, code_adjustment);
            strLine = strLine + pad_string(mybetwix, 50);
            strLine = strLine + pad_string(narrative, 6);
        } else
        {
            strLine = strLine + pad_string(myval, 50);
            strLine = strLine + pad_string(code, 6);
            strLine = strLine + pad_string(mybetwix, 50);
            strLine = strLine + pad_string(narrative, 6);
        }
        // A * at column 357 marks the row that starts a list; the value rows below carry a space
        // there.
        if(Integer.parseInt(compare_type) == 7 || Integer.parseInt(compare_type) == 8 || Integer.parseInt(compare_type) == 14)
            strLine = strLine + "*";
        else
            strLine = strLine + " ";
        strLine = strLine + const_flag;
        // Only date fields write the date-part digit; other fields write a space.
        if(fieldtype.equals("D"))
            strLine = strLine + datepart;
        else
            strLine = strLine + " ";
        strLine = strLine + disptype;
        strLine = strLine + " ";
        strLine = strLine + " ";
        strLine = strLine + pad_string("", 30);
        strLine = strLine + " ";
        if(percent == 1)
            strLine = strLine + "Y";
        else
            strLine = strLine + "N";
        strLine = strLine + pad_string(indescript, 30);
        jsi.add_line(strLine, add_pos++);
        // Non-list lines are complete at this point. A total returns to the total flow, an edit or
        // a single add goes back to the main screen, and add-another reopens the field list for
        // the same table.
        if(Integer.parseInt(compare_type) != 7 && Integer.parseInt(compare_type) != 8 && Integer.parseInt(compare_type) != 14)
        {
            jsi.show();
            if(doing_total)
            {
                cfile.set_doing_total(2);
                remove(editline);
                if(!doinganother)
                {
                    done_total();
                } else
                {
                    CritList.makeVisible(add_pos - 1);
                    continue_total();
                }
            } else
            if(edit_type == 2)
                action(editline);
            else
            if(!doinganother)
            {
                action(editline);
            } else
            {
                remove(editline);
                CritList.makeVisible(add_pos - 1);
                continue_adding();
            }
            edit_type = 0;
            return;
        }
        // List comparisons add one line per selected value
        value_list.removeAll();
        code_list.removeAll();
        // editline fills both lists. Each value gets its own row, with the quoted value starting
        // at column 95 of the sentence instead of the full description.
        editline.return_list(value_list, code_list);
        if(value_list.getItemCount() > 0)
        {
            for(int i = 0; i < value_list.getItemCount(); i++)
            {
                strLine = pad_string(narrative, 95);
                if(use_codes)
                {
                    if(value_list.getItem(i).trim().length() > value_adjustment)
                        strLine = strLine + "'" + value_list.getItem(i).trim().substring(0, value_adjustment) + "'";
                    else
                        strLine = strLine + "'" + pad_string(value_list.getItem(i), value_adjustment).trim() + "'";
                } else
                {
                    strLine = strLine + "'" + pad_string(value_list.getItem(i), 50).trim() + "'";
                }
                strLine = pad_string(strLine, 149);
                strLine = strLine + pad_string(table_name, 30);
                strLine = strLine + pad_string(fieldname, 30);
                strLine = strLine + pad_string(fieldlen, 3);
                strLine = strLine + fieldtype;
                strLine = strLine + compare_type;
                strLine = strLine + pad_string(lookup_table, 30);
                myval = value_list.getItem(i);
                if(use_codes && myval.trim().length() > value_adjustment)
                    myval = myval.substring(0, value_adjustment);
                // For date fields of type 7, month values and full dates are normalised through
                // editline before they are stored.
                if(field_type == 7)
                {
                    if(datepart == 1)
                        myval = editline.check_month(myval);
                    else
                    if(datepart == 0)
                        myval = editline.check_date(myval);
                }
                if(use_codes)
                    strLine = strLine + pad_string(myval, value_adjustment);
                else
                    strLine = strLine + pad_string(myval, 50);
                // The code column is blank when the field has no lookup table and no S or F
                // display type, or when fewer codes than values came back.
                if((lookup_table.trim().equals("") && !disptype.equals("S") && !disptype.equals("F")) || i >= code_list.getItemCount())
                {
                    if(use_codes)
                        strLine = strLine + pad_string("", code_adjustment);
                    else
                        strLine = strLine + "      ";
                } else
                if(use_codes)
                    strLine = strLine + pad_string(code_list.getItem(i), code_adjustment);
                else
                    strLine = strLine + pad_string(code_list.getItem(i), 6);
                strLine = strLine + pad_string(mybetwix, 50);
                strLine = strLine + pad_string(narrative, 6);
                strLine = strLine + " ";
                strLine = strLine + const_flag;
                // Value rows always write the date-part digit.
                strLine = strLine + datepart;
                strLine = strLine + disptype;
                strLine = strLine + " ";
                strLine = strLine + " ";
                strLine = strLine + pad_string("", 30);
                strLine = strLine + " ";
                if(percent == 1)
                    strLine = strLine + "Y";
                else
                    strLine = strLine + "N";
                strLine = strLine + pad_string(indescript, 30);
                jsi.add_line(strLine, add_pos++);
            }

        } else
        {
            // An empty list still gets one value row holding ''.
            strLine = pad_string(narrative, 95);
            strLine = pad_string(strLine + "''", 149);
            strLine = strLine + pad_string(table_name, 30);
            strLine = strLine + pad_string(fieldname, 30);
            strLine = strLine + pad_string(fieldlen, 3);
            strLine = strLine + fieldtype;
            strLine = strLine + compare_type;
            strLine = strLine + pad_string(lookup_table, 30);
            strLine = strLine + pad_string("", 50);
            strLine = strLine + "      ";
            strLine = strLine + pad_string(mybetwix, 50);
            strLine = strLine + pad_string(narrative, 6);
            strLine = strLine + " ";
            strLine = strLine + const_flag;
            strLine = strLine + datepart;
            strLine = strLine + disptype;
            strLine = strLine + " ";
            strLine = strLine + " ";
            strLine = strLine + pad_string("", 30);
            strLine = strLine + " ";
            if(percent == 1)
                strLine = strLine + "Y";
            else
                strLine = strLine + "N";
            strLine = strLine + pad_string(indescript, 30);
            jsi.add_line(strLine, add_pos++);
        }
        // Adjacent lists are merged before the redraw, then the same routing as for single lines
        // follows.
        jsi.smash_lists();
        jsi.show();
        if(doing_total)
        {
            cfile.set_doing_total(2);
            remove(editline);
            if(!doinganother)
            {
                done_total();
            } else
            {
                CritList.makeVisible(add_pos - 1);
                continue_total();
            }
        } else
        if(edit_type == 2)
            action(editline);
        else
        if(!doinganother)
        {
            action(editline);
        } else
        {
            remove(editline);
            CritList.makeVisible(add_pos - 1);
            continue_adding();
        }
        edit_type = 0;
    }

    public void continue_total()
    {
        // Hides the list and reopens the gifts or dues field picker for the next detail line.
        CritList.setVisible(false);
        CritList.setEnabled(true);
        if(gift_total)
            action("gifts");
        else
            action("dues");
    }

    public void done_total()
    {
        CritList.setVisible(false);
        CritList.setEnabled(true);
        // Editing an existing total returns to its editor; adding detail lines to a total goes
        // back to the main screen with the list at y 167.
        if(doing_total && !new_total && !adding_to_total)
        {
            doing_total = false;
            addPosition(etotal, 10, 10, 505, 350);
            etotal.myshow();
        } else
        if(adding_to_total)
        {
            menu_disabled = false;
            repaint();
            CritList.setBounds(10, 167, 505, 243);
            CritList.setVisible(true);
            option_area.setVisible(true);
            redraw_why = 3;
            repaint();
            adding_to_total = false;
        }
    }

    public void continue_adding()
    {
        // Reopens the field list for the same table so another line can be added.
        CritList.setVisible(false);
        CritList.setEnabled(true);
        action(table_name);
    }

    public int count_totals()
    {
        // Counts TOTAL header rows. Both the limit of 15 and the number given to a new total come
        // from this count.
        int the_count = 0;
        for(int i = 0; i < CritList.getItemCount(); i++)
            if(jsi.get_line(i).substring(0, 5).equals("TOTAL"))
                the_count++;

        return the_count;
    }

    public void total_compare(String itemdesc, String value1, String value2, String comp_phrase)
    {
        // Editing a total comparison deletes the old row first; edit_type then becomes 1, so later
        // steps treat it as an add.
        if(edit_type == 2)
        {
            jsi.del_crit(add_pos);
            edit_type = 1;
        }
        // For example, item X with phrase "between" and values 10 and 20 gives "    and where 'X'
        // is between '10' and '20'".
        String spec = "    and where '" + itemdesc + "' is " + comp_phrase + " '" + value1 + "'";
        if(comp_phrase.indexOf("between") != -1)
            spec = spec + " and '" + value2 + "'";
        // The item description goes at both column 149 and column 179, the values at 245 and 301,
        // and a T at 357 marks a total comparison; total_used searches these columns.
        String strLine = pad_string(spec, 149);
        strLine = strLine + itemdesc;
        strLine = pad_string(strLine, 179);
        strLine = strLine + itemdesc;
        strLine = pad_string(strLine, 213);
        strLine = strLine + get_comparison_num(comp_phrase);
        strLine = pad_string(strLine, 245);
        strLine = strLine + value1;
        strLine = pad_string(strLine, 301);
        strLine = strLine + value2;
        strLine = pad_string(strLine, 357);
        strLine = strLine + "T";
        // Inserted at add_pos without advancing it.
        jsi.add_line(strLine, add_pos);
        jsi.show();
    }

    public void finished_total(TotalVals vals)
    {
        // edit_type is 2 around del_crit and 0 afterwards; the old header row is deleted and
        // rebuilt at total_line_edit.
        edit_type = 2;
        jsi.del_crit(total_line_edit);
        edit_type = 0;
        String desc = "";
        String narrative = "";
        // The label is tnum up to its colon, so "TOTAL 3:" gives "TOTAL 3". Total type 1 then adds
        // "- Count: ", type 2 "- Largest: ", and any other type "- Sum: ".
        int col = vals.tnum.indexOf(":");
        String mine = vals.tnum.substring(0, col);
        if(vals.total_type.equals("1"))
            desc = mine + "- Count: ";
        else
        if(vals.total_type.equals("2"))
            desc = mine + "- Largest: ";
        else
            desc = mine + "- Sum: ";
        desc = desc + vals.descript;
        desc = pad_string(desc, 149);
        if(gift_total)
        {
            desc = desc + "gifts";
            mine = "gifts";
        } else
        {
            desc = desc + "dues";
            mine = "dues";
        }
        // Header layout: T at 358 followed by a space, then credit handling and amount field from
        // 360, and the total type at 393.
        desc = pad_string(desc, 358);
        desc = desc + "T ";
        desc = desc + vals.credit_handling;
        desc = desc + vals.amount_field;
        desc = pad_string(desc, 393);
        desc = desc + vals.total_type;
        jsi.add_line(desc, total_line_edit);
        jsi.show();
        // pos starts just after the header and is advanced only past non-include rows, so the loop
        // ends at the next TOTAL or at the end of the list.
        int pos = total_line_edit + 1;
        String line;
        // Drop the existing include lines of this total; they are rebuilt below
        do
        {
            line = jsi.get_line(pos);
            if(line.substring(0, 5).equals("TOTAL"))
                break;
            if(!line.substring(0, 11).equals("    include"))
                pos++;
            else
                jsi.del_crit(pos);
        } while(pos < CritList.getItemCount());
        // New include rows go there, one per chosen option, in this order: match due (MD), match
        // paid (MR), match credit (MC), spouse (CS), joint (J). Each has the table at 149 and its
        // code at 351.
        if(vals.match_due)
        {
            narrative = pad_string("    include match due", 149);
            narrative = pad_string(narrative + mine, 351);
            narrative = narrative + "MD";
            jsi.add_line(narrative, pos++);
        }
        if(vals.match_paid)
        {
            narrative = pad_string("    include match paid", 149);
            narrative = pad_string(narrative + mine, 351);
            narrative = narrative + "MR";
            jsi.add_line(narrative, pos++);
        }
        if(vals.match_credit)
        {
            narrative = pad_string("    include match credit", 149);
            narrative = pad_string(narrative + mine, 351);
            narrative = narrative + "MC";
            jsi.add_line(narrative, pos++);
        }
        if(vals.include_spouse)
        {
            narrative = pad_string("    include spouse", 149);
            narrative = pad_string(narrative + mine, 351);
            narrative = narrative + "CS";
            jsi.add_line(narrative, pos++);
        }
        if(vals.include_joint)
        {
            narrative = pad_string("    include joint", 149);
            narrative = pad_string(narrative + mine, 351);
            narrative = narrative + "J";
            jsi.add_line(narrative, pos++);
        }
        last_selected = -1;
        jsi.show();
    }

    @Override
	public boolean handleEvent(Event evt)
    {
        // A list selection runs the toggle logic. Otherwise, with Ctrl held, evt.key is the
        // letter's place in the alphabet (Ctrl+A is 1), and each shortcut is a letter paint
        // underlines: A Add tab, C copy, D dues total or Add help, E Edit tab, G group or change,
        // H Help tab, L cancel, M mandatory group, N new line, P paste, R run, S saved criteria, T
        // gift total or Edit help, U use total, cut or Starting Out.
        if(evt.target == CritList && evt.id == Event.LIST_SELECT)
        {
            if(clearing_listbox)
            {
                last_selected = -1;
                repaint();
            } else
            if(CritList.getItemCount() > 0)
            {
                // Picking the already-selected row again deselects it; last_selected remembers the
                // previous pick.
                int pos = CritList.getSelectedIndex();
                if(last_selected == pos)
                {
                    last_selected = -1;
                    if(pos != -1 && pos < CritList.getItemCount())
                        CritList.deselect(pos);
                    redraw_why = 3;
                    repaint();
                    return true;
                }
                redraw_why = 3;
                repaint();
                last_selected = CritList.getSelectedIndex();
            }
        } else
        if(evt.id == Event.KEY_PRESS && !menu_disabled && (evt.modifiers & Event.CTRL_MASK) == Event.CTRL_MASK)
            if(evt.key == 1)
            {
                redraw_why = 1;
                main_menu_choice = 1;
                repaint();
            } else
            if(evt.key == 3)
            {
                // Copy switches to the Edit tab first, so the menu matches the action.
                if(CritList.getSelectedIndex() != -1)
                {
                    if(main_menu_choice != 2)
                    {
                        redraw_why = 1;
                        main_menu_choice = 2;
                        repaint();
                    }
                    copy_clicked();
                }
            } else
            if(evt.key == 4)
            {
                if(main_menu_choice == 1)
                    new_dues_total();
                else
                if(main_menu_choice == 5)
                    display_doc("Add_Functions.html");
            } else
            if(evt.key == 5)
            {
                redraw_why = 1;
                main_menu_choice = 2;
                repaint();
            } else
            if(evt.key == 7)
            {
                if(main_menu_choice == 1)
                	jsi.add_group();
                else
                if(main_menu_choice == 2 && change_enabled())
                    edit_clicked();
            } else
            if(evt.key == 8)
            {
                redraw_why = 1;
                main_menu_choice = 5;
                repaint();
            } else
            if(evt.key == 12)
            {
                redraw_why = 1;
                main_menu_choice = 4;
                repaint();
                cancel_advanced_search();
            } else
            if(evt.key == 13)
            {
                if(main_menu_choice != 1)
                {
                    redraw_why = 1;
                    main_menu_choice = 1;
                    repaint();
                }
                if(mand_group_enabled())
                {
                	jsi.add_mandatory();
                    repaint();
                }
            } else
            if(evt.key == 14)
            {
                redraw_why = 1;
                main_menu_choice = 1;
                repaint();
                add_clicked();
            } else
            if(evt.key == 16)
            {
                if(main_menu_choice == 2 && cpBuffer.has_lines())
                    cpBuffer.paste_lines();
            } else
            if(evt.key == 18)
            {
                redraw_why = 1;
                main_menu_choice = 3;
                repaint();
                save_as_clicked();
            } else
            if(evt.key == 19)
            {
                if(main_menu_choice == 1)
                    add_saved_criteria();
            } else
            if(evt.key == 20)
            {
                if(main_menu_choice == 1)
                {
                    if(count_totals() < 15)
                        new_gift_total();
                } else
                if(main_menu_choice == 5)
                    display_doc("Edit_Functions.html");
            } else
            if(evt.key == 21)
            {
                if(main_menu_choice == 1)
                {
                    if(use_total_enabled())
                        use_total();
                } else
                if(main_menu_choice == 2)
                {
                    if(CritList.getSelectedIndex() != -1)
                    	cut_clicked();
                } else
                if(main_menu_choice == 5)
                    display_doc("Getting_Started_in_Reporting.html");
            }
        // Returns false after the default handling, so the event is not reported as consumed.
        super.handleEvent(evt);
        return false;
    }

    @Override
	public String getAppletInfo()
    {
        return "Name: Query\r\nAuthor: Acme Reporting\r\nCreated with Microsoft Visual J++ Version 1.0"; 
    }

    public Frame getParentFrame(Component comp)
    {
        // Returns the component itself when it is a Frame, otherwise its nearest Frame ancestor,
        // or null when there is none.
        Component n = comp;
        if(n instanceof Frame)
            return(Frame)n;
        for(n = comp.getParent(); n != null; n = n.getParent())
            if(n instanceof Frame)
                return(Frame)n;

        return null;
    }

    public void show_message(String msg)
    {
        // Messages go to the browser status line, so each new one replaces the previous one.
        getAppletContext().showStatus(msg);
    }

    public void cancel_advanced_search()
    {
        // Leaves the search by opening a new lookup page for the user in the frame named data.
        String csUrl = getCodeBase().toString() + "../../scripts/mill/MillId.dll?NewIDLookup?User=" + user_id + "&nameid=" + "NEWNAME";
        try
        {
            url = new URL(getDocumentBase(), csUrl);
        }
        catch(MalformedURLException e)
        {
            System.out.println("Bad URL: " + url); 
        }
        getAppletContext().showDocument(url, "data");
    }

    public void set_defaults_in_headers()
    {
        // Copies parts of report_defaults, built by set_report_defaults, into fixed columns of
        // headers 0 and 1. The path in 71 to 145 fills header 0 columns 34 to 108 only when they
        // are blank.
        String m = report_defaults;
        String line = jsi.jsi_heads.get_header(0);
        if(line.substring(34, 109).trim().equals(""))
            line = line.substring(0, 34) + m.substring(71, 146) + line.substring(109);
        // The flags at 50 and 70 become 1 or 0 at header columns 119 and 353; with the defaults
        // both are N, which gives 0.
        if(m.charAt(50) == 'Y')
            line = line.substring(0, 119) + "1" + line.substring(120);
        else
            line = line.substring(0, 119) + "0" + line.substring(120);
        if(m.charAt(70) == 'Y')
            line = line.substring(0, 353) + "1" + line.substring(354);
        else
            line = line.substring(0, 353) + "0" + line.substring(354);
        // Six-character fields go to columns 113, 354, 360 and 366, the two characters at 68 go to
        // 351, and single characters go to 350 and 241. For example, "a     " lands at 360 to 365.
        line = line.substring(0, 113) + m.substring(38, 44) + line.substring(119);
        line = line.substring(0, 354) + m.substring(44, 50) + line.substring(360);
        line = line.substring(0, 360) + m.substring(56, 62) + line.substring(366);
        line = line.substring(0, 366) + m.substring(62, 68) + line.substring(372);
        line = line.substring(0, 351) + m.substring(68, 70) + line.substring(353);
        line = line.substring(0, 350) + m.substring(55, 56) + line.substring(351);
        line = line.substring(0, 241) + m.substring(52, 53) + line.substring(242);
        jsi.set_header(0, line);
        line = jsi.jsi_heads.get_header(1);
        // Header 1 always gets column 207. Columns 204, 205 and 206 are filled only where blank,
        // which keeps values already set there.
        line = line.substring(0, 207) + m.substring(37, 38) + line.substring(208);
        if(line.charAt(204) == ' ')
            line = line.substring(0, 204) + m.substring(31, 32) + line.substring(205);
        if(line.charAt(205) == ' ')
            line = line.substring(0, 205) + m.substring(32, 33) + line.substring(206);
        if(line.charAt(206) == ' ')
            line = line.substring(0, 206) + m.substring(36, 37) + line.substring(207);
        jsi.set_header(1, line);
    }

    private String get_verbose_table(String t_name)
    {
        // Turns a table name into the screen name used in criteria sentences. The custom tables
        // use the names read from the server, and an unknown name comes back unchanged.
        if(t_name.equals("corebio"))
            return "Basic data"; 
        if(t_name.equals("actions"))
            return "Actions"; 
        if(t_name.equals("address"))
            return "Address"; 
        if(t_name.equals("attribute"))
            return "Attributes"; 
        if(t_name.equals("benefitlevel"))
            return "Benefit Level"; 
        if(t_name.equals("benefits"))
            return "Benefits"; 
        if(t_name.equals("bookmarks"))
            return "Bookmarks"; 
        if(t_name.equals("comments"))
            return "Comments"; 
        if(t_name.equals("nationality"))
            return "Citizenship"; 
        if(t_name.equals("correspondence"))
            return "Correspondence"; 
        if(t_name.equals("creditcard"))
            return "Credit Card"; 
        if(t_name.equals("custombio"))
            return CustomTableNames[0];
        if(t_name.equals("customprospect"))
            return CustomTableNames[1];
        if(t_name.equals("death"))
            return "Death"; 
        if(t_name.equals("demogrph"))
            return "Demographics"; 
        if(t_name.equals("dues"))
            return "Dues"; 
        if(t_name.equals("school"))
            return "Education"; 
        if(t_name.equals("jobs"))
            return "Employment"; 
        if(t_name.equals("event_guest"))
            return "Event Guest"; 
        if(t_name.equals("event_solicitor"))
            return "Event Solicitor"; 
        if(t_name.equals("finance"))
            return "Financial"; 
        if(t_name.equals("honoree"))
            return "Honoree"; 
        if(t_name.equals("giftinkind"))
            return "Gift In Kind"; 
        if(t_name.equals("gifts"))
            return "Gifts"; 
        if(t_name.equals("media"))
            return "Media"; 
        if(t_name.equals("membership"))
            return "Membership"; 
        if(t_name.equals("membershipcards"))
            return "Membership Cards"; 
        if(t_name.equals("name"))
            return "Names"; 
        if(t_name.equals("organizer"))
            return "Organizer"; 
        if(t_name.equals("payments"))
            return "Payments"; 
        if(t_name.equals("phone"))
            return "Phone"; 
        if(t_name.equals("plannedgifts"))
            return "Planned Gift"; 
        if(t_name.equals("pgrating"))
            return "PG Rating"; 
        if(t_name.equals("proposal"))
        	return "Proposal"; 
        if(t_name.equals("donor"))
        	return "Tracking"; 
        if(t_name.equals("quidpro"))
        	return "Quid Pro Quo"; 
        if(t_name.equals("rating"))
        	return "Rating"; 
        if(t_name.equals("receipts"))
        	return "Receipts"; 
        if(t_name.equals("registration"))
        	return "Registration"; 
        if(t_name.equals("relation"))
        	return "Relation"; 
        if(t_name.equals("research_source"))
        	return "Research Source"; 
        if(t_name.equals("screener"))
        	return "Screener"; 
        if(t_name.equals("securities"))
        	return "Securities"; 
        if(t_name.equals("solicitor"))
        	return "Solicitor"; 
        if(t_name.equals("subscription"))
        	return "Subscription"; 
        if(t_name.equals("subscriptionlevel"))
            return "Subscription Level"; 
        if(t_name.equals("memories"))
            return "Summaries"; 
        if(t_name.equals("sustainerpayments"))
            return "Sustainer Payments"; 
        if(t_name.equals("tasks"))
            return "Tasks"; 
        if(t_name.equals("circles"))
            return "Circles"; 
        else
            return t_name;
    }

    private void get_custom_table_names()
    {
    	String csUrl = this.getCodeBase().toString() + "../../scripts/mill/Millmoon.dll?GetCustomTableNames";
    	
        URL url;
        try
        {
            url = new URL(csUrl);
        }
        catch(MalformedURLException e)
        {
            show_message("URL Error: " + e); 
            return;
        }
        URLConnection connection;
        try
        {
            connection = url.openConnection();
        }
        catch(IOException e)
        {
            show_message("Connection Error: " + e); 
            return;
        }
        connection.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        catch(IOException e)
        {
            show_message("Open Error 24: " + e); 
            return;
        }
        // Each reply line fills the next slot, trimmed.
        int i = 0;
        String strLine;
        do
        {
            try
            {
                strLine = in.readLine();
            }
            catch(IOException e)
            {
                show_message("Read Error 24: " + e); 
                return;
            }
            if(strLine != null)
            {
                CustomTableNames[i] = strLine.trim();
                i++;
            }
        } while(strLine != null);
    }

    public void set_main_fields(String t_name, String field_name, String flen, String ftype, String ltable, String display_instruct)
    {
        table_name = t_name;
        fieldname = field_name;
        fieldlen = flen;
        fieldtype = ftype;
        lookup_table = ltable;
        disptype = display_instruct;
        // An empty display type becomes one space, so the one-character slot at column 360 keeps
        // its width when done_criteria appends it.
        if(disptype.equals(""))
            disptype = " ";
    }

    // Pads with spaces or truncates to exactly the given length
    public String pad_string(String the_line, int bytes)
    {
        String strLine = the_line;
        int ctr = 0;
        // Adds spaces until the string is longer than bytes, then cuts it. For example, ("ab", 5)
        // grows to "ab    " and returns "ab   ". A longer string is simply cut.
        for(; ctr <= bytes && strLine.length() <= bytes; ctr++)
            strLine = strLine + " ";

        return strLine.substring(0, bytes);
    }

    public boolean call_isapi(String qstring)
    {
        String strLine;
        // Succeeds when no reply line starts with Error:, including when the reply is empty; the
        // reply content is otherwise dropped.
        String csUrl = getCodeBase().toString() + "../../scripts/mill/vrisapi.dll?" + qstring;
        try
        {
            url = new URL(csUrl);
        }
        catch(MalformedURLException e)
        {
            show_message("URL Error: " + e); 
            return false;
        }
        URLConnection connection;
        try
        {
            connection = url.openConnection();
        }
        catch(IOException e)
        {
            show_message("Connection Error: " + e); 
            return false;
        }
        connection.setUseCaches(false);
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        catch(IOException e)
        {
            show_message("Read Error: " + e); 
            return false;
        }
        do
        {
            try
            {
                strLine = in.readLine();
            }
            catch(IOException e)
            {
                show_message("Result Error: " + e); 
                return false;
            }
            if(strLine != null && strLine.startsWith("Error:"))
            {
                show_message(strLine);
                return false;
            }
        } while(strLine != null);
        return true;
    }

    // Reads every line of a reply; the caller decides what a failure or an "Error:" line means
    public ArrayList<String> read_lines(String csUrl) throws IOException
    {
        URLConnection connection = new URL(csUrl).openConnection();
        connection.setUseCaches(false);
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        ArrayList<String> lines = new ArrayList<String>();
        for(String strLine = in.readLine(); strLine != null; strLine = in.readLine())
            lines.add(strLine);
        in.close();
        return lines;
    }

    // The reply's lines, or null when the read fails or the server answers with an error, which is shown
    public ArrayList<String> read_isapi(String qstring)
    {
        ArrayList<String> lines;
        try
        {
            lines = read_lines(getCodeBase().toString() + "../../scripts/mill/vrisapi.dll?" + qstring);
        }
        catch(IOException e)
        {
            show_message("Read Error: " + e);
            return null;
        }
        // An Error: line anywhere, even after good lines, discards the whole reply.
        for(String strLine : lines)
            if(strLine.startsWith("Error:"))
            {
                show_message(strLine);
                return null;
            }
        return lines;
    }

    private void set_report_defaults()
    {
        // Builds the 146-character defaults record: user in 0 to 29, one-character flags at 30 to
        // 37, two blank six-character fields at 38 and 44, more flags at 50 to 55, fields a and b
        // at 56 and 62, "50" at 68, a flag at 70 and the default path at 71 to 145.
        // set_defaults_in_headers reads these positions.
        report_defaults = pad_string(user_id, 30);
        report_defaults = report_defaults + "N";
        report_defaults = report_defaults + "S";
        report_defaults = report_defaults + "N";
        report_defaults = report_defaults + "Y";
        report_defaults = report_defaults + "N";
        report_defaults = report_defaults + "N";
        report_defaults = report_defaults + "Y";
        report_defaults = report_defaults + "N";
        report_defaults = report_defaults + "      ";
        report_defaults = report_defaults + "      ";
        report_defaults = report_defaults + "N";
        report_defaults = report_defaults + "0";
        report_defaults = report_defaults + "1";
        report_defaults = report_defaults + "1";
        report_defaults = report_defaults + "N";
        report_defaults = report_defaults + "1";
        report_defaults = report_defaults + "a     ";
        report_defaults = report_defaults + "b     ";
        report_defaults = report_defaults + "50";
        report_defaults = report_defaults + "N";
        report_defaults = report_defaults + pad_string(default_report_path, 75);
    }

}
