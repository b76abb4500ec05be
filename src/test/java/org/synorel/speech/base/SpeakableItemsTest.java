/*
 * Checks two item wrappers through the engine: a MappedTTSSpeakableItem speaks its prefix, the
 * wrapped text and its suffix as one string, while the wrapped item gets events with positions in
 * its own text. A SimpleTTSSpeakableItem passes its voice and rate on. Each test restarts the
 * output recording at rate 10.
 */
package org.synorel.speech.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.synorel.speech.sapi51.SapiTTSEngine;

public class SpeakableItemsTest
{
    private TTSEngine engine;

    @Before
    public void setUp() throws Exception
    {
        engine = SapiTTSEngine.getSapiTTSEngine();
        engine.setSpeakingRate(10);
        // Forgets earlier output, so take and printed see only this test's lines.
        Spoken.record();
    }

    @Test
    public void mappedItemSpeaksPrefixTextSuffixAndMapsPositionsBack() throws Exception
    {
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        final TTSSpeakableItem wrapped = new TTSSpeakableItem()
        {
            public String getTextToRead()
            {
                return "hello world";
            }

            public void notifyEvent(TTSSpeakableItemEvent e)
            {
                // Events name the wrapped item, not the wrapper.
                assertSame(this, e.getItem());
                heard.add(e + "@" + e.getPos());
            }
        };
        engine.speak(new MappedTTSSpeakableItem("<emph>", wrapped, "</emph>"));
        engine.waitForQueueEmpty();
        Spoken.take("<emph>hello world</emph>");
        // world is at 12 in the spoken string but is reported at 6, its place in hello world,
        // which is six less, the length of the prefix; start and end carry -1.
        assertEquals(List.of("EVENT_TYPE_STARTED@-1", "EVENT_TYPE_WORD:hello@0",
            "EVENT_TYPE_WORD:world@6", "EVENT_TYPE_ENDED@-1"), heard);

        heard.clear();
        engine.speak(new MappedTTSSpeakableItem(null, wrapped, null));
        engine.waitForQueueEmpty();
        Spoken.take("hello world");
        assertEquals("EVENT_TYPE_WORD:world@6", heard.get(2));
    }

    @Test
    public void simpleItemCarriesItsVoiceAndRate() throws Exception
    {
        SimpleTTSSpeakableItem item = new SimpleTTSSpeakableItem("hi");
        item.setVoice(engine.getVoices()[1].getVoiceDesc());
        item.setRate(-50);
        engine.speak(item);
        engine.waitForQueueEmpty();
        // Item rate -50 shows up in the printed line as rate -5.
        assertEquals("SAPI stand-in (" + engine.getVoices()[1] + ", rate -5): hi\n", Spoken.printed());
    }
}
