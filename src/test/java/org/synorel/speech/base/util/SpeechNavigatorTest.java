/*
 * Tests SpeechNavigator over tagged text. Pieces are read by marker segment, named segment, line,
 * sentence, word and character, with the enclosing tags reopened around each spoken piece. It also
 * covers speaking all with word, bookmark, end and cancel events, pausing and resuming, and word
 * and bookmark search. The shared manager is exercised too, along with errors for positions inside
 * tags or past unmatched tags. Heard turns listener calls into strings, and Spoken captures the
 * printed text. Each test first drains the engine, sets rate 10, turns the static phonetic mode
 * off and restarts the recording.
 */
package org.synorel.speech.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.synorel.speech.base.Spoken;
import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.sapi51.SapiTTSEngine;

public class SpeechNavigatorTest
{
    /**
     * What a navigator's listener hears, one entry an event; a word is "word@position".
     */
    static class Heard implements SpeechNavigatorListener
    {
        /**
         * Listener calls can come from another thread, so the list is synchronized.
         */
        List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void speakingWord(String word, int begin, int end, int segmentBegin, int segmentEnd)
        {
            // The segment start is recorded, not the word's own begin; an empty word such as @10
            // marks the start of a segment read.
            events.add(word + "@" + segmentBegin);
        }

        public void bookmarkEvent(String bookmark)
        {
            events.add("bookmark " + bookmark);
        }

        public void errorEvent(String text)
        {
            events.add("error");
        }

        public void endOfText()
        {
            events.add("endOfText");
        }

        public void endOfSegmentEvent()
        {
            events.add("endOfSegment");
        }

        public void cancelEvent()
        {
            events.add("cancel");
        }

        /**
         * Waits for the event, then returns and forgets all heard so far.
         */
        List<String> take(String event) throws InterruptedException
        {
            for (int i = 0; i < 200 && !events.contains(event); i++)
                Thread.sleep(25);
            assertTrue("not heard: " + event + " in " + events, events.contains(event));
            // Copying and clearing under the list's own lock means an event added in between is
            // neither lost nor returned twice.
            synchronized (events)
            {
                List<String> heard = new ArrayList<String>(events);
                events.clear();
                return heard;
            }
        }
    }

    private TTSEngine engine;
    private Heard heard = new Heard();

    @Before
    public void setUp() throws Exception
    {
        engine = SapiTTSEngine.getSapiTTSEngine();
        engine.cancelAll();
        engine.waitForQueueEmpty();
        engine.setSpeakingRate(10);
        // Phonetic mode is static, and two tests turn it on.
        SpeechNavigator.setPhoneticAlphabetMode(false);
        Spoken.record();
    }

    private SpeechNavigator navigator(String text)
    {
        SpeechNavigator navigator = new SpeechNavigator(text, engine);
        navigator.setListener(heard);
        return navigator;
    }

    @Test
    public void readsSegmentsBetweenMarkersReopeningTags() throws Exception
    {
        // two is at 10, three at 18 and four at 27. The segment after the first p marker is spoken
        // with the still-open b reopened before two. Stepping back past the first marker gives
        // <b>one, then the top of the text.
        SpeechNavigator n = navigator("<b>one<p/>two</b> three<p/>four");
        n.readNextSegment("p");
        Spoken.take("<b>two</b> three");
        assertEquals(List.of("@10", "two@10", "three@18", "endOfSegment"), heard.take("endOfSegment"));
        n.readCurrentSegment("p");
        Spoken.take("<b>two</b> three");
        n.readNextSegment("p");
        Spoken.take("four");
        n.readNextSegment("p");
        Spoken.take(SpeechNavigator.END_TEXT);
        n.readPrevSegment("p");
        Spoken.take("four");
        n.readPrevSegment("p");
        Spoken.take("<b>two</b> three");
        n.readPrevSegment("p");
        Spoken.take("<b>one");
        n.readPrevSegment("p");
        Spoken.take(SpeechNavigator.TOP_TEXT);
    }

