/*
 * Tests TextCompVoiceAdaptor on a bare JTextArea shown alone in a window: key presses on the area
 * must make the engine print the expected text and move the caret, and findText must move the
 * caret to matches. The area, engine and adaptor are created once for the class. Before each test,
 * queued speech is cancelled, the rate is set to 10 and the recording is restarted. Caret checks
 * after reading go through waitForCaret, which polls.
 */
package org.synorel.speech.base.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.synorel.speech.base.gui.GuiSupport.caret;
import static org.synorel.speech.base.gui.GuiSupport.onEdt;
import static org.synorel.speech.base.gui.GuiSupport.press;
import static org.synorel.speech.base.gui.GuiSupport.says;
import static org.synorel.speech.base.gui.GuiSupport.send;
import static org.synorel.speech.base.gui.GuiSupport.type;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.synorel.speech.base.Spoken;
import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.sapi51.SapiTTSEngine;

public class TextCompVoiceAdaptorTest
{
    private static final int CTRL = InputEvent.CTRL_DOWN_MASK;
    private static JTextArea area;
    private static TTSEngine engine;
    private static TextCompVoiceAdaptor adaptor;

    @BeforeClass
    public static void show() throws Exception
    {
        engine = SapiTTSEngine.getSapiTTSEngine();
        area = new JTextArea();
        adaptor = new TextCompVoiceAdaptor(area, engine);
        GuiSupport.show(area);
    }

    @Before
    public void quiet() throws Exception
    {
        engine.cancelAll();
        engine.setSpeakingRate(10);
        Spoken.record();
    }

    private void waitForCaret(int position) throws Exception
    {
        // Polls up to 200 times, 10 ms apart, before asserting, because the caret may reach its
        // place after the text was printed.
        for (int i = 0; i < 200 && caret(area) != position; i++)
            Thread.sleep(10);
        assertEquals(position, caret(area));
    }

    @Test
    public void speaksKeysCharactersAndDelete() throws Exception
    {
        // With abc and caret 1, left speaks a at 0, left at 0 speaks top of text, right speaks b
        // then c, and right at the end speaks end of text.
        press(area, 0, KeyEvent.VK_SEMICOLON, ';');
        Spoken.take("semi-colon");
        type(area, "abc", 1);
        says(area, 0, KeyEvent.VK_LEFT, "a");
        assertEquals(0, caret(area));
        says(area, 0, KeyEvent.VK_LEFT, "top of text");
        says(area, 0, KeyEvent.VK_RIGHT, "b");
        says(area, 0, KeyEvent.VK_RIGHT, "c");
        says(area, 0, KeyEvent.VK_RIGHT, "end of text");
        press(area, 0, KeyEvent.VK_DELETE, (char) 127);
        Spoken.take("delete");
    }

    @Test
    public void readsWordsLinesAndSentences() throws Exception
    {
        type(area, "one two", 0);
        says(area, CTRL, KeyEvent.VK_RIGHT, "one");
        says(area, CTRL, KeyEvent.VK_RIGHT, "two");
        // Two control-right presses read one then two and leave the caret at 4, where two starts.
        waitForCaret(4);
        says(area, CTRL, KeyEvent.VK_LEFT, "one");
        waitForCaret(0);

        // Lines start at 0, 5 and 17. Reading the middle line leaves the caret at 10, where its
        // last word Three. begins; reading the last line leaves it at 17.
        type(area, "One.\nTwo. Three.\nFour", 0);
        says(area, 0, KeyEvent.VK_DOWN, "Two. Three.");
        waitForCaret(10);
        says(area, 0, KeyEvent.VK_DOWN, "Four");
        waitForCaret(17);
        says(area, 0, KeyEvent.VK_UP, "Two. Three.");
        waitForCaret(10);
        // Insert is held down, not released, while up is pressed, and the same line is still read.
        send(area, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED);
        says(area, 0, KeyEvent.VK_UP, "Two. Three.");
        send(area, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED);

        says(area, CTRL, KeyEvent.VK_DOWN, "Four");
        says(area, CTRL, KeyEvent.VK_UP, "Two. Three.");
        waitForCaret(10);
        // With control and alt, down reads the next sentence, Four, and up reads the sentence
        // Three. with its newline; both move the caret.
        says(area, CTRL | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_DOWN, "Four");
        waitForCaret(17);
        says(area, CTRL | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_UP, "Three.\n");
        waitForCaret(10);
    }

