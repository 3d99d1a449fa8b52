/*
 * Wraps a string to the given width with a TextLayout and splits the lines into pages of as many
 * lines as fit the height. A page is drawn either whole or typed out one character per call.
 * drawPage, drawTyping and setText share visibleEnd, the first line not yet fully shown, and
 * charsShown, the characters shown of that line. isFinished reports whether the last drawTyping
 * call had nothing left to type.
 */
import javax.microedition.lcdui.Graphics;

public class TextPager
{
    private TextLayout font;
    private String[] lines;
    private int width;
    private int height;
    private int linesPerPage;
    private int pageCount;
    private boolean finished;

    private int visibleEnd;
    private int charsShown = 1;

    public int getWidth()
    {
        return width;
    }

    public TextPager (TextLayout f, String str, int w, int h)
    {
        font = f;
        width = w;
        height = h;
        linesPerPage = h / f.getLineHeight();

        if (null != str)
        {
            lines = f.wrapText (str, w);
            // Pages round up: 7 lines at 3 per page give 6 / 3 + 1 = 3 pages.
            pageCount = (lines.length - 1) / linesPerPage + 1;
        }
        else
        {
            lines = null;
            pageCount = 0;
        }
    }

    public void setText (String str)
    {
        if (null != str)
        {
            lines = font.wrapText (str, width);
            pageCount = (lines.length - 1) / linesPerPage + 1;
        }
        else
        {
            lines = null;
            pageCount = 0;
        }
        finished = false;
        visibleEnd = 0;
        charsShown = 0;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    //
    //  draws page p in full at x, y; dh is passed on to the font
    //
    public void drawPage (Graphics g, int p, int x, int y, int dh)
    {
		if (p >= pageCount|| lines == null)
        {
            return;
        }

        int i;
        int start = p * linesPerPage;
        int end;

        // The last page may be short, so end stops at the array's length.
        if (start + linesPerPage >= lines.length)
        {
            end = lines.length;
        }
        else
        {
            end = start + linesPerPage;
        }

        for (i = start; i < end; ++i)
        {
            font.drawAligned (g,
                lines[i],
				x,
				y + font.getLineHeight() * (i - start),
                width,
                y + height,
                dh);
        }

        //  update
        charsShown = 0;
        // Drawing a page whole moves visibleEnd past it, so a later drawTyping of that page draws
        // it at once and reports finished.
        visibleEnd = end;
    }

    //
    //  draws page p at x, y, revealing one more character per call;
    //  dh is passed on to the font
    //
    public void drawTyping (Graphics g, int p, int x, int y, int dh)
    {
		if (p >= pageCount|| lines == null)
        {
            // Past the last page, or with no text, there is nothing to type.
            finished = true;
            return;
        }

        int i;
        int start = p * linesPerPage;

        //  draw text lines before typing
        finished = false;
        // visibleEnd is 0 after setText, and finishing page p leaves it at the first line of page
        // p+1, so pages typed in order continue from there.
        for (i = start; i < visibleEnd; ++i)
        {
            font.drawAligned (g,
                lines[i],
				x,
				y + font.getLineHeight() * (i - start),
                width,
                y + height,
                dh);
        }

        //  draw chars of current line

        if (visibleEnd >= lines.length || visibleEnd >= start + linesPerPage)
        {
            finished = true;
        }
        else
        {
            // A 5-character line shows in full on the fifth call; visibleEnd then moves to the
            // next line and charsShown restarts at 0.
            ++charsShown;
            if (charsShown > lines[visibleEnd].length())
            {
                charsShown = lines[visibleEnd].length();
            }

            font.drawAligned (g,
                lines[visibleEnd].substring (0, charsShown),
				x,
				y + font.getLineHeight() * (visibleEnd - start),
                width,
                y + height,
                dh);

            if (charsShown == lines[visibleEnd].length())
            {
                ++visibleEnd;
                charsShown = 0;
            }
        }
    }

    public boolean isFinished()
    {
        return finished;
    }
}
