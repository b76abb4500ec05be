/*
 * Starts the demo and lets it speak its help text, then closes its window on the event thread. It
 * then checks that queued speech is gone and that the engine refuses to speak afterwards with a
 * TTSException.
 */
package org.synorel.speech.base.gui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.synorel.speech.base.gui.GuiSupport.onEdt;
import static org.synorel.speech.base.gui.GuiSupport.says;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.junit.Test;
import org.synorel.speech.base.TTSException;

public class TTSTextTestFrameCloseTest
{
    @Test
    public void closingCancelsSpeechAndShutsTheEngineDown() throws Exception
    {
        TTSTextTestFrameTest.startDemo();
        final JFrame frame = TTSTextTestFrameTest.frame;
        says(TTSTextTestFrameTest.area, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_H,
            "Help Information. Press ctrl-P or Escape to stop at any time.");
        // onEdt returns only after the closing handlers have run, so the checks below need no
        // waiting.
        onEdt(() -> {
            // the program's EXIT_ON_CLOSE would end this test's JVM
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // Checked at once, so the close itself must have emptied the queue.
        assertTrue(TTSTextTestFrameTest.engine.isQueueEmpty());
        try
        {
            TTSTextTestFrameTest.engine.speak("after");
            fail("the engine spoke after the window closed");
        }
        catch (TTSException expected)
        {
        }
    }
}
