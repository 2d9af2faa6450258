import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.event.ItemEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the server stand-in once per test class and, for each test, a Query hosted by the host
 * stand-in; drives it with the AWT 1.0 events a user's clicks and keys produce.
 */
public abstract class QueryHarness
{
	static MillServer server;
	AppletHost host;
	Query q;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = MillServer.start(0, Files.createTempDirectory("mill-work"));
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@After
	public void closeApplet()
	{
		if(host != null)
			host.frame.dispose();
	}

	/** Starts Query as the host does and waits until show_screen is through. */
	Query start(String user, String queryType) throws Exception
	{
		host = AppletHost.start("http://127.0.0.1:" + server.port() + "/web/query/", "User=" + user,
				"QueryType=" + queryType, "target=_self");
		q = host.query;
		waitFor(() -> q.tablenames[0] != null);
		return q;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for(int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(25);
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Clicks the menu bar: main item 0-5 (New Line ... Help), then the second-row item 0-5. */
	void menu(int main, int second)
	{
		q.handleEvent(new Event(q, 0, Event.MOUSE_DOWN, 12 + 75 * main, 20, 1, 0));
		if(second >= 0)
			q.handleEvent(new Event(q, 0, Event.MOUSE_DOWN, 12 + 75 * second, 40, 1, 0));
	}

	void ctrl(char letter)
	{
		q.handleEvent(new Event(q, 0, Event.KEY_PRESS, 0, 0, letter - 'a' + 1, Event.CTRL_MASK));
	}

	/** Clicks the first visible component in the container whose label is the given text. */
	static void click(Container panel, String label)
	{
		Component c = find(panel, label);
		Object arg = label;
		if(c instanceof Checkbox)
		{
			Checkbox box = (Checkbox)c;
			box.setState(box.getCheckboxGroup() != null || !box.getState());
			arg = box.getState();
		}
		c.postEvent(new Event(c, Event.ACTION_EVENT, arg));
	}

	static Component find(Container panel, String label)
	{
		for(Component c : panel.getComponents())
			if((c instanceof java.awt.Button && ((java.awt.Button)c).getLabel().equals(label))
					|| (c instanceof Checkbox && ((Checkbox)c).getLabel().equals(label)))
				return c;
		throw new AssertionError("no " + label + " on " + panel.getClass().getName());
	}

	static Component find(Container parent, Class<?> type)
	{
		for(Component c : parent.getComponents())
			if(type.isInstance(c))
				return c;
		throw new AssertionError("no " + type.getName());
	}

	/**
	 * Clicks Finished on a thread of its own, as the lookup dialog it opens is modal, and returns
	 * that thread once the dialog shows.
	 */
	static Thread finishIntoDialog(Comparison c) throws InterruptedException
	{
		Thread finish = new Thread(() -> click(c, "Finished"));
		finish.start();
		waitFor(() -> c.SpLookup.isVisible());
		return finish;
	}

	/** Picks an item of a list as a double-click does. */
	static void pick(java.awt.List list, String item)
	{
		for(int i = 0; i < list.getItemCount(); i++)
			if(list.getItem(i).equals(item))
			{
				list.select(i);
				list.postEvent(new Event(list, Event.ACTION_EVENT, item));
				return;
			}
		throw new AssertionError("no " + item + " in the list");
	}

	/** Selects a choice item as the user does, firing its item event. */
	static void choose(Choice choice, String item)
	{
		choice.select(item);
		choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	/** The criteria lines shown, trimmed. */
	List<String> shown()
	{
		List<String> lines = new ArrayList<String>();
		for(int i = 0; i < q.CritList.getItemCount(); i++)
			lines.add(q.CritList.getItem(i).trim());
		return lines;
	}

	String lastStatus()
	{
		String last = null;
		synchronized(host.lines)
		{
			for(String line : host.lines)
				if(line.startsWith("status: "))
					last = line.substring(8);
		}
		return last;
	}

	/** New Line, a table and a field, then the comparison and its value, and Finished. */
	Comparison addLine(String table, String field, String comparison, String value)
	{
		addField(table, field);
		Comparison c = q.editline;
		if(comparison != null)
			choose(c.comp, comparison);
		c.theText.setText(value);
		click(c, "Finished");
		return c;
	}

	/** Add > New Line, then a table from the picker (null for the first table), then a field. */
	void addField(String table, String field)
	{
		menu(0, -1);
		if(table != null)
		{
			click(q.cfile, "Change Table");
			pick(q.cline.files, table);
		}
		pick(q.cfile.fields, field);
	}
}
