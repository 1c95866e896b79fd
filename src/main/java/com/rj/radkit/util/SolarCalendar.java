/*
 * Converts a java.util.Date into Solar Hijri year, month and day numbers plus Persian month and
 * weekday names, all stored in public fields. Both constructors reset the two name strings and
 * call calcSolarCalendar once to fill every field. The toString methods only read those fields, so
 * changing a field afterwards changes their output without recomputing the others. Static helpers
 * swap ASCII and Persian digits in either direction.
 */
package com.rj.radkit.util;

import java.util.Date;

public class SolarCalendar {
	public String strWeekDay;
	public String strMonth;
	public int date;
	public int month;
	public int year;
	public int hours,minutes,seconds;

	public SolarCalendar() {
		this.strWeekDay = "";
		this.strMonth = "";

		Date gc = new Date();
		this.calcSolarCalendar(gc);
	}

	public SolarCalendar(Date gc) {
		this.strWeekDay = "";
		this.strMonth = "";
		this.calcSolarCalendar(gc);
	}

	/**
	 * Finds the day of the Gregorian year from cumulative month-length tables, then splits it
	 * around the first day of month 1. Days after that point fall in the 31-day months 1 to 6 or
	 * the 30-day months 7 to 12 of year gy-621. Days before it are shifted into months 10 to 12 of
	 * year gy-622.
	 */
	private void calcSolarCalendar(Date date) {
		
		// The deprecated Date getters read these values in the JVM's default time zone.
		this.hours 	  =date.getHours();
		this.minutes =date.getMinutes();
		this.seconds=date.getSeconds();

		int gy = date.getYear()+1900;
		int gm = date.getMonth()+1;
		int gd = date.getDate();
		int week = date.getDay();

		// Days before each month in a common year; the next table holds the same counts for a leap
		// year.
		int[] g_d_m = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
		int[] g_d_m2 = new int[] { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };

		int sh;
		int sy;
		int sd = 0;
		if (gy % 4 != 0) {
			// day of the Gregorian year
			sh = g_d_m[gm - 1] + gd;
			// Example: 21 March 2023 gives sh 59+21=80, which becomes 1 after subtracting 79, so
			// month 1, day 1, year 2023-621=1402.
			if (sh > 79) {
				sh -= 79;
				if (sh <= 186) {
					// A multiple of 31 is the last day of the previous month, so sh 31 gives month
					// 1, day 31 rather than month 2, day 0.
					if (sh % 31 != 0) {
						this.month = sh / 31 + 1;
						sh %= 31;
					} else {
						this.month = sh / 31;
						sh = 31;
					}
					sy = gy - 621;
				} else {
					sh -= 186;
					int sm;
					if (sh % 30 != 0) {
						sm = sh / 30;
						this.month = sm + 6 + 1;
						sh %= 30;
					} else {
						sm = sh / 30;
						this.month = sm + 6;
						sh = 30;
					}
					sy = gy - 621;
				}
			} else {
				// Example: 1 January 2023 gives sh 1 and sd 10, since 2023%4 is 3, so sh becomes
				// 11, giving month 10, day 11, year 1401.
				sd = 10 + ((gy > 1996) && (gy % 4 == 1) ? 1 : 0);
				sh += sd;
				int sm;
				if (sh % 30 != 0) {
					sm = sh / 30;
					this.month = sm + 9 + 1;
					sh %= 30;
				} else {
					sm = sh / 30;
					this.month = sm + 9;
					sh = 30;
				}
				sy = gy - 622;
			}
		} else {
			// day of the Gregorian (leap) year
			sh = g_d_m2[gm - 1] + gd;
			// In leap years, month 1 starts after day 80 before 1996 and after day 79 from then
			// on.
			int newYearOffset = gy < 1996 ? 80 : 79;
			if (sh > newYearOffset) {
				sh -= newYearOffset;
				if (sh <= 186) {
					if (sh % 31 != 0) {
						this.month = sh / 31 + 1;
						sh %= 31;
					} else {
						this.month = sh / 31;
						sh = 31;
					}
					sy = gy - 621;
				} else {
					sh -= 186;
					int sm;
					if (sh % 30 != 0) {
						sm = sh / 30;
						this.month = sm + 6 + 1;
						sh %= 30;
					} else {
						sm = sh / 30;
						this.month = sm + 6;
						sh = 30;
					}
					sy = gy - 621;
				}
			} else {
				sh += 10;
				int sm;
				if (sh % 30 != 0) {
					sm = sh / 30;
					this.month = sm + 9 + 1;
					sh %= 30;
				} else {
					sm = sh / 30;
					this.month = sm + 9;
					sh = 30;
				}
				sy = gy - 622;
			}
		}
		this.year = sy;
		this.date = sh;

		// There is no default case, so any other month value keeps the empty name set by the
		// constructor.
		switch (this.month) {
		case 1:
			this.strMonth = "فروردین";
			break;
		case 2:
			this.strMonth = "اردیبهشت";
			break;
		case 3:
			this.strMonth = "خرداد";
			break;
		case 4:
			this.strMonth = "تیر";
			break;
		case 5:
			this.strMonth = "مرداد";
			break;
		case 6:
			this.strMonth = "شهریور";
			break;
		case 7:
			this.strMonth = "مهر";
			break;
		case 8:
			this.strMonth = "آبان";
			break;
		case 9:
			this.strMonth = "آذر";
			break;
		case 10:
			this.strMonth = "دی";
			break;
		case 11:
			this.strMonth = "بهمن";
			break;
		case 12:
			this.strMonth = "اسفند";
		}

		// Date.getDay counts Sunday as 0, so case 6 is Saturday.
		switch (week) {
		case 0:
			this.strWeekDay = "یکشنبه";
			break;
		case 1:
			this.strWeekDay = "دوشنبه";
			break;
		case 2:
			this.strWeekDay = "سه شنبه";
			break;
		case 3:
			this.strWeekDay = "چهارشنبه";
			break;
		case 4:
			this.strWeekDay = "پنج شنبه";
			break;
		case 5:
			this.strWeekDay = "جمعه";
			break;
		case 6:
			this.strWeekDay = "شنبه";
		}
	}

