package org.synorel.speech.base;

/**
A MappedTTSSpeakableItem is a utility class for wrapping event notifications from
a speakable item with a prefix and suffix.
<P>
This class passes through event notifications, except that it 
maps the TTSSpeakableItemEvent's pos value to to mapped text by 
subtracting the mapped text's prefix length.
<P>
If you wanted to speak the word 'Hello' with the SAPI tokenization
on, you could create a SpeakableItem such as this:
<PRE>
ttsEngine.speak(new MappedTTSSpeakableItem(
                    "<pron sym='hel low'/>",
                    new SimpleTTSSpeakableItem("Hello"),
                    "</pron>"));
</PRE>
*/
public class MappedTTSSpeakableItem implements TTSSpeakableItem {
    /**
     * Null prefix or suffix counts as empty, both in the spoken text and when offsets are shifted.
     */
    private String prefix;
    private TTSSpeakableItem item;
    private String suffix;
    /**
      Construct a mapped TTS speakable item.
      <P>
      @param prefix
        the prefix of text to speak, or null if none.
      @param item
        the wrapped text and notification sink.
      @param suffix
        the suffix of text to speak, or null if none.
    */
    public MappedTTSSpeakableItem(String prefix, TTSSpeakableItem item, String suffix) {
        this.prefix = prefix;
        this.item = item;
        this.suffix = suffix;
    }
    /**
         String to pass to tts engine.
    */
    public String getTextToRead() {
        return (this.prefix != null ? this.prefix : "")
            + this.item.getTextToRead()
            + (this.suffix != null ? this.suffix : "");
    }
    /**
         notify of tts item event.
    */
    public void notifyEvent(TTSSpeakableItemEvent e) {
        // Every event is rebuilt with the wrapped item as its source.
        TTSSpeakableItemEvent event;
        switch (e.getEventType()) {
        case TTSSpeakableItemEvent.EVENT_TYPE_WORD :
        case TTSSpeakableItemEvent.EVENT_TYPE_SENTENCE :
            // Engine offsets count from the start of the prefixed text. With a 5-character prefix,
            // a word at pos 7 reaches the item as pos 2. The suffix comes after the text, so it
            // shifts nothing.
            event = new TTSSpeakableItemEvent(
                this.item,
                e.getEventType(),
                e.getText(),
                e.getPos()
                    - (this.prefix != null ? this.prefix.length() : 0),
                e.getLen());
            break;
        default :
            // Other types keep their values; their pos and len read as -1 anyway.
            event =
                new TTSSpeakableItemEvent(
                    this.item,
                    e.getEventType(),
                    e.getText(),
                    e.getPos(),
                    e.getLen());
        }
        this.item.notifyEvent(event);
    }
}