    @Test
    public void readsAndFindsNamedSegments() throws Exception
    {
        // one starts at 21, two at 35 and three at 57. A named segment is spoken inside the
        // enclosing s tag. findNamedSegment only moves the position, and readAllFromNamedSegment
        // reads on to the end of the text.
        SpeechNavigator n = navigator("<s><segment name=\"a\">one</segment> two <segment name=\"b\">three</segment></s>");
        n.readNamedSegment("b");
        Spoken.take("<s><segment name=\"b\">three</segment></s>");
        assertEquals(List.of("@57", "three@57", "endOfSegment"), heard.take("endOfSegment"));
        n.findNamedSegment("a");
        assertEquals(21, n.getCurrentPosition());
        assertFalse(n.isSpeaking());
        n.readAllFromNamedSegment("a");
        Spoken.take("<s><segment name=\"a\">one</segment> two <segment name=\"b\">three</segment></s>");
        assertEquals(List.of("one@21", "two@35", "three@57", "endOfText"), heard.take("endOfText"));
    }

    @Test
    public void readsLinesAndSentences() throws Exception
    {
        // One. starts at 3, Two. at 8 and Three at 13; a sentence keeps its trailing newline or
        // space.
        SpeechNavigator n = navigator("<i>One. Two.\nThree</i>");
        n.readNextLine();
        Spoken.take("<i>Three</i>");
        n.readCurrentLine();
        Spoken.take("<i>Three</i>");
        n.readNextLine();
        Spoken.take(SpeechNavigator.END_TEXT);
        n.readPrevLine();
        Spoken.take("<i>One. Two.");
        n.readPrevLine();
        Spoken.take(SpeechNavigator.TOP_TEXT);
        n.readNextSentence();
        Spoken.take("<i>Two.\n</i>");
        n.readCurrentSentence();
        Spoken.take("<i>Two.\n</i>");
        n.readPrevSentence();
        Spoken.take("<i>One. ");
        n.readPrevSentence();
        Spoken.take(SpeechNavigator.TOP_TEXT);
        heard.events.clear();
        // TextSegment(13, 5) reads Three, which covers 13 to 17, so its arguments act as start and
        // length.
        n.readSegment(new TextSegment(13, 5));
        Spoken.take("<i>Three</i>");
        assertEquals(List.of("@13", "Three@13", "endOfSegment"), heard.take("endOfSegment"));
    }

    @Test
    public void readsWordsAndCharacters() throws Exception
    {
        // H is at 0, the comma at 2, y at 7 and o at 8, and the text is 13 long. The comma counts
        // as a word and is spoken by name; reads past either end give END_TEXT or TOP_TEXT and add
        // no word event.
        SpeechNavigator n = navigator("Hi, <b>yo</b>");
        n.readNextWord();
        Spoken.take("Hi");
        n.readNextWord();
        Spoken.take("comma");
        n.readNextWord();
        Spoken.take("<b>yo</b>");
        n.readCurrentWord();
        Spoken.take("<b>yo</b>");
        n.readNextWord();
        Spoken.take(SpeechNavigator.END_TEXT);
        n.readPrevWord();
        Spoken.take("comma");
        n.readPrevWord();
        Spoken.take("Hi");
        n.readPrevWord();
        Spoken.take(SpeechNavigator.TOP_TEXT);
        assertEquals(List.of("Hi@0", ",@2", "yo@7", "yo@7", ",@2", "Hi@0"), heard.take("Hi@0"));

        // From 8, the last letter, reading forward reaches the end and reports an empty word at
        // 13. Backward reads o, then y, then the space at 3, skipping the b tag; phonetic mode
        // names the letter inside the same tags.
        n.setCurrentPosition(8);
        n.readNextChar();
        Spoken.take(SpeechNavigator.END_TEXT);
        n.readPrevChar();
        Spoken.take("<b>o</b>");
        SpeechNavigator.setPhoneticAlphabetMode(true);
        n.readPrevChar();
        Spoken.take("<b>Yankee</b>");
        n.readPrevChar();
        Spoken.take("space");
        // From 0, reading backward gives TOP_TEXT yet still reports H at 0.
        n.setCurrentPosition(0);
        n.readPrevChar();
        Spoken.take(SpeechNavigator.TOP_TEXT);
        assertEquals(List.of("@13", "o@8", "y@7", " @3", "H@0"), heard.take("H@0"));
    }

