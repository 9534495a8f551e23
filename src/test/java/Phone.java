import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs KishMap in MicroEmulator headless inside the test JVM and drives it through the
 * emulator's input, waiting each time until the event thread has handled it.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Starts the MIDlet as the phone starts it. The screens that KishMap keeps in statics are
     * dropped first, as a new run on the phone starts without them. A later run finds record
     * store "1" holding its record. An earlier run's StartupThread would press a key on the new
     * splash, so it is let finish first.
     */
    static void start(boolean firstRun) throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof StartupThread) {
                thread.join();
            }
        }
        for (String name : new String[] {"listScreen", "mapCanvas", "commentScreen"}) {
            field(KishMap.class, name).set(null, null);
        }
        field(MenuCanvas.class, "menuData").set(null, new LevelData());
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "KishMap"});
        if (!firstRun) {
            RecordStore store = RecordStore.openRecordStore("1", true);
            store.addRecord(new byte[1], 0, 1);
            store.closeRecordStore();
        }
    }

    /** A later run, past the splash on the top menu. */
    static MenuCanvas menu() throws Exception {
        start(false);
        key('5');
        return (MenuCanvas) current();
    }

    /** A later run that chooses each line in turn from the top menu; gives the screen shown. */
    static Object open(int... lines) throws Exception {
        menu();
        for (int line : lines) {
            choose(line);
        }
        return current();
    }

    /** From the menu shown, moves down to the line and selects it. */
    static void choose(int line) throws Exception {
        MenuCanvas menu = (MenuCanvas) current();
        while (menu.selected != line) {
            key(DOWN);
        }
        key(SELECT);
    }

    /** The menu is shown on the level and line, under the choices made above it. */
    static void assertList(MenuCanvas menu, int level, int selected, int... choices) throws Exception {
        assertSame(menu, current());
        assertEquals(level, getInt(menu, "level"));
        assertEquals(selected, menu.selected);
        for (int i = 0; i < choices.length; i++) {
            assertEquals(choices[i], ((int[]) get(menu, "choices"))[i]);
        }
    }

    /** The map is shown at level 3 with the point at the centre of the screen. */
    static void assertMapOn(int x, int y) throws Exception {
        MapCanvas map = (MapCanvas) current();
        assertEquals(3, getInt(map, "level"));
        assertEquals(x - map.getWidth() / 2, getInt(map, "xPos"));
        assertEquals(y - map.getHeight() / 2, getInt(map, "yPos"));
    }

    /** The page shown has the code and a text; from the shared file, the entry of its last number. */
    static void assertPage(String code, String sharedFile) throws Exception {
        Object page = current();
        assertEquals(code, get(page, "code"));
        char[] text = ((char[][]) get(page, "lines"))[0];
        assertNotNull(text);
        if (sharedFile != null) {
            int id = Integer.parseInt(code.substring(code.lastIndexOf('-') + 1));
            assertArrayEquals(entry(sharedFile, id).toCharArray(), text);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void key(int code) throws Exception {
        display().keyPressed(code);
        sync();
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync();
    }

    static Displayable current() throws Exception {
        sync();
        return display().getCurrent();
    }

    /** Twice, since a screen shown while an event is handled is set by a later event. */
    static void sync() throws Exception {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display().getDisplay().callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            assertTrue("the event thread has stopped", done.await(5, TimeUnit.SECONDS));
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static Object get(Object object, String name) throws Exception {
        return field(object.getClass(), name).get(object);
    }

    static int getInt(Object object, String name) throws Exception {
        return ((Integer) get(object, name)).intValue();
    }

    static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The text of entry id in a shared page file t/<...>-c.txt. */
    static String entry(String file, int id) throws Exception {
        DataInputStream in = new DataInputStream(Phone.class.getResourceAsStream(file));
        in.readByte();
        for (int count = in.readInt(); count > 0; count--) {
            int entryId = in.readInt();
            String text = in.readUTF();
            if (entryId == id) {
                return text;
            }
        }
        return null;
    }
}
