package org.synorel.speech.base.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.synorel.speech.base.Spoken;

/**
 * Runs Swing work on the event dispatch thread, sends key presses and finds components.
 */
public class GuiSupport
{
    public static <T> T onEdt(final Callable<T> work) throws Exception
    {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    result[0] = work.call();
                }
                catch (Exception e)
                {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) throw failure[0];
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Dispatches a key press and its release, as the keyboard sends them, to the component.
     */
    public static void press(final Component c, final int modifiers, final int keyCode, final char keyChar)
        throws Exception
    {
        send(c, KeyEvent.KEY_PRESSED, modifiers, keyCode, keyChar);
        send(c, KeyEvent.KEY_RELEASED, modifiers, keyCode, keyChar);
    }

    public static void send(final Component c, final int id, final int modifiers, final int keyCode,
        final char keyChar) throws Exception
    {
        onEdt(() -> {
            c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, keyCode, keyChar));
            return null;
        });
    }

    public static void press(Component c, int modifiers, int keyCode) throws Exception
    {
        press(c, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
    }

    /**
     * Presses the key and waits until the stand-in speaks exactly the text.
     */
    public static void says(Component c, int modifiers, int keyCode, String spoken) throws Exception
    {
        press(c, modifiers, keyCode);
        Spoken.take(spoken);
    }

    /**
     * Sets the text and the caret.
     */
    public static void type(final JTextComponent c, final String text, final int caret) throws Exception
    {
        onEdt(() -> {
            c.setText(text);
            c.setCaretPosition(caret);
            return null;
        });
    }

    public static int caret(final JTextComponent c) throws Exception
    {
        return onEdt(() -> c.getCaretPosition());
    }

    /**
     * Shows the component alone in a window.
     */
    public static void show(final Component c) throws Exception
    {
        onEdt(() -> {
            JFrame frame = new JFrame();
            frame.add(c);
            frame.setSize(400, 300);
            frame.setVisible(true);
            return null;
        });
    }

    /**
     * The first component of the type below the container, with the text if one is given.
     */
    public static <T extends Component> T find(Container container, Class<T> type, String text)
    {
        for (Component c : container.getComponents())
        {
            if (type.isInstance(c) && (text == null
                || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                || (c instanceof JLabel && text.equals(((JLabel) c).getText()))))
                return type.cast(c);
            if (c instanceof Container)
            {
                T found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
