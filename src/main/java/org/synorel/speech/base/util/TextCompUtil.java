package org.synorel.speech.base.util;

import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Utility for {@link JTextComponent} returns segment object
 * 
 */
public class TextCompUtil {

	/**
	 * Returns current line information
	 * 
	 * @param component
	 *            JTextComponent
	 * @return line information
	 */
	public static TextSegment getCurrentLine(JTextComponent component) {
		int currentLocation = component.getCaretPosition();
		// The component's own Home and End handling fixes the line bounds. These synthetic presses
		// also reach its key listeners.
		component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_HOME,
				KeyEvent.CHAR_UNDEFINED));
		int startLocation = component.getCaretPosition();
		component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_END,
				KeyEvent.CHAR_UNDEFINED));
		int endLocation = component.getCaretPosition();

		// The caret is put back, so the caller sees no movement.
		component.setCaretPosition(currentLocation);
		// The second argument is the line length. For example, a start of 10 and an end of 25 give
		// (10, 15).
		return new TextSegment(startLocation, (endLocation - startLocation));
	}

	/**
	 * Returns previous line information
	 * 
	 * @param component
	 *            JTextComponent
	 * @return previous line information
	 */
	public static TextSegment getPreviousLine(JTextComponent component) {
		int currentLocation = component.getCaretPosition();
		component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_UP,
				KeyEvent.CHAR_UNDEFINED));
		// If Up leaves the caret where it was, the caret is on the first line, and an empty
		// segment at 0 is returned.
		if (component.getCaretPosition() == currentLocation) { // top of text
																// reached
			return new TextSegment(0, 0);
		}
		// getCurrentLine returns the caret to its spot on the previous line. The next line then
		// restores the original position.
		TextSegment currentLine = getCurrentLine(component);
		component.setCaretPosition(currentLocation);
		return currentLine;
	}

	/**
	 * Returns next line information of component
	 * 
	 * @param component
	 *            JTextComponent
	 * @return next line information
	 */
	public static TextSegment getNextLine(JTextComponent component) {
		int currentLocation = component.getCaretPosition();
		component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_DOWN,
				KeyEvent.CHAR_UNDEFINED));
		if (component.getCaretPosition() == currentLocation) { // end reached
			// An empty segment at the end of the text marks the last line.
			return new TextSegment(component.getText().length(), 0); // empty
																		// line
		}
		TextSegment currentLine = getCurrentLine(component);
		component.setCaretPosition(currentLocation);
		return currentLine;
	}
}
