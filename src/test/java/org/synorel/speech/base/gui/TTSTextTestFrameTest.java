/*
 * Drives the Screen Reader Demo started by TTSTextTestFrame.main: key presses go to its text area
 * and controls, and each test checks the text the engine printed, the caret, and the engine's rate
 * and voice. startDemo runs once per class and fills the static frame, area and engine, which
 * every test and TTSTextTestFrameCloseTest share, so the window's state carries over between
 * tests. Before each test, queued speech is cancelled, the recording is restarted and Character
 * Mode is selected again, because the word-mode test switches modes.
 */
package org.synorel.speech.base.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.synorel.speech.base.gui.GuiSupport.caret;
import static org.synorel.speech.base.gui.GuiSupport.find;
import static org.synorel.speech.base.gui.GuiSupport.onEdt;
import static org.synorel.speech.base.gui.GuiSupport.press;
import static org.synorel.speech.base.gui.GuiSupport.says;
import static org.synorel.speech.base.gui.GuiSupport.type;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.synorel.speech.base.Spoken;
import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.sapi51.SapiTTSEngine;

/**
 * The Screen Reader Demo as its main method builds it.
 */
public class TTSTextTestFrameTest
{
    static TTSTextTestFrame frame;
    static JTextArea area;
    static TTSEngine engine;

    /**
     * Starts the program and waits for its window.
     */
    static void startDemo() throws Exception
    {
        // Recording begins before main, so output printed while the program starts is captured
        // rather than written to the console.
        Spoken.record();
        TTSTextTestFrame.main(new String[0]);
        // Polls on the event thread every 25 ms, up to 200 times, for a showing TTSTextTestFrame;
        // the loop stops as soon as one is found.
        for (int i = 0; i < 200 && frame == null; i++)
        {
            Thread.sleep(25);
            frame = onEdt(() -> {
                for (Frame f : Frame.getFrames())
                    if (f instanceof TTSTextTestFrame && f.isShowing()) return (TTSTextTestFrame) f;
                return null;
            });
        }
        assertNotNull("no window", frame);
        // The first JTextArea found in the window is the area the keys go to.
        area = find(frame, JTextArea.class, null);
        engine = SapiTTSEngine.getSapiTTSEngine();
    }

    @BeforeClass
    public static void start() throws Exception
    {
        startDemo();
    }

    @Before
    public void quiet() throws Exception
    {
        engine.cancelAll();
        Spoken.record();
        onEdt(() -> {
            // setSelected fires no action event, unlike the doClick used in the word-mode test.
            find(frame, JRadioButton.class, "Character Mode").setSelected(true);
            return null;
        });
    }

