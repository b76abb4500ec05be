/*
 * Holds one fixed text together with per-item voice, volume, rate and pitch, which an engine can
 * read through the extended speakable-item interface. Settings start as a null voice, volume 75,
 * rate 0 and pitch 0, and the setters store whatever value they are given. Engine events are only
 * written to the trace log.
 */
package org.synorel.speech.base;

import org.synorel.util.logging.Log;

/**
 *
 * The SimpleTTSSpeakableItem is a utility class for creating speakable items with
 * limited settings.
 *
 */

public class SimpleTTSSpeakableItem implements TTSSpeakableItemEx {
    private String text;
    private static final String DEFAULT_VOICE = null;
    private String voice = DEFAULT_VOICE;
    private int volume = 75;
    /**
     * On the extended interface's scale from -100 to 100, 0 means normal speed.
     */
    private int rate = 0;
    private int pitch =0 ;

    public SimpleTTSSpeakableItem(String text) {
        this.text = text;
    }
    /**
         String to pass to tts engine.
    */
    public String getTextToRead() {
        return this.text;
    }

    /**
     * notify of tts item event.
     */
    public void notifyEvent(TTSSpeakableItemEvent e) {
        // Only logs the event; no word or sentence positions are tracked here.
        Log.trace("speakable item event:" + e);
    }

    public int getRate() {
        return this.rate;
    }
    public int getPitch() {
        return this.pitch;
    }
    public String getVoice() {
        return this.voice;
    }
    public int getVolume() {
        return this.volume;
    }
    public void setRate(int rate) {
        this.rate = rate;
    }
    public void setVoice(String v) {
        this.voice = v;
    }
    public void setVolume(int volume) {
        this.volume = volume;
    }
    public void setPitch(int pitch) {
      this.pitch = pitch;
    }
}
