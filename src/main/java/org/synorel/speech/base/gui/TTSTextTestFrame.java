/*
 * Turns a Swing frame into a keyboard-driven text reader: the text area's key listener maps keys
 * to speech commands, and helper methods that treat letters, digits, hyphens and apostrophes as
 * word characters work out which word, character or line to speak and where to move the caret.
 * Every spoken string goes to one static TTSEngine, created lazily by initEngine and shared by all
 * handlers. The control bar holds the word/character mode choice, a Read All button, a speed
 * slider and a voice list, each of which feeds the same engine. Read All hands the engine a
 * speakable item whose word events are posted back to the Swing event thread to select each word
 * as it is spoken. Some code calls engine directly without initEngine, so the engine must be
 * created first; main and getVoiceComboBox both do this before any key can be pressed.
 */
package org.synorel.speech.base.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;

import org.synorel.speech.base.SimpleTTSSpeakableItem;
import org.synorel.speech.base.SymbolDictionary;
import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.base.TTSSpeakableItem;
import org.synorel.speech.base.TTSSpeakableItemEvent;
import org.synorel.speech.base.TTSVoice;
import org.synorel.speech.sapi51.SapiTTSEngine;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.logging.Log;

/**
 * A window with a control bar at the top and a scrollable text area below it. All speech behaviour
 * hangs off the text area's key listener and the control bar's listeners.
 */
public class TTSTextTestFrame extends JFrame
{
   private static final long serialVersionUID = 1L;

   private JPanel        jContentPane         = null;
   private JTextArea     ttsTextArea          = null;
   private JPanel        controlBarPanel      = null;
   private JRadioButton  wordModeRadioButton  = null;
   private JRadioButton  charModeRadioButton  = null;
   /**
    * Makes the two mode buttons mutually exclusive. The key listener reads the mode only through
    * getWordModeRadioButton().isSelected(), so character mode is simply "word mode not selected".
    */
   private ButtonGroup   modeButtonGroup      = null;
   private JButton       readAllButton        = null;

   /**
    * Lazily builds the text area with word wrapping and the key listener that carries every
    * reading command, so later calls return the same instance.
    */
   private JTextArea getTextArea()
   {
      if (ttsTextArea == null)
      {
         ttsTextArea = new JTextArea();
         ttsTextArea.setLineWrap(true);
         ttsTextArea.setWrapStyleWord(true);
         // The checks below are separate ifs rather than one chain, so a single key event can
         // trigger more than one branch. Any branch that calls e.consume() stops the text area's
         // own handling of that key.
         ttsTextArea.addKeyListener(new KeyAdapter()
         {
            @Override
            public void keyPressed(KeyEvent e)
            {
               Log.debug("keys:e=" + e);
               // Ctrl+S cuts off current speech and spells the word under the caret, found by
               // getWordAtCaret.
               if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_S)
               {
                  Log.debug("spelling word");
                  stopSpeaking();
                  spell(getWordAtCaret(ttsTextArea.getCaretPosition()));
                  e.consume();
               }

               if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_W)
               {
                  Log.debug("reading word");
                  stopSpeaking();
                  speak(getWordAtCaret(ttsTextArea.getCaretPosition()));
                  e.consume();
               }

               // Ctrl+PageUp and Ctrl+PageDown only move the speed slider by one step; the
               // slider's change listener is what passes the new rate to the engine.
               if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_PAGE_UP)
               {
                  incrementSpeakingRate();
                  e.consume();
               }
               else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
               {
                  decrementSpeakingRate();
                  e.consume();
               }

               // Ctrl+H reads a fixed help text through speak. This does not cancel speech first,
               // so the help is handed to the engine without stopping what it is already saying.
               if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_H)
               {
                  speak("Help Information. Press ctrl-P or Escape to stop at any time.\n"
                        + "Keys supported:\n"
                        + "Alt c, go into character mode.\n"
                        + "Alt w, go into word mode.\n"
                        + "Left arrow in character mode, read previous character.\n"
                        + "Left arrow in word mode, read previous word.\n"
                        + "Right arrow in char-mode, read next character.\n"
                        + "Right arrow in word mode, read next word.\n"
                        + "Control Left arrow, read previous word.\n"
                        + "Control Right arrow, read next word.\n"
                        + "up arrow : read previous paragraph.\n"
                        + "down arrow : read next paragraph.\n"
                        + "Alt r : read text area from beginning.\n"
                        + "Control w : read current word.\n"
                        + "Control s : spell current word.\n"
                        + "control page up : increase speaking rate.\n"
                        + "control page down : decrease speaking rate.\n"
                        + "control o : to select voice.\n"
                        + "control h : for this help information.\n"
                        + "control P : stop reading.\n");
                  e.consume();
               }

               if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_P)
               {
                  stopSpeaking();
                  e.consume();
               }
               
