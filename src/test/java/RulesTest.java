/*
 * Covers the rules the job tests pass over: Run's refusals, the paste, cut and include rules
 * around totals, and how list and date lines are copied, stored and worded. It also covers date
 * parsing, reopening a total, a server error while loading, long lookup codes, the Show codes
 * option, every table in the picker, leap years, keyboard use of the lookup dialog and stray
 * clicks. Each test starts its own applet through the harness and checks the shown list, stored
 * columns or the last status.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.TextField;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest extends QueryHarness
{
	/**
	 * Clicks Run and expects the given refusal as the last status, with no showDocument after the
	 * mark taken beforehand, so a refused run leaves the page where it is.
	 */
	void run(String refusal)
	{
		int printed = host.lines.size();
		menu(3, -1);
		assertEquals(refusal, lastStatus());
		assertFalse(host.lines.subList(printed, host.lines.size()).stream().anyMatch(l -> l.startsWith("showDocument")));
	}

	/** Gift total on a Gift Amount criterion, with the Edit_Total boxes the caller sets before OK. */
	Edit_Total giftTotal(String value)
	{
		// A gift total fixes the table, so the field is picked straight away; the open Edit_Total
		// is returned for the caller to set and close.
		menu(1, 2);
		pick(q.cfile.fields, "Gift Amount");
		q.editline.theText.setText(value);
		click(q.editline, "Finished");
		return q.etotal;
	}

	@Test
	public void runRefusesANeverComparisonFirst() throws Exception
	{
		start("never", "New");
		addLine("Gifts", "Gift Amount", "never equal to", "5");
		// A never comparison may not come first; once a mandatory group is made, the same line
		// gets the mandatory-group message instead.
		run("Never comparison cannot be first line.");
		menu(1, 0);
		run("Never comparison cannot be first line of mandatory group.");
	}

	@Test
	public void runRefusesATotalFirstAndANeverComparisonFirstInAGroup() throws Exception
	{
		start("grouped", "New");
		// A total as the only line is refused.
		click(giftTotal("5"), "OK");
		run("The first line of criteria cannot be a Total.");
		addLine(null, "Staff Member", null, "Smith");
		addLine(null, "Staff Member", "never equal to", "Jones");
		q.CritList.select(1);
		menu(1, 1);
		assertEquals("GROUP B:", shown().get(2));
		run("The first line of a group cannot be a 'never equal to' comparison unless a mandatory group is specified.");
	}

	@Test
	public void includeLinesAndTotalsKeepTheirPasteAndCutRules() throws Exception
	{
		start("includer", "New");
		addLine("Gifts", "Gift Amount", "greater than", "100");
		Edit_Total e = giftTotal("5");
		click(e, "Include Match Paid");
		click(e, "OK");
		// Lines now run: 0 the gifts line, 1 the TOTAL 1 heading, 2 its criterion, 3 and 4 the two
		// include lines.
		assertEquals(Arrays.asList("include match paid", "include match credit"), shown().subList(3, 5));

		// The copied include line is refused when pasted outside a total, and refused as a
		// duplicate when pasted at the total's criterion.
		q.CritList.select(4);
		menu(2, 2);
		q.CritList.select(0);
		menu(2, 3);
		assertEquals("Include options must be pasted into a total", lastStatus());
		q.CritList.select(2);
		menu(2, 3);
		assertEquals("The include line cannot be duplicated", lastStatus());
		// Cutting match paid would leave match credit alone in the total, so it is refused and all
		// five lines stay.
		q.CritList.select(3);
		menu(2, 1);
		assertEquals("Can't have a total with a match credit and no match paid or match due", lastStatus());
		assertEquals(5, shown().size());

		// Copying the heading takes the whole total; pasting at the same selection puts the copy
		// first, and since totals are numbered by position the original becomes TOTAL 2 at index
		// 5.
		q.CritList.select(1);
		menu(2, 2);
		menu(2, 3);
		assertEquals(2, q.count_totals());
		assertEquals("TOTAL 1 - Sum:", shown().get(1));
		assertEquals("TOTAL 2 - Sum:", shown().get(5));

		// Use Total with nothing selected adds a comparison on TOTAL 1 and moves that heading down
		// to index 2; cutting it is refused, while TOTAL 2's heading at 6 can go.
		q.CritList.select(-1);
		menu(1, 4);
		click(q.use_total, "OK");
		q.CritList.select(2);
		menu(2, 1);
		assertEquals("Cannot remove a total that is used in a comparison", lastStatus());
		q.CritList.select(6);
		menu(2, 1);
		assertEquals(1, q.count_totals());
		assertEquals("TOTAL 1 - Sum:", shown().get(2));
	}

	@Test
	public void listsAreCopiedWholeAndSmashedWhenPasted() throws Exception
	{
		start("lister", "New");
		addField(null, "Action Type");
		// Copying one value of a list fills the buffer with two lines, and pasting above the list
		// still leaves a single list heading.
		choose(q.editline.comp, "in the list of");
		pick(q.editline.lst, "Email");
		pick(q.editline.lst, "Letter");
		click(q.editline, "Finished");
		q.CritList.select(1);
		menu(2, 2);
		assertEquals(2, q.cpBuffer.line_count);
		q.CritList.select(0);
		menu(2, 3);
		assertEquals(Arrays.asList("Select all Actions where the Action Type from the Actions screen is in the list of:",
				"'Email'", "'Email'", "'Letter'"), shown());
		// The heading of GROUP A, copied and pasted with nothing selected, lands at the end
		// lettered GROUP C.
		menu(1, 1);
		addLine(null, "Staff Member", null, "Smith");
		q.CritList.select(0);
		menu(2, 2);
		q.CritList.select(-1);
		menu(2, 3);
		assertEquals(Arrays.asList("GROUP A:", "GROUP B:", "GROUP C:"),
				Arrays.asList(shown().get(0), shown().get(5), shown().get(7)));
		// Each pass adds an Action Date list with one calendar value, once per granularity button,
		// so the last four shown lines are two heading-and-value pairs.
		for(String granularity : new String[] { "Complete", "Month" })
		{
			addField(null, "Action Date");
			choose(q.editline.comp, "in the list of");
			click(q.editline, granularity);
			click(q.editline, "Add >>");
			click(q.editline, "Finished");
		}
		// Copying either date list's heading fills the buffer with two lines, whichever
		// granularity built it.
		int head = shown().size() - 4;
		q.CritList.select(head);
		menu(2, 2);
		assertEquals(2, q.cpBuffer.line_count);
		q.CritList.select(head + 2);
		menu(2, 2);
		assertEquals(2, q.cpBuffer.line_count);
	}

	@Test
	public void dateListsAndBetweenDatesAreStoredAsDigitsAndShownVerbose() throws Exception
	{
		start("dater", "New");
		addField("Gifts", "Gift Date");
		Comparison c = q.editline;
		choose(c.comp, "in the list of");
		// The calendar's day buttons 5 and 20 add days of the shown month, the current one, so the
		// expected text is built from today.
		click(c, "5");
		click(c, "Add >>");
		click(c, "20");
		click(c, "Add >>");
		click(c, "Next Line");
		pick(q.cfile.fields, "Gift Date");
		choose(c.comp, "between");
		// One numeric date and one with a month name; both are stored as eight digits, yyyyMMdd,
		// and shown with the full month name and a two-digit day.
		c.theText.setText("3/7/24");
		c.theText2.setText("Mar 9, 2024");
		click(c, "Finished");

		LocalDate now = LocalDate.now();
		DateTimeFormatter verbose = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US);
		assertEquals(Arrays.asList("Select all Gifts where the Gift Date from the Gifts screen is in the list of:",
				"'" + now.withDayOfMonth(5).format(verbose) + "'", "'" + now.withDayOfMonth(20).format(verbose) + "'",
				"and where the Gift Date from the Gifts screen is between 'March 07, 2024' and 'March 09, 2024'"), shown());
		// The list's first stored line is marked * at 357 and the next holds day 5 as digits in
		// the 50-character value column 245-295; the between line keeps its second date in
		// 301-351.
		assertEquals("*", q.jsi.get_line(0).substring(357, 358));
		assertEquals(now.withDayOfMonth(5).format(DateTimeFormatter.BASIC_ISO_DATE), q.jsi.get_line(1).substring(245, 295).trim());
		String between = q.jsi.get_line(3);
		assertEquals("20240307", between.substring(245, 295).trim());
		assertEquals("20240309", between.substring(301, 351).trim());
		assertEquals("D09", between.substring(212, 215));
		assertEquals("0", between.substring(359, 360));
	}

	@Test
	public void eachComparisonKindIsWorded() throws Exception
	{
		start("worder", "New");
		addField(null, "Staff Member");
		Comparison c = q.editline;
		choose(c.comp, "in the list of");
		// Moving from 'in the list of' to 'contains' takes the selection list and the Add button
		// away again.
		choose(c.comp, "contains");
		assertFalse(c.isAncestorOf(c.sellst) || c.isAncestorOf(c.Add));
		// Cancel drops this line, so the four lines below make up the whole list.
		click(c, "Cancel");
		addLine("Comments", "Comment Text", "contains", "late");
		addLine("Comments", "Comment Date", "null", "");
		addLine("Actions", "Completed", "checked", "");
		addLine("Address", "Valid Address", "valid this month", "");
		assertEquals(Arrays.asList("Select all Comments where the Comment Text from the Comments screen contains 'late'",
				"and where the Comment Date from the Comments screen is null",
				"and where the Completed from the Actions screen is checked",
				"and where the address from the address screen is 'valid this month'"), shown());
		// The 'valid this month' line stores V as the first character of its value column.
		assertEquals("V", q.jsi.get_line(3).substring(245, 246));
	}

	@Test
	public void datesAreParsedFromNumbersAndWords() throws Exception
	{
		Comparison c = start("parser", "New").editline;
		// Slash or dash separators with two- or four-digit years parse, as does a three-letter
		// month name with a comma and year; two-digit years 24 and 45 land in different centuries.
		assertEquals("20240307", c.check_date("3/7/24"));
		assertEquals("19990307", c.check_date("03-07-1999"));
		assertEquals("19451231", c.check_date("12/31/45"));
		assertEquals("20240305", c.check_date("Mar 5, 2024"));
		// A missing comma or year, a letter where a number goes, month 13 or a day past the
		// month's end each give an empty string, while a leap day is accepted.
		assertEquals("", c.check_date("March 5 2024"));
		assertEquals("", c.check_date("3/7"));
		assertEquals("", c.check_date("x/1/24"));
		assertEquals("20240229", c.check_date("2/29/24"));
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(c.check_date("13/7/24"), c.check_date("2/30/23"), c.check_date("Feb 30, 2024")));
		// check_month takes 1-12 or a month abbreviation, padding to two digits, and returns an
		// empty string for anything else.
		assertEquals("", c.check_month("13"));
		assertEquals("09", c.check_month("sep"));
		assertEquals("07", c.check_month("7"));
		assertEquals("", c.check_month("Smarch"));
	}

	@Test
	public void changeOnATotalReadsItsOptionsBack() throws Exception
	{
		start("reopener", "New");
		addLine("Gifts", "Gift Amount", "greater than", "100");
		Edit_Total e = giftTotal("5");
		// Match Due is set without Match Paid, along with joint, pledge amount and unlinked
		// credits.
		click(e, "Include Match Due");
		click(e, "Include Joint");
		click(e, "Use Pledge Amount");
		click(e, "Include all unlinked credits");
		e.Descript.setText("Pledged");
		click(e, "OK");
		q.CritList.select(1);
		// Change on the heading line reopens the same Edit_Total with the number, description and
		// boxes read back from the stored lines.
		menu(2, 0);
		assertSame(q, e.getParent());
		assertEquals("TOTAL 1:", e.Tnum.getText());
		assertEquals("Pledged", e.Descript.getText());
		// Match Credit comes back checked alongside Match Due although it was never clicked here.
		assertTrue(e.Match_Due.getState() && e.Match_Credit.getState() && e.Include_Joint.getState());
		assertTrue(e.Match_Paid.isEnabled() && e.Match_Credit.isEnabled() && e.Include_Spouse.isEnabled());
		assertFalse(e.Match_Paid.getState() || e.Include_Spouse.getState());
		assertTrue(e.Pledge_Field.getState() && e.Unlinked_Credits.getState() && e.Sum.getState());
		// Count Transactions unchecks Match Due and disables it.
		click(e, "Count Transactions");
		assertFalse(e.Match_Due.getState() || e.Match_Due.isEnabled());
	}

	@Test
	public void loadingAMissingSavedTableShowsTheErrorAndAddsNothing() throws Exception
	{
		start("gone", "New");
		// Registers a saved report whose table was never written, so it is listed but cannot be
		// read.
		assertTrue(q.call_isapi("AddNewReport?UserName=gone&Table=gone_table&Category=50&ReportName=Gone&Group=&Desc="));
		addLine("Gifts", "Gift Amount", "greater than", "100");
		menu(1, 5);
		pick(q.load_crit.reports, "Gone");
		// The server's error shows as the status, and load_report adds nothing, leaving the one
		// line.
		assertEquals("Error: table gone_table does not exist", lastStatus());
		assertEquals(1, shown().size());
	}

	@Test
	public void longLookupCodesTakeTheirWidthFromTheValue() throws Exception
	{
		start("accounts", "New");
		// This lookup's code is ten characters, as BaseFunction gives its non-standard tables, so
		// the value column shrinks from 50 to 46 characters (245-291) and the code fills 291-301.
		addLine("Gifts", "Restriction", null, "SCHOLARSHP");
		String line = q.jsi.get_line(0);
		assertEquals("General Scholarship Fund", line.substring(245, 291).trim());
		assertEquals("SCHOLARSHP", line.substring(291, 301));
		q.CritList.select(0);
		menu(2, 0);
		// Change shows the value, not the code, and Finished stores the identical line again.
		assertEquals("General Scholarship Fund", q.editline.theText.getText());
		click(q.editline, "Finished");
		assertEquals(line, q.jsi.get_line(0));
	}

	@Test
	public void showCodesChangesLookupValuesAndSavesWriteTheParameterHeaders() throws Exception
	{
		start("coder", "New");
		// The checkbox's action writes Y or N into character 30 of report_defaults at once; with
		// Y, Add >> lists a lookup value as code - value.
		click(q.option_area, "Show codes");
		assertEquals('Y', q.report_defaults.charAt(30));
		addField("Gifts", "Solicitation");
		Comparison c = q.editline;
		choose(c.comp, "in the list of");
		c.theText.setText("YREND");
		click(c, "Add >>");
		assertEquals("YREND - Year End Appeal", c.sellst.getItem(0));
		click(c, "Cancel");
		click(q.option_area, "Show codes");
		assertEquals('N', q.report_defaults.charAt(30));
		addField("Gifts", "Solicitation");
		choose(c.comp, "in the list of");
		c.theText.setText("PHONE");
		click(c, "Add >>");
		assertEquals(Arrays.asList("Phonathon"), Arrays.asList(c.sellst.getItems()));
		click(c, "Finished");

		// setState fires no action event, so the Y after the save comes from the save copying the
		// options over; header row 4 holds the parameter's description at 100-149 and its value at
		// 150-199.
		q.descripts[5] = "Region";
		q.parameters[5] = "West";
		q.option_area.Show_Codes.setState(true);
		q.save_screen.set_table("coder_params");
		q.save_screen.set_name("Params");
		assertTrue(q.save_screen.do_save());
		assertEquals('Y', q.report_defaults.charAt(30));
		List<String> rows = q.read_isapi("ReadRpt?User=coder&Rpt_Table=coder_params&Owner=coder&Prompt=Y");
		assertEquals("Region", rows.get(4).substring(100, 150).trim());
		assertEquals("West", rows.get(4).substring(150, 200).trim());
	}

	@Test
	public void everyTableInThePickerOpensItsFields() throws Exception
	{
		start("tables", "New");
		String[] tables = { "actions", "address", "attribute", "corebio", "corebio", "corebio", "benefitlevel",
				"benefits", "bookmarks", "nationality", "circles", "comments", "contactinfo", "correspondence",
				"creditcard", "custombio", "customprospect", "death", "demogrph", "dues", "school", "jobs",
				"event_guest", "event_solicitor", "finance", "giftinkind", "gifts", "honoree", "internet", "media",
				"membership", "membershipcards", "name", "organizer", "payments", "phone", "plannedgifts", "pgrating",
				"proposal", "proprating", "quidpro", "rating", "registration", "relation", "research_source",
				"screener", "securities", "solicitor", "speaker", "subscription", "subscriptionlevel", "memories",
				"sustainerpayments", "tasks", "donor" };
		// The picker's labels pair by position with the expected table names; the three corebio
		// labels open the same table.
		String[] labels = q.cline.files.getItems();
		String flags = "";
		assertEquals(tables.length, labels.length);
		for(int i = 0; i < labels.length; i++)
		{
			menu(0, -1);
			click(q.cfile, "Change Table");
			pick(q.cline.files, labels[i]);
			assertSame(labels[i], q, q.cfile.getParent());
			assertEquals(labels[i], tables[i], q.table_name);
			assertTrue(labels[i], q.cfile.fields.getItemCount() >= 2);
			// Joined across every table, the trimmed const_flag values give COI; blank flags add
			// nothing.
			flags += q.const_flag.trim();
			click(q.cfile, "Cancel");
		}
		assertEquals("COI", flags);
	}

	@Test
	public void theCalendarKnowsGregorianLeapYears() throws Exception
	{
		start("calendar", "New");
		addField("Gifts", "Gift Date");
		Comparison c = q.editline;
		// Century years are leap only when divisible by 400: February has 29 days in 2000 and
		// 2024, and 28 in 1900 and 2100.
		String[] years = { "2100", "2024", "2000", "1900" };
		int[] days = { 28, 29, 29, 28 };
		for(int i = 0; i < years.length; i++)
		{
			// Clicks << or >> until the label shows the wanted year, then < until February shows;
			// num_days is then that month's length.
			while(!c.mth.getLabel().endsWith(years[i]))
				click(c, c.mth.getLabel().compareTo("Feb " + years[i]) < 0 ? ">>" : "<<");
			while(!c.mth.getLabel().startsWith("Feb"))
				click(c, "<");
			assertEquals(years[i], days[i], c.num_days);
		}
		// Clicking the month label leaves it at Feb 1900.
		click(c, c.mth.getLabel());
		assertEquals("Feb 1900", c.mth.getLabel());
	}

	@Test
	public void enterOnALookupDialogButtonActsAsThatButton() throws Exception
	{
		start("retry", "New");
		addField("Gifts", "Restriction");
		Comparison c = q.editline;
		c.theText.setText("Fund");
		Thread finish = finishIntoDialog(c);
		QueryVBLkUp dialog = c.SpLookup;
		CustomList values = (CustomList)find(dialog, CustomList.class);
		// The typed value finds nothing, so the dialog opens with an empty list.
		assertEquals(0, values.getItemCount());
		((TextField)find(dialog, TextField.class)).setText("Endow");
		// Enter on Retry searches again with the new text and keeps the dialog open; Enter on
		// Cancel closes it and adds no line.
		enter(find(dialog, "Retry"));
		assertEquals(2, values.getItemCount());
		assertTrue(dialog.isVisible());
		enter(find(dialog, "Cancel"));
		finish.join(5000);
		assertFalse(dialog.isVisible());
		assertEquals(0, shown().size());
	}

	@Test
	public void clicksOnAPanelAreNotTakenForTheHiddenMenu() throws Exception
	{
		start("blank", "New");
		menu(0, -1);
		// At y 40 these x values lie near where menu() clicks second-row items 0, 1 and 5 (12, 87,
		// 387); with the field picker open they add no line, keep the picker up and open no
		// saved-criteria panel.
		for(int x : new int[] { 40, 120, 430 })
			q.handleEvent(new java.awt.Event(q, 0, java.awt.Event.MOUSE_DOWN, x, 40, 1, 0));
		assertEquals(0, shown().size());
		assertSame(q, q.cfile.getParent());
		assertFalse(Arrays.asList(q.getComponents()).contains(q.load_crit));
	}

	@Test
	public void serverRepliesAreNeverTakenFromACache() throws Exception
	{
		// A JVM-wide ResponseCache that records each lookup under the scripts path and never
		// answers one; URLConnection consults it only for connections that use caches, so an empty
		// record means every server request turned caching off.
		List<String> asked = new java.util.ArrayList<String>();
		java.net.ResponseCache.setDefault(new java.net.ResponseCache()
		{
			public java.net.CacheResponse get(java.net.URI uri, String method, java.util.Map<String, List<String>> headers)
			{
				if(uri.getPath().contains("/scripts/mill/"))
					asked.add(uri.getPath());
				return null;
			}

			public java.net.CacheRequest put(java.net.URI uri, java.net.URLConnection connection)
			{
				return null;
			}
		});
		try
		{
			start("cacher", "New");
			addLine("Gifts", "Restriction", null, "SCHOLARSHP");
			addLine("Actions", "Action Type", null, "Email");
			q.save_screen.set_table("cacher_table");
			q.save_screen.set_name("Cached");
			assertTrue(q.save_screen.do_save());
		}
		finally
		{
			// Cleared in finally so later tests run without the recording cache.
			java.net.ResponseCache.setDefault(null);
		}
		assertEquals(Arrays.asList(), asked);
	}

	/**
	 * Posts an AWT 1.0 KEY_PRESS of Enter to the component, as the keyboard would.
	 */
	static void enter(java.awt.Component button)
	{
		button.postEvent(new java.awt.Event(button, 0, java.awt.Event.KEY_PRESS, 0, 0, '\n', 0));
	}
}
