/*
 * Finds lines, words, sentences, marker-delimited segments and characters around a character
 * offset in a string, returning each as a TextSegment start offset and length. Every method is
 * static and stateless, recomputing from the start of the text on each call. The word and sentence
 * methods walk a java.text.BreakIterator, and several of them skip markup written between '<' and
 * '>'. When nothing is found, most methods return an empty segment at offset 0 or at the text's
 * length rather than null.
 */
package org.synorel.speech.base.util;

import java.text.BreakIterator;

import org.synorel.util.logging.Log;

public class TextNagivator
{
  
  
  /**
   * Returns the line after the one holding pos, or an empty segment at the text's length when pos
   * is on the last line.
   */
  public static TextSegment getNextLine(String text,int pos)
  {
    int line=getLineNo(text,pos);
    return (getLinePosition(text,line+1));
  }
  
  public static TextSegment getCurrentLine(String text,int pos)
  {
    int line=getLineNo(text,pos);
    return (getLinePosition(text,line));
  }
  
  
  public static TextSegment getPreviousLine(String text,int pos)
  {
    int line=getLineNo(text,pos);
    if (line>0)  return(getLinePosition(text,line-1)); 
    return (new TextSegment(0,0));
  }  
  
  /**
   * Counts newlines before pos; a pos on a newline belongs to the line that newline ends. For
   * "ab\ncd" and pos 4, the first line spans 0..2 and misses, so line becomes 1, no newline
   * follows, and the result is 1. A pos past the end also yields the last line.
   */
  public static int getLineNo(String text,int pos)
  {
    int pos2=0;
    int pos3=0;
    int line=0;
    while(true)
    {
      pos3=text.indexOf('\n',pos2);
      if ((pos2<=pos)&&(pos3>=pos)) break;
      if (pos3==-1) break; 
      line++;
      pos2=pos3+1;
    }
    return(line);
  }
  
  
  /**
   * The returned segment excludes the trailing newline. A lineNo past the last line, or a negative
   * one, never matches, so the loop runs out and returns an empty segment at the text's length.
   */
  public static TextSegment getLinePosition(String text,int lineNo)
  {
    int pos2=0;
    int pos3=0;
    int line=0;
    while(true)
    {
      pos3=text.indexOf('\n',pos2);
      if (line==lineNo)
      {
        if (pos3==-1) pos3=text.length();  
        return(new TextSegment(pos2,pos3-pos2));
      }
      if (pos3==-1) return(new TextSegment(text.length(),0));
      line++;
      pos2=pos3+1;
    }
  }
  

  
  /**
   * A line-break iterator splits at wrap opportunities, so each piece is a word plus the
   * whitespace after it. This method finds the piece holding pos and returns the piece after it.
   */
  public static TextSegment getNextTextWord(String text,int pos)
  {
    BreakIterator wordIterator=BreakIterator.getLineInstance();
    wordIterator.setText(text);
    int start=0;
    int end;
    while (true) 
    {
      end=wordIterator.next();
      if ((pos>=start)&&(pos<end))
      {
        int end2=wordIterator.next();
        if (end2==BreakIterator.DONE) return (new TextSegment(text.length(),0));
        return (new TextSegment(end,end2-end));
      }
      // The pos test comes first because DONE is -1, so "pos<end" is false on the final pass and
      // the loop only exits here.
      if (end==BreakIterator.DONE) break;
      start=end;
    }
    return (new TextSegment(text.length(),0));
  }
  

