package org.synorel.speech.base;

import java.util.Hashtable;

/**
 * Class for dictionary of symbols.
 * Maps punctuation and symbols to words.
 * For example, the "." symbol would
 * map to "period".
 * Thread safe.
 */
public class SymbolDictionary {
  /**
   * Filled once by the static initializer and never changed afterwards. Hashtable also
   * synchronizes each lookup, so concurrent getWord calls need no locking.
   */
  private static Hashtable<String, String> words;

  static {
    init();
  }
  /**
   * Initializes the static dictionary.
   */
  private static void init() {
    if (words == null) {
      words = new Hashtable<String, String>();
      words.put(",", "comma");
      words.put(" ", "space");
      words.put("\n", "new line");
      words.put("\t", "tab");
      words.put("?", "question mark");
      words.put(":", "colon");
      words.put(";", "semi-colon");
      words.put(":", "colon");
      words.put("!", "exclamation point");
      words.put("#", "number sign");
      words.put(".", "period");
      words.put("'", "apostrophe");
      words.put("\"", "quote");
      words.put("@", "AT symbol");
      words.put("$", "dollar sign");
      words.put("%", "percent");
      words.put("^", "caret");
      words.put("&", "ampersand");
      words.put("*", "asterisk");
      words.put("\\", "backslash");
      // A repeated put replaces the earlier value, so this key ends up mapped to "En-dash" and the
      // backslash to "back slash".
      words.put("\ufffd", "bullet");
      words.put("\ufffd", "degree");
      words.put("-", "hyphen");
      words.put("~", "tilde");
      words.put("_", "underscore");
      words.put("|", "vertical bar");
      words.put("(", "open parenthesis");
      words.put(")", "close parenthesis");
      words.put("+", "plus");
      words.put("/", "forward slash");
      words.put("<", "less than");
      words.put("=", "equal sign");
      words.put(">", "greater than");
      words.put("?", "question mark");
      words.put("[", "open bracket");
      words.put("\\", "back slash");
      words.put("]", "close bracket");
      words.put("^", "caret");
      words.put("`", "accent");
      words.put("{", "open brace");
      words.put("}", "close brace");
      words.put("\ufffd","Em-dash");
      words.put("\ufffd","En-dash");
    }
  }

  /**
   * Returns the word corresponding to the symbol (or null).
   * @param symb the symbol.
   * @return its word.
   */
  public static String getWord(String symb) {
    // Returns null for any string not listed, including multi-character strings. A null symbol
    // throws NullPointerException, because Hashtable rejects null keys.
    return words.get(symb);
  }
}
