package org.synorel.speech.base;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Reads back what the SAPI stand-in printed: a line "SAPI stand-in (voice, rate n): text" for
 * each item it starts.
 */
public class Spoken
{
    private static ByteArrayOutputStream printed;
    private static int taken;

    /**
     * Records standard output from now on, forgetting what was recorded before.
     */
    public static synchronized void record()
    {
        if (printed == null)
        {
            printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true));
        }
        printed.reset();
        taken = 0;
    }

    /**
     * What was printed and not yet taken.
     */
    public static String printed()
    {
        return printed.toString().substring(taken);
    }

    /**
     * Waits until the stand-in has started speaking exactly text, and takes what was printed up to
     * there.
     */
    public static void take(String text) throws InterruptedException
    {
        String line = "): " + text + "\n";
        for (int i = 0; i < 400 && !printed().contains(line); i++)
            Thread.sleep(25);
        assertTrue("not spoken: [" + text + "] in:\n" + printed(), printed().contains(line));
        taken += printed().indexOf(line) + line.length();
    }
}
