/*
 * Declares an empty utility class with no members.
 */
package com.melroto.util;

public class WrongWordUtil {

	
}
