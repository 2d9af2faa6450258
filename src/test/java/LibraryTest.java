/*
 * Exercises Validator, BPanel and BCalendar directly, without a running Query: name rules and
 * their messages, colour strings and component placement, and a calendar whose date fields stay in
 * step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.TextField;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** Job 14: the library classes nothing else calls. */
public class LibraryTest
{
	@Test
	public void validatorAppliesTheNameRulesItsMessagesState()
	{
		Validator v = new Validator("report");
		// A name starting with a letter passes even with a space in it; the messages cover an
		// empty name, a leading non-letter and other characters, and a name breaking none of these
		// gets the general message.
		assertTrue(v.validName("Big_gifts 2024"));
		assertFalse(v.validName("2024 gifts"));
		assertFalse(v.validName("gifts|dues"));
		assertEquals("A report name must be entered.", v.getErrorMessage(""));
		assertEquals("The report name must start with a letter.", v.getErrorMessage("9lives"));
		assertEquals("The report name may only contain letters, numbers or underscore.", v.getErrorMessage("gifts|dues"));
		assertEquals("Invalid report name.", v.getErrorMessage("gifts_dues"));
	}

	@Test
	public void bpanelReadsColourStringsAndPlacesComponents()
	{
		BPanel p = new BPanel();
		// Each hex pair is one channel, FF giving 255 and 80 giving 128; text that is not hex
		// gives white.
		assertEquals(new Color(255, 128, 0), p.stringToColor("FF8000"));
		assertEquals(Color.white, p.stringToColor("zz0000"));
		p.initBackground(null);
		assertEquals(Color.white, p.getBackground());
		p.setBackcolor("102030");
		Button b = new Button("OK");
		TextField t = new TextField();
		// As in BApplet.addPosition, the button takes the panel's background (hex 10, 20, 30
		// giving 16, 32, 48) and the text field turns white.
		p.addPosition(b, 5, 6, 70, 20);
		p.addObject(t, 5, 30, 70, 20);
		assertEquals(new java.awt.Rectangle(5, 6, 70, 20), b.getBounds());
		assertEquals(new Color(16, 32, 48), b.getBackground());
		assertEquals(Color.white, t.getBackground());
		assertTrue(b.isVisible());
	}

	@Test
	public void bcalendarKeepsItsFieldsInStep()
	{
		BCalendar c = new BCalendar();
		Date now = new Date();
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(now), c.getDate());
		assertEquals(Integer.parseInt(new SimpleDateFormat("H").format(now)), c.getHour());
		c.setDay(7);
		assertEquals(7, c.getDay());
		assertTrue(c.getDate().endsWith("07"));
		Locale before = Locale.getDefault();
		// Setting a default locale whose weeks start on Monday around setDate checks the results
		// ignore the locale; finally restores it for later tests.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			c.setDate(2024, 2, 29);
		}
		finally
		{
			Locale.setDefault(before);
		}
		assertEquals("20240229", c.getDate());
		assertEquals(4, c.getFirstDayOfMonth()); // 1 February 2024 was a Thursday
		assertEquals(2, c.getMonth());
	}
}