  public static TextSegment getPreviousTextWord(String text,int pos)
  {
    BreakIterator wordIterator=BreakIterator.getLineInstance();
    wordIterator.setText(text);
    int start=0;
    int end;
    while (true) 
    {
      end=wordIterator.next();
      if ((pos>=start)&&(pos<end))
      {
        // preceding(start) is the boundary before the current piece's start; at start 0 there is
        // none, so DONE gives an empty segment at 0.
        int end2=wordIterator.preceding(start);
        if (end2==BreakIterator.DONE) return (new TextSegment(0,0));
        return (new TextSegment(end2,start-end2));
      }
      if (end==BreakIterator.DONE) break;
      start=end;
    }
    return (new TextSegment(text.length(),0));
  }
  
  
  /**
   * Matching ignores case. Returns the content between the named opening tag and its matching
   * close. For <segment name="a">x<segment name="b">y</segment>z</segment>, the level goes 1, 2,
   * 1, 0, so the content includes the nested segment.
   */
  public static TextSegment getNamedSegment(String text,String tag)
  {
    String upperText=text.toUpperCase();
    String openMark="<segment name=\""+tag+"\">";
    String closeMark="</segment>";
    String openMarkPrefix="<segment ";
    closeMark=closeMark.toUpperCase();
    openMarkPrefix=openMarkPrefix.toUpperCase();
    
    // first check for known tag bounds
    int pos=upperText.indexOf(openMark.toUpperCase());
    if (pos==-1)
    {
      Log.warning("Named segment not found:"+tag);
      return(new TextSegment(0,0));
    }
    pos=pos+openMark.length();
    int level=1;
    int searchPos=pos;
    while (true)
    {
      // Any "<segment " opening counts toward nesting, whatever its name, so that an inner close
      // tag is not taken as the outer one's end.
      int openIndex=upperText.indexOf(openMarkPrefix,searchPos);
      int closeIndex=upperText.indexOf(closeMark,searchPos);
      
      // An unclosed segment runs to the end of the text.
      if (closeIndex==-1)
      {
        // no more closing tags
        return(new TextSegment(pos,text.length()-pos));
      } else if ((openIndex==-1)||(closeIndex<openIndex))
      {
        level--;
        if (level==0)
        {          
          // we're at the end
          return(new TextSegment(pos,closeIndex-pos));
        } else
        {
          searchPos=closeIndex+closeMark.length();
        }
      } else    if (openIndex<closeIndex)
      {
        level++;
        searchPos=upperText.indexOf('>',openIndex)+1;
        if (searchPos==-1)
        {
          return(new TextSegment(pos,text.length()-pos));
        }
      } else
      {
        Log.warning("Problem finding named tag:"+openMark);
        return(new TextSegment(pos,text.length()-pos));
      }
    }
  }  
  
  

  /**
   * Returns the sentence after the one holding pos; if that is the last sentence or pos is past
   * the end, the result is empty at the text's length.
   */
  public static TextSegment getNextSentence(String text,int pos)
  {
    BreakIterator sentenceIterator=BreakIterator.getSentenceInstance();
    sentenceIterator.setText(text);
    int start=0;
    int end;
    while (true) 
    {
      end=sentenceIterator.next();
      if ((pos>=start)&&(pos<end))
      {
        int end2=sentenceIterator.next();
        if (end2==BreakIterator.DONE) return (new TextSegment(text.length(),0));
        return (new TextSegment(end,end2-end));
      }
      if (end==BreakIterator.DONE) break;
      start=end;
    }
    return (new TextSegment(text.length(),0));
  }
  

  
  
  public static TextSegment getCurrentSentence(String text,int pos)
  {
    BreakIterator sentenceIterator=BreakIterator.getSentenceInstance();
    sentenceIterator.setText(text);
    int start=0;
    int end=0;
    while (true) 
    {
      // start trails end by one boundary, so the first pass tests the empty range 0..0 and matches
      // nothing.
      start=end;
      end=sentenceIterator.next();
      if ((pos>=start)&&(pos<end))
      {
        return (new TextSegment(start,end-start));
      }
      if (end==BreakIterator.DONE) break;
    }
    return (new TextSegment(text.length(),0));
  }
  
  /**
   * prevStart trails start by one boundary. In the first sentence both are 0, giving (0,0); a pos
   * past the end falls through to return the last sentence.
   */
  public static TextSegment getPreviousSentence(String text,int pos)
  {
    BreakIterator sentenceIterator=BreakIterator.getSentenceInstance();
    sentenceIterator.setText(text);
    int prevStart=0;
    int start=0;
    int end=0;
    while (true) 
    {
      prevStart=start;
      start=end;
      end=sentenceIterator.next();
      if ((pos>=start)&&(pos<end))
      {
        return (new TextSegment(prevStart,start-prevStart));
      }
      if (end==BreakIterator.DONE) break;
    }
    return (new TextSegment(prevStart,start-prevStart));
  }
  
  
  
