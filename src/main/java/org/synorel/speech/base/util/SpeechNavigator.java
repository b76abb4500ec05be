package org.synorel.speech.base.util;

import java.util.ArrayList;

import org.synorel.speech.base.SymbolDictionary;
import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.base.TTSSpeakableItem;
import org.synorel.speech.base.TTSSpeakableItemEvent;
import org.synorel.util.logging.Log;

public class SpeechNavigator
{
	/**
	 * Static: the mode is shared by every instance.
	 */
	private static boolean phoneticAlphabetMode;
	private String text;
	/**
	 * -1 means the position is word based (wordStart/wordEnd). Any other value is a character
	 * position and takes precedence.
	 */
	private int charPos  = -1;
	private int wordStart;
	private int wordEnd;
	private String speakText;
    private int speakOffset;
    private TTSEngine engine;
    /**
     * 0 matches no mode, so a finish event before any item read notifies nobody.
     */
    private int speakMode = 0;
    private volatile boolean speaking;
    /**
     * The thread speaking the latest string, or null once an item is spoken instead.
     */
    private Thread speakThread;
    private boolean destroyed;

    
    /**
     * Speak all mode
     */
    private static final int MODE_ALL = 1;
    
    /**
     * Speak markuped up segments
     */
    private static final int MODE_SEGMENT = 2;
    
    /**
     * speak word
     */
    private static final int MODE_WORD = 3;
    
    /**
     * speak character
     */
    private static final int MODE_CHARACTER = 4;
    
    /**
     * The meta speech-text name for top-of-text
     */
    public static final String TOP_TEXT = "top of text";
    
    /**
     * The meta speech-text name for end-of-text
     */
    public static final String END_TEXT = "end of text";
    private SpeechNavigatorListener listener;
    
	/**
	 * Construct containing array of strings seperated by new lines
	 */
	public SpeechNavigator(String[] lines,TTSEngine engine)
    {
        this.engine=engine;
		text= "";
        // Every line, the last included, gets a trailing newline: {"a","b"} gives "a\nb\n", and an
        // empty array gives "".
        for (int i=0;i<lines.length;i++) text+= lines[i] + "\n";
        SpeechNavigatorManager.getManager().register(this);
	}
    
	/**
	 * Construct containing string (presumed xml)
	 */
	public SpeechNavigator(String text,TTSEngine engine)
	{
		this.text=text;
        this.engine=engine;
        SpeechNavigatorManager.getManager().register(this);
	}

