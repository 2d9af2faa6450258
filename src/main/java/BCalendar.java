/*
 * Takes a snapshot of the current date and time at construction and exposes it as numeric fields
 * plus a yyyyMMdd string. Day of week is numbered 0 for Sunday through 6 for Saturday. The numbers
 * are read back out of formatted strings rather than from a calendar object. setDate rewrites
 * every date field and recomputes the weekday of the first of the month, while setDay changes only
 * the day. Hour, minute and second are fixed at construction.
 */
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BCalendar {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	private int dayofweek;
	private int firstdayofmonth;
	private String sDate;
	private String sTime;
	private String sDay;
	private String sFirstDayOfMonth;
	
	BCalendar() {
		Date date = new Date();
		SimpleDateFormat objSDF = new SimpleDateFormat ("yyyyMMdd");
		SimpleDateFormat dayOfWeek = new SimpleDateFormat("E", Locale.ENGLISH);
		// "HH" is the 24-hour clock, so hour ranges from 0 to 23.
		SimpleDateFormat sdfNew = new SimpleDateFormat("HHmmss");
		
		this.sDate = objSDF.format (date);
		this.sDay = dayOfWeek.format(date).toLowerCase();
		this.sTime = sdfNew.format (date);

		try
		{
			// Fixed slices of the yyyyMMdd string: characters 0-3 are the year, 4-5 the month and
			// 6-7 the day. If any parse fails, the remaining fields keep their default of zero and
			// the exception is discarded.
			this.year = Integer.parseInt(this.sDate.substring(0,4));
			this.month = Integer.parseInt(this.sDate.substring(4,6));
			this.day = Integer.parseInt(this.sDate.substring(6));
			
			this.hour = Integer.parseInt(this.sTime.substring(0,2));
			this.minute = Integer.parseInt(this.sTime.substring(2,4));
			this.second = Integer.parseInt(this.sTime.substring(4));
			
			this.dayofweek = setDayofWeek(this.sDay);
	  	}
		
		catch(Exception e)
		{
	  	}
		
		// Runs after the try, so it uses whatever year and month were parsed.
		this.firstdayofmonth = setFirstDayOfMonth();
	}
	private int setFirstDayOfMonth() {
		int firstdayofweek = 0;
		Date date = new Date();
		SimpleDateFormat objSDF = new SimpleDateFormat ("yyyyMMdd");
		SimpleDateFormat dayOfWeek = new SimpleDateFormat("E", Locale.ENGLISH);
		try {
			// Rebuilds the first of the current month as yyyyMM01, padding the month to two
			// digits; for example, month 3 gives a string ending in "0301".
			date = objSDF.parse(String.valueOf(year) + String.format("%02d", month) + "01");
			firstdayofweek = setDayofWeek(dayOfWeek.format(date).toLowerCase());
		} catch(Exception e)
		{
			System.out.println("exception error: " + e.toString());
		}
		return firstdayofweek;
	}
	/**
	 * Matches the lowercased English abbreviation produced by the "E" pattern. Any text that
	 * matches nothing returns 0, the same value as Sunday.
	 */
	private int setDayofWeek(String day) {
		if (day.indexOf("sun") > -1) {
			return 0;
		} else if (day.indexOf("mon") > -1) {
			return 1;
		} else if (day.indexOf("tue") > -1) {
			return 2;
		} else if (day.indexOf("wed") > -1) {
			return 3;
		} else if (day.indexOf("thu") > -1) {
			return 4;
		} else if (day.indexOf("fri") > -1) {
			return 5;
		} else if (day.indexOf("sat") > -1) {
			return 6;
		} else {
			return 0;
		}
	}
	public String getDate() {
		return this.sDate;
	}
	public int getYear() {
		return this.year;
	}
	public int getMonth() {
		return this.month;
	}
	public int getDay() {
		return this.day;
	}
	public int getDayOfWeek() {
		return this.dayofweek;
	}
	public int getFirstDayOfMonth() {
		return this.firstdayofmonth;
	}
	public int getHour()
	{
		return this.hour;
	}
	public int getMinute()
	{
		return this.minute;
	}
	public int getSecond()
	{
		return this.second;
	}
	/**
	 * The day part of the sDate string and the numeric day field change; firstdayofmonth keeps its
	 * value, as the month is the same.
	 */
	public void setDay(int pDay) {
		String tmpDate = sDate.substring(0, 6);
		String tmpDay = "";
		if (pDay < 10)
		{
			tmpDay = tmpDay + "0";
		}
		tmpDay = tmpDay + pDay;
		
		sDate = tmpDate + tmpDay;
		this.day = pDay;
	}
	public void setDate(int pYear, int pMonth, int pDay) {
		String tmpDate = "";
		String tmpMonth = "";
		String tmpDay = "";
		
		// The year is appended unpadded, while month and day get a leading zero below 10, so (y,
		// 3, 9) ends in "0309".
		tmpDate = tmpDate + pYear;
		if (pMonth < 10)
		{
			tmpMonth = tmpMonth + "0";
		}
		tmpMonth = tmpMonth + pMonth;
		
		if (pDay < 10)
		{
			tmpDay = tmpDay + "0";
		}
		tmpDay = tmpDay + pDay;
		sDate = tmpDate + tmpMonth + tmpDay;
		
		this.year = pYear;
		this.month = pMonth;
		this.day = pDay;
		this.firstdayofmonth = setFirstDayOfMonth();
	}
}
