/*
 * Each test starts a fresh Query as a user of its own and drives it with the menu clicks, list
 * picks and button presses a user makes. It then checks three things: the criteria list as shown,
 * fixed columns of the stored criteria lines in q.jsi, and what the applet asked its host to do,
 * as recorded in host.lines. Some tests save as one user and start again, sometimes as another
 * user, to see what the server kept between applets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** One test for each job in JOBS.md, run as the user runs it: the menu, then the panels it opens. */
public class JobsTest extends QueryHarness
{
	/**
	 * The wording one Gift Amount greater than '100' line gets when it is first; the same line
	 * later in the list starts with "and where" instead.
	 */
	static final String BIG_GIFTS = "Select all Gifts where the Gift Amount from the Gifts screen is greater than '100'";

	/**
	 * Base URL of the server's scripts folder, reached from the applet's page path by two parent
	 * steps; the port is the one the harness's server took for this class.
	 */
	String mill()
	{
		return "http://127.0.0.1:" + server.port() + "/web/query/../../scripts/mill/";
	}

	@Test
	public void startReadsTheServersAndShowsTheMenuAndAnEmptyList() throws Exception
	{
		start("starter", "New");
		assertTrue(q.m_fAllLoaded);
		// Server name, queue path and the custom table names are read from the server during
		// start; the parent and visibility checks show the option strip and an empty criteria list
		// were placed.
		assertEquals("MILLRPT01", q.servername);
		assertTrue(q.queue_path.endsWith("queue"));
		assertEquals("Custom Bio", q.CustomTableNames[0]);
		assertEquals("Custom Prospect", q.CustomTableNames[1]);
		assertSame(q, q.option_area.getParent());
		assertSame(q, q.CritList.getParent());
		assertTrue(q.CritList.isVisible());
		assertEquals(0, q.CritList.getItemCount());
		assertEquals("status: Reading report server information.", host.lines.get(0));
	}

	@Test
	public void refineRestoresTheSavedSearchQuery() throws Exception
	{
		start("refiner", "New");
		addLine("Gifts", "Gift Amount", "greater than", "100");
		// Saved under the table and name a Run writes for this user (see the run test), which is
		// what the Refine start reads back as its only line.
		q.save_screen.set_table("refiner_search_query");
		q.save_screen.set_name("refiner Search Query");
		assertTrue(q.save_screen.do_save());
		// Disposing the frame ends this applet before a second one starts as the same user.
		host.frame.dispose();

		start("refiner", "Refine");
		assertEquals(Arrays.asList(BIG_GIFTS), shown());
	}

	@Test
	public void addBuildsCriteriaLinesFromTheFieldAndComparisonScreens() throws Exception
	{
		start("adder", "New");
		// New Line opens the field picker on the first table, whose first field is Action Type.
		menu(0, -1);
		assertEquals("Action Type", q.cfile.fields.getItem(0));
		click(q.cfile, "Change Table");
		pick(q.cline.files, "Gifts");
		pick(q.cfile.fields, "Gift Date");
		Comparison c = q.editline;
		// << Back leaves the comparison screen for the same table's field list, so Gift Amount is
		// picked without changing table.
		click(c, "<< Back");
		pick(q.cfile.fields, "Gift Amount");
		// 'between' takes its second value from theText2.
		choose(c.comp, "between");
		c.theText.setText("10");
		c.theText2.setText("20");
		// Next Line keeps the line and opens the field picker again for another.
		click(c, "Next Line");

		click(q.cfile, "Change Table");
		pick(q.cline.files, "Actions");
		pick(q.cfile.fields, "Action Type");
		// With 'in the list of', each pick in lst adds a value; the list shows Email before Letter
		// although Letter was picked first.
		choose(c.comp, "in the list of");
		pick(c.lst, "Letter");
		pick(c.lst, "Email");
		click(c, "Finished");

		assertEquals(Arrays.asList(
				"Select all Gifts where the Gift Amount from the Gifts screen is between '10' and '20'",
				"and where the Action Type from the Actions screen is in the list of:",
				"'Email'", "'Letter'"), shown());
		assertEquals("EMAIL ", q.jsi.get_line(2).substring(295, 301));
		// Finished re-enables the menu and shows the criteria list again.
		assertTrue(q.menu_disabled == false && q.CritList.isVisible());
	}

