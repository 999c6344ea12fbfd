package com.melroto.util;

public class DateUtil {

	/** Leap year of the Gregorian calendar. */
	public static boolean isLeapYear(int year) {
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}
}
