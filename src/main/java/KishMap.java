/*
 * Runs as the MIDlet and acts as a static hub: it creates the splash screen at start, builds the
 * other screens, the glyph font and the arrow and button images lazily on first request, and lets
 * any class switch the visible screen. The static loaded flag and the pendingKey field coordinate
 * startup between startMIDlet, SplashCanvas and StartupThread: while loaded is false a key on the
 * splash screen is only recorded, then replayed once the list exists. The two soft-key tests read
 * game actions through the splash screen, so they need startMIDlet to have run first.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class KishMap extends MIDlet {
    /**
     * Null until startMIDlet; updated on each switch and returned by getCurrDisplay.
     */
    private static Display display = null;
    /**
     * Set in startMIDlet; the static switchDisplayable reaches the Display through it.
     */
    private static KishMap instance = null;
    
    private static MapCanvas mapCanvas = null;
    private static MenuCanvas listScreen = null;
    private static ImageFont fontTable = null;
    private static CommentCanvas commentScreen = null;
    private static SplashCanvas splashScreen;
    /**
     * loaded is false while startMIDlet or SplashCanvas is building screens. During that time
     * a key press is only recorded, and StartupThread keeps waiting.
     */
    private static boolean loaded = true;
    private static Image upImage = null;
    private static Image downImage = null;
    private static Image backImage = null;
    private static Image chooseImage = null;
    /**
     * Set by SplashCanvas when a key arrives during startup; startMIDlet replays it.
     */
    boolean pendingKey = false;
    
    private boolean paused = false;
    
    /**
     * -6 is accepted at once; any other code counts only if it maps to none of the five game
     * actions, is not a digit, star or pound key, and is one of the listed codes.
     */
    public static boolean isLeftSoftKey(int keyCode) {
        if (keyCode == -6) return true;
        if (splashScreen.getGameAction(keyCode) != Canvas.RIGHT &&
                splashScreen.getGameAction(keyCode) != Canvas.UP &&
                splashScreen.getGameAction(keyCode) != Canvas.DOWN &&
                keyCode != Canvas.KEY_NUM0 &&
                keyCode != Canvas.KEY_NUM1 &&
                keyCode != Canvas.KEY_NUM2 &&
                keyCode != Canvas.KEY_NUM3 &&
                keyCode != Canvas.KEY_NUM4 &&
                keyCode != Canvas.KEY_NUM5 &&
                keyCode != Canvas.KEY_NUM6 &&
                keyCode != Canvas.KEY_NUM7 &&
                keyCode != Canvas.KEY_NUM8 &&
                keyCode != Canvas.KEY_NUM9 &&
                keyCode != Canvas.KEY_POUND &&
                keyCode != Canvas.KEY_STAR &&
                splashScreen.getGameAction(keyCode) != Canvas.FIRE &&
                splashScreen.getGameAction(keyCode) != Canvas.LEFT) {
                    
                    if (keyCode == -6 || keyCode == -21 || keyCode == 21 ||
                            keyCode == 57345 || keyCode == -1) {
                        return true;
                    }
                }
                return false;
    }
    
    /**
     * Same test as isLeftSoftKey, with -7 accepted at once and its own list of codes.
     */
    public static boolean isRightSoftKey(int keyCode) {
        if (keyCode == -7) return true;
        if (splashScreen.getGameAction(keyCode) != Canvas.RIGHT &&
                splashScreen.getGameAction(keyCode) != Canvas.UP &&
                splashScreen.getGameAction(keyCode) != Canvas.DOWN &&
                keyCode != Canvas.KEY_NUM0 &&
                keyCode != Canvas.KEY_NUM1 &&
                keyCode != Canvas.KEY_NUM2 &&
                keyCode != Canvas.KEY_NUM3 &&
                keyCode != Canvas.KEY_NUM4 &&
                keyCode != Canvas.KEY_NUM5 &&
                keyCode != Canvas.KEY_NUM6 &&
                keyCode != Canvas.KEY_NUM7 &&
                keyCode != Canvas.KEY_NUM8 &&
                keyCode != Canvas.KEY_NUM9 &&
                keyCode != Canvas.KEY_POUND &&
                keyCode != Canvas.KEY_STAR &&
                splashScreen.getGameAction(keyCode) != Canvas.FIRE &&
                splashScreen.getGameAction(keyCode) != Canvas.LEFT) {
                    
                    if (keyCode == -7 || keyCode == -22 || keyCode == 22 ||
                            keyCode == 57346 || keyCode == -4) {
                        return true;
                    }
                }
                return false;
    }
    
    public static MenuCanvas getList() {
        if (listScreen == null) {
            listScreen = new MenuCanvas();
            listScreen.setFullScreenMode(true);
        }
        // Unlike the other getters, refresh runs on every call, including the first one from
        // startMIDlet.
        listScreen.refresh();
        return listScreen;
    }
    
    public static MapCanvas getMapCanvas() {
        if (mapCanvas == null) {
            mapCanvas = new MapCanvas();
            mapCanvas.setFullScreenMode(true);
        }
        return mapCanvas;
    }
    
    public static ImageFont getFt() {
        // One ImageFont shared by all screens, so height and maxRowWidth written while drawing are
        // visible to every caller.
        if (fontTable == null) {
            fontTable = new ImageFont();
        }
        return fontTable;
    }
    
    public static CommentCanvas getComment() {
        if (commentScreen == null) {
            commentScreen = new CommentCanvas();
            commentScreen.setFullScreenMode(true);
        }
        return commentScreen;
    }
    
    public static Image getUp() {
        // Each image getter loads once; on failure it returns null and retries on the next call.
        if (upImage == null) {
            try {
                upImage = Image.createImage("/oi/up.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return upImage;
    }
    
    public static Image getDown() {
        if (downImage == null) {
            try {
                downImage = Image.createImage("/oi/down.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return downImage;
    }
    
    public static Image getBazgasht() {
        if (backImage == null) {
            try {
                backImage = Image.createImage("/oi/bazgasht.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return backImage;
    }
    public static Image getEntekhab() {
        if (chooseImage == null) {
            try {
                chooseImage = Image.createImage("/oi/entekhab.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chooseImage;
    }
    
    public static KishMap getMap() {
        return instance;
    }
    
    /**
     * Public constructor required by the MIDP run-time environment.
     */
    public KishMap() {
    }
    
    /**
     * Initialize the application.  Set the starting Displayable.
     */
    public void startMIDlet() {
        // instance is set first because the static switchDisplayable and getMap depend on it.
        instance = this;
        display = getDisplay();
        // loaded goes false before the splash screen starts StartupThread, so that thread keeps
        // waiting until the list is built.
        loaded = false;
        splashScreen = new SplashCanvas(this);
        splashScreen.setFullScreenMode(true);
        this.switchDisplayable(null, splashScreen);
        getList();
        // A key pressed during startup is replayed only if the splash screen is still current.
        if (pendingKey) {
            Displayable d = getCurrDisplay().getCurrent();
            if (d.equals(splashScreen)) splashScreen.keyPressed(1);
        }
        loaded = true;
    }
    
    public void resumeMIDlet() {
        // Re-shows whatever screen was current when the MIDlet paused.
        switchDisplayable(null, getDisplay().getCurrent());
    }
    
    /**
     * Switch to a Displayable.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        System.gc();
        display = getDisplay();
        
        // With an alert, Display shows the alert first and nextDisplayable after it is dismissed.
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }
    
    public static void switchDisplayable(Displayable nextDisplayable) {
        System.gc();
        // Requests a repaint and waits for it before making the screen current; the cast means
        // only Canvas instances may be passed.
        display = getMap().getDisplay();
        ((Canvas) nextDisplayable).repaint();
        ((Canvas) nextDisplayable).serviceRepaints();
        display.setCurrent(nextDisplayable);
    }
    
    /**
     * Get the MIDlet's Display object.
     *
     * @return this MIDlet's Display object
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }
    
    public static Display getCurrDisplay() {
        return display;
    }
    
    /**
     * Exit this MIDlet.
     */
    public void exitMIDlet() {
        System.gc();
        // Clears the screen before destroyApp and notifyDestroyed, then ends the VM.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
        System.gc();
        System.exit(0);
    }
    
    /**
     * MIDlet lifecycle - start the application as soon as possible.
     */
    public void startApp() {
        // paused is true only after pauseApp, so the first start builds everything and later
        // starts only re-show the current screen.
        if (paused) resumeMIDlet(); else startMIDlet();
        paused = false;
        System.gc();
    }
    
    /**
     * MIDlet lifecycle - pause the application.
     */
    public void pauseApp() {
        paused = true;
    }
    
    /**
     * MIDlet lifecycle - the application is being destroyed.
     */
    public void destroyApp(boolean unconditional) {
    }
    
    static boolean isLoaded() {
        return loaded;
    }
    
    static SplashCanvas getSplashScreen() {
        return splashScreen;
    }
    
    /**
     * SplashCanvas sets this false while it builds the map and comment screens and true
     * afterwards.
     */
    static void setLoaded(boolean b) {
        loaded = b;
    }
}
