/*
 * Checks a password against its confirmation by testing rules in a fixed order: different text
 * gives DIFF, then too long gives MORE, then too short gives SHORT, and otherwise the result is
 * PASS. For example, ("abc", "abc", 4, 8) returns SHORT.
 */
package com.syvotor.applock.util;

public class CompareTwoString {
	final static int PASS = 0;
	final static int DIFF = 1;
	final static int MORE = 2;
	final static int SHORT = 3;

	public static int compare(String str1, String str2 , int shortlength, int maxlength){
		int result = PASS;
		if(!str1.equals(str2)){
			return DIFF;
		}
		
		// The strings are already known to be equal at this point, so checking either one's length
		// gives the same answer.
		if(str1.length() > maxlength || str2.length() > maxlength){
			return MORE;
		}
		
		if(str1.length() < shortlength || str2.length() < shortlength){
			return SHORT;
		}
		
		return result;
	}
}