  /**
   * Splits the text at empty-element markers such as <P/>, ignoring case. For "ab<p/>cd", pos 1
   * gives (0,2); pos 3, inside the marker, skips ahead and gives (6,2). A pos at a marker's start
   * counts as the end of the segment before it.
   */
  public static TextSegment getCurrentSegment(String text,String tag,int pos)
  {
    String upperText=text.toUpperCase();
    tag=tag.toUpperCase();
    tag="<"+tag+"/>";
    
    // A pos at or past the end, including any pos in an empty text, returns an empty segment at
    // the text's length.
    if (pos>=upperText.length()) return(new TextSegment(upperText.length(),0));
    
    int start=0;
    int end=0;
    
    while (true)
    {
      if (start>=upperText.length()) break;
      end=upperText.indexOf(tag,start);
      if (end==-1) end=upperText.length();
      
      if (((pos>=start)&&(pos<=end))||(start>pos))
      {
        // found position
        return (new TextSegment(start,end-start));
      }
      start=end+tag.length();
    }
    return (new TextSegment(upperText.length(),0));
    
  }
  
  /**
   * Starts from getCurrentSegment and steps over the marker after it. For "ab<p/>cd" and pos 1,
   * current is (0,2), so start is 6 and the result is (6,2).
   */
  public static TextSegment getNextSegment(String text,String tag,int pos)
  {
    TextSegment segment=TextNagivator.getCurrentSegment(text,tag,pos);
    if (segment.getPos()>=text.length()) return(segment);
    // The current segment reaching the text's end means no marker follows it.
    if ((segment.getPos()+segment.getLen())==text.length()) return(new TextSegment(text.length(),0));
    
    String upperText=text.toUpperCase();
    tag=tag.toUpperCase();
    tag="<"+tag+"/>";
    
    int start=(segment.getPos()+segment.getLen())+tag.length();
    int end=upperText.indexOf(tag,start);
    if (end==-1) end=text.length();
    return (new TextSegment(start,end-start));
  }
  
  public static TextSegment getPreviousSegment(String text,String tag,int pos)
  {
    TextSegment segment=TextNagivator.getCurrentSegment(text,tag,pos);
    // A current segment at offset 0 has nothing before it.
    if (segment.getPos()==0) return(new TextSegment(0,0));
    
    String upperText=text.toUpperCase();
    tag=tag.toUpperCase();
    tag="<"+tag+"/>";
    
    int start=0;
    // end is where the marker before the current segment starts. Searching backward from end-1
    // finds the marker before that one. The empty segment at the end of the text follows no
    // marker, so the last segment comes before it.
    int end=segment.getPos()==text.length() ? text.length() : segment.getPos()-tag.length();
    if (end<0) return(new TextSegment(0,0));
    start=upperText.lastIndexOf(tag,end-1);
    if (start==-1) start=0;
    else start=start+tag.length();
    return (new TextSegment(start,end-start));
  }  
  
  
  /**
   * The first loop moves start to the first word boundary at or after pos. The second loop returns
   * the first piece that is not blank, skipping any run of pieces from "<" up to ">".
   */
  public static TextSegment getNextWord(String text,int pos)
  {
    BreakIterator wordIterator=BreakIterator.getWordInstance();
    wordIterator.setText(text);
    int start=0;
    int end;
    while (true) 
    {
      if ((pos<=start))
      {
        break;
      } 
      if (start==BreakIterator.DONE) return (new TextSegment(text.length(),0));
      start=wordIterator.next();
    }
    while (true)
    {
      end=wordIterator.next();
      if (end==BreakIterator.DONE) return (new TextSegment(text.length(),0));
      String word=text.substring(start,end).trim();
      if (word.equals("<"))
      {
        while (true)
        {
          int pos2=end;
          end=wordIterator.next();
          if (end==BreakIterator.DONE) return (new TextSegment(text.length(),0));
          String word2=text.substring(pos2,end);
          if (word2.equals(">")) break;
        }
      } else
      {
        if (word.length()>0) return (new TextSegment(start,end-start));
      }
      start=end;
    }
  }
  

  
  
