import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SectionsTest {

    @Test
    public void aLineWithItsOwnPageFileShowsItsPictureAndTextAndScrolls() throws Exception {
        CommentCanvas page = (CommentCanvas) Phone.open(2, 0);
        Phone.assertPage("0-2-0", null);
        // Only a page with its own file has an image; the shared-file page has none.
        assertNotNull(Phone.get(page, "image"));
        int height = Phone.getInt(page, "contentHeight");
        // The content is taller than 220, so it can scroll.
        assertTrue(height > 220);
        // '8' and DOWN each scroll by 20, giving -40.
        Phone.key('8');
        Phone.key(Phone.DOWN);
        assertEquals(-40, Phone.getInt(page, "scrollY"));
        // UP and '2' scroll back, and further presses stop at 0.
        Phone.key(Phone.UP);
        Phone.key('2');
        Phone.key('2');
        assertEquals(0, Phone.getInt(page, "scrollY"));
        // height/20+2 presses are more than enough to reach the end, which stops at 220 - height.
        for (int i = 0; i < height / 20 + 2; i++) {
            Phone.key('8');
        }
        assertEquals(220 - height, Phone.getInt(page, "scrollY"));
    }

    @Test
    public void aLineWithItsPageInTheSharedFileShowsThatEntry() throws Exception {
        CommentCanvas page = (CommentCanvas) Phone.open(2, 1);
        Phone.assertPage("0-2-1", "/t/0-2-c.txt");
        assertNull(Phone.get(page, "image"));
    }

    @Test
    public void aLineWithoutAPageOpensTheMapOnItsPoint() throws Exception {
        Phone.open(2, 2);
        // A line with no page shows the map centred on its point.
        Phone.assertMapOn(2400, 1100);
    }

    @Test
    public void thePageListButtonReturnsToTheSameLine() throws Exception {
        Phone.open(2, 1);
        MenuCanvas menu = KishMap.getList();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 1, 1, 2);
        Phone.open(3, 0, 1);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(KishMap.getList(), 2, 1, 3, 0);
    }

    @Test
    public void item7sSecondLevelOpensItsPageAndTheListButtonLandsOnIt() throws Exception {
        Phone.open(7, 0, 1);
        Phone.assertPage("0-7-0-1", "/t/0-7-0-c.txt");
        // The page's last code part is its line on level 2.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(KishMap.getList(), 2, 1, 7, 0);
    }

    @Test
    public void aPageUnderItem7OpenedFromTheMapListsItsLine() throws Exception {
        Phone.open(7, 0, 1);
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        MenuCanvas menu = KishMap.getList();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 0, 7);
        Phone.choose(0);
        Phone.assertMapOn(2600, 1400);
        Phone.key('5');
        Phone.assertPage("0-7-0-1", "/t/0-7-0-c.txt");
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 2, 1, 7, 0);
    }

    @Test
    public void backRestoresTheEarlierSelection() throws Exception {
        Phone.open(3, 0);
        MenuCanvas menu = KishMap.getList();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 1, 0, 3);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 0, 3);
        Phone.choose(12);
        Phone.choose(1);
        Phone.assertList(menu, 1, 1, 12);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 0, 12);
    }
}
