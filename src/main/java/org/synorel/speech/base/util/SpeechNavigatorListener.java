package org.synorel.speech.base.util;

/**
 * To get notified by events in SpeechNavigator
 * 
 * 
 * 
 */
public interface SpeechNavigatorListener {

	/**
	 * A new word is being spoken. The indexes are from the original text.
	 * 
	 * @param word
	 *            the word being spoken, as understood by the TTS.
	 * @param begin
	 *            begin index of the word
	 * @param end
	 *            end index of the word
	 * @param segmentBegin
	 *            begin index of current segment
	 * @param segmentEnd
	 *            end index of current segment
	 */
	void speakingWord(String word, int begin, int end, int segmentBegin,
			int segmentEnd);

	/**
	 * A bookmark has been reached in the text.
	 * 
	 * @param bookmark
	 *            the bookmark encountered.
	 */
	void bookmarkEvent(String bookmark);

	/**
	 * The text being read ends abruptly because of an internal error.
	 * 
	 * @param text
	 *            error text
	 */
	void errorEvent(String text);

	/**
	 * This event occurs when no more words are available to read.
	 */
	void endOfText();

	/**
	 * The text segment being read ends (no more text is available to read).
	 */
	void endOfSegmentEvent();

	/**
	 * Canceled event without error
	 */
	void cancelEvent();

}