	@Test
	public void specialLookupsResolveTypedValuesOrOpenTheLookupDialog() throws Exception
	{
		start("looker", "New");
		// A complete value is turned into its code without any dialog, padded to six characters in
		// 295-301.
		addLine("Attribute", "Attribute Type", null, "Board Member");
		assertEquals("BRD   ", q.jsi.get_line(0).substring(295, 301));

		// A partial value matches two entries, so Finished opens the lookup dialog instead of
		// storing a line.
		addField("Attribute", "Attribute Type");
		Comparison c = q.editline;
		c.theText.setText("Board");
		// The dialog is modal, so Finished runs on its own thread, which ends once OK closes the
		// dialog; join waits up to five seconds.
		Thread finish = finishIntoDialog(c);
		QueryVBLkUp dialog = c.SpLookup;
		CustomList values = (CustomList)find(dialog, CustomList.class);
		CustomChoice groups = (CustomChoice)find(dialog, CustomChoice.class);
		assertTrue(groups.isVisible());
		assertEquals(2, values.getItemCount());
		// The group choice filters the values: Development holds none of the matches, Volunteer
		// both.
		choose(groups, "Development");
		assertEquals(0, values.getItemCount());
		choose(groups, "Volunteer");
		assertEquals(2, values.getItemCount());
		pick(values, "Board Alumni");
		click(dialog, "OK");
		finish.join(5000);

		assertFalse(dialog.isVisible());
		assertEquals("and where the Attribute Type from the Attributes screen is equal to 'Board Alumni'", shown().get(1));
		assertEquals("BRDALM", q.jsi.get_line(1).substring(295, 301));
	}

	@Test
	public void mandatoryGroupAndGroupsAreAddedAndRelettered() throws Exception
	{
		start("grouper", "New");
		addLine("Gifts", "Gift Amount", "greater than", "100");
		addLine(null, "Staff Member", null, "Smith");
		// Group with no line selected wraps the lines as GROUP A and opens an empty GROUP B after
		// them.
		menu(1, 1);
		assertEquals(Arrays.asList("GROUP A:", BIG_GIFTS,
				"and where the Staff Member from the Actions screen is equal to 'Smith'", "GROUP B:"), shown());
		// Mandatory group turns the first heading into MANDATORY GROUP and reletters the rest from
		// A.
		menu(1, 0);
		assertEquals(Arrays.asList("MANDATORY GROUP:", BIG_GIFTS,
				"and where the Staff Member from the Actions screen is equal to 'Smith'", "GROUP A:"), shown());
		addLine(null, "Staff Member", null, "Jones");
		q.CritList.select(1);
		menu(1, 1);
		assertEquals(Arrays.asList("MANDATORY GROUP:", BIG_GIFTS,
				"and where the Staff Member from the Actions screen is equal to 'Smith'", "GROUP A:",
				"Select all Actions where the Staff Member from the Actions screen is equal to 'Jones'", "GROUP B:"), shown());
	}

