package org.synorel.speech.base;

/**
  TTSSpeakableItemEvent events reported by tts engines.
*/
public class TTSSpeakableItemEvent {
    /**
     * Failure and cancellation use negative codes; progress events use positive ones.
     */
    public static final int EVENT_TYPE_ERROR = -2;
    public static final int EVENT_TYPE_CANCELLED = -1;
    public static final int EVENT_TYPE_STARTED = 1;
    public static final int EVENT_TYPE_ENDED = 2;
    public static final int EVENT_TYPE_WORD = 3;
    public static final int EVENT_TYPE_SENTENCE = 4;
    public static final int EVENT_TYPE_BOOKMARK = 5;
    private int eventType;
    private String text;
    /**
     * Character offset into the text the engine was given, which for a wrapped item still includes
     * any prefix until remapped.
     */
    private int pos;
    private int len;
    private TTSSpeakableItem item;
    /**
      Construct a tts speakable item event.
      @param item the speakable item.
      @param eventType the event type.
    */
    public TTSSpeakableItemEvent(TTSSpeakableItem item, int eventType) {
        // Shorter forms set pos and len to 0; the getters hide them unless the type is word or
        // sentence.
        this(item, eventType, null);
    }
    /**
      Construct a tts speakable item event.
      @param item the speakable item.
      @param eventType the event type.
      @param text string value.
    */
    public TTSSpeakableItemEvent(
        TTSSpeakableItem item,
        int eventType,
        String text) {
        this(item, eventType, text, 0, 0);
    }
    /**
      Construct a tts speakable item event.
      @param item the speakable item.
      @param eventType the event type.
      @param text string value.
      @param pos position value.
      @param len length value.
    */
    public TTSSpeakableItemEvent(
        TTSSpeakableItem item,
        int eventType,
        String text,
        int pos,
        int len) {
        this.eventType = eventType;
        this.item = item;
        this.text = text;
        this.pos = pos;
        this.len = len;
    }
    /**
         Event Type of event.
    */
    public int getEventType() {
        return this.eventType;
    }
    /**
         Item of event.
    */
    public TTSSpeakableItem getItem() {
        return this.item;
    }
    /**
         Event name from code.
    */
    public static String getEventTypeName(int eventType) {
        switch (eventType) {
        case EVENT_TYPE_ERROR :
            return "EVENT_TYPE_ERROR"; //$NON-NLS-1$
        case EVENT_TYPE_CANCELLED :
            return "EVENT_TYPE_CANCELLED"; //$NON-NLS-1$
        case EVENT_TYPE_STARTED :
            return "EVENT_TYPE_STARTED"; //$NON-NLS-1$
        case EVENT_TYPE_ENDED :
            return "EVENT_TYPE_ENDED"; //$NON-NLS-1$
        case EVENT_TYPE_WORD :
            return  "EVENT_TYPE_WORD"; //$NON-NLS-1$
        case EVENT_TYPE_SENTENCE :
            return "EVENT_TYPE_SENTENCE"; //$NON-NLS-1$
        case EVENT_TYPE_BOOKMARK :
            return "EVENT_TYPE_BOOKMARK"; //$NON-NLS-1$
        default :
            // Any code not listed above is named UNKNOWN.
            return "UNKNOWN";
        }
    }
    /**
         Event name from code.
    */
    public String toString() {
        // Text is appended for word, sentence and bookmark events; a null text prints as "null".
        String suffix = "";
        switch (this.eventType) {
        case EVENT_TYPE_WORD :
        case EVENT_TYPE_SENTENCE :
        case EVENT_TYPE_BOOKMARK :
            suffix = ":" +  getText(); //$NON-NLS-1$
            break;
        }
        return getEventTypeName(this.eventType) + suffix;
    }
    /**
         Len of event, or -1 if an inappropriate event.
    */
    public int getLen() {
        // The stored value is returned only for word and sentence events; every other type reads
        // -1, whatever was passed in.
        if (this.eventType == EVENT_TYPE_SENTENCE
            || this.eventType == EVENT_TYPE_WORD)
            return len;
        return -1;
    }
    /**
         Position if EVENT_TYPE_SENTENCE or EVENT_TYPE_WORD, or -1.
         The position value is a character offset in the spoken string
         returned from TTSSpeakableItem.getTextToRead();
    */
    public int getPos() {
        if (this.eventType == EVENT_TYPE_SENTENCE
            || this.eventType == EVENT_TYPE_WORD)
            return this.pos;
        return -1;
    }
    /**
         Text value for EVENT_TYPE_SENTENCE, EVENT_TYPE_WORD or
         EVENT_TYPE_BOOKMARK.
    */
    public String getText() {
        // Not filtered by type: the constructor's text is returned for every event, possibly null.
        return this.text;
    }
}
