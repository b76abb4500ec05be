/*
 * Stand-in for the SAPI 5.1 engine binding, which needs Windows and its speech engine. It prints
 * what it would say on standard output instead of making sound, and is no part of the library:
 * items are queued and spoken in order by one worker thread, with started, word, bookmark, ended
 * and cancelled events, pause, rate and voices.
 */
package org.synorel.speech.sapi51;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.base.TTSSpeakableItem;
import org.synorel.speech.base.TTSSpeakableItemEvent;
import org.synorel.speech.base.TTSSpeakableItemEx;
import org.synorel.speech.base.TTSVoice;
import org.synorel.speech.base.util.TextNagivator;

public class SapiTTSEngine implements TTSEngine
{
    private static SapiTTSEngine sharedEngine;

    private static final Pattern BOOKMARK =
        Pattern.compile("<bookmark\\s+mark\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /**
     * A voice, shown by its description.
     */
    static class Voice implements TTSVoice
    {
        private String desc;

        Voice(String desc)
        {
            this.desc = desc;
        }

        public String getVoiceDesc()
        {
            return desc;
        }

        public String toString()
        {
            return desc;
        }
    }

    /**
     * One queued text with the item told of its events (null for a plain string).
     */
    private static class Job
    {
        TTSSpeakableItem item;
        String text;
        TTSVoice voice;
        int rate;
    }

    private TTSVoice[] voices = { new Voice("Stand-in voice (female)"), new Voice("Stand-in voice (male)") };
    private LinkedList<Job> queue = new LinkedList<Job>();
    private Job current;
    private boolean paused, shutDown, punctuationMode;
    private TTSVoice defaultVoice = voices[0];
    private int volume = 100, rate = 0, pitch = 50;

    /**
     * Returns the one shared engine, starting its worker on the first call.
     */
    public static synchronized SapiTTSEngine getSapiTTSEngine() throws TTSException
    {
        if (sharedEngine == null)
        {
            sharedEngine = new SapiTTSEngine();
            Thread worker = new Thread("SAPI stand-in")
            {
                public void run()
                {
                    sharedEngine.work();
                }
            };
            worker.setDaemon(true);
            worker.start();
        }
        return sharedEngine;
    }

    public synchronized void speak(TTSSpeakableItem item) throws TTSException
    {
        queue(item, item.getTextToRead(), defaultVoice, rate);
    }

    /**
     * The item's voice is matched by description, null or unknown meaning the default voice; its
     * rate of -100..100 is a tenth of that on the engine's -10..10.
     */
    public synchronized void speak(TTSSpeakableItemEx item) throws TTSException
    {
        TTSVoice voice = defaultVoice;
        for (int i = 0; i < voices.length; i++)
            if (voices[i].getVoiceDesc().equals(item.getVoice())) voice = voices[i];
        queue(item, item.getTextToRead(), voice, item.getRate() / 10);
    }

    public synchronized void speak(String toSpeak) throws TTSException
    {
        queue(null, toSpeak, defaultVoice, rate);
    }

    private void queue(TTSSpeakableItem item, String text, TTSVoice voice, int rate) throws TTSException
    {
        if (shutDown) throw new TTSException("SAPI stand-in: engine is shut down");
        Job job = new Job();
        job.item = item;
        job.text = text;
        job.voice = voice;
        job.rate = rate;
        queue.add(job);
        notifyAll();
    }

    private void work()
    {
        try
        {
            for (;;)
            {
                Job job;
                synchronized (this)
                {
                    while (queue.isEmpty() && !shutDown) wait();
                    if (shutDown) return;
                    job = current = queue.removeFirst();
                    System.out.println("SAPI stand-in (" + job.voice + ", rate " + job.rate + "): " + job.text);
                    tell(job, TTSSpeakableItemEvent.EVENT_TYPE_STARTED, null, 0, 0);
                }
                say(job);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Tells of each word outside markup and each bookmark in turn, a word taking 200 ms at rate 0,
     * half that for every 5 steps faster. A '<' that no '>' closes ends the item with an error.
     */
    private void say(Job job) throws InterruptedException
    {
        String text = job.text;
        long wordTime = Math.round(200 * Math.pow(2, -job.rate / 5.0));
        int pos = 0;
        while (pos < text.length())
        {
            int end = pos + 1;
            int type = TTSSpeakableItemEvent.EVENT_TYPE_WORD;
            String value;
            if (text.charAt(pos) == '<')
            {
                end = text.indexOf('>', pos) + 1;
                if (end == 0)
                {
                    finish(job, TTSSpeakableItemEvent.EVENT_TYPE_ERROR, "unclosed markup at " + pos);
                    return;
                }
                Matcher m = BOOKMARK.matcher(text.substring(pos, end));
                if (!m.lookingAt())
                {
                    pos = end;
                    continue;
                }
                type = TTSSpeakableItemEvent.EVENT_TYPE_BOOKMARK;
                value = m.group(1);
            }
            else if (TextNagivator.isWordChar(text.charAt(pos)))
            {
                end = pos + TextNagivator.getWordLength(text, pos);
                value = text.substring(pos, end);
            }
            else
            {
                pos = end;
                continue;
            }
            synchronized (this)
            {
                while (paused && current == job) wait();
                if (current != job) return;
                tell(job, type, value, pos, end - pos);
                long until = System.currentTimeMillis() + wordTime;
                while (type == TTSSpeakableItemEvent.EVENT_TYPE_WORD && current == job
                    && until > System.currentTimeMillis())
                    wait(until - System.currentTimeMillis());
            }
            pos = end;
        }
        finish(job, TTSSpeakableItemEvent.EVENT_TYPE_ENDED, null);
    }

    private synchronized void finish(Job job, int type, String text)
    {
        if (current != job) return;
        tell(job, type, text, 0, 0);
        current = null;
        notifyAll();
    }

    private void tell(Job job, int type, String text, int pos, int len)
    {
        if (job.item == null) return;
        try
        {
            job.item.notifyEvent(new TTSSpeakableItemEvent(job.item, type, text, pos, len));
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    public synchronized boolean isQueueEmpty() throws TTSException
    {
        return queue.isEmpty() && current == null;
    }

    public synchronized void waitForQueueEmpty() throws TTSException
    {
        try
        {
            while (!isQueueEmpty()) wait();
        }
        catch (InterruptedException e)
        {
            throw new TTSException("SAPI stand-in: interrupted", e);
        }
    }

    public synchronized void shutdown() throws TTSException
    {
        cancelAll();
        shutDown = true;
        notifyAll();
    }

    /**
     * Drops the queue and stops the item being spoken; each is told it was cancelled before this
     * returns, and hears nothing after.
     */
    public synchronized void cancelAll() throws TTSException
    {
        ArrayList<Job> dropped = new ArrayList<Job>();
        if (current != null) dropped.add(current);
        dropped.addAll(queue);
        queue.clear();
        current = null;
        notifyAll();
        for (int i = 0; i < dropped.size(); i++)
            tell(dropped.get(i), TTSSpeakableItemEvent.EVENT_TYPE_CANCELLED, null, 0, 0);
    }

    public synchronized void pause() throws TTSException
    {
        paused = true;
    }

    public synchronized void resume() throws TTSException
    {
        paused = false;
        notifyAll();
    }

    /**
     * In this stub the volume is only stored. It changes neither the printed line nor the word
     * timing, whereas a SAPI voice plays its speech at the volume it is given.
     */
    public synchronized void setVolume(int volume) throws TTSException
    {
        this.volume = volume;
    }

    public synchronized int getVolume() throws TTSException
    {
        return volume;
    }

    public synchronized void setSpeakingRate(int rate) throws TTSException
    {
        this.rate = rate;
    }

    public synchronized int getSpeakingRate() throws TTSException
    {
        return rate;
    }

    public int getSystemDependentVeryFastRate() throws TTSException
    {
        return 10;
    }

    public int getSystemDependentFastRate() throws TTSException
    {
        return 5;
    }

    public int getSystemDependentNormalRate() throws TTSException
    {
        return 0;
    }

    public int getSystemDependentSlowRate() throws TTSException
    {
        return -5;
    }

    public int getSystemDependentVerySlowRate() throws TTSException
    {
        return -10;
    }

    public synchronized TTSVoice getDefaultVoice() throws TTSException
    {
        return defaultVoice;
    }

    public synchronized void setDefaultVoice(TTSVoice voice) throws TTSException
    {
        defaultVoice = voice;
    }

    public TTSVoice[] getVoices() throws TTSException
    {
        return voices;
    }

    public synchronized void setPitch(int pitch) throws TTSException
    {
        this.pitch = pitch;
    }

    public synchronized int getPitch() throws TTSException
    {
        return pitch;
    }

    public synchronized boolean isPunctuationMode() throws TTSException
    {
        return punctuationMode;
    }

    public synchronized void setPunctuationMode(boolean punct) throws TTSException
    {
        punctuationMode = punct;
    }
}