    @Test
    public void readStringNamesSymbolsAndSpellsOthers() throws Exception
    {
        // Symbols with a name are named and others are spelled in SPELL tags; phonetic mode
        // changes letters but not digits.
        assertEquals("question mark", SpeechNavigator.getReadString('?'));
        assertEquals("<SPELL>\u00a7</SPELL>", SpeechNavigator.getReadString('\u00a7'));
        assertEquals("b", SpeechNavigator.getReadString('b'));
        SpeechNavigator.setPhoneticAlphabetMode(true);
        assertEquals("Bravo", SpeechNavigator.getReadString('b'));
        assertEquals("7", SpeechNavigator.getReadString('7'));
    }

    @Test
    public void speaksAllWithEventsPausesAndResumes() throws Exception
    {
        // Rate 0 slows speech so the pause lands after two. one is at 0, the bookmark tag at 4,
        // two at 24, three at 28 and four at 34.
        engine.setSpeakingRate(0);
        SpeechNavigator n = navigator("one <bookmark mark=\"m\"/>two three four");
        n.speakAll();
        assertTrue(n.isSpeaking());
        assertEquals(List.of("one@0", "bookmark m", "two@24"), heard.take("two@24"));
        // Pausing stops at once and sends a cancel event; resuming goes on after two, so the
        // spoken text starts with a space.
        n.pause();
        assertFalse(n.isSpeaking());
        assertEquals(List.of("cancel"), heard.take("cancel"));
        n.resume();
        Spoken.take(" three four");
        assertEquals(List.of("three@28", "four@34", "endOfText"), heard.take("endOfText"));
        assertFalse(n.isSpeaking());

        engine.setSpeakingRate(10);
        // Starting at 24 speaks from two and leaves out the bookmark tag before it.
        n.speakStartAt(24);
        Spoken.take("two three four");
        assertEquals(List.of("two@24", "three@28", "four@34", "endOfText"), heard.take("endOfText"));
        n.setCurrentPosition(26);
        assertEquals(26, n.getCurrentPosition());

        // A lone < makes speakAll report an error after the first word.
        n = navigator("a < b");
        n.speakAll();
        assertEquals(List.of("a@0", "error"), heard.take("error"));
    }

