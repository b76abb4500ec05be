package org.synorel.speech.base;

/**
Interface definitions for a text-to-speech engine.
*/
public interface TTSEngine {
    /**
      Asynchronously cause an engine to speak.
      The engine guarantees that it will invoke the notifyEvent()
      method of the item with appropriate TTS Events.
      @param item
        text to speak.
      @exception TTSException
        on tts engine error.
    */
    void speak(TTSSpeakableItem item) throws TTSException;
    /**
      Asynchronously cause an engine to speak.
      The engine guarantees that it will invoke the notifyEvent()
      method of the item with appropriate TTS Events.
      @param item
        text to speak.
      @exception TTSException
        on tts engine error.
    */
    void speak(TTSSpeakableItemEx item) throws TTSException;
    /**
      Asynchronously cause an engine to speak.
      @param toSpeak
        text to speak.
      @exception TTSException
        on tts engine error.
    */
    void speak(String toSpeak) throws TTSException;
    /**
         is the queue empty?
         @return if the queue is empty.
    */
    boolean isQueueEmpty() throws TTSException;
    /**
      Wait for the tts engine queue to empty up.
      @exception TTSException
        on tts engine error.
    */
    void waitForQueueEmpty() throws TTSException;
    /**
      Flush and kill tts engine
      @exception TTSException
        on tts engine error.
    */
    void shutdown() throws TTSException;
    /**
      Stop tts engine from continuing to speak.
      @exception TTSException
        on tts engine error.
    */
    void cancelAll() throws TTSException;
    /**
      Pause tts engine speaking.
      @exception TTSException
        on tts engine error.
    */
    void pause() throws TTSException;
    /**
      Resume tts engine speaking.
      @exception TTSException
        on tts engine error.
    */
    void resume() throws TTSException;
    /**
      Set the default tts output volume.
      @param volume
        volume 0-100.
      @exception TTSException
        on tts engine error.
      @see #getVolume
    */
    void setVolume(int volume) throws TTSException;
    /**
      Get the default tts output volume.
      @exception TTSException
        on tts engine error.
      @see #setVolume
    */
    int getVolume() throws TTSException;
    /**
      Set the default tts output speaking rate.
      @param rate -100 to +100.
      @exception TTSException
        on tts engine error.
      @see #getSpeakingRate
    */
    void setSpeakingRate(int rate) throws TTSException;
    /**
      Get the default tts output speaking rate.
      @exception TTSException
        on tts engine error.
      @see #setSpeakingRate
    */
    int getSpeakingRate() throws TTSException;
    /**
      Return the system-dependent very fast rate for this engine.
      @exception TTSException
        on tts engine error.
    */
    int getSystemDependentVeryFastRate() throws TTSException;
    /**
      Return the system-dependent fast rate for this engine.
      @exception TTSException
        on tts engine error.
    */
    int getSystemDependentFastRate() throws TTSException;
    /**
      Return the system-dependent normal rate for this engine.
      @exception TTSException
        on tts engine error.
    */
    int getSystemDependentNormalRate() throws TTSException;
    /**
      Return the system-dependent slow rate for this engine.
      @exception TTSException
        on tts engine error.
    */
    int getSystemDependentSlowRate() throws TTSException;
    /**
      Return the system-dependent very slow rate for this engine.
      @exception TTSException
        on tts engine error.
    */
    int getSystemDependentVerySlowRate() throws TTSException;
    /**
      Return the default voice.
      @exception TTSException
        on tts engine error.
    */
    TTSVoice getDefaultVoice() throws TTSException;
    /**
      Set the default voice.
      @param voice
        the default voice.
      @exception TTSException
        on tts engine error.
    */
    void setDefaultVoice(TTSVoice voice) throws TTSException;
    /**
      Return an array of the available voices.
      @exception TTSException
        on tts engine error.
    */
    TTSVoice[] getVoices() throws TTSException;
    /**
      Set the default text pitch (0-100).
      @exception TTSException
        on tts engine error.
    */
    void setPitch(int pitch) throws TTSException;
    /**
      Get the default text pitch (0-100).
      @exception TTSException
        on tts engine error.
    */
    int getPitch() throws TTSException;
    /**
      Get the engines punctuation mode.
      @exception TTSException
        on tts engine error.
    */
    boolean isPunctuationMode() throws TTSException;
    /**
      Set the engines punctuation mode.
      @param punct
        set to false to turn punctuation off.
      @exception TTSException
        on tts engine error.
    */
    void setPunctuationMode(boolean punct) throws TTSException;
}
