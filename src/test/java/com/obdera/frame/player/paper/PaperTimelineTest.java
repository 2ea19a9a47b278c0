/*
 * Feeds "id#seconds" lines to PaperTimeline and looks paragraphs up by second and seconds up by
 * paragraph. The entries are ordered by second whatever their order in the text, and lines without
 * a number are dropped. setTimeList with no entries keeps the current list, while setPaperList
 * replaces it.
 */
package com.obdera.frame.player.paper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The paragraph of a play second and the second of a paragraph, from the getTime.ashx answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperTimelineTest {

    @Test
    public void paragraphAtASecondIsTheLastOneStartedAndItsSecondIsItsStart() {
        PaperTimeline timeline = new PaperTimeline();
        // Out of order, with a CRLF ending, a line without '#' and one with non-numeric seconds;
        // only p1 at 0, p2 at 95 and p3 at 200 count.
        timeline.setTimeList("p2#95\r\np1#0\nbad line\np3#x\np3#200\n");
        assertEquals("p1", timeline.getPaperIdAt(0));
        // Second 94 still belongs to p1, because p2 starts at 95. Second 5000, past the last
        // start, gives p3.
        assertEquals("p1", timeline.getPaperIdAt(94));
        assertEquals("p2", timeline.getPaperIdAt(95));
        assertEquals("p3", timeline.getPaperIdAt(5000));
        assertEquals(95, timeline.getPaperSeconds("p2"));
        assertEquals(-1, timeline.getPaperSeconds("nope"));

        // an answer without entries keeps what is there; a new list replaces it
        timeline.setTimeList("");
        assertEquals("p2", timeline.getPaperIdAt(100));
        timeline.setPaperList(PaperTimeline.parse("q1#10"));
        // Second 9 comes before the only entry at 10, so no paragraph applies and the result is
        // "".
        assertEquals("", timeline.getPaperIdAt(9));
        assertEquals("q1", timeline.getPaperIdAt(100));
    }
}
