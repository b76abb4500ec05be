/*
 * Checks on a shown text area that the previous, current and next line around a caret come out as
 * position,length pairs, and that finding them leaves the caret where it was typed.
 */
package org.synorel.speech.base.util;

import static org.junit.Assert.assertEquals;
import static org.synorel.speech.base.gui.GuiSupport.onEdt;
import static org.synorel.speech.base.gui.GuiSupport.type;

import javax.swing.JTextArea;

import org.junit.Test;
import org.synorel.speech.base.gui.GuiSupport;

public class TextCompUtilTest
{
    private static String segment(TextSegment s)
    {
        return s.getPos() + "," + s.getLen();
    }

    /**
     * The previous, current and next line at the caret, and the caret after finding them.
     */
    private static String lines(final JTextArea area, int caret) throws Exception
    {
        type(area, "ab\ncde\nf", caret);
        return onEdt(() -> segment(TextCompUtil.getPreviousLine(area)) + " " + segment(TextCompUtil.getCurrentLine(area))
            + " " + segment(TextCompUtil.getNextLine(area)) + " caret " + area.getCaretPosition());
    }

    @Test
    public void findsPreviousCurrentAndNextLinesKeepingTheCaret() throws Exception
    {
        JTextArea area = new JTextArea();
        GuiSupport.show(area);
        // In ab\ncde\nf, offset 4 lies in cde (3,3); lines leave out their newline, so ab is 0,2
        // and f is 7,1.
        assertEquals("0,2 3,3 7,1 caret 4", lines(area, 4));
        // On the first line there is no previous one, so it comes back as the empty 0,0.
        assertEquals("0,0 0,2 3,3 caret 1", lines(area, 1));
        // At the text end, 8, the next line is the empty 8,0.
        assertEquals("3,3 7,1 8,0 caret 8", lines(area, 8));
    }
}