	@Test
	public void giftTotalWritesItsTotalAndIncludeLines() throws Exception
	{
		start("totaller", "New");
		// A gift total fixes the table, so the field picker offers no Change Table button.
		menu(1, 2);
		assertFalse(Arrays.asList(q.cfile.getComponents()).contains(q.cfile.Change));
		pick(q.cfile.fields, "Gift Amount");
		Comparison c = q.editline;
		choose(c.comp, "greater than");
		c.theText.setText("100");
		click(c, "Finished");

		Edit_Total e = q.etotal;
		assertSame(q, e.getParent());
		// Match Credit stays disabled until Match Paid is included.
		assertTrue(e.Match_Paid.isEnabled());
		assertFalse(e.Match_Credit.isEnabled());
		click(e, "Include Match Paid");
		assertTrue(e.Match_Credit.isEnabled());
		e.Descript.setText("Big gifts");
		click(e, "OK");

		// One include click yields both include lines, match paid and match credit.
		assertEquals(Arrays.asList("TOTAL 1- Sum: Big gifts",
				"Total all Gifts where the Gift Amount from the Gifts screen is greater than '100'",
				"include match paid", "include match credit"), shown());
		// The total's criteria line keeps its table name in columns 149-179; the include line
		// holds MR at 351-353.
		assertEquals("gifts", q.jsi.get_line(0).substring(149, 179).trim());
		assertEquals("MR", q.jsi.get_line(2).substring(351, 353));
	}

	@Test
	public void useTotalComparesATotalWithANumber() throws Exception
	{
		start("user", "New");
		addLine("Gifts", "Gift Amount", "greater than", "100");
		// Use Total needs a total to pick, so one is built on a second Gift Amount line first.
		menu(1, 2);
		pick(q.cfile.fields, "Gift Amount");
		click(q.editline, "Finished");
		click(q.etotal, "OK");

		// Use Total shows both the totals choice and the comparison choice.
		menu(1, 4);
		UseTotal u = q.use_total;
		assertTrue(u.totals.isVisible() && u.comp.isVisible());
		choose(u.comp, "greater than");
		u.theText.setText("500");
		click(u, "OK");
		// The comparison line is flagged T at column 357 and holds the total's name where a table
		// name goes.
		assertEquals("and where 'TOTAL 1' is greater than '500'", shown().get(1));
		assertEquals("T", q.jsi.get_line(1).substring(357, 358));
		assertEquals("TOTAL 1", q.jsi.get_line(1).substring(149, 179).trim());
	}

	@Test
	public void savedCriteriaAreListedAndAddedAfterTheCurrentLines() throws Exception
	{
		start("saver", "New");
		addLine("Gifts", "Gift Amount", "greater than", "100");
		q.save_screen.set_table("saver_big_gifts");
		q.save_screen.set_name("Big gifts");
		assertTrue(q.save_screen.do_save());
		// Starting as a different user shows the saved search is listed beyond the user who saved
		// it.
		host.frame.dispose();

		start("loader", "New");
		// The saved criteria panel hides the criteria list while it shows.
		menu(1, 5);
		assertFalse(q.CritList.isVisible());
		// Picked into an empty list, the saved header rows come along, so header 0 now names the
		// saved table at 151-181.
		pick(q.load_crit.reports, "Big gifts");
		assertEquals(Arrays.asList(BIG_GIFTS), shown());
		assertEquals("saver_big_gifts", q.jsi.jsi_heads.get_header(0).substring(151, 181).trim());
		// Loaded again with OK, the line goes after the current one and is reworded with "and
		// where"; the criteria list shows again.
		menu(1, 5);
		q.load_crit.reports.select(Arrays.asList(q.load_crit.reports.getItems()).indexOf("Big gifts"));
		click(q.load_crit, "OK");
		assertEquals(2, shown().size());
		assertEquals("and where the Gift Amount from the Gifts screen is greater than '100'", shown().get(1));
		assertTrue(q.CritList.isVisible());
	}

	@Test
	public void changeReopensTheSelectedLineAndReplacesIt() throws Exception
	{
		start("changer", "New");
		addLine("Gifts", "Gift Amount", "greater than", "100");
		q.CritList.select(0);
		// Change reopens the comparison screen filled from the selected line; Finished then
		// replaces that line rather than adding one.
		menu(2, 0);
		Comparison c = q.editline;
		assertEquals("greater than", c.comp.getSelectedItem());
		assertEquals("100", c.theText.getText());
		c.theText.setText("250");
		click(c, "Finished");
		assertEquals(Arrays.asList("Select all Gifts where the Gift Amount from the Gifts screen is greater than '250'"), shown());
	}

