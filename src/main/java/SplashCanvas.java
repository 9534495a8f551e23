/*
 * Shows a centered logo at launch and moves on at the first key or tap once startup is done. A
 * record store named "1" tells a first run from later ones: when empty, one record is added and an
 * ImageScreen is shown; otherwise the list is shown and the map and comment screens are built
 * right after. Constructing it starts StartupThread, which presses a key itself if the user does
 * not.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class SplashCanvas extends Canvas {
    
    private RecordStore recordStore;
    private final KishMap app;
    
    /**
     * Constructor.
     *
     * @param midlet application MIDlet
     */
    public SplashCanvas(KishMap midlet) {
        this.app = midlet;
        try {
            Thread.sleep(10);
        } catch (Exception e) {
        }
        new StartupThread(this).start();
    }
    
    /**
     * Paint the screen.
     */
    public final void paint(Graphics g) {
        try {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            // The logo is loaded on every paint; a failure leaves the plain white background.
            Image logo = Image.createImage("/oi/logo.png");
            g.drawImage(logo, (getWidth() - logo.getWidth()) / 2, (getHeight() - logo.getHeight()) / 2, 0);
        } catch (Exception e) {
            
        }
    }
    
    public final void keyPressed(int key) {
        super.keyPressed(key);
        if (KishMap.isLoaded() == false) {
            // Recorded so startMIDlet can replay it once the list exists.
            app.pendingKey = true;
            return;
        }
        try {
            recordStore = RecordStore.openRecordStore("1", true); // this will create the recordstore if necessary
            if (recordStore.getNumRecords() == 0) {
                byte[] record = new byte[1];
                recordStore.addRecord(record, 0, 1); // just add an empty record
                recordStore.closeRecordStore();
                Canvas cs = new ImageScreen("/smslogo.png");
                cs.setFullScreenMode(true);
                app.switchDisplayable(null, cs);
            } else {
                recordStore.closeRecordStore();
                app.switchDisplayable(null, KishMap.getList());
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                }
                // loaded reads false while the map and comment screens are built, so isLoaded
                // reports the work as still in progress.
                KishMap.setLoaded(false);
                KishMap.getMapCanvas();
                KishMap.getComment();
                KishMap.setLoaded(true);
            }
        } catch (Exception ex) {
        }
    }
    public final void pointerPressed(int x, int y) {
        // A tap acts as a key press with code 1.
        this.keyPressed(1);
    }
}
