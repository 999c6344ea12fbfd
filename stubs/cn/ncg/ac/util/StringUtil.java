/*
 * Stand-in for cn.ncg.ac.util.StringUtil, a library no registry serves: a null-safe toString.
 */
package cn.ncg.ac.util;

public class StringUtil {
	public static String parseString(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
