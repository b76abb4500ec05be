/*
 * Checked exception thrown by TTS engine operations, with a message and optional underlying cause.
 */
package org.synorel.speech.base;

/**
  Exception issued by TTS engines.
*/
public class TTSException extends Exception {
  public TTSException(String message, Throwable cause) {
        super(message, cause);
    }
    public TTSException(String message) {
        super(message);
    }
}