    @Test
    public void findsWordsOutsideTags() throws Exception
    {
        // cat is at 22, Cat at 37 and cat at 51, and segment s spans 4 to 49. Traced through these
        // calls, the second argument wraps around the text and the third matches case. CAT finds
        // cat at 22 when case is ignored, b is not found because it appears only as a tag name,
        // and from 0 backward with wrap the search lands on 51.
        SpeechNavigator n = navigator("Cat <segment name=\"s\">cat <b>dog</b> Cat</segment> cat");
        assertTrue(n.findWordForward("CAT", false, false));
        assertEquals(22, n.getCurrentPosition());
        assertFalse(n.findWordForward("b", true, false));
        assertTrue(n.findWordForward("Cat", false, true));
        assertEquals(37, n.getCurrentPosition());
        // Segment names enclosing the position: s at 37, none at 51.
        assertArrayEquals(new String[] { "s" }, n.getSegmentNames());
        assertTrue(n.findWordBackward("Cat", false, true));
        assertEquals(0, n.getCurrentPosition());
        assertFalse(n.findWordBackward("Cat", false, true));
        n.setCurrentPosition(1);
        assertTrue(n.findWordBackward("Cat", false, true));
        assertEquals(0, n.getCurrentPosition());
        assertTrue(n.findWordBackward("cat", true, true));
        assertEquals(51, n.getCurrentPosition());
        assertEquals(0, n.getSegmentNames().length);
        assertTrue(n.findWordForward("cat", true, false));
        assertEquals(0, n.getCurrentPosition());

        // The matches at 22 and 37 lie inside s; with the fourth argument true, the search goes on
        // past the segment, to 51 forward and to 0 backward.
        assertTrue(n.findWordForwardInSegment("s", "cat", true, false, false));
        assertEquals(22, n.getCurrentPosition());
        assertTrue(n.findWordForwardInSegment("s", "cat", false, false, false));
        assertEquals(37, n.getCurrentPosition());
        assertFalse(n.findWordForwardInSegment("s", "cat", false, false, false));
        assertTrue(n.findWordForwardInSegment("s", "cat", false, true, false));
        assertEquals(51, n.getCurrentPosition());
        assertTrue(n.findWordBackwardInSegment("s", "cat", true, false, false));
        assertEquals(37, n.getCurrentPosition());
        assertTrue(n.findWordBackwardInSegment("s", "cat", false, false, false));
        assertEquals(22, n.getCurrentPosition());
        assertFalse(n.findWordBackwardInSegment("s", "cat", false, false, false));
        assertTrue(n.findWordBackwardInSegment("s", "cat", false, true, false));
        assertEquals(0, n.getCurrentPosition());

        n = navigator("a<bookmark mark=\"x\"/> b");
        // Bookmark names match regardless of case, and the position becomes 1, where the tag
        // begins.
        assertTrue(n.findBookmark("X"));
        assertEquals(1, n.getCurrentPosition());
        assertFalse(n.findBookmark("y"));
    }

    @Test
    public void managerPausesAndResumesSpeakingNavigators() throws Exception
    {
        engine.setSpeakingRate(0);
        SpeechNavigator idle = navigator("idle");
        SpeechNavigator n = navigator("one two three");
        n.speakAll();
        // Waits for the first word so the pause comes after one; resumed speech then starts at "
        // two three".
        heard.take("one@0");
        // pauseAll and resume act on the navigator that was speaking; the idle one stays silent.
        SpeechNavigatorManager.getManager().pauseAll();
        assertFalse(n.isSpeaking());
        SpeechNavigatorManager.getManager().resume();
        assertTrue(n.isSpeaking());
        assertFalse(idle.isSpeaking());
        Spoken.take("one two three");
        Spoken.take(" two three");
        // After destroy, the navigator is stopped, refuses to speak with a TTSException, and
        // leaves the engine queue empty.
        n.destroy();
        assertFalse(n.isSpeaking());
        try
        {
            n.speakAll();
            fail("a destroyed navigator spoke");
        }
        catch (TTSException expected)
        {
        }
        assertTrue(engine.isQueueEmpty());
    }

    @Test
    public void refusesPositionsInsideTagsAndUnmatchedTags() throws Exception
    {
        SpeechNavigator n = navigator("a <b>c</b> d");
        // Position 3 is inside <b>, which spans 2 to 4.
        n.setCurrentPosition(3);
        try
        {
            n.readNextWord();
            fail("read from inside a tag");
        }
        catch (TTSException expected)
        {
            assertTrue(expected.getMessage().contains("in tag"));
        }
        n = navigator("<a>x</b> y");
        // At 9, the y, the text before it has <a> closed by </b>, and reading reports Unmatched.
        n.setCurrentPosition(9);
        try
        {
            n.readCurrentWord();
            fail("read past unmatched tags");
        }
        catch (TTSException expected)
        {
            assertTrue(expected.getMessage().contains("Unmatched"));
        }
    }
}