    @Test
    public void readsAllPausesResumesAndReadsTheSelection() throws Exception
    {
        engine.setSpeakingRate(0);
        type(area, "alpha beta gamma", 0);
        says(area, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_HOME, "alpha beta gamma");
        waitForCaret(6);
        press(area, CTRL, KeyEvent.VK_P);
        assertTrue(engine.isQueueEmpty());
        // A second control-P resumes after beta, so the spoken text starts with a space and the
        // caret reaches gamma at 11.
        says(area, CTRL, KeyEvent.VK_P, " gamma");
        waitForCaret(11);

        onEdt(() -> {
            area.select(6, 10);
            return null;
        });
        // Characters 6 to 10 are beta, and control-alt-Home reads the selection; once setting the
        // text has cleared it, the key reports that none is selected.
        says(area, CTRL | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_HOME, "beta");
        type(area, "alpha", 0);
        says(area, CTRL | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_HOME, "No text selected.");
    }

    @Test
    public void announcesEditsAndRestartsAtTheCaret() throws Exception
    {
        type(area, "one two", 0);
        // Copy with nothing selected is refused aloud; with one selected, copy, cut and paste are
        // each announced.
        says(area, CTRL, KeyEvent.VK_C, "No text selected.");
        says(area, CTRL, KeyEvent.VK_Z, "undo applied");
        says(area, CTRL, KeyEvent.VK_Y, "redo applied");
        onEdt(() -> {
            area.select(0, 3);
            return null;
        });
        says(area, CTRL, KeyEvent.VK_C, "selection copied");
        says(area, CTRL, KeyEvent.VK_X, "selection cut");
        says(area, CTRL, KeyEvent.VK_V, "pasted");

        type(area, "one two three", 0);
        says(area, CTRL, KeyEvent.VK_RIGHT, "one");
        says(area, CTRL, KeyEvent.VK_RIGHT, "two");
        press(area, 0, KeyEvent.VK_END);
        // End moves the caret to 13, so control-left reads three, and control-right then reports
        // the end.
        says(area, CTRL, KeyEvent.VK_LEFT, "three");
        says(area, CTRL, KeyEvent.VK_RIGHT, "end of text");
        // After text is inserted before the caret, word reading follows the new text and starts
        // with zero.
        onEdt(() -> {
            area.insert("zero ", 0);
            area.setCaretPosition(0);
            return null;
        });
        says(area, CTRL, KeyEvent.VK_RIGHT, "zero");
    }

    @Test
    public void findTextMovesTheCaretToTheMatch() throws Exception
    {
        type(area, "one two one", 0);
        // From caret 0, second argument true finds the match at 8 going forward, false goes
        // backward; third argument true wraps around, as from 0 backward to 8 and from 8 forward
        // to 0. A failed search leaves the caret where it was.
        assertTrue(onEdt(() -> adaptor.findText("one", true, false)));
        assertEquals(8, caret(area));
        assertFalse(onEdt(() -> adaptor.findText("one", true, false)));
        assertTrue(onEdt(() -> adaptor.findText("one", false, false)));
        assertEquals(0, caret(area));
        assertTrue(onEdt(() -> adaptor.findText("one", false, true)));
        assertEquals(8, caret(area));
        assertTrue(onEdt(() -> adaptor.findText("one", true, true)));
        assertEquals(0, caret(area));
        assertFalse(onEdt(() -> adaptor.findText("six", true, false)));
        assertEquals(0, caret(area));
    }
}
