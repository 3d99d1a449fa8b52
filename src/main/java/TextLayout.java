/*
 * Wraps text into lines that fit a pixel width using the current Font, then draws them one
 * lineHeight apart with optional centring or right alignment. setFont has to run first, since
 * measuring uses font and spacing uses lineHeight. wrapText returns the lines, while wrapLines
 * stores them in the public lines array that drawLines draws; both rely on findLineEnd, which ends
 * a line at the last character that fits, after a newline, or just after up to two trailing
 * punctuation marks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLayout {
    private int maxLines;
    private int lineHeight;
    private int lineCursor;
    private Font font;
    public String[] lines;
    
    public void setFont(Font font) {
        this.font = font;
        this.lineHeight = font.getHeight();
        this.maxLines = 3;
        this.lineCursor = 0;
    }
    
    public int getLineHeight() {
        return lineHeight;
    }
    
    public void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int anchor) {
        String[] wrappedLines = wrapText(text, width);
        for (int i = 0; i < wrappedLines.length; i++) {
            // Line i is drawn with its top at y + i * lineHeight.
            drawAligned(g, wrappedLines[i], x, y + i * lineHeight, width, y + height, anchor);
        }
    }
    
    public void drawLines(Graphics g, int x,int y,int width,int height,int anchor){
        for (int i = 0; i < lines.length; i++) {
            drawAligned(g, lines[i], x, y + i * lineHeight, width, y + height, anchor);
        }
    }
    
    public void wrapLines(String text, int maxWidth) {
        Vector lines = new Vector();
        int lineStart = 0;
        int lineEnd;
        

        // i jumps to each line end, and findLineEnd always returns at least lineStart + 1, so the
        // loop always advances.
        for (int i = 0; i < text.length(); i = lineEnd) {
            lineStart = i;
            lineEnd = findLineEnd(text, lineStart, maxWidth);
            String lineStr = text.substring(lineStart, lineEnd);
            
            // A newline kept at the end of a line's substring is stripped, so it never reaches
            // drawString.
            if (lineStr.endsWith("\n")) {
                lineStr = lineStr.substring(0, lineStr.length() - 1);
            }
            
            lines.addElement(lineStr);
            
        }
        
        this.lines = new String[lines.size()];
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = (String) lines.elementAt(i);
        }
    }
    
    public String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        int lineStart = 0;
        int lineEnd;
        

        for (int i = 0; i < text.length(); i = lineEnd) {
            lineStart = i;
            lineEnd = findLineEnd(text, lineStart, maxWidth);
            String lineStr = text.substring(lineStart, lineEnd);
            
            if (lineStr.endsWith("\n")) {
                lineStr = lineStr.substring(0, lineStr.length() - 1);
            }
            
            lines.addElement(lineStr);
            
        }
        
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        
        return result;
    }
    
    private int findLineEnd(String text, int lineStart, int maxWidth) {
        int lineEnd = lineStart;
        // lineEnd grows until the substring no longer fits; the final -1 backs off one. Example:
        // if "abc" fits but "abcd" does not, the loop exits at 4 and the line is "abc".
        while (measureWidth(text.substring(lineStart, lineEnd)) <= maxWidth) {
            
            lineEnd++;
            if (lineEnd > text.length()) {
                break;
            }
            // Example: in "ab\ncd" the newline is seen at lineEnd 3, lineEnd becomes 4, and after
            // the -1 the line is "ab\n", ending just past the newline.
            if (text.charAt(lineEnd - 1) == '\n') {
                lineEnd++;
                break;
            }
            
        }
        
        // keep up to two trailing punctuation marks on the current line
        for (int i = 0; i < 2; i++) {
            // The bound keeps charAt in range at the end of text. Example: if "abc" fits but
            // "abc." does not, the period is taken here and the line becomes "abc.", even past
            // maxWidth.
            if (lineEnd <= text.length()) {
                char c = text.charAt(lineEnd - 1);
                if (c == '。' || c == '！' || c == '？'  || c == '”'
                    || c =='.' || c =='!' || c =='?'  || c =='"'
                    || c == '、' || c == '，') {
                    lineEnd++;
                }
            }

         }
        
        // A character wider than maxWidth still gets a line of its own, so the wrap advances.
        return Math.max(lineEnd - 1, lineStart + 1);
        
    }
    
    private int measureWidth(String text) {
        return font.stringWidth(text);
    }
    
    public void drawAligned(Graphics g, String text, int x, int y, int width, int maxWidth, int anchor) {
        try {
            int len = text.length();
            int textWidth = measureWidth(text);
            
            // flag 2 centres the line within width, flag 4 aligns it to the right
            if ((anchor & 2) != 0) {
                x += (width - textWidth) / 2;
            } else if ((anchor & 4) != 0) {
                // Right alignment treats x as a margin from width: width 240, text 100 wide and x
                // 10 draw at 130, ending 10 pixels short of 240.
                x = width - textWidth - x;
            }
            
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
    }

}
