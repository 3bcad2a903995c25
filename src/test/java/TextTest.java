/*
 * Checks PagedText's static wrapping and pagination helpers on fixed inputs, then its page cursor
 * and timed drawing, which keep state across calls, so both of those tests reset it first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** PagedText: wrapping, pagination and page turning. */
public class TextTest extends MidletTestCase {

    @Test
    public void wrapTextBreaksLinesMarksPagesAndKeepsToTheWidth() {
        Font font = GameCanvas.font;
        assertArrayEquals(new String[] {"ab", "cd", ""}, PagedText.wrapText("ab\ncd\n", font, 200));
        // A tab becomes two ideographic spaces, and the trailing carriage return and backspace
        // leave nothing behind.
        assertArrayEquals(new String[] {"a\u3000\u3000b"}, PagedText.wrapText("a\tb\r\b", font, 200));
        assertArrayEquals(new String[] {"a", PagedText.pageBreakMarker, "b"}, PagedText.wrapText("a\fb", font, 200));
        // The width holds exactly two wide glyphs, so four of them split into two lines of two.
        int two = 2 * font.stringWidth("\u54c8");
        assertArrayEquals(new String[] {"\u54c8\u54c8", "\u54c8\u54c8"}, PagedText.wrapText("\u54c8\u54c8\u54c8\u54c8", font, two));
        assertNull(PagedText.wrapText(null, font, 200));
    }

    @Test
    public void paginateClosesAPageEveryNLinesAndAtAMarker() {
        String m = PagedText.pageBreakMarker;
        String[][] pages = PagedText.paginate(new String[] {"a", "b", "c", "d", m, "e"}, 3);
        assertEquals(3, pages.length);
        assertArrayEquals(new String[] {"a", "b", "c"}, pages[0]);
        assertArrayEquals(new String[] {"d"}, pages[1]);
        assertArrayEquals(new String[] {"e"}, pages[2]);
        // Markers at the start and end make no empty pages.
        pages = PagedText.paginate(new String[] {m, "a", m}, 3);
        assertEquals(1, pages.length);
        assertArrayEquals(new String[] {"a"}, pages[0]);
    }

    @Test
    public void pagesTurnBetweenBothEndsAndStartHidden() {
        PagedText.resetText(false);
        // The height allows two lines at font height plus two each, so four lines make two pages.
        PagedText.loadText("1\n2\n3\n4", 200, 2 * (GameCanvas.font.getHeight() + 2));
        // Turning back on the first page stays there, and a fresh page starts unrevealed.
        PagedText.prevPage();
        assertFalse(PagedText.hasPrevPage());
        assertFalse(PagedText.isPageRevealed());
        assertTrue(PagedText.nextPage());
        // nextPage returns false once the last page is showing.
        assertFalse(PagedText.nextPage());
        assertFalse(PagedText.hasNextPage());
        PagedText.revealAll();
        assertTrue(PagedText.isPageRevealed());
        PagedText.prevPage();
        PagedText.prevPage();
        assertFalse(PagedText.hasPrevPage());
        assertTrue(PagedText.hasNextPage());
    }

    /** A timed scroll keeps every line on one page and reveals them all, past 127 lines too. */
    @Test
    public void timedTextRevealsAVeryLongPage() {
        PagedText.reset();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 130; i++) {
            text.append("a\n");
        }
        // Repeated draws advance the timed reveal, and 300 calls are enough to show all 130 lines.
        for (int i = 0; i < 300; i++) {
            PagedText.drawTimedText(screen, text.toString(), 0, 0, 100, 100, 0, 1, -1);
        }
        assertFalse(PagedText.hasNextPage());
        assertTrue(PagedText.isPageRevealed());
        PagedText.reset();
    }
}
