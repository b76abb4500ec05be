/*
 * Exercises the static text navigation on plain strings, where each lookup takes a caret offset
 * and returns a position and length: lines without their newlines, words that skip tags and their
 * attribute values, sentences, segments between markers matched in any case, named segments that
 * may nest, and single characters stepped past tags.
 */
package org.synorel.speech.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextNagivatorTest
{
    private static void assertSegment(int pos, int len, TextSegment segment)
    {
        assertEquals(pos + "," + len, segment.getPos() + "," + segment.getLen());
    }

    @Test
    public void findsLinesWithoutTheirNewlines()
    {
        String text = "ab\ncd\nef";
        assertEquals(0, TextNagivator.getLineNo(text, 2));
        assertEquals(1, TextNagivator.getLineNo(text, 3));
        assertSegment(3, 2, TextNagivator.getCurrentLine(text, 4));
        assertSegment(6, 2, TextNagivator.getNextLine(text, 4));
        // From the last line, 7, there is no next line, so the empty segment at the end, 8,0,
        // comes back.
        assertSegment(8, 0, TextNagivator.getNextLine(text, 7));
        assertSegment(0, 2, TextNagivator.getPreviousLine(text, 4));
        assertSegment(0, 0, TextNagivator.getPreviousLine(text, 1));
    }

    @Test
    public void findsWordsSkippingMarkup()
    {
        String text = "one <b x=\"y\">two</b> three";
        // From 3, the tag at 4..12 is skipped, quoted y included, so two at 13 is the next word.
        assertSegment(13, 3, TextNagivator.getNextWord(text, 3));
        assertSegment(21, 5, TextNagivator.getNextWord(text, 16));
        assertSegment(26, 0, TextNagivator.getNextWord(text, 22));
        assertSegment(13, 3, TextNagivator.getPreviousWord(text, 21));
        assertSegment(0, 3, TextNagivator.getPreviousWord(text, 13));
        assertSegment(0, 0, TextNagivator.getPreviousWord(text, 0));
        // Offset 16 is the '<' just after two, yet two is still the current word.
        assertSegment(13, 3, TextNagivator.getCurrentWord(text, 16));
        // The apostrophe keeps can't as one word of length 5.
        assertEquals(5, TextNagivator.getWordLength("can't go", 0));
        // A '<' with no closing '>' hides everything after it, so no next word is found.
        assertSegment(5, 0, TextNagivator.getNextWord("a < b", 1));
        assertSegment(0, 0, TextNagivator.getPreviousWord("a > b", 4));
        // This variant counts the trailing space, so one comes back as 0,4.
        assertSegment(0, 4, TextNagivator.getPreviousTextWord("one two three", 5));
    }

    @Test
    public void findsSentences()
    {
        String text = "One. Two. Three.";
        // A sentence keeps its trailing space: Two. with its space is 5,5.
        assertSegment(5, 5, TextNagivator.getCurrentSentence(text, 6));
        assertSegment(10, 6, TextNagivator.getNextSentence(text, 6));
        assertSegment(16, 0, TextNagivator.getNextSentence(text, 12));
        assertSegment(0, 5, TextNagivator.getPreviousSentence(text, 6));
        assertSegment(0, 0, TextNagivator.getPreviousSentence(text, 2));
    }

    @Test
    public void findsSegmentsBetweenMarkersInAnyCase()
    {
        String text = "ab<P/>cd<p/>ef";
        assertSegment(0, 2, TextNagivator.getCurrentSegment(text, "p", 1));
        // Offset 3 is inside the first marker, which counts toward the segment after it.
        assertSegment(6, 2, TextNagivator.getCurrentSegment(text, "p", 3));
        assertSegment(6, 2, TextNagivator.getNextSegment(text, "p", 1));
        assertSegment(14, 0, TextNagivator.getNextSegment(text, "p", 12));
        assertSegment(6, 2, TextNagivator.getPreviousSegment(text, "p", 13));
        // At the text end, 14, the previous segment is the last one, 12,2, not 6,2.
        assertSegment(12, 2, TextNagivator.getPreviousSegment(text, "p", 14));
        assertSegment(0, 0, TextNagivator.getPreviousSegment(text, "p", 1));
    }

    @Test
    public void findsNamedSegmentsPastNestedOnes()
    {
        String text = "<SEGMENT NAME=\"a\">x<segment name=\"b\">y</segment>z</segment>w";
        // Content of a runs from 18, after its opening tag, to 49, its own closing tag, past the
        // nested closing tag at 38; the upper-case tag still matches.
        assertSegment(18, 31, TextNagivator.getNamedSegment(text, "a"));
        assertSegment(37, 1, TextNagivator.getNamedSegment(text, "B"));
        assertSegment(0, 0, TextNagivator.getNamedSegment(text, "c"));
        // A segment never closed runs to the text end.
        assertSegment(18, 4, TextNagivator.getNamedSegment("<segment name=\"a\">open", "a"));
    }

    @Test
    public void stepsOverTagsCharacterByCharacter()
    {
        String text = "a<b>c</b>";
        // The tag <b> at 1..3 is stepped over, so the next character is c at 4.
        assertSegment(4, 1, TextNagivator.getNextChar(text, 0));
        assertSegment(9, 0, TextNagivator.getNextChar(text, 4));
        assertSegment(0, 1, TextNagivator.getPreviousChar(text, 4));
        assertSegment(0, 0, TextNagivator.getPreviousChar(text, 0));
        assertSegment(3, 0, TextNagivator.getNextChar("a<b", 0));
    }
}
