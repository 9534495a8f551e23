/*
 * Checks how the app starts and ends. A first run shows the splash, then the SMS intro, and writes
 * the record to store 1; later runs go from the splash to the menu. Pause and resume keep the
 * screen, the top menu wraps at both ends, a wide line scrolls as a marquee, and back on the top
 * level exits. Phone.start drops KishMap's static screens before each run, and Phone.menu passes
 * the splash of a later run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.security.Permission;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void firstRunShowsSplashThenSmsIntroAndLaterRunsGoToTheMenu() throws Exception {
        Phone.start(true);
        assertTrue(Phone.current() instanceof SplashCanvas);
        long started = System.currentTimeMillis();
        // The intro follows the splash without a key, after more than 1.5 seconds.
        Phone.waitFor("the SMS intro", () -> Phone.current() instanceof ImageScreen);
        assertTrue(System.currentTimeMillis() - started > 1500);
        assertEquals("/smslogo.png", Phone.get(Phone.current(), "imagePath"));
        // The first run leaves one record in store "1"; Phone.start writes the same kind of record
        // to mark a later run.
        assertEquals(1, RecordStore.openRecordStore("1", false).getNumRecords());
        Phone.key('3');
        assertTrue(Phone.current() instanceof MenuCanvas);

        Phone.start(false);
        assertTrue(Phone.current() instanceof SplashCanvas);
        // On a later run, a tap on the splash goes to the menu.
        Phone.tap(50, 50);
        assertTrue(Phone.current() instanceof MenuCanvas);
    }

    @Test
    public void pauseThenStartShowsTheSameScreen() throws Exception {
        MenuCanvas menu = Phone.menu();
        Phone.key(Phone.DOWN);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(menu, Phone.current());
        assertEquals(1, menu.selected);
    }

    @Test
    public void menuWrapsAtBothEnds() throws Exception {
        MenuCanvas menu = Phone.menu();
        Phone.key(Phone.UP);
        assertEquals(15, menu.selected);
        assertEquals(6, Phone.getInt(menu, "scrollTop"));
        Phone.key('8');
        assertEquals(0, menu.selected);
        assertEquals(0, Phone.getInt(menu, "scrollTop"));
    }

    @Test
    public void onlyALineWiderThanTheScreenScrolls() throws Exception {
        final MenuCanvas menu = Phone.menu();
        Phone.key(Phone.DOWN);
        assertFalse(menu.scrolling);
        Phone.key(Phone.DOWN);
        assertTrue(menu.scrolling);
        Phone.waitFor("the marquee", () -> menu.textShift > 0);
    }

    @Test
    public void backOnTheTopLevelEndsTheApp() throws Exception {
        Phone.menu();
        final int[] status = {-1};
        // This manager records the exit code and throws, so the test JVM keeps running;
        // checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // The key is sent without Phone.key, so nothing waits on the event thread, and waitFor
            // polls for exit code 0 instead.
            Phone.display().keyPressed(Phone.RIGHT_SOFT);
            Phone.waitFor("the exit", () -> status[0] == 0);
        } finally {
            // Removing the manager in finally keeps it out of the other tests.
            System.setSecurityManager(null);
        }
        // After the exit, the emulator no longer holds KishMap as its current MIDlet.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof KishMap);
    }
}