	@Test
	public void cutCopyAndPasteMoveLinesThroughTheBuffer() throws Exception
	{
		start("paster", "New");
		addLine("Gifts", "Gift Amount", "greater than", "100");
		addLine(null, "Staff Member", null, "Smith");
		q.CritList.select(1);
		menu(2, 2);
		q.CritList.select(0);
		menu(2, 3);
		assertEquals(Arrays.asList("Select all Actions where the Staff Member from the Actions screen is equal to 'Smith'",
				"and where the Gift Amount from the Gifts screen is greater than '100'",
				"and where the Staff Member from the Actions screen is equal to 'Smith'"), shown());
		q.CritList.select(0);
		menu(2, 1);
		assertEquals(2, shown().size());
		assertEquals(BIG_GIFTS, shown().get(0));
		q.CritList.select(1);
		menu(2, 3);
		assertEquals(3, shown().size());
		assertEquals("and where the Staff Member from the Actions screen is equal to 'Smith'", shown().get(1));
	}

	@Test
	public void runSavesTheSearchQueuesItAndShowsTheQueue() throws Exception
	{
		start("runner", "New");
		// The value carries a quote, an ampersand, a hash and a percent sign, each of which has to
		// come through the URL and the stored line unchanged.
		addLine(null, "Staff Member", null, "O'Brien & #1 at 50%");
		// Run ends by asking the host to show the queue page in the same window.
		menu(3, -1);
		assertEquals("showDocument _self " + mill() + "Windata.dll?DisplayAdvanced?User=runner", host.lines.get(host.lines.size() - 1));

		List<String> rows = q.read_lines(mill() + "vrisapi.dll?ReadRpt?User=runner&Rpt_Table=GET_SEARCHQUERY&Owner=runner&Prompt=Y");
		assertEquals(9, rows.size());
		assertEquals(q.jsi.get_line(0), rows.get(8));
		assertTrue(rows.get(8).contains("'O'Brien & #1 at 50%'"));
		// Run also saved the search as the user's name plus "Search Query", with its table in
		// columns 60-89.
		assertTrue(q.read_lines(mill() + "vrisapi.dll?GetReports?User=runner&Category=50").stream()
				.anyMatch(r -> r.startsWith("runner Search Query ") && r.substring(60, 90).trim().equals("runner_search_query")));
		String page = String.join("\n", q.read_lines(mill() + "Windata.dll?DisplayAdvanced?User=runner"));
		// The queue page shows the value HTML-escaped, with the ampersand as &amp;.
		assertTrue(page, page.contains("Staff Member from the Actions screen is equal to 'O'Brien &amp; #1 at 50%'"));
	}

	@Test
	public void cancelAsksTheHostForTheIdLookup() throws Exception
	{
		start("canceller", "New");
		// Ctrl+L asks the host to show a NewIDLookup URL carrying the user and NEWNAME in the data
		// frame; the page it returns names both.
		ctrl('l');
		String url = mill() + "MillId.dll?NewIDLookup?User=canceller&nameid=NEWNAME";
		assertEquals("showDocument data " + url, host.lines.get(host.lines.size() - 1));
		String page = String.join("\n", q.read_lines(url));
		assertTrue(page, page.contains("canceller") && page.contains("NEWNAME"));
	}

	@Test
	public void helpAsksTheHostForEachHelpPage() throws Exception
	{
		start("helper", "New");
		String[] pages = { "Getting_Started_in_Reporting.html", "Add_Functions.html", "Edit_Functions.html" };
		for(int i = 0; i < 3; i++)
		{
			// Help items 0-2 each open one page from the help folder beside the applet's own
			// folder, in the _irhelp window.
			menu(5, i);
			String url = "http://127.0.0.1:" + server.port() + "/web/query/../help/" + pages[i];
			assertEquals("showDocument _irhelp " + url, host.lines.get(host.lines.size() - 1));
			assertTrue(String.join("", q.read_lines(url)).contains("</html>"));
		}
	}
}
