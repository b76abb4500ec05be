package org.synorel.speech.base;

/**
 *
 * EX corresponds to the enhanced interface for setting rate, voice, etc.
 *
 */
public interface TTSSpeakableItemEx extends TTSSpeakableItem {
    String getTextToRead();

    String getVoice();
    /**
         Value between -100 and 100 inclusive, with system dependent
         100 = very very fast, 50 = fast, 0 = normal, -50 = slow, -100 =
         very, very slow.
    */

    int getRate();
    /**
     * Pitch and volume carry no range here; TTSEngine documents 0-100 for its defaults.
     */
    int getPitch();
    int getVolume();
    void notifyEvent(TTSSpeakableItemEvent event);
}
