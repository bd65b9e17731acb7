/*
 * Holds one fixed list of charset names and hands it out.
 */
package com.brarario.jdt.j2ee.core;

/**
 * The character encodings offered for a JSP page.
 */
public class Encoding {

	/**
	 * getEncodings returns this array itself, so a caller that writes into it changes the list for
	 * every later caller.
	 */
	private static String[] encodings = new String[] {
			"ISO-8859-1",
			"UTF-8",
			"UTF-16",
			"US-ASCII",
			"ISO-8859-2",
			"ISO-8859-5",
			"ISO-8859-7",
			"ISO-8859-9",
			"ISO-8859-15",
			"windows-1250",
			"windows-1251",
			"windows-1252",
			"KOI8-R",
			"Shift_JIS",
			"EUC-JP",
			"ISO-2022-JP",
			"EUC-KR",
			"GB2312",
			"Big5" };

	public static String[] getEncodings() {
		return encodings;
	}
}
