/*
 * Shows one of two bundled images, centred and scrollable vertically, choosing the larger variant
 * when the canvas is at least 240 pixels wide. Keys 1 to 3, or taps on three drawn buttons, start
 * an SmsSender with a code; on the logo screen, key 3 goes back to the list instead. Up and down
 * keys, or taps on the left edge, scroll by 20 pixels. Pointer taps become keyPressed calls, so
 * both kinds of input share one handler, which repaints synchronously.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageScreen extends Canvas {

    private Image image;
    private int scrollY;
    private String imagePath;
    private Command backCommand = new Command("Back", Command.BACK, 1);

    public ImageScreen(String path) {
        try {

            this.imagePath = path;
            // Any path other than the logo path selects the other image pair.
            if (path.compareTo("/smslogo.png") == 0) {
                if (getWidth() < 240) {
                    image = Image.createImage("/oi/smslogo.png");
                } else {
                    image = Image.createImage("/oi/smslogo240.png");
                }
            } else {
                if (getWidth() < 240) {
                    image = Image.createImage("/oi/ersalsms.png");
                } else {
                    image = Image.createImage("/oi/ersalsms240.png");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches to the list first, then clears the loaded flag around the getMapCanvas and
     * getComment calls, so the flag is set again only after both return.
     */
    private static void returnToMenu() {
        KishMap.switchDisplayable(KishMap.getList());
        try {
            Thread.sleep(10L);
        } catch (InterruptedException ex) {
        }
        KishMap.setLoaded(false);
        KishMap.getMapCanvas();
        KishMap.getComment();
        KishMap.setLoaded(true);
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(image, getWidth() / 2 - image.getWidth() / 2, scrollY, 0);

        // The arrows are drawn only when the image is taller than the screen.
        if (image.getHeight() > getHeight()) {
            g.setColor(200, 50, 50);
            g.drawImage(KishMap.getDown(), 10, getHeight() - 20, 0);
            g.drawImage(KishMap.getUp(), 10, 20, 0);

        }

        // Buttons are drawn only on touch devices, 20 pixels wide, at width/2-50, width/2-10 and
        // width/2+30.
        if (hasPointerEvents()) {
            g.setColor(150, 200, 250);
            g.fillRoundRect(getWidth() / 2 - 50, getHeight() - 40, 20, 20, 10, 10);
            g.fillRoundRect(getWidth() / 2 - 10, getHeight() - 40, 20, 20, 10, 10);
            g.fillRoundRect(getWidth() / 2 + 30, getHeight() - 40, 20, 20, 10, 10);

            g.setColor(30, 30, 150);
            g.drawString("1", getWidth() / 2 - 43, getHeight() - 40, 0);
            g.drawString("2", getWidth() / 2 - 3, getHeight() - 40, 0);
            g.drawString("3", getWidth() / 2 + 40 - 3, getHeight() - 40, 0);

        }
        if (imagePath.compareTo("/ersalsms.png") == 0) {
            g.drawImage(KishMap.getBazgasht(), getWidth() - 50, getHeight() - 20, 0);
        }
    }

    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // The right soft key leaves only from the second image. Otherwise it falls through to the
        // other branches.
        if (imagePath.compareTo("/ersalsms.png") == 0 && KishMap.isRightSoftKey(keyCode)) {
            returnToMenu();
        } else if (keyCode == Canvas.KEY_NUM1) {
            new SmsSender(11);
        } else if (keyCode == Canvas.KEY_NUM2) {
            new SmsSender(12);
        } else if (keyCode == Canvas.KEY_NUM3) {
            if (imagePath.compareTo("/smslogo.png") == 0) {
                KishMap.switchDisplayable(KishMap.getList());
            } else {
                new SmsSender(3);
            }
        } else if (image.getHeight() + 50 > getHeight() && (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)) {
            scrollY -= 20;
            if (scrollY < getHeight() - image.getHeight() - 50) {
                scrollY = getHeight() - image.getHeight() - 50;
            }

        } else if (image.getHeight() + 50 > getHeight() && getGameAction(keyCode) == Canvas.UP) {
            // Clamping at 0 keeps the image top from moving below the screen top.
            scrollY += 20;
            if (scrollY > 0) {
                scrollY = 0;
            }
        }

        repaint();


        // serviceRepaints makes the repaint finish before the key handler returns.
        serviceRepaints();
    }

    /**
     * Held keys run through the same handler, so scrolling continues while a key is held.
     */
    public final synchronized void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public final void pointerPressed(int x, int y) {
        // This bottom-right 50 by 20 area is checked first and leaves for any image, unlike the
        // soft key.
        if (y > getHeight() - 20) {
            if (x > getWidth() - 50) {
                returnToMenu();
                return;
            }
        }

        // tap areas around the three round buttons drawn at the bottom
        if (x > getWidth() / 2 - 70 && x < getWidth() / 2 - 20 && y > getHeight() - 50) {
            // The tap zones are wider than the drawn buttons. The first spans width/2-70 to
            // width/2-20. An x exactly on a zone boundary matches no zone.
            keyPressed(Canvas.KEY_NUM1);
        } else if (x > getWidth() / 2 - 20 && x < getWidth() / 2 + 20 && y > getHeight() - 50) {
            keyPressed(Canvas.KEY_NUM2);
        } else if (x > getWidth() / 2 + 20 && x < getWidth() / 2 + 70 && y > getHeight() - 50) {
            keyPressed(Canvas.KEY_NUM3);
        } else if (x < 40) {
            if (y < 40) {
                keyPressed(getKeyCode(Canvas.UP));
            } else if (y > getHeight() - 40) {
                keyPressed(getKeyCode(Canvas.DOWN));
            }

        }

    }
}
