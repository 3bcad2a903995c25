/*
 * Renders text on a 240x320 screen through static shared state. wrapText splits a string into
 * width-fitting lines with page-break markers, paginate groups them into pages, and the draw
 * methods load pages lazily on first call. Later calls reuse the pages until resetText or reset
 * clears them. The same static state also drives a scrolling curtain, a timed scroller and a
 * scrolling menu. In the menu, up/down requests are only flags that the next drawMenu call
 * consumes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PagedText {

    /**
     * Row of the highlight inside the visible window; topRow is the label index shown in the first
     * row, so the chosen label is their sum.
     */
    private static int selectedRow = 0;
    private static int topRow = 0;
    private static boolean upRequested = false;
    private static boolean downRequested = false;

    private static byte pageIndex;

    public static int linesShown;

    public static byte finished;

    static int scrollPos = 0;
    /**
     * wrapText emits this line for each form feed, and paginate treats it as a page boundary
     * rather than text.
     */
    public static final String pageBreakMarker = "下一页";
    private static String[][] pages;
    static int pageLines;
    private static int charIndex;
    static int phase = 0;
    static int fadeCount = 0;
    public static final byte unitStep = 1;
    private static boolean autoFinish;

    /**
     * Runs one frame per call and returns true once finished. Phase 0 first grows black bars from
     * the top and bottom edges for 30 calls. It then scrolls lines upward 2 pixels per call from y
     * = 290 - scrollPos. Phase 1 shrinks the bars back and resets for reuse.
     */
    public static boolean playCurtain(Graphics g, String[] lines) {
        int sidePad = 30; 
       
        // With a 16-pixel font, a line is 18 pixels and (320-60)/18 gives 14 visible lines.
        int visibleLines = (320 - (sidePad * 2)) / (GameCanvas.font.getHeight() + 2);
        if (phase == 0) {
            if (fadeCount < sidePad) {
                fadeCount++;
            } else {
                g.setClip(0, 15, 240, 320 - (sidePad * 2)); 
                g.setColor(16777215);
                int startLine = 0;
                // Skips lines that scrolled above the top edge: once scrollPos exceeds 260,
                // startLine is (scrollPos-260)/18 with 18-pixel lines.
                if ((sidePad - (320 - sidePad - scrollPos)) > 0) {
                    startLine = (sidePad - (320 - sidePad - scrollPos))
                            / (GameCanvas.font.getHeight() + 2);
                }
                int endLine = startLine + visibleLines > lines.length ? lines.length : startLine + visibleLines;
                for (int i = startLine; i < endLine; i++) {
                    drawOutlinedText(g, lines[i], -1, (320 - sidePad - scrollPos)
                            + (i * (GameCanvas.font.getHeight() + 2)),
                            16777215, 0, 20);
                }
                scrollPos += 2;       //curtain scroll speed
                // Closes after the last line has travelled the whole 260-pixel band plus one extra
                // line height.
                if (scrollPos > ((lines.length + 1) * (GameCanvas.font.getHeight() + 2)
                        + 320 - (sidePad * 2))) {
                    phase = 1;
                }
            }
        } else {
            if (fadeCount <= 0) {
                phase = 0;
                scrollPos = 0; 
                return true;
            }
            fadeCount--;
        }
        setClipRect(g, 0, 0, 240, 320); 
        g.setColor(0);
        g.fillRect(0, 0, 240, fadeCount);
        g.fillRect(0, 320 - fadeCount, 240, fadeCount);
        drawFooter(g, null, "跳过");
        return false;
    }

    public static void startClose() {
        phase = 1;
    }

    public static void ensureLoaded(String text, int width, int height) {
        if (pages == null) {
            loadText(text, width, height);
        }
    }

    /**
     * Typewriter effect: lines before linesShown are drawn whole and the next line shows charIndex
     * characters. Each call reveals one more character. For "abc", calls show 0 to 3 characters,
     * and the call that shows all 3 advances linesShown. text, width and height only matter when
     * pages is null.
     */
    public static void drawTyped(Graphics g, String text, int color, int x, int y, int width, int height) {
        if (pages == null) {
            loadText(text, width, height);
        }
        int visibleChars = charIndex / 1;
        g.setColor(color);
        for (int i = 0; i < pages[pageIndex].length; i++) {
            if (i < linesShown) {
                g.drawString(pages[pageIndex][i], x, y + (GameCanvas.font.getHeight() * i), 20);
            }
        }
        if (linesShown < pages[pageIndex].length) {
            if (visibleChars > 0) {
                g.drawSubstring(pages[pageIndex][linesShown], 0, visibleChars, x,
                        y + (GameCanvas.font.getHeight() * linesShown), 20);
            }
            if (visibleChars < pages[pageIndex][linesShown].length()) {
                charIndex++;
            } else {
                charIndex = 0;
                linesShown++;
            }
        }
    }

    /**
     * Same reveal as drawTyped, but the partial line gets four shadow copies offset by one pixel
     * before the main color.
     */
    public static void drawTypedShadowed(Graphics g, String text, int color, int shadowColor, int x, int y, int width, int height) {
        if (pages == null) {
            loadText(text, width, height);
        }
        int visibleChars = charIndex / 1;
        g.setColor(color);
        for (int i = 0; i < pages[pageIndex].length; i++) {
            if (i < linesShown) {
                drawOutlinedText(g, pages[pageIndex][i], x, y + (GameCanvas.font.getHeight() * i), color, shadowColor, 20);
            }
        }
        if (linesShown < pages[pageIndex].length) {
            if (visibleChars > 0) {
                g.setColor(shadowColor);
                g.drawSubstring(pages[pageIndex][linesShown], 0, visibleChars, x + 1,
                        y + (GameCanvas.font.getHeight() * linesShown), 20);
                g.drawSubstring(pages[pageIndex][linesShown], 0, visibleChars, x - 1,
                        y + (GameCanvas.font.getHeight() * linesShown), 20);
                g.drawSubstring(pages[pageIndex][linesShown], 0, visibleChars, x,
                        y + (GameCanvas.font.getHeight() * linesShown) + 1, 20);
                g.drawSubstring(pages[pageIndex][linesShown], 0, visibleChars, x,
                        y + (GameCanvas.font.getHeight() * linesShown) - 1, 20);
                g.setColor(color);
                g.drawSubstring(pages[pageIndex][linesShown], 0, visibleChars, x,
                        y + (GameCanvas.font.getHeight() * linesShown), 20);
            }
            if (visibleChars < pages[pageIndex][linesShown].length()) {
                charIndex++;
            } else {
                charIndex = 0;
                linesShown++;
            }
        }
    }

    /**
     * Shows the current page at once by marking every line revealed.
     */
    public static void drawPage(Graphics g, String text, int color, int x, int y, int width, int height) {
        if (pages == null) {
            loadText(text, width, height);
        }
        linesShown = pages[pageIndex].length;
        g.setColor(color);
        for (int i = 0; i < pages[pageIndex].length; i++) {
            if (i < linesShown) {
                g.drawString(pages[pageIndex][i], x, y + (GameCanvas.font.getHeight() * i), 20);
            }
        }
    }

    public static void loadText(String text, int width, int height) {
        // Lines per page are height divided by line height plus 2 pixels of leading; a height
        // below one line gives 0, which paginate cannot divide by.
        pages = paginate(wrapText(text, GameCanvas.font, width), height / (GameCanvas.font.getHeight() + 2));
        pageIndex = 0;
        linesShown = 0;
        charIndex = 0;
        // resetText(true) makes the next load reveal the first page fully, and the flag is used
        // only once.
        if (autoFinish) {
            revealAll();
        }
        autoFinish = false;
        finished = 0;
    }

    public static void revealAll() {
        linesShown = pages[pageIndex].length;
    }

    public static boolean isPageRevealed() {
        return linesShown >= pages[pageIndex].length;
    }

    public static boolean nextPage() {
        if (pageIndex < pages.length - 1) {
            // The cast keeps pageIndex a byte, so more than 127 pages would wrap negative.
            pageIndex = (byte) (pageIndex + 1);
            charIndex = 0;
            linesShown = 0;
            return true;
        }
        return false;
    }

    public static void prevPage() {
        if (pageIndex > 0) {
            pageIndex = (byte) (pageIndex - 1);
            charIndex = 0;
            linesShown = 0;
        }
    }

    public static boolean hasNextPage() {
        if (pageIndex < pages.length - 1) {
            return true;
        }
        return false;
    }

    public static boolean hasPrevPage() {
        if (pageIndex > 0) {
            return true;
        }
        return false;
    }

    public static void resetText(boolean auto) {
        pages = null;
        autoFinish = auto;
    }

    /**
     * Two passes over the same rules: the first counts pages to size the array, the second fills
     * it. A page closes after perPage lines, at the last line, or at a marker when it already
     * holds lines, so consecutive markers give no empty pages. With perPage 2, [a,b,c,MARK,d]
     * yields [a,b],[c],[d].
     */
    public static final String[][] paginate(String[] lines, int perPage) {
        int lineCount = 0;
        int pageCount = 0;
        
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals(pageBreakMarker)) {
                if (lineCount != 0) {
                    pageCount++;
                    lineCount = 0;
                }
            } else {
                lineCount++;
                if (lineCount % perPage == 0 || i == lines.length - 1) {
                    pageCount++;
                    lineCount = 0;
                }
            }
        }
        // Guarantees at least one slot even when lines holds only markers.
        if (pageCount == 0) {
            pageCount = 1;
        }

        Vector tempLines = new Vector();
        String[][] result = new String[pageCount][];
        int pageIdx = 0;
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals(pageBreakMarker)) {
                if (count != 0) {
                    result[pageIdx] = new String[tempLines.size()];
                    tempLines.copyInto(result[pageIdx]);
                    tempLines.removeAllElements();
                    pageIdx++;
                    count = 0;
                }
            } else {
                count++;
                tempLines.addElement(lines[i]);
                if (count % perPage == 0 || i == lines.length - 1) {
                    result[pageIdx] = new String[tempLines.size()];
                    tempLines.copyInto(result[pageIdx]);
                    tempLines.removeAllElements();
                    pageIdx++;
                    count = 0;
                }
            }
        }
        return result;
    }

    public static int getPageLines() {
        return pageLines;
    }

    /**
     * Returns null for null text. Every other input yields at least one line, because the text
     * left after the loop is always added, even if empty.
     */
    public static final String[] wrapText(String text, Font font, int maxWidth) {
        if (text == null) {
            return null;
        }
        // Clamps the width to at least one wide CJK character.
        if (maxWidth < font.stringWidth("哈")) {
            maxWidth = font.stringWidth("哈");
        }
        int charIdx = 0;
        int lineWidth = 0;
        Vector lines = new Vector();
        StringBuffer buf = null;
        int lastChar = 32;
        while (text.length() > charIdx) {
            char ch = text.charAt(charIdx);
            if (ch == ' ') {
                skipRequested = false;
            }
            switch (ch) {
                case '\b':
                    buf = new StringBuffer(text);
                    buf.deleteCharAt(charIdx);
                    text = buf.toString();
                    break;
                case '\t':
                    buf = new StringBuffer(text);
                    buf.deleteCharAt(charIdx);
                    // A tab becomes two full-width spaces, which are then measured like any other
                    // character.
                    buf.insert(charIdx, "　　");
                    text = buf.toString();
                    break;
                case '\n':
                    lines.addElement(text.substring(0, charIdx));
                    text = text.substring(charIdx + 1);
                    lineWidth = 0;
                    charIdx = 0;
                    break;
                case '\f':
                    // Text pending on the current line ends its line first, so it stays on this
                    // page.
                    if (charIdx > 0) {
                        lines.addElement(text.substring(0, charIdx));
                        text = text.substring(charIdx);
                        lineWidth = 0;
                        charIdx = 0;
                    }
                    // charIdx is 0 here in both cases, so the form feed is deleted from the front
                    // before the marker line is added.
                    buf = new StringBuffer(text);
                    buf.deleteCharAt(charIdx);
                    text = buf.toString();
                    lines.addElement(pageBreakMarker);
                    break;
                case '\r':
                    buf = new StringBuffer(text);
                    buf.deleteCharAt(charIdx);
                    text = buf.toString();
                    break;
                default:
                    // The overflowing character starts the next line instead of being dropped, and
                    // the width is re-measured from the whole prefix rather than summed.
                    if (lineWidth + font.charWidth(ch) > maxWidth) {
                        lines.addElement(text.substring(0, charIdx));
                        text = text.substring(charIdx);
                        lineWidth = 0;
                        charIdx = 0;
                    } else {
                        charIdx++;
                        lineWidth = font.stringWidth(text.substring(0, charIdx));
                    }
                    break;
            }
        }
        lines.addElement(text);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * x of -1 centers the text on the 240-wide screen. A negative bgColor skips the four one-pixel
     * offset copies that form the outline. The clip is reset to the full screen, overriding any
     * clip the caller set.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int fgColor, int bgColor, int anchor) {
        if (x == -1) {
            x = (240 - GameCanvas.font.stringWidth(text)) / 2;
        }
        g.setClip(0, 0, 240, 320);
        if (bgColor >= 0) {
            g.setColor(bgColor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(fgColor);
        g.drawString(text, x, y, anchor);
    }

    public static void drawShadowText(Graphics g, String text, int x, int y, int fgColor, int bgColor) {
        g.setClip(0, 0, 240, 320);
        if (bgColor >= 0) {
            g.setColor(bgColor);
            g.drawString(text, x + 1, y, 20);
            g.drawString(text, x - 1, y, 20);
            g.drawString(text, x, y + 1, 20);
            g.drawString(text, x, y - 1, 20);
        }
        g.setColor(fgColor);
        g.drawString(text, x, y, 20);
    }

    /**
     * Both labels sit on the bottom line: left at x 3, right aligned 2 pixels from the right edge.
     */
    public static void drawFooter(Graphics g, String left, String right) {
        if (left != null) {
            drawOutlinedText(g, left, 3, 320 - GameCanvas.font.getHeight(), 15597476, 6362880, 20);
        }
        if (right != null) {
            drawOutlinedText(g, right, 240 - GameCanvas.font.stringWidth(right) - 2,
                    320 - GameCanvas.font.getHeight(), 15597476, 6362880, 20);
        }
    }

    /**
     * Draws a framed list of maxRows rows of font height plus 4 pixels, starting from label
     * topRow. The highlight is at selectedRow, and values or subLabels are right-aligned 10 pixels
     * from the right edge. Movement is applied after drawing, so a request shows on the next
     * frame. Because the indices are static, call resetSelection before showing a different list.
     */
    public static void drawMenu(Graphics g, String[] labels, int[] values, String[] subLabels, int x, int y, int menuWidth, int maxRows) {
        if (labels == null) {
            return;
        }
        // Shrinks the window to the list, so short lists draw no empty rows.
        if (labels.length < maxRows) {
            maxRows = labels.length;
        }
        fillBorderedRect(g, x, y, menuWidth, (maxRows * (GameCanvas.font.getHeight() + 4)) + 4, 16777215, 6505252);
        fillBorderedRect(g, x + 2, y + 2 + (selectedRow * (GameCanvas.font.getHeight() + 4)),
                menuWidth - 9, GameCanvas.font.getHeight() + 4, 16241725, 9207808);
        for (int i = 0; i < maxRows; i++) {
            if (labels != null) {
                if (i == selectedRow) {
                    drawOutlinedText(g, labels[i + topRow], x + 5, y + 4 + (i * (GameCanvas.font.getHeight() + 4)),
                            15597476, 6362880, 20);
                } else {
                    drawOutlinedText(g, labels[i + topRow], x + 5, y + 4 + (i * (GameCanvas.font.getHeight() + 4)),
                            13352448, 6362880, 20);
                }
            }
            if (values != null) {
                if (i == selectedRow) {
                    drawOutlinedText(g, String.valueOf(values[i + topRow]),
                            (x + menuWidth - 10) - GameCanvas.font.stringWidth(String.valueOf(values[i + topRow])),
                            y + 4 + (i * (GameCanvas.font.getHeight() + 4)), 15597476, 6362880, 20);
                } else {
                    drawOutlinedText(g, String.valueOf(values[i + topRow]),
                            (x + menuWidth - 10) - GameCanvas.font.stringWidth(String.valueOf(values[i + topRow])),
                            y + 4 + (i * (GameCanvas.font.getHeight() + 4)), 13352448, 6362880, 20);
                }
            }
            if (subLabels != null) {
                if (i == selectedRow) {
                    drawOutlinedText(g, subLabels[i + topRow],
                            (x + menuWidth - 10) - GameCanvas.font.stringWidth(subLabels[i + topRow]),
                            y + 4 + (i * (GameCanvas.font.getHeight() + 4)), 15597476, 6362880, 20);
                } else {
                    drawOutlinedText(g, subLabels[i + topRow],
                            (x + menuWidth - 10) - GameCanvas.font.stringWidth(subLabels[i + topRow]),
                            y + 4 + (i * (GameCanvas.font.getHeight() + 4)), 13352448, 6362880, 20);
                }
            }
            g.setColor(16777215);
            g.drawLine(x + 4, y + ((i + 1) * (GameCanvas.font.getHeight() + 4)),
                    (x + menuWidth) - 4, y + ((i + 1) * (GameCanvas.font.getHeight() + 4)));
        }
        g.setColor(332822);
        
        g.fillRect(x + menuWidth - 5, y + 2, 2,
                maxRows * (GameCanvas.font.getHeight() + 4));
        g.setColor(10790144);
        
        // The thumb position and height scale the track by index over label count. With 10 labels,
        // 4 rows and 20-pixel rows, the track is 80 and the thumb is 8 high; at index 5 it sits 40
        // pixels down.
        g.fillRect(x + menuWidth - 5, y + 2 + (topRow + selectedRow) * maxRows * (GameCanvas.font.getHeight() + 4) / labels.length,
                2, maxRows * (GameCanvas.font.getHeight() + 4) / labels.length);
        if (upRequested) {
            // Moves the highlight first and scrolls the window only when it is already on the top
            // row.
            if (selectedRow > 0) {
                selectedRow--;
            } else if (selectedRow == 0 && topRow > 0) {
                topRow--;
            }
            upRequested = false;
        }
        if (downRequested) {
            if (selectedRow < maxRows - 1) {
                selectedRow++;
            } else if (selectedRow == maxRows - 1 && topRow + selectedRow < labels.length - 1) {
                topRow++;
            }
            downRequested = false;
        }
    }

    public static void requestUp() {
        upRequested = true;
    }

    public static void requestDown() {
        downRequested = true;
    }

    public static void resetSelection() {
        selectedRow = 0;
        topRow = 0;
    }

    public static int getSelectedIndex() {
        return topRow + selectedRow;
    }

    /**
     * Each delimiter match ends a part, and the remainder is added once fewer than
     * delimiter-length characters remain. "a,b" gives [a,b], and "a," gives [a,""].
     */
    public static final String[] splitString(String text, String delimiter) {
        int start = 0;
        int pos = 0;
        Vector parts = new Vector();
        int len = text.length();
        while (pos <= len) {
            if (pos + delimiter.length() > len) {
                parts.addElement(text.substring(start));
                break;
            }
            if (text.substring(pos, pos + delimiter.length()).equals(delimiter)) {
                parts.addElement(text.substring(start, pos));
                start = pos + delimiter.length();
                pos = start;
            } else {
                pos++;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Cuts text into chunks of width characters. "abcde" with width 2 gives [ab,cd,e], and "abcd"
     * gives [ab,cd,""] because an exact multiple leaves an empty final part.
     */
    public static final String[] splitByWidth(String text, int width) {
        int start = 0;
        int pos = 0;
        Vector parts = new Vector();
        int len = text.length();
        while (pos <= len) {
            if (pos - start >= width) {
                parts.addElement(text.substring(start, pos));
                start = pos;
            } else {
                pos += width;
            }
            if (pos > len) {
                parts.addElement(text.substring(start, len));
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    static int scrollOffset = 0;
    static int scrollCount;

    /**
     * Scrolls typed text up through a clipped box, one pixel every scrollSpeed calls because of
     * integer division. repeatCount -1 repeats forever. The page height passed to drawTyped grows
     * with text length, so the text normally fits on one page. The caller's clip is restored at
     * the end.
     */
    public static void drawTimedText(Graphics g, String text, int x, int y, int width, int height, int fgColor, int scrollSpeed, int repeatCount) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (repeatCount != -1 && scrollCount == repeatCount) {
            return;
        }
        g.setClip(x, y, width, height);
        scrollOffset--;
        drawTyped(g, text, fgColor, x, y + height + (scrollOffset / scrollSpeed), width,
                text.length() * (GameCanvas.font.getHeight() + 2));
        // When the bottom of the revealed lines passes above the box top, the pass restarts from
        // the bottom and is counted.
        if (y + height + (scrollOffset / scrollSpeed) + (GameCanvas.font.getHeight() * linesShown) < y) {
            scrollOffset = 0;
            scrollCount++;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void reset() {
        resetText(false);
        scrollOffset = 0;
        scrollCount = 0;
    }

    static boolean skipRequested;

    /**
     * The argument is ignored; the flag is always cleared.
     */
    public static void clearSkip(boolean flag) {
        skipRequested = false;
    }

    public static boolean isSkipRequested() {
        return skipRequested;
    }

    public static boolean isScrollIdle() {
        // scrollOffset is 0 only before the first scroll step and just after a pass completes.
        if (scrollOffset == 0) {
            return true;
        }
        return false;
    }

    public static final void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static final void fillScreen(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Leaves the clip set to this rectangle. The inner fill is inset by one pixel on each side,
     * giving a 1-pixel outer-color border.
     */
    public static final void fillBorderedRect(Graphics g, int x, int y, int w, int h, int outerColor, int innerColor) {
        g.setClip(x, y, w, h);
        g.setColor(outerColor);
        g.fillRect(x, y, w, h);
        g.setColor(innerColor);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }
}