	/**
	 * Numbers are not zero-padded, e.g. "1402/1/1".
	 */
	public String toStringDate() {
		return year + "/" + month + "/" + date;
	}
	public String toStringDateFa() {
		return convertToPersianDigits(toStringDate());
	}

	public String toStringTime() {
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	public String toStringTimeFa() {
		return convertToPersianDigits(toStringTime());
	}



	public static String convertToPersianDigits(String latin)
	{
		// Null and empty input both return an empty string, and non-digit characters pass through
		// unchanged.
		if (latin==null || latin.equals(""))return "";
		 latin  = latin.replace("1", "۱");
		 latin  = latin.replace("2", "۲");
		 latin  = latin.replace("3", "۳");
		 latin  = latin.replace("4", "۴");
		 latin  = latin.replace("5", "۵");
		 latin  = latin.replace("6", "۶");
		 latin  = latin.replace("7", "۷");
		 latin  = latin.replace("8", "۸");
		 latin  = latin.replace("9", "۹");
		 latin  = latin.replace("0", "۰");
		 return latin;
	}
	/**
	 * Reverses convertToPersianDigits and likewise returns an empty string for null or empty
	 * input.
	 */
	public static String convertToLatinDigits(String persian)
	{
		if (persian==null || persian.equals(""))return "";
		persian  = persian.replace("۱", "1");
		persian  = persian.replace("۲", "2");
		persian  = persian.replace("۳", "3");
		persian  = persian.replace("۴", "4");
		persian  = persian.replace("۵", "5");
		persian  = persian.replace("۶", "6");
		persian  = persian.replace("۷", "7");
		persian  = persian.replace("۸", "8");
		persian  = persian.replace("۹", "9");
		persian  = persian.replace("۰", "0");
		return persian;
	}

}
