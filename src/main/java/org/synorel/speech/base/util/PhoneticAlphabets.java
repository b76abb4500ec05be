package org.synorel.speech.base.util;

import java.util.Properties;

/**
 * PhoneticAlphabet finds phonetic alphabet for specified character.
 * 
 * For example, getString('B') will return "Bravo".
 * 
 * 
 * 
 */
public class PhoneticAlphabets {
	/**
	 * The keys are the uppercase letters A to Z only. Any other character has no entry and gives
	 * null.
	 */
	private static Properties alphabet;

	static {
		initialize();
	}

	/**
	 * Initializes phonetic alphabets
	 */
	private static void initialize() {
		// The check keeps repeated calls from rebuilding the table. The static block is the only
		// caller.
		if (alphabet == null) {
			alphabet = new Properties();
			alphabet.setProperty("A", "Alpha");
			alphabet.setProperty("B", "Bravo");
			alphabet.setProperty("C", "Charlie");
			alphabet.setProperty("D", "Delta");
			alphabet.setProperty("E", "Echo");
			alphabet.setProperty("F", "Foxtrot");
			alphabet.setProperty("G", "Golf");
			alphabet.setProperty("H", "Hotel");
			alphabet.setProperty("I", "India");
			alphabet.setProperty("J", "Juliet");
			alphabet.setProperty("K", "Kilo");
			alphabet.setProperty("L", "Lima");
			alphabet.setProperty("M", "Mike");
			alphabet.setProperty("N", "November");
			alphabet.setProperty("O", "Oscar");
			alphabet.setProperty("P", "Papa");
			alphabet.setProperty("Q", "Quebec");
			alphabet.setProperty("R", "Romeo");
			alphabet.setProperty("S", "Sierra");
			alphabet.setProperty("T", "Tango");
			alphabet.setProperty("U", "Uniform");
			alphabet.setProperty("V", "Victor");
			alphabet.setProperty("W", "Whiskey");
			alphabet.setProperty("X", "Xray");
			alphabet.setProperty("Y", "Yankee");
			alphabet.setProperty("Z", "Zulu");
		}
	}

	/**
	 * Returns phonetic alphabet for specified character. Returns null if none
	 * is found. Case insensitive. 'A' and 'a' returns "Alpha".
	 * 
	 * @param c
	 *            character
	 * @return phonetic alphabet for the character
	 */
	public static String getString(char c) {
		// Lowercase letters are upper-cased first, so 'b' gives "Bravo". Digits and punctuation
		// give null.
		return alphabet.getProperty("" + Character.toUpperCase(c));
	}

	/**
	 * Returns alphabet for given string
	 * 
	 * @param string
	 *            alphabet string
	 * @return alphabet
	 */
	public static String getString(String string) {
		// The whole string is upper-cased, so only a one-letter string matches. For example, "b"
		// gives "Bravo" and "ab" gives null.
		return alphabet.getProperty(string.toUpperCase());
	}

}
