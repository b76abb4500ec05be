package org.synorel.speech.base;

/**
 Interface for tts engine voices.
*/
public interface TTSVoice {
    /**
         Returns the voice description (e.g. "AT&T Natural Voice (male)")
    */
    String getVoiceDesc();
}