               // Escape stops speech but is not consumed. Because it has no Control, Alt or Meta
               // modifier, it also reaches the final else-if below, which speaks its key
               // character.
               if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
               {
                  stopSpeaking();
               }

               if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_O)
               {
                  getVoiceComboBox().grabFocus();
                  getVoiceComboBox().showPopup();
                  e.consume();
               }

               // Arrow keys always stop current speech before reading. Left/Right read by word or
               // by character; Up/Down read a whole line.
               if (e.getKeyCode() == KeyEvent.VK_LEFT
                     || e.getKeyCode() == KeyEvent.VK_RIGHT
                     || e.getKeyCode() == KeyEvent.VK_UP
                     || e.getKeyCode() == KeyEvent.VK_DOWN)
               {
                  stopSpeaking();
                  int caretPos = ttsTextArea.getCaretPosition();

                  if (e.getKeyCode() == KeyEvent.VK_LEFT
                        || e.getKeyCode() == KeyEvent.VK_RIGHT)
                  {
                     // Holding Control forces word reading even in character mode. In that case
                     // the event is consumed, so the caret moves only where readPreviousWord or
                     // readNextWord put it.
                     if(getWordModeRadioButton().isSelected() || e.isControlDown()) {
                        if(e.getKeyCode() == KeyEvent.VK_LEFT) {
                           readPreviousWord(caretPos);
                        }
                        else if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
                           readNextWord(caretPos);
                        }
                        e.consume();
                     } else {
                        // In character mode the event is not consumed, so the caret still moves by
                        // one after this. Both cases speak the character just right of where the
                        // caret will land: Left from 5 speaks index 4, Right from 5 speaks index
                        // 6. Left at the start and Right onto the end have none, and say nothing.
                        char nextChar;
                        if(e.getKeyCode() == KeyEvent.VK_LEFT) {
                           if (caretPos == 0) return;
                           nextChar = getTextArea().getText().charAt(caretPos - 1);
                        } else {
                           if (caretPos + 1 >= getTextArea().getText().length()) return;
                           nextChar = getTextArea().getText().charAt(caretPos + 1); 
                        }
                        speakChar(nextChar);
                     }
                  }
                  else {
                     try {
                        int caretLine = getTextArea().getLineOfOffset(caretPos);
                        int numLinesInTextArea = getTextArea().getLineCount();
                        String nextParagraphText = "";

                        // nextLine stays equal to caretLine on the first line with Up or the last
                        // line with Down. In those cases nothing is spoken, but the event is still
                        // consumed, so the caret does not move.
                        int nextLine = caretLine;
                        if (e.getKeyCode() == KeyEvent.VK_UP
                              && caretLine >= 1)
                        {
                           nextLine = caretLine - 1;
                        }
                        else if (e.getKeyCode() == KeyEvent.VK_DOWN
                              && caretLine < numLinesInTextArea - 1)
                        {
                           nextLine = caretLine + 1;
                        }

                        if (nextLine != caretLine)
                        {
                           int nextParagraphStartOffset = getTextArea()
                                 .getLineStartOffset(nextLine);
                           int nextParagraphEndOffset = getTextArea()
                                 .getLineEndOffset(nextLine);
                           nextParagraphText = getTextArea().getText(
                                 nextParagraphStartOffset,
                                 nextParagraphEndOffset
                                       - nextParagraphStartOffset);

                           // The caret is placed at the start of the target line before speaking,
                           // so the next Up or Down press counts from that line.
                           getTextArea()
                                 .setCaretPosition(nextParagraphStartOffset);
                           speak(nextParagraphText);
                        }
                        e.consume();
                     }
                     catch (BadLocationException e1)
                     {
                        // The offsets come from the text area's own line map, so this exception is
                        // only logged and the key is left unconsumed.
                        Log.warning("BadLocationException:" + e1, e1);
                     }
                  }
               } // end of if(key == left || key == right || key == up || key == down)
               else if(!e.isAltDown() && !e.isControlDown() && !e.isMetaDown() ){
                  stopSpeaking();
                  speakChar(e.getKeyChar());
               }

            }
         });
      }
      return ttsTextArea;
   }

   /**
    * Every plain-text request goes through here. It makes sure the engine exists, and a
    * TTSException becomes an unchecked exception that propagates out of the calling Swing
    * listener.
    */
   private void speak(String text) {
      try
      {
         initEngine();
         engine.speak(text);
      }
      catch (TTSException e)
      {
         throw new RuntimeException("Failed to speak", e);
      }
   }
   
   /**
    * Wraps the text in SPELL markup and sends the whole string to speak unchanged, so the engine
    * receives the tags along with the word.
    */
   private void spell(String text) {
      String textToSpell = "<SPELL>" + text + "</SPELL>";
      speak(textToSpell);
   }
   
   /**
    * Symbols with an entry in SymbolDictionary are spoken by their dictionary word; any character
    * without an entry is passed to the engine as a one-character string.
    */
   private void speakChar(char aChar) {
      String unicodeChar = new String(new char[] { aChar });
      String spokenValue = SymbolDictionary.getWord(unicodeChar);
      if (spokenValue != null) {
         speak(spokenValue);
      }
      else {
         speak(unicodeChar);
      }
   }

   /**
    * Moves the caret back to the start of the previous word and speaks the run of word characters
    * from there. It calls engine directly, so the engine must already have been created.
    */
   private void readPreviousWord(int caretPos)
   {
      try
      {
         int start = findWordStart(caretPos);
         // An unchanged position means findWordStart found nothing to move back to, as when the
         // caret is already at 0.
         if (start == caretPos)
         {
            Log.debug("findLastWord:beginning of doc reach");
            return;
         }

         getTextArea().setCaretPosition(start);
         String word = getWordAt(start);

         Log.debug("findLastWord:speaking word:" + word);
         engine.speak(word);
      }
      catch (TTSException e)
      {
         throw new RuntimeException(e);
      }
   }

   /**
    * Moves the caret forward to the start of the following word and speaks it. For "ab cd" with
    * the caret at 0 it moves to 3 and speaks "cd".
    */
   private void readNextWord(int caretPos)
   {
      try
      {
         int nextWordStart = findNextWordStart(caretPos);
         if (nextWordStart == -1)
         {
            Log.debug("findNextWord:end of doc reach");
            return;
         }
         getTextArea().setCaretPosition(nextWordStart);
         String word = getWordAt(nextWordStart);

         Log.debug("findNextWord:speaking word:" + word);
         engine.speak(word);
      }
      catch (TTSException e)
      {
         throw new RuntimeException(e);
      }
   }

   /**
    * return the word at offset.
    */
   private String getWordAt(int offset)
   {
      try
      {
         // Length comes from wordLengthFrom, so an offset on a non-word character gives an empty
         // string, and a word at the end of the text ends at the text's length.
         return getTextArea().getText(offset, wordLengthFrom(offset));
      }
      catch (BadLocationException e)
      {
         throw new RuntimeException(e);
      }
   }

   /**
    * find the start of the word before the offset.
    */
   private int findWordStart(int offset)
   {
      // Scans backwards: non-word characters are skipped until a word character is seen, then the
      // scan stops at the first non-word character before it. For "ab cd", offset 5 gives 3 and
      // offset 3 gives 0. A word reaching the start of the text gives 0 through the final return.
      boolean inwordChar = false;
      String text = getTextArea().getText();
      for (int i = offset - 1; i >= 0; i--)
      {
         char c = text.charAt(i);
         if (isWordChar(c))
         {
            inwordChar = true;
         }
         
         if (inwordChar && !isWordChar(c)) { return i + 1; }
      }
      return 0;
   }

   /**
    * Hyphens and apostrophes count as word characters, so "don't" and "well-known" are each read,
    * spelled and skipped as one word.
    */
   private boolean isWordChar(int c)
   {

      return Character.isLetterOrDigit(c) || c == '-' || c == '\'';
   }

   /**
    * Returns the offset of the first word character after the current word, or -1 when there is
    * none.
    */
   private int findNextWordStart(int offset)
   {
      // First skips the rest of the word the offset is in; for "ab cd", offset 1 advances to 2. On
      // a non-word character wordLengthFrom is 0 and the offset stays put.
      offset += wordLengthFrom(offset);
      boolean endOfCurWord = false;
      String text = getTextArea().getText();
      for (int i = offset; i < text.length(); i++)
      {
         char c = text.charAt(i);
         if (!isWordChar(c))
         {
            endOfCurWord = true;
         }
         // A word start only counts after at least one non-word character has been passed, so the
         // word the scan started in can never be returned.
         if (endOfCurWord && isWordChar(c))
         {
            return i;
         }
      }
      return -1;
   }
   
   /**
    * get the word at pos, where pos is the caret pos.
    */
   private String getWordAtCaret(int pos)
   {
      // On a word character the run is widened both ways: in "ab cd", pos 4 gives "cd". On any
      // other character only that one character is returned. At the end of the text, as right
      // after typing, the word before the caret is taken; an empty text gives "".
      String text = getTextArea().getText();
      if (text.length() == 0) return text;
      if (pos == text.length()) pos--;

      //the caret is on a word char.
      if (isWordChar(text.charAt(pos)))
      {
         int start = pos;
         int end = start + 1;
         // Both scans start at pos itself, so start and end widen outward from the caret until a
         // non-word character or an end of the text is reached.
         for (int i = pos; i >= 0 && isWordChar(text.charAt(i)); i--)
         {
            start = i;
         }

         for (int i = pos; i < text.length() && isWordChar(text.charAt(i)); i++)
         {
            end = i + 1;
         }

         return text.substring(start, end);
      }
      else
      {
         return text.substring(pos, pos + 1);
      }
   }

   /**
    * return the char length of word at offset.
    */
   private int wordLengthFrom(int offset) {
      // Counts consecutive word characters from offset. For "ab cd": offset 0 gives 2, offset 2
      // gives 0, and offset 3 runs to the end and gives 5 - 3 = 2.
      String text = getTextArea().getText();
      for(int i = offset; i < text.length(); i++) {
         if(!isWordChar(text.charAt(i))) return i - offset;
      }
      return text.length() - offset;
   }
   
   private void incrementSpeakingRate()
   {
      Log.debug("incrementSpeakingRate()");
      int speed = getSpeedSlider().getValue();
      // The step is skipped at the maximum of 10, so the slider value and the engine rate never go
      // out of range.
      if (speed + 1 <= getSpeedSlider().getMaximum())
      {
         getSpeedSlider().setValue(speed + 1);
      }
   }

   private void decrementSpeakingRate()
   {
      Log.debug("decrementSpeakingRate()");
      int speed = getSpeedSlider().getValue();
      // Symmetric with incrementSpeakingRate: no step below the slider minimum of -10.
      if (speed - 1 >= getSpeedSlider().getMinimum())
      {
         getSpeedSlider().setValue(speed - 1);
      }
   }

   private JPanel getControlBarPanel()
   {
      if (controlBarPanel == null)
      {
         // speedLabel has to exist before getSpeedSliderPanel runs, because getSpeedSlider writes
         // its text while building the slider.
         speedLabel = new JLabel();
         speedLabel.setText("Speed");
         speedLabel.setMinimumSize(new Dimension(70, 16));
         speedLabel.setMaximumSize(new Dimension(70, 16));
         speedLabel.setPreferredSize(new Dimension(70, 16));
         // Only Read All gets a fixed cell (column 2, row 0), after the two radio buttons. The
         // other parts use default constraints.
         GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
         gridBagConstraints6.gridx = 2;
         gridBagConstraints6.gridy = 0;
         controlBarPanel = new JPanel();
         controlBarPanel.setLayout(new GridBagLayout());
         controlBarPanel.add(getWordModeRadioButton(),
               new GridBagConstraints());
         controlBarPanel.add(getCharModeRadioButton(),
               new GridBagConstraints());
         controlBarPanel.add(getReadAllButton(), gridBagConstraints6);
         controlBarPanel.add(getSpeedSliderPanel(), new GridBagConstraints());
         controlBarPanel.add(getVoicesPanel(), new GridBagConstraints());
      }
      return controlBarPanel;
   }

   /**
    * Alt+W selects word mode through the mnemonic. The action gives focus back to the text area so
    * the next keys reach its key listener.
    */
   private JRadioButton getWordModeRadioButton() {
      if(wordModeRadioButton == null) {
         wordModeRadioButton = new JRadioButton();
         wordModeRadioButton.setText("Word Mode");
         wordModeRadioButton.setMnemonic(KeyEvent.VK_W);
         wordModeRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               Log.debug("set word mode");
               getTextArea().grabFocus();
            }
         });
      }
      return wordModeRadioButton;
   }
   
   /**
    * Alt+C selects character mode. Like word mode, it only returns focus to the text area; the
    * mode itself is read when keys are pressed.
    */
   private JRadioButton getCharModeRadioButton()
   {
      if (charModeRadioButton == null)
      {
         charModeRadioButton = new JRadioButton();
         charModeRadioButton.setText("Character Mode");
         charModeRadioButton.setMnemonic(KeyEvent.VK_C);
         
         charModeRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               Log.debug("set char mode");
               getTextArea().grabFocus();
            }
         });
      }
      return charModeRadioButton;
   }

   /**
    * Alt+R reads the whole text from offset 0. Failures here are printed rather than propagated.
    */
   private JButton getReadAllButton()
   {
      if (readAllButton == null)
      {
         readAllButton = new JButton();
         readAllButton.setText("Read All");
         readAllButton.setMnemonic(KeyEvent.VK_R);
         readAllButton.addActionListener(new ActionListener()
         {

            @Override
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  Log.debug("Reading all...");
                  
                  String allTexts = getTextArea().getText();
                  getTextArea().grabFocus();
                  // speakItem cancels anything queued before speaking. The item's word events then
                  // select each word in the text area while it is read.
                  speakItem(new HighlightingSpeakableItem(allTexts, 0));
               }
               catch (Exception e1)
               {
                  e1.printStackTrace();
               }
            }
         });
      }
      return readAllButton;
   }

   private JScrollPane jScrollPane = null;
   
   /**
    * Wraps the text area with scroll bars that are always shown and a lowered bevel inside a
    * 2-pixel margin.
    */
   private JScrollPane getScrollPane()
   {
      if (jScrollPane == null)
      {
         jScrollPane = new JScrollPane();
         jScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         jScrollPane
               .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
         jScrollPane
               .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
         jScrollPane
               .setBorder(BorderFactory.createCompoundBorder(BorderFactory
                     .createEmptyBorder(2, 2, 2, 2), BorderFactory
                     .createBevelBorder(BevelBorder.LOWERED)));
         jScrollPane.setViewportView(getTextArea());
      }
      return jScrollPane;
   }

   private JComboBox voiceComboBox = null;

   /**
    * Builds the voice list from the engine's voices. If getVoices or the default voice lookup
    * fails, the box stays without listeners and only the warning is logged.
    */
   private JComboBox getVoiceComboBox()
   {
      if (voiceComboBox == null)
      {
         voiceComboBox = new JComboBox();
         voiceComboBox.setPreferredSize(new Dimension(200, 25));

         // Creates the engine while the frame is built. The word-navigation and speed handlers
         // rely on this because they call engine without initEngine.
         initEngine();
         try
         {
            TTSVoice[] voices = engine.getVoices();
            for (int i = 0; i < voices.length; i++)
            {
               voiceComboBox.addItem(voices[i]);
            }
            // The default voice is selected before the item listener is added, so this initial
            // selection does not announce a voice or call setDefaultVoice.
            voiceComboBox.setSelectedItem(engine.getDefaultVoice());

            voiceComboBox.addItemListener(new ItemListener()
            {
               @Override
               public void itemStateChanged(ItemEvent e)
               {
                  // Changing a selection fires a DESELECTED and a SELECTED event; only the
                  // SELECTED one switches the engine's default voice and announces it.
                  if (e.getStateChange() == ItemEvent.SELECTED)
                  {
                     TTSVoice voice;
                     try
                     {
                        voice = (TTSVoice) e.getItem();

                        engine.setDefaultVoice(voice);
                        speak("using " + voice.getVoiceDesc());
                     }
                     catch (TTSException e1)
                     {
                        Log.warning("Failed to set voice", e1);
                     }
                  }
               }
            });

            // With Ctrl+O the popup opens with focus in the box. When it closes or is cancelled,
            // focus goes back to the text area so reading keys work again.
            voiceComboBox.addPopupMenuListener(new PopupMenuListener(){

               @Override
               public void popupMenuCanceled(PopupMenuEvent e)
               {
                  getTextArea().grabFocus();
               }

               @Override
               public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
               {
                  getTextArea().grabFocus();
               }

               // When the list opens, it speaks the current voice and how to choose, so the list
               // can be used without looking at it.
               @Override
               public void popupMenuWillBecomeVisible(PopupMenuEvent e)
               {
                  TTSVoice voice = (TTSVoice) getVoiceComboBox().getSelectedItem();
      
                   speak("current voice is " + voice.getVoiceDesc() 
                         + ", use up and down arrow to choose different voices. "
                         + " hit enter or escape when done.");
               }});
         }
         catch (TTSException e)
         {
            Log.warning("Failed to get voices.", e);
         }
      }
      return voiceComboBox;
   }
   
   private JSlider speedSlider = null;

   /**
    * Slider range is -10 to 10, starting at 0. The minimum is set before the value and the value
    * before the maximum, and 0 stays inside the range at each step. This needs speedLabel to exist
    * already.
    */
   private JSlider getSpeedSlider()
   {
      if (speedSlider == null)
      {
         speedSlider = new JSlider();
         speedSlider.setPreferredSize(new Dimension(100, 16));
         speedSlider.setMinimum(-10);
         speedSlider.setValue(0);
         speedLabel.setText("Speed : 0");
         speedSlider.setMaximum(10);
         speedSlider.addChangeListener(new ChangeListener()
         {
            @Override
            public void stateChanged(ChangeEvent e)
            {
               speedLabel.setText("Speed = " + speedSlider.getValue());
               try
               {
                  // The slider value is passed straight to the engine as its speaking rate, with
                  // no scaling.
                  engine.setSpeakingRate(speedSlider.getValue());
                  // The new speed is announced only when engine.isQueueEmpty() is true, so
                  // changing speed while text is queued does not add an announcement.
                  if(engine.isQueueEmpty()) {
                     speak(speedLabel.getText());
                  }
               }
               catch (TTSException e1)
               {
                  Log.warning("Failed to set speed:" + e1);
               }
            }
         });
      }
      return speedSlider;
   }
   
   private JPanel speedSliderPanel = null;

   private JLabel speedLabel = null;

   private JPanel getSpeedSliderPanel()
   {
      if (speedSliderPanel == null)
      {
         speedSliderPanel = new JPanel();
         speedSliderPanel.setLayout(new FlowLayout());
         // speedLabel is added here but created in getControlBarPanel, which calls this method
         // only after creating it.
         speedSliderPanel.add(speedLabel, null);
         speedSliderPanel.add(getSpeedSlider(), null);
      }
      return speedSliderPanel;
   }
   
   private JPanel voicesPanel = null;

   private JLabel voiceLabel = null;

   /**
    * Puts the "Voices" label and the voice list side by side.
    */
   private JPanel getVoicesPanel()
   {
      if (voicesPanel == null)
      {
         voiceLabel = new JLabel();
         voiceLabel.setText("Voices");
         GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
         gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
         // -1 is GridBagConstraints.RELATIVE, so the list goes right after the label. Its weightx
         // of 1 lets it take any extra width.
         gridBagConstraints2.gridy = -1;
         gridBagConstraints2.weightx = 1.0;
         gridBagConstraints2.gridx = -1;

         voicesPanel = new JPanel();
         voicesPanel.setLayout(new GridBagLayout());
         voicesPanel.add(voiceLabel, new GridBagConstraints());
         voicesPanel.add(getVoiceComboBox(), gridBagConstraints2);
      }
      return voicesPanel;
   }

   public static void main(String[] args)
   {
      Log.setLogLevel(Log.LogLevel.DEBUG);
      // Called for its side effects: it creates the engine and clears anything queued before the
      // window is built on the event thread.
      stopSpeaking();

      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            TTSTextTestFrame textFrame = new TTSTextTestFrame();
            textFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            GUIUtil.moveToScreenCenter(textFrame);
            textFrame.setVisible(true);
            textFrame.getTextArea().grabFocus();
         }
      });
   }
   
   /**
    * initialize builds the whole component tree, so the radio buttons already exist when they are
    * grouped here. Character mode is selected as the starting mode.
    */
   public TTSTextTestFrame() {
      super();
      
      initialize();
      
      modeButtonGroup = new ButtonGroup();
      modeButtonGroup.add(getCharModeRadioButton());
      modeButtonGroup.add(getWordModeRadioButton());
      getCharModeRadioButton().setSelected(true);
      
      getTextArea().grabFocus();
   }
 
   private void initialize()
   {
      this.setSize(new Dimension(800, 600));
      // Closing the window cancels queued speech and shuts the shared engine down. Exiting is left
      // to EXIT_ON_CLOSE, which main sets.
      this.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            try
            {
               Log.info("Shutting down tts engine...");
               engine.cancelAll();
               engine.shutdown();
            }
            catch (TTSException e1)
            {
               Log.warning("Exception while shutting down tts:" + e1);
            }
         }
      });

      // This listener is on the frame itself, so it prints only when the frame has key focus. Keys
      // typed while the text area has focus go to the text area's listener instead.
      this.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent e)
         {
            System.out.println("keyPressed()");
         }
      });

      this.setPreferredSize(new Dimension(600, 400));
      this.setContentPane(getContentPanel());
      this.setTitle("Screen Reader Demo");
   }

   /**
    * This method initializes jContentPane
    * 
    * @return javax.swing.JPanel
    */
   private JPanel getContentPanel()
   {
      if (jContentPane == null)
      {
         BorderLayout borderLayout1 = new BorderLayout();
         borderLayout1.setVgap(0);
         borderLayout1.setHgap(0);
         jContentPane = new JPanel();
         jContentPane.setLayout(borderLayout1);
         // The control bar sits at the top and the scrollable text area fills the remaining space.
         jContentPane.add(getControlBarPanel(), BorderLayout.NORTH);
         jContentPane.add(getScrollPane(), BorderLayout.CENTER);
      }
      return jContentPane;
   }
   
   /**
    * One engine for the whole class. It is null until initEngine first runs and is used by every
    * handler.
    */
   private static TTSEngine engine = null; 
   /**
    * Creates the SAPI engine on first use and keeps it after that. A failure here becomes a
    * RuntimeException, so the caller's action is aborted.
    */
   private static void initEngine() {
      if(engine == null) {
         try
         {
            engine = SapiTTSEngine.getSapiTTSEngine();
         }
         catch (TTSException e)
         {
            e.printStackTrace();
            throw new RuntimeException("Failed to initialize SAPI TTSEngine");
         }
      }
   }
   
   /**
    * Cancels all queued speech, creating the engine first if needed. Every navigation key calls
    * this before reading, so only the newest request is heard.
    */
   private static void stopSpeaking() {
      initEngine();
      try
      {
         engine.cancelAll();
      }
      catch (TTSException e)
      {
         e.printStackTrace();
         throw new RuntimeException("Failed calling SAPI TTSEngine");
      }
   }
   
   /**
    * Unlike speak, this cancels the queue first, so Read All replaces whatever was being read
    * instead of following it.
    */
   private static void speakItem(TTSSpeakableItem item) {
      initEngine();
      try
      {
         engine.cancelAll();
         engine.speak(item);
      }
      catch (TTSException e)
      {
         e.printStackTrace();
         throw new RuntimeException("Failed calling SAPI TTSEngine");
      }
   }
   
   /**
    * A speakable item that turns the engine's word events into visible selections in the text
    * area. It is built with offset 0 over the full text, so the event positions match positions in
    * the text area.
    */
   class HighlightingSpeakableItem extends SimpleTTSSpeakableItem {
      
      private int startOffset;
      public HighlightingSpeakableItem(String text, int startOffset) {
         super(text);
         this.startOffset = startOffset;
      }

      @Override
      public void notifyEvent(TTSSpeakableItemEvent e)
      {
         // a word is being spoken
         if (e.getEventType() == TTSSpeakableItemEvent.EVENT_TYPE_WORD)
         {
            Log.debug("word event : " + e.getText());

            // The word's position and length become a selection range: pos 6, len 5 selects 6 to
            // 11. It is posted with invokeLater because it changes a Swing component.
            SelectTextTask justSelectCurrentWord = new SelectTextTask(e.getPos(),
                  e.getPos() + e.getLen());
            SwingUtilities.invokeLater(justSelectCurrentWord);
         }
      }
   }
   
   /**
    * Helper class that selects text in the text area. A common use is when
    * some text was just spoken but we want to select it visibly (must run in
    * the Swing thread).
    */
   class SelectTextTask implements Runnable
   {
      private int start;

      private int end;

      protected SelectTextTask(int start, int end)
      {
         this.start = start;
         this.end = end;
      }

      @Override
      public void run()
      {
         try {
         Log.debug("trying to select text:" + start + "," + end);
            // The selection is made first. Reading the same range back for the log can throw if
            // the text has changed since the event, and that exception is only printed.
            getTextArea().select(start, end);
            Log.debug("selected text:"
                  + getTextArea().getText(start, end - start));
         }
         catch(BadLocationException e) {
            e.printStackTrace();
         }
      }
   }
}