	/**
	 * Read the next segment labelled segname after the current position.
     * Move the current position to the start of that segment.
	 */
	public void readNextSegment(String segname) throws TTSException
	{
        // The engine queue is cleared before the position changes, so earlier speech stops before
        // the new item is queued.
        cancelSpeech();	
		int pos = charPos==-1 ? wordStart : charPos;
		TextSegment seg=TextNagivator.getNextSegment(text,segname,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
	 	wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of segment
        // The listener learns of the move, with an empty word, before any speech starts.
        if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
        // A start equal to text.length() is read as end of text, and only the end-of-text phrase
        // is spoken.
        if (start==text.length()) // end of text
        {
            speakString(END_TEXT);
            return ;
        }
        String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        // speakText begins with the re-opened prefix, so engine positions are shifted back by its
        // length. For start 40 and prefix "<a><b>" (6 chars), speakOffset is 34, and an engine
        // word at position 6 maps to text index 40.
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
    
	/**
	 * Read the segment labelled segname at the current position
	 */
	public void readCurrentSegment(String segname) throws TTSException
	{
        cancelSpeech();	
		int pos = charPos==-1 ? wordStart : charPos;
		TextSegment seg=TextNagivator.getCurrentSegment(text,segname,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
	 	wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of segment
         if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
         String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
    
	/**
	 * Read previous segment of text
	 */
	public void readPrevSegment(String segname) throws TTSException
	{
        cancelSpeech();	
		int pos = charPos==-1 ? wordStart : charPos;
		TextSegment seg=TextNagivator.getPreviousSegment(text,segname,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
	 	wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of segment
         if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
         // A segment at (0,0) is read as top of text.
         if (start==0 && end==0) // top of text
        {
            speakString(TOP_TEXT);
            return ;
        }
        String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
    
	/**
	 * Read the segment labelled segname, regardless of where the current position
     * is in the text. Move the current position to that segment.
	 */
	public void readNamedSegment(String segname) throws TTSException
	{
		cancelSpeech();	
		TextSegment seg=TextNagivator.getNamedSegment(text,segname);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
		wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of segment
        if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
        String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
    
	/**
	 * Move to the position of the specified segment
     * so text reading can be commenced from that point
	 */
	public void findNamedSegment(String segname) throws TTSException
	{
		cancelSpeech();	
		TextSegment seg=TextNagivator.getNamedSegment(text,segname);
		int start=seg.getPos();
		wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of segment
	}
    
	/**
	 * Read all from the specified segment
	 */
	public void readAllFromNamedSegment(String segname) throws TTSException
	{
        findNamedSegment(segname);
        resume();
	}
    
	/**
	 * Read the next line
	 */
	public void readNextLine() throws TTSException
	{
        	{
        	cancelSpeech();	
    		int pos = charPos==-1 ? wordStart : charPos;
		TextSegment seg=TextNagivator.getNextLine(text,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
		wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of line
         if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
         if (start==text.length()) // end of text
        {
        	            speakString(END_TEXT);
            return ;
        }
        String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
	}
    
	/**
	 * Read the current line of text
	 */
	public void readCurrentLine() throws TTSException
	{
        {
            cancelSpeech();	
    		int pos = charPos==-1 ? wordStart : charPos;
		TextSegment seg=TextNagivator.getCurrentLine(text,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
		wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of line
         if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
        String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
	}
    
	/**
	 * Read the previous line from current
	 */
	public void readPrevLine() throws TTSException
	{
        {
           
        cancelSpeech();	
    		int pos = charPos==-1 ? wordStart : charPos;
		TextSegment seg=TextNagivator.getPreviousLine(text,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
		wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of line
         if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
        if (start==0 && end==0) // top of text
        {
        	            speakString(TOP_TEXT);
            return ;
        }
         String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
	}
    
	/**
	 * Read next sentence
	 */
	public void readNextSentence() throws TTSException
	{
        {
           cancelSpeech();	
    		int pos = charPos==-1 ? wordStart : charPos;
		TextSegment seg=TextNagivator.getNextSentence(text,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
		wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of sentence
         if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
		if (start==text.length()) // end of text
        	{
            speakString(END_TEXT);
            return ;
        	}
        String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
	}
    
	/**
	 * Read the current sentence
	 */
	public void readCurrentSentence() throws TTSException
	{
        {
           cancelSpeech();	
    		int pos = charPos==-1 ? wordStart : charPos;
		TextSegment seg=TextNagivator.getCurrentSentence(text,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
		wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of sentence
         if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
        
         String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	
	}
	}
    
	/**
	 * Read the previous sentence
	 */
	public void readPrevSentence() throws TTSException
	{
       {
           cancelSpeech();	
    		int pos = charPos==-1 ? wordStart : charPos;
		TextSegment seg=TextNagivator.getPreviousSentence(text,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
		wordStart = start; wordEnd = wordStart; charPos=-1; // move to start of sentence
        if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, start,0);
        if (start==0 && end==0) // top of text
        	{
           	 speakString(TOP_TEXT);
            return ;
        	}
        String prefix=openTagsBefore(text,start);
        String body=text.substring(start,end);
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=start-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
	}
    
	/**
	 * Read the specified segment
	 */
	public void readSegment(TextSegment seg) throws TTSException
	{
        cancelSpeech();	
        speakMode=MODE_SEGMENT;
        wordStart=seg.getPos();
        wordEnd=wordStart;
        charPos=-1;
         if (listener!=null) listener.speakingWord("",lineOf(wordStart),0, wordEnd,0);
        String prefix=openTagsBefore(text,wordEnd);
        String body=text.substring(seg.getPos(),seg.getEndPos()) ;
        String suffix=closingTags(prefix,body);
	    speakText=prefix+body+suffix;
        speakOffset=seg.getPos()-prefix.length();
        speakMode=MODE_SEGMENT;
        speakItem(new SpeakableItem());
	}
    
	/**
	 * Read next word
	 */
	public void readNextWord() throws TTSException
	{
        cancelSpeech();	
        // Searching from the end of the current word keeps the word just read from being found
        // again.
        int pos=charPos==-1 ? wordEnd : charPos;
        TextSegment seg=TextNagivator.getNextWord(text,pos);
		int start=seg.getPos();
		if (seg.getPos()==text.length()) // end of text
        {
            speakString(END_TEXT);
            return ;
        }
		int end=seg.getPos()+seg.getLen();
        int len=seg.getLen();
        String prefix=openTagsBefore(text,start);
        // The spoken word holds no tags, so every tag re-opened by prefix is closed again.
        String suffix=closingTagsOf(prefix);

        String body=text.substring(start,end);

        speakMode=MODE_WORD;
		// speakString returns at once, so the position fields below are set while the word is
		// still being spoken.
		speakString(prefix+wordToRead(body)+suffix);
		wordStart=start;
        wordEnd=end;
        charPos=-1;
        if (listener!=null)
        {
        	int line = lineOf(wordStart);
        	int lineStart = TextNagivator.getLinePosition(text,line).getPos();
        	listener.speakingWord(body,line,wordStart-lineStart,wordStart,len);
        }
	}
   
	/**
	 * Read current word
	 */
	public void readCurrentWord() throws TTSException
	{
        cancelSpeech();	
        int pos=charPos==-1 ? wordEnd : charPos;
        TextSegment seg=TextNagivator.getCurrentWord(text,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
        int len=seg.getLen();
        String prefix=openTagsBefore(text,start);
        String suffix=closingTagsOf(prefix);

        String body=text.substring(start,end);

        speakMode=MODE_WORD;
		speakString(prefix+wordToRead(body)+suffix);
		wordStart=start;
        wordEnd=end;
        charPos=-1;
        if (listener!=null)
        {
        	int line = lineOf(wordStart);
        	int lineStart = TextNagivator.getLinePosition(text,line).getPos();
        	listener.speakingWord(body,line,wordStart-lineStart,wordStart,len);
        }
	}
    
	/**
	 * Read previous word
	 */
	public void readPrevWord() throws TTSException
	{
		 cancelSpeech();	
        // Searching from wordStart makes the search look before the current word.
        int pos=charPos==-1 ? wordStart : charPos;
        
        TextSegment seg=TextNagivator.getPreviousWord(text,pos);
		int start=seg.getPos();
		int end=seg.getPos()+seg.getLen();
		int len=seg.getLen();
		if (start==0 && len==0) // top of text
        	{
            speakString(TOP_TEXT);
            return ;
        	}
        String prefix=openTagsBefore(text,start);
        String suffix=closingTagsOf(prefix);
        String body=text.substring(start,end);
        
        speakMode=MODE_WORD;
        speakString(prefix+wordToRead(body)+suffix);
        wordStart=start;
        wordEnd=end;
        charPos=-1;
        if (listener!=null)
        	{
        		int line = lineOf(wordStart);
        		int lineStart = TextNagivator.getLinePosition(text,line).getPos(); 
        		listener.speakingWord(body,line,wordStart-lineStart,wordStart,len);
	}
	}
        /**
	 * Check if need to read word as symbol
         * if it is a symbol read as equivalent word
	 */
	private String wordToRead(String word) throws TTSException
        {
            // Only a single-character word that is not a letter or digit is replaced. Phonetic
            // mode therefore never applies to a word read as a whole, even a one-letter word.
            if (word.length()==1)
            {
            char c = word.charAt(0);
            // if not a simple character (alnum?)
            if (!Character.isLetterOrDigit(c)) return getReadString(c);
            }
            return word;
        }
    
	/**
	 * Read the next character
	 */
	public void readNextChar() throws TTSException
	{
        cancelSpeech();	
        if (charPos==-1) charPos=wordStart-1;
        TextSegment cseg=TextNagivator.getNextChar(text,charPos);
		charPos=cseg.getPos();
		 int len=cseg.getLen();
		// The word around the character is kept in step, so resume restarts from that word.
		TextSegment wseg=TextNagivator.getCurrentWord(text,charPos+1);
		wordStart=wseg.getPos();
		wordEnd=wseg.getPos()+wseg.getLen();
        String prefix=openTagsBefore(text,charPos);
        String suffix=closingTagsOf(prefix);
        String multichar = text.substring(charPos,charPos+len);
        String speakString=len==0 ? "" : getReadString(multichar.charAt(0));
        if (charPos==text.length() && len==0) speakString=END_TEXT;
        speakMode=MODE_CHARACTER;
        speakString(prefix+speakString+suffix); // read symbols
        if (listener!=null)
        	{
        		int line = lineOf(charPos);
        		int lineStart = TextNagivator.getLinePosition(text,line).getPos();
        		listener.speakingWord(multichar,line,charPos-lineStart,charPos,len);
	}
	}
    
	/**
	 * Read the previous character
	 */
	public void readPrevChar() throws TTSException
	{
        cancelSpeech();	
        // On leaving word mode, the backward walk is seeded from wordEnd.
        if (charPos==-1) charPos=wordEnd;
		TextSegment cseg=TextNagivator.getPreviousChar(text,charPos);
		charPos=cseg.getPos();
		 int len=cseg.getLen();
		TextSegment wseg=TextNagivator.getCurrentWord(text,charPos+1);
		wordStart=wseg.getPos();
		wordEnd=wseg.getPos()+wseg.getLen();
        String prefix=openTagsBefore(text,charPos);
        String suffix=closingTagsOf(prefix);
        char multichar = text.charAt(charPos);
        speakMode=MODE_CHARACTER;
        String speakString=getReadString(multichar);
        if (charPos==0 && len==0) speakString=TOP_TEXT;
        speakString(prefix+speakString+suffix); // read symbols
        if (listener!=null)
        	{
        		int line = lineOf(charPos);
        		int lineStart = TextNagivator.getLinePosition(text,line).getPos();
        		listener.speakingWord(""+multichar,line,charPos-lineStart,charPos,len);
	}
	}
	
// TODO: symbols are needed for English. Maybe english specific, should be a symbol map function
    // that is plugged in out of class, i.e. into a field. Or use utilities that support strings well?
 	/**
	 * Return the string to be read for a char, I.e. U it pronounces the phonetic alphabet if in
	 * phonetic alphabet mode)
         * Symbol list probably needs to be elsewhere, maybe specify symbol list?
	 */
	public static String getReadString(char multichar) throws TTSException
      {
		// Letters and digits stay as they are unless phonetic mode converts a letter; digits are
		// never converted. Any other character becomes its dictionary word, or is wrapped in SPELL
		// markup when the dictionary has none.
		String speakString=""+multichar;
      if (!Character.isLetterOrDigit(multichar))
      		{
      		speakString = SymbolDictionary.getWord(speakString);
      		if (speakString==null)
      			speakString="<SPELL>" + multichar + "</SPELL>";
      		}
      else
      	{
      		if (Character.isLetter(multichar))
      		{
      			if (isPhoneticAlphabetMode())
         			// convert to phonetic alphabet if needed
      				speakString= PhoneticAlphabets.getString(multichar);
      		}
      	}
       return speakString;
      }
    
	/**
	 * Speak all
	 */
	public void speakAll() throws TTSException
	{
        cancelSpeech();	
		// This also switches to character mode at position 0.
		setCurrentPosition(0); // cancels
		speakText=text; speakOffset=0;
		speakMode=MODE_ALL;
		speakItem(new SpeakableItem());
	}
    
	/**
	 * Speak all, starting from the position specified
	 */
	public void speakStartAt(int pos) throws TTSException
	{
        setCurrentPosition(pos);
        resume();
	}
    
	/**
	 * Set the current position
     * This will cancel reading at the current position if reading
	 */
	public void setCurrentPosition(int pos) throws TTSException
	{
        // Any speech in progress is cancelled before the position moves.
        pause();
		charPos=pos;
		TextSegment wseg=TextNagivator.getCurrentWord(text,charPos+1);
		wordStart=wseg.getPos();
		wordEnd=wseg.getPos()+wseg.getLen();
	}
    
	/**
	 * Return the current position
	 */
	public int getCurrentPosition()
	{
		// Before any move this is 0, since wordStart starts at 0.
		return charPos==-1 ? wordStart : charPos;
	}
    
     /**
	 * Resume speaking
	 */
	public void resume() throws TTSException
	{
		// In character mode this restarts from the start of the word holding the character; in
		// word mode it continues after the current word.
		int pos = charPos!=-1 ? wordStart: wordEnd;
        String prefix=openTagsBefore(text,pos);
        speakOffset=pos-prefix.length();
        // No closing suffix is added, since the rest of the text closes the re-opened tags itself.
        speakText=prefix+text.substring(pos,text.length());
        speakMode=MODE_ALL;
        speakItem(new SpeakableItem());
	}
    
    /**
	 * Pause
	 */
	public void pause() throws TTSException
	{
        cancelSpeech();	
	}
    
    // text speaking code, receives the engine events
    class SpeakableItem implements TTSSpeakableItem 
    {
        public String getTextToRead()
        {
            return speakText;
        }
        
        public void notifyEvent(TTSSpeakableItemEvent evt)
        {
            // word position
            if (evt.getEventType()==TTSSpeakableItemEvent.EVENT_TYPE_WORD)
            {
            	// Engine positions are relative to speakText; adding speakOffset maps them back
            	// into text.
            	wordStart = speakOffset + evt.getPos(); 
            	wordEnd = wordStart + evt.getLen(); 
            	// A word-position event always switches back to word mode, so a later character
            	// step starts from this word.
            	charPos=-1;
            	Log.trace("position moved : offset = "+ speakOffset + ",pos=" + wordEnd + 
            			",startword=" + wordStart + ",char=" + charPos);
            	if (listener!=null)
            	{
            		int line = lineOf(wordStart);
            		int lineStart = TextNagivator.getLinePosition(text,line).getPos();
            		listener.speakingWord(text.substring(wordStart,wordEnd),line,wordStart-lineStart,wordStart,wordEnd-wordStart);
            	}
            }
            else
            // speaking finished
            if (evt.getEventType()==TTSSpeakableItemEvent.EVENT_TYPE_ENDED)
            {
            	// Only MODE_ALL and MODE_SEGMENT finishes reach the listener.
            	speaking = false;
            	if (speakMode==MODE_ALL)
            	{
            		Log.trace("end of text.");
            		if (listener!=null) listener.endOfText();
            	}
            	else
            	if (speakMode==MODE_SEGMENT)
            	{
            		Log.trace("end of segment.");
            		if (listener!=null) listener.endOfSegmentEvent();
            	}
            }
            else
            // cancel
            if (evt.getEventType()==TTSSpeakableItemEvent.EVENT_TYPE_CANCELLED)
            {
            	speaking = false;
            	if (listener!=null) listener.cancelEvent();
            }
            else
            // bookmark
            if (evt.getEventType()==TTSSpeakableItemEvent.EVENT_TYPE_BOOKMARK)
            {
            	Log.trace("bookmark:"+evt.getText());
            	if (listener!=null) listener.bookmarkEvent(evt.getText());
            }   
            else 
            // error
            if (evt.getEventType()==TTSSpeakableItemEvent.EVENT_TYPE_ERROR)
            {
            	Log.trace("Error reading text:"+evt.getText());
            	if (listener!=null) listener.errorEvent(evt.getText());
            }   
        }
    }
  
     /**
     * Set the speech event listener
     */
    public void setListener(SpeechNavigatorListener lnr)
    {
    	listener = lnr;
    }
    
    /**
     * Return the speech event listener
     */
   public SpeechNavigatorListener getListener()
   {
	return listener;   
   }
   
    // returns the tags still open at pos, in opening order
    private static String openTagsBefore(String text,int pos) throws TTSException
    {
        // Tags that start before pos are replayed as a stack. Self-closing tags are skipped, and a
        // closing tag must match the most recent open tag by name, ignoring case, or a
        // TTSException is thrown. For "<a><b>x</b>y" and pos 11 the result is "<a>". A pos that
        // falls inside a tag also throws, and isOutsideTag relies on that.
        ArrayList tags=new ArrayList();
        int s=0;
            for (;;)
            {
                int s1=text.indexOf('<',s);
                if (s1>=pos || s1==-1) break;
                int s2=text.indexOf('>',s1);
                s=s2+1;
                if (s2>=pos) throw new TTSException("Unexpected current position, current position in tag"); // here as may be tag that last char in being read from start
                if (text.charAt(s2-1)=='/') continue; // ignore self-ending tags
                if (text.charAt(s1+1)=='/') // closing tag 
                {
                    String closelabel = text.substring(s1+2,s2).trim();
                    String opentag = (String) tags.get(tags.size()-1);
                    String openlabel = opentag.substring(1,tagNameEnd(opentag)); // if spaces or namespace/attrib ignore
                    if (!closelabel.equalsIgnoreCase(openlabel)) throw new TTSException("Unmatched XML labels:" + openlabel + " matching " + closelabel);
                    tags.remove(tags.size()-1);
                    continue;
                }
                // open tag
                tags.add(text.substring(s1,s2+1));
            }
            String retval="";
            for (int i=0;i<tags.size();i++)
                retval+=tags.get(i);
            return retval;
    }
    
    /**
     * Lists the names of the SEGMENT tags still open at the current position, outermost first.
     * Only an exact opening of the form <SEGMENT NAME="..."> counts, compared in upper case, and
     * each </SEGMENT> drops the latest name. Names keep the case they have in the text.
     */
    public String[] getSegmentNames() throws TTSException
    {
        // Same position rule as resume: wordStart in character mode, wordEnd in word mode.
        int pos=charPos!=-1?wordStart:wordEnd;
        String xml = this.text;
        String prefix = "<SEGMENT NAME=\"";
        String postfix = "\">";
        String endlabel = "</SEGMENT>";
        
        ArrayList segnames = new ArrayList();
        
            int s=0;
            for (;;)
            {
                int s1=xml.indexOf('<',s);
                if (s1>=pos || s1==-1) break;
                int s2=xml.indexOf('>',s1);
                s=s2+1;
                if (s2>=pos) throw new TTSException("Unexpected current position, current position in tag"); // here as may be tag that last char in being read from start
                if (xml.charAt(s2-1)=='/') continue; // ignore self-ending tags
                if (xml.charAt(s1+1)=='/') // closing tag 
                {
                    // find out if a segment tag with right name
                    String tag = xml.substring(s1,s2+1);
                    if (tag.toUpperCase().equals(endlabel))
                    {    
                        // lose the open tag too
                        segnames.remove(segnames.size()-1);
                    }  
                    continue;
                }
                // open tag
                String tag = xml.substring(s1,s2+1);
                    System.out.println("new tag found=" + tag);
                String utag = tag.toUpperCase();
                if (utag.startsWith(prefix) && utag.endsWith(postfix))
                {
                    String tname=tag.substring(prefix.length(),utag.length()-postfix.length());
                    System.out.println("segment name="+ tname);
                    segnames.add(tname);
                }
                
            }
        return (String[])segnames.toArray(new String[0]);
    }
    
   private static String closingTagsOf(String xml) throws TTSException
    {
       return closingTags(xml,null);
    }
    /**
     * Builds the closing tags for the opening tags in xml, innermost first, and leaves out any
     * whose closing tag already appears in avoid. The input must hold only opening tags, as
     * openTagsBefore returns; a self-closing or closing tag throws. For xml "<SEGMENT
     * NAME=\"a\"><p>" and avoid "x</p>y" the result is "</SEGMENT>", because the body already
     * closes p.
     */
    private static String closingTags(String xml,String avoid) throws TTSException
    {
        // this ignores namespace issues such as redefining a namespace
        ArrayList tags=new ArrayList();
        int s0=0;
            for (;;)
            {
                int s1=xml.indexOf('<',s0);
                int s2=xml.indexOf('>',s1);
                if (s1==-1) break;
                if (s2==-1) throw new TTSException("getEndingTags:cannot find tag end");
                s0=s2+1;
                if (xml.charAt(s2-1)=='/') throw new TTSException("getEndingTags:do not expect self closing tag:" + xml.substring(s1,s2+1));
                if (xml.charAt(s1+1)=='/') throw new TTSException("getEndingTags:do not expect closing tag:" + xml.substring(s1,s2+1));
                tags.add(xml.substring(s1,s2+1));
            }
            String retval="";
            if (avoid!=null) avoid=avoid.toUpperCase(); // avoid testing a lot chars
            for (int i=tags.size()-1;i>=0;i--)
            {
               String opentag=(String)tags.get(i);
               // getTagName
               String closetag ="</"+ opentag.substring(1,tagNameEnd(opentag))+">";
               if (avoid!=null)
               {
                   // Matching ignores case because avoid was upper-cased. After a hit, only the
                   // text past that closing tag is searched for the next, outer tag.
                   int closep=avoid.indexOf(closetag.toUpperCase());
                   if (closep!=-1)
                   {
                       avoid=avoid.substring(closep+closetag.length());
                       continue; // progressively get shorter
                   }
               }
               retval+= closetag;
            }
            return retval;    
    }
    /**
     * Returns where the tag name ends: the first space, tab, newline or carriage return after
     * index 1, otherwise the index of the final '>'. "<p class=x>" gives 2, so substring(1,2) is
     * "p"; "<SEGMENT>" gives 8.
     */
    private static int tagNameEnd(String tag)
    {
        int end=tag.length()-1;
       int p2=tag.indexOf(' ',1);
               if (p2>0 && p2<end) end=p2;
              p2=tag.indexOf('\t',1);
               if (p2>0 && p2<end) end=p2;
               p2=tag.indexOf('\n',1);
               if (p2>0 && p2<end) end=p2;
               p2=tag.indexOf('\r',1);
               if (p2>0 && p2<end) end=p2;
               return end;
    }
    
    private int lineOf(int pos)
    {
    	return TextNagivator.getLineNo(text,pos);
    }
    
    /**
     * Find the first occurence of a word from after the start or current position
     * and move to this position. Does not search in tags. From any position,
     * from segment start or from segment end. Spanning pasts segments
     * end of segment or not, case sensitive or not.
     *
     * @param segname the segment name to look in
     * @param word the word to look for
     * @param fromSegStart look from the start of the segment, else look from current position
     * @param pastSegEnd true if can go past segment end to find word
     * @param matchCase true if search should differentiate case
	 */
   	public boolean findWordForwardInSegment
    	(String segname,String word,boolean fromSegStart,boolean pastSegEnd,boolean matchCase) throws TTSException
    {
    	pause();
    	// TODO: check if this should be start of words relative position or where word is found, latter?
    	// but also guaranteeing one working forward here is better too
    	
        TextSegment seg = TextNagivator.getNamedSegment(text,segname);
		int start = charPos==-1 ? wordStart : charPos; 
		// if not fromsegstart and start within segment then use current pos, else must
		// be past segment start, or if pasts segment is not possible must be within segment
      
        // One before the segment start, so that the +1 below still finds a match at the start.
        if (fromSegStart || (start<seg.getPos()) || (!pastSegEnd && start>=seg.getEndPos()))
        	start = seg.getPos() - 1;
        	
        String bigtext = text;
        String searchword = word;
        if (!matchCase)
        {
        	// Upper-casing char by char keeps string lengths, so indices found in bigtext are used
        	// directly in text.
        	bigtext = upperCaseByChar(bigtext);
        	searchword = upperCaseByChar(searchword);
        }
    	// The +1 skips a match at the current position, so repeated calls move forward.
    	start = start + 1; // from start increment search pos from current word, even if at start of word
        for (;;)
        {
        	start = bigtext.indexOf(searchword,start);
        	
        	if (start==-1) return false;
        
	        if (!pastSegEnd && start>=seg.getEndPos())
	        	return false;
	        	
	        // if stop and exit, found word outside a tag
	        if (isOutsideTag(start)) break;
	        start = start + 1; // in a tag, keep looking
	    }   
	        // setCurrentPosition pauses again and leaves the navigator in character mode at the
	        // match.
	        setCurrentPosition(start);
        // confirm that this moves to the first part of word if any
        return true;
    }
    
    /**
     * Find the previous occurence of a word before the end or current position
     * and move to this position. Does not search in tags. From any position,
     * from segment end or from segment start. Spanning pasts segments
     * start of segment or not, case sensitive or not.
     *
     * @param segname the segment name to look in
     * @param word the word to look for
     * @param fromSegEnd look from the end of the segment, else look from current position
     * @param pastSegStart true if can go past segment start to find word
     * @param matchCase true if search should differentiate case
	 */
   	public boolean findWordBackwardInSegment
    	(String segname,String word,boolean fromSegEnd,boolean pastSegStart,boolean matchCase) throws TTSException
    {
    	pause();
        TextSegment seg = TextNagivator.getNamedSegment(text,segname);
		int start = charPos==-1 ? wordStart : charPos; 
		// if not fromSegEnd and start within segment then use current pos, else must
		// be before segment end, or if past segment start is not possible must be within segment
      
        if (fromSegEnd || (!pastSegStart && start<seg.getPos()) || (start>=seg.getEndPos()))
        	start = seg.getEndPos();
        	
        String bigtext = text;
        String searchword = word;
        if (!matchCase)
        {
        	bigtext = upperCaseByChar(bigtext);
        	searchword = upperCaseByChar(searchword);
        }
    	start = start -1; // from start decrement search pos from current word,even if at start of word
        for (;;)
        {
	        start = bigtext.lastIndexOf(searchword,start);
	        if (start==-1) return false;
        	if (!pastSegStart && start<seg.getPos())
	        	return false;
	        
	        // if stop and exit, found word outside a tag
	        if (isOutsideTag(start)) break;
	        start = start - 1; // in a tag, keep looking
	    }   
        setCurrentPosition(start);
        // confirm that this moves to the first part of word if any
        return true;
    }
    
    /**
     * Find the next occurence of a word after the start or current position
     * and move to this position. Does not search in tags.
     * Case sensitive or not.
     *
     * @param word the word to look for
     * @param fromStart true to search from the start of the text, else from current position
     * @param matchCase true if search should differentiate case
	 */
   	public boolean findWordForward
    	(String word,boolean fromStart,boolean matchCase) throws TTSException
    {
    	pause();
    	
        int start = -1; // so that the +1 below searches from the start of the text
        
        if (!fromStart)
			start = charPos==-1 ? wordStart : charPos;
		start = start +1; // from start increment search pos from current word, even if at start of word
    	// Nothing is searched when the start is already at or past the last character.
    	if (start >= text.length()) return false;
        
        String bigtext = text;
        String searchword = word;
        if (!matchCase)
        {
        	bigtext = upperCaseByChar(bigtext);
        	searchword = upperCaseByChar(word);
        }
        
        for (;;)
        {
	        start = bigtext.indexOf(searchword,start);
	        
	        if (start==-1) return false;
	        
	        // if stop and exit, found word outside a tag
	        if (isOutsideTag(start)) break;
	        start = start + 1; // in a tag, keep looking
	    }   
        setCurrentPosition(start);
        // confirm that this moves to the first part of word if any
        return true;
    }
    
    /**
     * Find the previous occurence of a word before the end or current position
     * and move to this position. Does not search in tags.
     * Case sensitive or not.
     *
     * @param word the word to look for
     * @param fromEnd true to search from the end of the text, else from current position
     * @param matchCase true if search should differentiate case
	 */
   	public boolean findWordBackward
    	(String word,boolean fromEnd,boolean matchCase) throws TTSException
    {
    	pause();
    	
        int start = text.length();
        
        if (!fromEnd)
			start = charPos==-1 ? wordStart : charPos;
		start = start-1; // search from before the current word
    	// Returns false without searching when the search position would be before the text.
    	if (start <0) return false;
        
        String bigtext = text;
        String searchword = word;
        if (!matchCase)
        {
        	bigtext = upperCaseByChar(bigtext);
        	searchword = upperCaseByChar(word);
        }
        
        for (;;)
        {
	        start = bigtext.lastIndexOf(searchword,start);
	        
	        if (start==-1) return false;
	        
	        // if stop and exit, found word outside a tag
	        if (isOutsideTag(start)) break;
	        start = start - 1; // in a tag, keep looking
	    }   
        setCurrentPosition(start);
        // confirm that this moves to the first part of word if any
        return true;
    }
    
    
    /**
     * String.toUpperCase may lengthen a string ("\u00df" gives "SS"); char by char, every index in
     * the result is the same index in the text.
     */
    private static String upperCaseByChar(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] = Character.toUpperCase(chars[i]);
        return new String(chars);
    }
    
     private boolean isOutsideTag(int pos)
    {
        // Any TTSException counts as being inside a tag, including one for unmatched labels.
        try { openTagsBefore(text,pos); return true; } catch (TTSException te) { return false;} // in a tag
    }
    
    /**
     * Search for and move to the specified bookmark
     * @param bookmark name 
     * @return true if found bookmark
	 */
    public boolean findBookmark(String bookmark) throws TTSException
    {
    	// Only this exact self-closing form matches, ignoring case; the position becomes the '<'
    	// of the bookmark tag.
    	String markup = "<BOOKMARK MARK=\"" + bookmark + "\"/>";
            
       int pos = upperCaseByChar(text).indexOf(upperCaseByChar(markup));
       if (pos!=-1) { setCurrentPosition(pos); return true;}
       else return false;
    }
    
    /**
     * Return true if in phonetic alphabet mode. This is a
     * class specific wide mode, affecting all SpeechNavigator
     * instances.If set this will read out the phonetic 
     * alphabet for any character instead of the character
	 */
   	public static boolean isPhoneticAlphabetMode()
    {
    	return phoneticAlphabetMode;
    }
    
    /**
     * Set phonetic alphabet mode. This is a
     * class specific wide mode, affecting all SpeechNavigator
     * instances.If set this will read out the phonetic 
     * alphabet for any character instead of the character
     * @param mode - true if in phonetic alphabet mode.
	 */
    public static void setPhoneticAlphabetMode(boolean mode)
    {
    	Log.info("set phoneticAlphabetMode="+mode);
    	phoneticAlphabetMode = mode;
    }
     
	private void cancelSpeech() throws TTSException
	{
		engine.cancelAll(); // cancels everything queued on the engine
		speaking = false;
	}
	private void speakItem(TTSSpeakableItem item) throws TTSException
	{
		
		// Once destroyed, the navigator never speaks again.
		if(destroyed) throw new TTSException("Trying to speak using destroyed SpeechNavigator.");	
		// Set before speak, so isSpeaking is true as soon as the item is queued; the finish and -1
		// events clear it.
		synchronized (this)
		{
			speakThread = null;
			speaking = true;
		}
		engine.speak(item);
	}
	
	private void speakString(final String textToSpeak) throws TTSException
	{
		
		if(destroyed) throw new TTSException("Trying to speak using destroyed SpeechNavigator.");	
		// Speech runs on its own thread so the caller never blocks on waitForQueueEmpty. Engine
		// errors there are only logged and never reach the caller. isSpeaking is true as soon as
		// this returns.
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					engine.speak(textToSpeak);
					engine.waitForQueueEmpty();
				}
				catch(TTSException te)
				{
					Log.warning("TTSException:",te);
				}
				finally
				{
					// Cleared whether speaking finished or failed, unless newer speech has begun.
					synchronized (SpeechNavigator.this)
					{
						if (speakThread == this) speaking = false;
					}
				}
			}
		};
		synchronized (this)
		{
			speakThread = t;
			speaking = true;
		}
		t.start();	
	}
		
	/**
	* Check if this SpeechNavigator is currently speaking
	*@return true if it is speaking
	*/
	public boolean isSpeaking()
	{
		return speaking;
	}
	
	public void destroy()
	{
		if( isSpeaking() )
		{
			try
			{
				cancelSpeech();
			}
			catch(TTSException te)
			{	Log.warning("Error cancelling exception",te);
			}
		}
		
		// Repeated calls only cancel speech; the manager is told only once.
		if(!destroyed)
		{
			destroyed = true;
			SpeechNavigatorManager.getManager().unregister(this);
		}
	}

}