  /**
   * Returns the piece whose end is the first boundary at or after pos, so a pos on a boundary
   * gives the piece ending there. For "hi there", pos 2 gives (0,2), and pos 0 gives (0,0).
   */
  public static TextSegment getCurrentWord(String text,int pos)
  {
    BreakIterator wordIterator=BreakIterator.getWordInstance();
    wordIterator.setText(text);
    int start=0;
    int end=0;
    while (true) 
    {
      if (pos<=end)
      {
        return (new TextSegment(start,end-start));
      } 
      start=end;
      end=wordIterator.next();
      if (end==BreakIterator.DONE) return (new TextSegment(text.length(),0));
    }
  }
  

  
  /**
   * After the forward scan the iterator sits at the end of the piece holding pos. The first
   * previous() therefore returns that piece's start, yielding an empty, skipped string, so the
   * result is the nearest earlier piece that is not blank, skipping markup from ">" back to "<".
   */
  public static TextSegment getPreviousWord(String text,int pos)
  {    
    BreakIterator wordIterator=BreakIterator.getWordInstance();
    wordIterator.setText(text);
    int start=0;
    int end;
    while (true) 
    {
      end=wordIterator.next();
      if ((pos>=start)&&(pos<end))
      {
        break;
      } 
      if (end==BreakIterator.DONE) break;
      start=end;
    }
    while (true)
    {
      end=wordIterator.previous();
      if (end==BreakIterator.DONE) return (new TextSegment(0,0));
      String word=text.substring(end,start).trim();
      if (word.equals(">"))
      {
        while (true)
        {
          int pos2=end;
          end=wordIterator.previous();
          if (end==BreakIterator.DONE) return (new TextSegment(0,0));
          String word2=text.substring(end,pos2);
          if (word2.equals("<")) break;
        }
      } else
      {
        if (word.length()>0) return (new TextSegment(end,start-end));
      }
      start=end;
    }
  }
  
  /**
   * Returns the next character after pos, skipping over markup tags.
   */  
  public static TextSegment getNextChar(String text,int pos)
  {
    // Characters inside '<'...'>' are skipped, and so is the character at pos itself.
    pos=pos+1;
    while (true)
    {
      if (pos>=text.length()) return (new TextSegment(text.length(),0));   
      if (text.charAt(pos)!='<') break;
      pos=text.indexOf('>',pos)+1;
      // A '<' that no '>' closes runs to the end of the text.
      if (pos==0) pos=text.length();
    }
    return(new TextSegment(pos,1));
  }
  
    
  /**
   * Steps back from pos, jumping over each tag that ends just before. If no '<' precedes a '>',
   * pos becomes -2 and the result is (0,0).
   */
  public static TextSegment getPreviousChar(String text,int pos)
  {
    pos=pos-1;
    while (true)
    {
      if (pos<0) return (new TextSegment(0,0));     
      if (text.charAt(pos)!='>') break;
      pos=text.lastIndexOf('<',pos)-1;
    }
    return(new TextSegment(pos,1));
  }  
  
  
  /**
   * Hyphens and apostrophes count so that words like "don't" or "well-known" are measured as one
   * word.
   */
  public static boolean isWordChar(int c)
  {
    if (Character.isLetterOrDigit(c)) return(true);
    if ((c=='-')||(c=='\'')) return(true);
    return (false);
  }  
  
  
  /**
   * Counts word characters from pos up to the first other character or the end of the text.
   */
  public static int getWordLength(String text,int pos) 
  {
    for(int i=pos;i<text.length();i++)
    {
      if (isWordChar(text.charAt(i))==false) return(i-pos); 
    }
    return (text.length()-pos);
  }

}
