/*
 * Checks the map canvas: zooming between levels 0 and 3, the position carried from level to level,
 * where zooming and panning stop at the edges, the step that '#' shows and cycles, drag panning,
 * the HUD toggle, and the moving target at the centre. Fields are read by reflection through
 * Phone. assertAt compares the level and xPos, yPos, the view's offset, which assertMapOn also
 * treats as the centre point minus half the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {

    private static MapCanvas map() throws Exception {
        return (MapCanvas) Phone.current();
    }

    private static void assertAt(int level, int x, int y) throws Exception {
        assertEquals(level, Phone.getInt(map(), "level"));
        assertEquals(x, Phone.getInt(map(), "xPos"));
        assertEquals(y, Phone.getInt(map(), "yPos"));
    }

    private static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Phone.key(key);
        }
    }

    @Test
    public void zoomsInAndOutThroughTheLevelsCarryingThePosition() throws Exception {
        Phone.open(0);
        assertAt(0, 55, -33);
        Phone.key('5');
        // Zooming in from level 0 adds 70 and 90 and multiplies by 6: (55+70)*6 = 750 and
        // (-33+90)*6 = 342.
        assertAt(1, (55 + 70) * 6, (-33 + 90) * 6);
        Phone.key(Phone.SELECT);
        // From level 1 to 2 the code adds 32 and 44 and then scales by 10/6: 782*10/6 = 1303 and
        // 386*10/6 = 643.
        assertAt(2, (750 + 32) * 10 / 6, (342 + 44) * 10 / 6);
        // A tap near the top left zooms in to level 3 and keeps the coordinates 1303, 643.
        Phone.tap(20, 20);
        assertAt(3, 1303, 643);
        // At level 3, '5' goes no deeper.
        Phone.key('5');
        assertAt(3, 1303, 643);
        Phone.key('*');
        assertAt(2, 1303, 643);
        // A lower tap zooms out, scaling by 6/10 and then subtracting 32 and 44: 1303*6/10-32 =
        // 749 and 643*6/10-44 = 341.
        Phone.tap(20, 45);
        assertAt(1, 1303 * 6 / 10 - 32, 643 * 6 / 10 - 44);
        Phone.key('*');
        // 749/6-70 = 54 and 341/6-90 = -34. Integer division drops the remainders, so the round
        // trip ends one off the starting 55, -33.
        assertAt(0, 749 / 6 - 70, 341 / 6 - 90);
        // At level 0, '*' zooms out no further.
        Phone.key('*');
        assertAt(0, 54, -34);
    }

    @Test
    public void zoomStopsAtTheRightAndBottomEdges() throws Exception {
        Phone.open(0);
        // '9' raises both coordinates until they stop at 302, 141.
        press('9', 15);
        assertAt(0, 400 - 98, 267 - 126);
        Phone.key('5');
        // The scaled (302+70)*6 = 2232 and (141+90)*6 = 1386 are cut back to level 1's limits,
        // 11*200+86-176 = 2110 and 7*200+13-220 = 1193.
        assertAt(1, 11 * 200 + 86 - 176, 7 * 200 + 13 - 220);
        Phone.key('5');
        // Level 2 starts from the clamped point: 2142*10/6 = 3570 and 1237*10/6 = 2061.
        assertAt(2, (2110 + 32) * 10 / 6, (1193 + 44) * 10 / 6);
        press('9', 3);
        assertAt(2, 19 * 200 + 10 - 176, 11 * 200 + 155 - 220);
        Phone.key('*');
        // Zooming out clamps as well: 3634*6/10-32 = 2148 and 2135*6/10-44 = 1237 become 2110,
        // 1193.
        assertAt(1, 2110, 1193);
    }

    @Test
    public void poundShowsTheStepThenMovesItToTheNext() throws Exception {
        Phone.open(0);
        // This is the canvas's own array, read once, so later presses show up in it.
        int[] steps = (int[]) Phone.get(map(), "zoomInfo");
        // The first '#' only shows the level 0 step, 20; each later press adds 10 and wraps from
        // 80 back to 10.
        Phone.key('#');
        assertTrue((Boolean) Phone.get(map(), "zoomInfoVisible"));
        assertEquals(20, steps[0]);
        int[] expected = {30, 40, 50, 60, 70, 80, 10, 20};
        for (int step : expected) {
            Phone.key('#');
            assertEquals(step, steps[0]);
        }
        // A move hides the step display and uses the step: 55+20 = 75.
        Phone.key(Phone.RIGHT);
        assertFalse((Boolean) Phone.get(map(), "zoomInfoVisible"));
        assertAt(0, 75, -33);
        // At level 3 the step starts at 9, goes up by 4 and wraps from 25 to 1.
        press('5', 3);
        Phone.key('#');
        expected = new int[] {13, 17, 21, 25, 1, 5, 9};
        for (int step : expected) {
            Phone.key('#');
            assertEquals(step, steps[3]);
        }
    }

    @Test
    public void panningStopsAtTheEdgesAndDragPans() throws Exception {
        Phone.open(0);
        press('1', 10);
        // -70, -90 zoom to (−70+70)*6 = 0 and (−90+90)*6 = 0 on level 1, where LEFT and UP cannot
        // go below 0.
        assertAt(0, -70, -90);
        Phone.key('5');
        Phone.key(Phone.LEFT);
        Phone.key(Phone.UP);
        assertAt(1, 0, 0);
        Phone.display().pointerPressed(100, 100);
        // Dragging 40 left and 30 up moves the view by 40, 30 the other way.
        Phone.display().pointerDragged(60, 70);
        assertAt(1, 40, 30);
        // '0' hides the HUD and a second '0' shows it again.
        Phone.key('0');
        assertFalse((Boolean) Phone.get(map(), "hudVisible"));
        Phone.key('0');
        assertTrue((Boolean) Phone.get(map(), "hudVisible"));
    }

    @Test
    public void theSoftKeysGoBackToTheMenuAndToItsTopLevel() throws Exception {
        Phone.open(1, 12);
        MenuCanvas menu = KishMap.getList();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.assertList(menu, 1, 12, 1);
        Phone.choose(12);
        Phone.key(Phone.LEFT_SOFT);
        Phone.assertList(menu, 0, 1);
    }

    @Test
    public void aPointAtTheCentreBecomesTheTargetAndFiveOpensItsList() throws Exception {
        Phone.open(1, 5);
        final MapCanvas map = map();
        // This map opens with a target at the centre, and point 1 is recorded in nearBy.
        assertTrue(map.isMoving());
        assertEquals(1, Phone.getInt(map, "nearBy"));
        Phone.waitFor("the target to animate", () -> map.getAnimFrame() > 0);
        // Moving off the point stops the animation, and moving back starts it again.
        Phone.key(Phone.RIGHT);
        assertFalse(map.isMoving());
        Phone.key(Phone.LEFT);
        assertTrue(map.isMoving());
        Phone.key('5');
        Phone.assertList(KishMap.getList(), 1, 5, 1);

        Phone.open(1, 2, 0);
        Phone.tap(20, 210);
        Phone.assertList(KishMap.getList(), 2, 0, 1, 2);
    }

    @Test
    public void thePageMapButtonCentresOnThePointAndTheLeftSoftKeyOpensItsPage() throws Exception {
        Phone.open(2, 0);
        // The page's left soft key shows the map centred on its point, and on the map the same key
        // reopens the page.
        Phone.key(Phone.LEFT_SOFT);
        Phone.assertMapOn(2000, 900);
        assertTrue(map().isMoving());
        Phone.key(Phone.LEFT_SOFT);
        Phone.assertPage("0-2-0", null);
    }

    @Test
    public void aTargetWhosePageHasAShortCodeOpensItAndItsMapButtonReturns() throws Exception {
        Phone.open(2, 2);
        // This target's page has the short code 2-5, and its map button returns to 2400, 1100.
        Phone.key('5');
        Phone.assertPage("2-5", null);
        Phone.key(Phone.LEFT_SOFT);
        Phone.assertMapOn(2400, 1100);
    }
}
