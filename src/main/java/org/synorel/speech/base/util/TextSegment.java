/*
 * Holds a start offset and a length describing the half-open range pos..pos+len of some string, as
 * returned by TextNagivator.
 */
package org.synorel.speech.base.util;

public class TextSegment
{
  private int pos;
  private int len;
  
  public TextSegment(int pos,int len)
  {
    this.pos=pos;
    this.len=len;
  }
  
  public int getLen()
  {
    return len;
  }
  public void setLen(int len)
  {
    this.len=len;
  }
  public int getPos()
  {
    return pos;
  }
  public void setPos(int pos)
  {
    this.pos=pos;
  }
  
  public String toString()
  {
    return ("TextSegment(pos="+getPos()+",len="+getLen()+")");
  }
  
  /**
   * Throws StringIndexOutOfBoundsException when the range exceeds sourceString.
   */
  public String getText(String sourceString)
  {
    return(sourceString.substring(pos,pos+len));
  }
  
  public int getEndPos()
  {
    return(pos+len);
  }
  
  
}
