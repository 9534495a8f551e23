import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SmsTest {
    /**
     * Prefix of every printed message, up to the message text.
     */
    private static final String TO = "SMS to sms://+15555550100: ";

    /** What the SMS stand-in delivered while the key or tap was handled. */
    private static String sent(int key, int x, int y) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Output is redirected only while the key is handled, and finally restores it even when
        // that key fails.
        System.setOut(new PrintStream(out, true));
        try {
            // A key code of 0 means a tap at x, y.
            if (key != 0) {
                Phone.key(key);
            } else {
                Phone.tap(x, y);
            }
        } finally {
            System.setOut(console);
        }
        // trim drops the line end, so a key that sends nothing gives the empty string.
        return out.toString().trim();
    }

    private static MenuCanvas openSmsScreen() throws Exception {
        MenuCanvas menu = Phone.menu();
        Phone.choose(13);
        // The screen is identified by the path of its image.
        assertEquals("/ersalsms.png", Phone.get(Phone.current(), "imagePath"));
        return menu;
    }

    @Test
    public void keyOneSendsElevenAndTheMenuTakesKeysAgain() throws Exception {
        MenuCanvas menu = openSmsScreen();
        assertEquals(TO + "11", sent('1', 0, 0));
        assertSame(menu, Phone.current());
        Phone.key(Phone.DOWN);
        assertEquals(14, menu.selected);
    }

    @Test
    public void theFirstRunIntroSendsTwelveOnKeyTwo() throws Exception {
        // On a first run, a tap on the splash opens the SMS intro.
        Phone.start(true);
        Phone.tap(50, 50);
        assertEquals("/smslogo.png", Phone.get(Phone.current(), "imagePath"));
        // '2' on the intro sends 12 and goes on to the menu.
        assertEquals(TO + "12", sent('2', 0, 0));
        assertTrue(Phone.current() instanceof MenuCanvas);
    }

    @Test
    public void backGoesToTheMenuWithoutSending() throws Exception {
        MenuCanvas menu = openSmsScreen();
        // Back sends nothing and returns to the menu.
        assertEquals("", sent(Phone.RIGHT_SOFT, 0, 0));
        assertSame(menu, Phone.current());
        Phone.key(Phone.SELECT);
        // A tap at 140, 210 also returns without sending, while a tap at 118, 190 sends 3.
        assertEquals("", sent(0, 140, 210));
        assertSame(menu, Phone.current());
        Phone.key(Phone.SELECT);
        assertEquals(TO + "3", sent(0, 118, 190));
    }

    @Test
    public void aPicturePageScrollsWithinItsLimitsAndGoesBack() throws Exception {
        MenuCanvas menu = Phone.menu();
        Phone.choose(14);
        Object page = Phone.current();
        assertTrue(page instanceof PictureScreen);
        // UP at the top keeps scrollY at 0.
        Phone.key(Phone.UP);
        assertEquals(0, Phone.getInt(page, "scrollY"));
        // '8' and DOWN scroll by 20 each, and '2' scrolls back by 20.
        Phone.key('8');
        Phone.key(Phone.DOWN);
        assertEquals(-40, Phone.getInt(page, "scrollY"));
        Phone.key('2');
        assertEquals(-20, Phone.getInt(page, "scrollY"));
        for (int i = 0; i < 20; i++) {
            Phone.key('8');
        }
        // Twenty presses of '8' stop at 220-400-50 = -230.
        assertEquals(220 - 400 - 50, Phone.getInt(page, "scrollY"));
        Phone.key(Phone.SELECT);
        assertSame(menu, Phone.current());
        Phone.choose(15);
        assertTrue(Phone.current() instanceof PictureScreen);
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.current());
    }
}
