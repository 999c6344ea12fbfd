package com.melroto.util;

public class StringUtils {

	/** How often sub occurs in str, without overlaps; 0 when either is null or empty (as in commons-lang). */
	public static int countMatches(String str, String sub) {
		if (str == null || sub == null || str.length() == 0 || sub.length() == 0) {
			return 0;
		}
		int count = 0;
		for (int i = str.indexOf(sub); i >= 0; i = str.indexOf(sub, i + sub.length())) {
			count++;
		}
		return count;
	}
}