    @Test
    public void opensWithModesSpeedAndVoices() throws Exception
    {
        assertEquals("Screen Reader Demo", frame.getTitle());
        assertTrue(find(frame, JRadioButton.class, "Character Mode").isSelected());
        assertFalse(find(frame, JRadioButton.class, "Word Mode").isSelected());
        assertNotNull(find(frame, javax.swing.JButton.class, "Read All"));
        assertNotNull(find(frame, javax.swing.JLabel.class, "Speed : 0"));
        JSlider slider = find(frame, JSlider.class, null);
        // Range and value are compared as one string: -10..10 at 0.
        assertEquals("-10..10 at 0", slider.getMinimum() + ".." + slider.getMaximum() + " at " + slider.getValue());
        JComboBox<?> voices = find(frame, JComboBox.class, null);
        Object[] items = new Object[voices.getItemCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = voices.getItemAt(i);
        assertArrayEquals(engine.getVoices(), items);
        assertSame(engine.getDefaultVoice(), voices.getSelectedItem());
        // Focus can reach the area after the window shows, so this waits up to about 5 s.
        for (int i = 0; i < 200 && !onEdt(() -> area.isFocusOwner()); i++)
            Thread.sleep(25);
        assertTrue(onEdt(() -> area.isFocusOwner()));
    }

    @Test
    public void speaksTypedKeysAndSymbolsByName() throws Exception
    {
        press(area, 0, KeyEvent.VK_A, 'a');
        Spoken.take("a");
        press(area, 0, KeyEvent.VK_COMMA, ',');
        Spoken.take("comma");
        press(area, 0, KeyEvent.VK_ENTER, '\n');
        Spoken.take("new line");
    }

    @Test
    public void characterModeSpeaksTheCharacterWhereTheCaretLands() throws Exception
    {
        // With abc and caret 1, left moves to 0 and speaks a, the character after the new caret;
        // from 0, right speaks b and ends at 1; from 2, right ends at 3, the end of the text.
        type(area, "abc", 1);
        says(area, 0, KeyEvent.VK_LEFT, "a");
        assertEquals(0, caret(area));
        press(area, 0, KeyEvent.VK_LEFT);
        says(area, 0, KeyEvent.VK_RIGHT, "b");
        assertEquals(1, caret(area));
        type(area, "abc", 2);
        press(area, 0, KeyEvent.VK_RIGHT);
        assertEquals(3, caret(area));
    }

    @Test
    public void wordModeAndControlMoveByWords() throws Exception
    {
        // In one two, three with caret 5, word-mode right skips the comma to three at 9, and left
        // returns to two at 4. In character mode, control-left reaches one at 0, and in " one" it
        // stops at 1, past the leading space.
        type(area, "one two, three", 5);
        onEdt(() -> {
            find(frame, JRadioButton.class, "Word Mode").doClick();
            return null;
        });
        says(area, 0, KeyEvent.VK_RIGHT, "three");
        assertEquals(9, caret(area));
        says(area, 0, KeyEvent.VK_LEFT, "two");
        assertEquals(4, caret(area));
        onEdt(() -> {
            find(frame, JRadioButton.class, "Character Mode").doClick();
            return null;
        });
        says(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_LEFT, "one");
        assertEquals(0, caret(area));
        type(area, " one", 3);
        says(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_LEFT, "one");
        assertEquals(1, caret(area));
    }

    @Test
    public void upAndDownReadParagraphs() throws Exception
    {
        // Lines start at 0, 6 and 13; a line spoken before the last keeps its newline.
        type(area, "first\nsecond\nthird", 2);
        says(area, 0, KeyEvent.VK_DOWN, "second\n");
        assertEquals(6, caret(area));
        says(area, 0, KeyEvent.VK_DOWN, "third");
        assertEquals(13, caret(area));
        says(area, 0, KeyEvent.VK_UP, "second\n");
        assertEquals(6, caret(area));
    }

    @Test
    public void readsAndSpellsTheWordAtTheCaret() throws Exception
    {
        // Caret 8 is inside world and caret 11 at its end; both read world, and control-S spells
        // it between SPELL tags.
        type(area, "hello world", 8);
        says(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, "world");
        says(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, "<SPELL>world</SPELL>");
        type(area, "hello world", 11);
        says(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, "world");
    }

    @Test
    public void readAllSelectsEachWordAsItIsSpoken() throws Exception
    {
        type(area, "alpha beta", 0);
        says(area, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_R, "alpha beta");
        String selected = "";
        // Polls the selection every 10 ms and appends each new one once, so alpha then beta gives
        // " alpha beta".
        for (int i = 0; i < 200 && !selected.endsWith("beta"); i++)
        {
            Thread.sleep(10);
            String now = onEdt(() -> area.getSelectedText());
            if (now != null && !selected.endsWith(now)) selected += " " + now;
        }
        assertEquals(" alpha beta", selected);
    }

    @Test
    public void speedSliderAndKeysSetTheRate() throws Exception
    {
        final JSlider slider = find(frame, JSlider.class, null);
        onEdt(() -> {
            slider.setValue(3);
            return null;
        });
        Spoken.take("Speed = 3");
        assertEquals(3, engine.getSpeakingRate());
        engine.waitForQueueEmpty();
        says(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_PAGE_UP, "Speed = 4");
        assertEquals(4, engine.getSpeakingRate());
        engine.speak("one two three");
        // This is pressed while one two three is being spoken: the rate still drops to 3, but
        // after the queue drains no Speed = 3 line has been printed.
        press(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_PAGE_DOWN);
        assertEquals(3, engine.getSpeakingRate());
        engine.waitForQueueEmpty();
        assertFalse(Spoken.printed().contains("Speed = 3"));
        // Puts the slider back to 0 because the window is shared with later tests.
        onEdt(() -> {
            slider.setValue(0);
            return null;
        });
    }

    @Test
    public void controlOChoosesTheVoice() throws Exception
    {
        final JComboBox<?> voices = find(frame, JComboBox.class, null);
        press(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_O);
        Spoken.take("current voice is " + engine.getDefaultVoice()
            + ", use up and down arrow to choose different voices.  hit enter or escape when done.");
        assertTrue(onEdt(() -> voices.isPopupVisible()));
        // Drops the queued instructions before the down key.
        engine.cancelAll();
        // Down in the open list announces the next voice and makes it the engine's default.
        says(voices, 0, KeyEvent.VK_DOWN, "using " + engine.getVoices()[1]);
        assertSame(engine.getVoices()[1], engine.getDefaultVoice());
        // Selects the first item and closes the popup for later tests.
        onEdt(() -> {
            voices.setSelectedIndex(0);
            voices.hidePopup();
            return null;
        });
    }

    @Test
    public void controlHHelpsAndControlPOrEscapeStops() throws Exception
    {
        says(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_H, "Help Information. Press ctrl-P or Escape to stop at any time.");
        press(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_P);
        // Control-P empties the queue before press returns; after Escape, the queue is polled for
        // up to 1 s.
        assertTrue(engine.isQueueEmpty());
        says(area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_H, "Help Information. Press ctrl-P or Escape to stop at any time.");
        press(area, 0, KeyEvent.VK_ESCAPE, (char) KeyEvent.VK_ESCAPE);
        for (int i = 0; i < 40 && !engine.isQueueEmpty(); i++)
            Thread.sleep(25);
        assertTrue(engine.isQueueEmpty());
    }
}
