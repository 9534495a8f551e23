import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BuildingsTest {

    @Test
    public void aCategoryListsItsRowsAndARowOpensItsPage() throws Exception {
        MenuCanvas menu = (MenuCanvas) Phone.open(1, 2, 3);
        Phone.assertList(menu, 3, 0, 1, 2, 3);
        assertEquals(2, menu.lines.length);
        Phone.choose(1);
        // The code joins the root 0 with each choice, giving 0-1-2-3, and its text is the entry
        // numbered 3 in the shared file of 0-1-2.
        Phone.assertPage("0-1-2-3", "/t/0-1-2-c.txt");
    }

    @Test
    public void allListsEveryRow() throws Exception {
        MenuCanvas menu = (MenuCanvas) Phone.open(1, 2, 1);
        assertEquals(5, menu.lines.length);
        Phone.choose(2);
        Phone.assertPage("0-1-2-2", "/t/0-1-2-c.txt");
    }

    @Test
    public void onTheMapShowsTheBuildingOnTheMap() throws Exception {
        Phone.open(1, 2, 0);
        Phone.assertMapOn(1000, 800);
    }

    @Test
    public void aBuildingWithoutLevelDataOpensTheMapOnIt() throws Exception {
        // A building with no further menu level goes straight to the map, centred on 1500, 1200.
        Phone.open(1, 5);
        Phone.assertMapOn(1500, 1200);
    }

    @Test
    public void theGeneralListsPagesHaveNoMapButton() throws Exception {
        MenuCanvas menu = (MenuCanvas) Phone.open(1, 0);
        Phone.assertList(menu, 2, 0, 1, 0);
        assertEquals(3, menu.lines.length);
        Phone.choose(1);
        Phone.assertPage("0-1-0-1", "/t/0-1-0-c.txt");
        Object page = Phone.current();
        // The page has no map button, so the left soft key leaves the same page shown.
        Phone.key(Phone.LEFT_SOFT);
        assertSame(page, Phone.current());
        // Back lands on the list with row 1 still selected.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 2, 1, 1, 0);
    }

    @Test
    public void line11OpensItsPage() throws Exception {
        Phone.open(1, 11);
        // No shared file is passed, so only the code and a non-null text are checked.
        Phone.assertPage("0-1-11", null);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(KishMap.getList(), 1, 11, 1);
    }

    @Test
    public void backWalksUpTheLevelsRestoringEachSelection() throws Exception {
        // Back from page 0-1-2-3-1 climbs one level at a time, and each level shows the line that
        // was chosen on it.
        Phone.open(1, 2, 3, 1);
        MenuCanvas menu = KishMap.getList();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 3, 1, 1, 2, 3);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 2, 3, 1, 2);
        assertEquals(4, menu.lines.length);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 1, 2, 1);
        // Back on level 1, the menu data holds no rows.
        assertNull(Phone.get(Phone.get(menu, "menuData"), "rows"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 0, 1);
    }
}
