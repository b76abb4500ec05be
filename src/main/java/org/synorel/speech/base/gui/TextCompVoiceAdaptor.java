package org.synorel.speech.base.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.base.util.SpeechNavigator;
import org.synorel.speech.base.util.SpeechNavigatorListener;
import org.synorel.speech.base.util.TextCompUtil;
import org.synorel.speech.base.util.TextSegment;
import org.synorel.util.logging.Log;

/**
 * TextCompVoiceAdaptor adapts any {@link JTextComponent} and speak its content
 * to users.
 * 
 */
public class TextCompVoiceAdaptor extends KeyAdapter implements
		DocumentListener, SpeechNavigatorListener {

	private JTextComponent component;
	private TTSEngine engine;
	private SpeechNavigator navigator;

	/**
	 * Creates an adaptor of JTextComponent using specified TTSEngine. The
	 * TextCompVoiceAdaptor will be registered as KeyListener of the specified
	 * JTextComponent.
	 * 
	 * @param component
	 *            the JTextComponent
	 * @param engine
	 *            TTSEngine to be used for reading words
	 */
	public TextCompVoiceAdaptor(JTextComponent component, TTSEngine engine) {
		this.component = component;
		component.addKeyListener(this);
		// Any edit to the document discards the navigator (see the DocumentListener methods), so
		// reading always restarts from the current text.
		component.getDocument().addDocumentListener(this);
		this.engine = engine;
	}

	/**
	 * Finds the specified string in the JTextComponent's content.
	 * 
	 * @param findWhat
	 *            search string
	 * @param forward
	 *            finds from current position to end of text if true,
	 *            from current position to top of text if false
	 * @param fromBoundary
	 *            starts searching at the top of text (forward) or the end of
	 *            text (backward) instead of the current position if true
	 * @return true if the string is found in the text
	 */
	public boolean findText(String findWhat, boolean forward, boolean fromBoundary) {
		String text = component.getText();
		int start = component.getCaretPosition();

		if (forward) {
			if (fromBoundary) {
				start = 0;
			}
			// From the caret the search starts one past it, so a match that begins at the caret,
			// where the last find left it, is passed over and a repeated find moves on.
			int index = text.indexOf(findWhat, fromBoundary ? start : start + 1);
			if (index == -1) {
				return false;
			}
			moveCaret(index);
			return true;
		} else {
			if (fromBoundary) {
				start = text.length();
			}
			// From the caret only a match that starts before it counts, so a repeated find moves
			// back.
			int index = text.lastIndexOf(findWhat, fromBoundary ? start : start - 1);
			if (index == -1) {
				return false;
			}
			moveCaret(index);
			return true;
		}
	}

	/**
	 * Swing components must be changed on the event dispatch thread. A call from any other thread
	 * is queued, so the caret moves later, not before this returns.
	 */
	private void moveCaret(final int position) {
		if (SwingUtilities.isEventDispatchThread())
			component.setCaretPosition(position);
		else
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					component.setCaretPosition(position);
				}
			});
	}

	private void moveSelectionEnd(final int position) {
		if (SwingUtilities.isEventDispatchThread())
			component.setSelectionEnd(position);
		else
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					component.setSelectionEnd(position);
				}
			});
	}
	
	/**
	 * Insert works as a held modifier: Insert+Up reads the current line until Insert is released.
	 */
	private boolean insertPressed = false;
	private boolean handlingKey, selecting;

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_INSERT) {
			Log.info("insert released");
			insertPressed = false;
		}
	}

	public void keyPressed(KeyEvent e) {
		try {
			selecting = false;

			// do nothing if busy with handling another key event
			if (handlingKey) {
				return;
			}
			handlingKey = true;

			// undo or redo
			handleUndoRedo(e);

			// handle clipboard keys
			if (handleClipboardKeys(e))
				return;
			
			// Branch order matters. Ctrl+Alt+Up/Down must come before Ctrl+Up/Down, and those and
			// Insert+Up before plain Up/Down, because the later tests do not exclude the extra
			// modifiers.
			if (e.getKeyCode() == KeyEvent.VK_INSERT) {
				Log.info("insert pressed");
				insertPressed = true;
			}

			else if (!e.isShiftDown() && e.isControlDown() && e.isAltDown()
					&& e.getKeyCode() == KeyEvent.VK_HOME) {
				String readSelectedText = component.getSelectedText();
				if (readSelectedText == null) {
					readSelectedText = "No text selected.";
				}
				// Pending speech is cancelled first so the selection is spoken at once rather than
				// after earlier text.
				engine.cancelAll();
				engine.speak(readSelectedText);
				e.consume();
			}

			else if (!e.isShiftDown() && e.isAltDown()
					&& !e.isControlDown() && e.getKeyCode() == KeyEvent.VK_HOME) {
				navigator().speakAll();
			}

			else if (!e.isShiftDown() && e.isControlDown() && e.isAltDown()
					&& e.getKeyCode() == KeyEvent.VK_UP)
				navigator().readPrevSentence();

			else if (!e.isShiftDown() && e.isControlDown() && e.isAltDown()
					&& e.getKeyCode() == KeyEvent.VK_DOWN)
				navigator().readNextSentence();

			else if (!e.isShiftDown() && e.isControlDown()
					&& e.getKeyCode() == KeyEvent.VK_UP)
				navigator().readPrevLine();

			else if (!e.isShiftDown() && e.isControlDown()
					&& e.getKeyCode() == KeyEvent.VK_DOWN)
				navigator().readNextLine();

			else if (!e.isShiftDown() && e.isControlDown()
					&& e.getKeyCode() == KeyEvent.VK_LEFT) {
				if (e.isShiftDown())
					selecting = true;
				navigator().readPrevWord();
				e.consume();
			}

			else if (e.isControlDown()
					&& e.getKeyCode() == KeyEvent.VK_RIGHT) {
				if (e.isShiftDown())
					selecting = true;
				navigator().readNextWord();
				e.consume();
			}
			
			else if (insertPressed && e.getKeyCode() == KeyEvent.VK_UP) {
				Log.info("reading current line...");
				TextSegment cl = TextCompUtil.getCurrentLine(component);
				navigator().readSegment(cl);
				e.consume();
			}

			else if (!e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_UP) {
				// The line is found by moving the caret and restoring it. The real key is then
				// consumed, so the caret only moves through speakingWord while the line is read.
				TextSegment pl = TextCompUtil.getPreviousLine(component);
				navigator().readSegment(pl);
				e.consume();
			}

			else if (!e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_DOWN) {
				TextSegment nl = TextCompUtil.getNextLine(component);
				navigator().readSegment(nl);
				e.consume();
			}

			else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_P) {
				// Ctrl+P toggles: it pauses while speaking, otherwise resumes.
				if (navigator().isSpeaking()) {
					navigator().pause();
				} else {
					navigator().resume();
				}
				e.consume();
			}

			// handle character key
			else if (handleCharKeys(e)) {
				// do nothing
			}

			// if Home, End, Page Up, Page Down is detected, clear navigator by
			// flagging null
			else if (handleNavigationKeys(e)) {
				// do nothing
			}

		} catch (TTSException e1) {
			Log.warning("TTSException handle keys.", e1);
			return;
		} finally {
			handlingKey = false;
		}
	}

	private boolean handleNavigationKeys(KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_HOME
				&& e.getKeyCode() != KeyEvent.VK_END
				&& e.getKeyCode() != KeyEvent.VK_PAGE_UP
				&& e.getKeyCode() != KeyEvent.VK_PAGE_DOWN) {
			return false;
		}
		// These keys are not consumed, so the component moves the caret itself. Dropping the
		// navigator makes the next one start at the new caret.
		navigator = null;
		return true;
	}

	private void handleUndoRedo(KeyEvent e) throws TTSException {
		// probe undo
		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z) {
			engine.cancelAll();
			engine.speak("undo applied");
		}

		// probe redo
		else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Y) {
			engine.cancelAll();
			engine.speak("redo applied");
		}

	}

	private boolean handleCharKeys(KeyEvent e) throws TTSException {
		// Ctrl and Alt combinations are left to the other handlers and are never echoed here.
		if (e.isControlDown() || e.isAltDown())
			return false;

		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			engine.cancelAll();
			int caret = component.getCaretPosition();
			String toRead;
			if (caret <= 0) { // top of text reached
				toRead = "top of text";
			} else {
				// Left speaks the character just right of the caret's new spot. For example, a
				// caret at 3 in "abcd" moves to 2 and speaks 'c'.
				char nextChar = component.getText().charAt(caret - 1);
				updateNavigatorPosition(caret - 1);
				toRead = SpeechNavigator.getReadString(nextChar);
			}
			engine.speak(toRead);
		}

		else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			String text = component.getText();
			int caret = component.getCaretPosition();
			String toRead;
			// Right speaks the character at the caret's new spot, caret + 1. For example, a caret
			// at 3 in "abcd" would move to 4, past the last character, so "end of text" is spoken.
			if (caret + 1 >= text.length()) { // end of text reached
				toRead = "end of text";
			} else {
				char nextChar = component.getText().charAt(caret + 1);
				updateNavigatorPosition(caret + 1);
				toRead = SpeechNavigator.getReadString(nextChar);
			}
			engine.cancelAll();
			engine.speak(toRead);
		} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			engine.cancelAll();
			engine.speak("delete");
		} else if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
			String toRead = SpeechNavigator.getReadString(e.getKeyChar());
			engine.cancelAll();
			engine.speak(toRead);
		} else { // no key to be read
			return false;
		}
		return true;
	}

	private boolean handleClipboardKeys(KeyEvent e) throws TTSException {
		// detect cut
		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_X) {
			String toRead;
			if (component.getSelectedText() == null) {
				toRead = "No text selected.";
			} else {
				toRead = "selection cut";
			}
			engine.cancelAll();
			engine.speak(toRead);
		}

		// detects copy
		else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_C) {
			String toRead;
			if (component.getSelectedText() == null) {
				toRead = "No text selected.";
			} else {
				toRead = "selection copied";
			}
			engine.cancelAll();
			engine.speak(toRead);
		}

		// detect paste
		else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) {
			engine.cancelAll();
			engine.speak("pasted");
		}

		else {
			return false;
		}
		return true;
	}

	private SpeechNavigator navigator() throws TTSException {
		if (navigator == null) {
			// The navigator works on a snapshot of the text, which stays valid only until the next
			// edit or navigation key clears it.
			navigator = new SpeechNavigator(component.getText(), engine);
			navigator.setListener(this);
			navigator.setCurrentPosition(component.getCaretPosition());
		}
		return navigator;
	}

	private void updateNavigatorPosition(int position) throws TTSException {
		// Only an existing navigator needs updating. A new one takes the caret position when it is
		// created.
		if (navigator != null) {
			navigator.setCurrentPosition(position);
		}
	}

	public void changedUpdate(DocumentEvent event) {
		navigator = null;
	}

	public void insertUpdate(DocumentEvent event) {
		navigator = null;
	}

	public void removeUpdate(DocumentEvent event) {
		navigator = null;
	}

	public void bookmarkEvent(String bookmark) {
	}

	public void cancelEvent() {
	}

	public void endOfSegmentEvent() {
	}

	public void endOfText() {
	}

	public void errorEvent(String text) {
	}

	/**
	 * The caret moves to the start of the segment being read, not to the word itself. While
	 * selecting, only the selection end moves.
	 */
	public void speakingWord(String word, int begin, int end, int segmentBegin, int segmentEnd) {
		if (selecting) {
			moveSelectionEnd(segmentBegin);
		} else {
			moveCaret(segmentBegin);
		}
	}
}
