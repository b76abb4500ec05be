package org.synorel.speech.base;

/**
 Interface representing speakable item for a tts engine.
*/
public interface TTSSpeakableItem {
    /**
         String to pass to tts engine.
    */
    String getTextToRead();
    /**
         notify of tts item event.
    */
    void notifyEvent(TTSSpeakableItemEvent e);
}
