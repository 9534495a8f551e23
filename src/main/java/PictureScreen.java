/*
 * Shows a bundled image named by the constructor argument under /oi, centred and scrollable
 * vertically in 20-pixel steps, with the back image at bottom right. Taps are translated into key
 * codes and handled in keyPressed. The right soft key, key 5, FIRE or a tap on the back area
 * switches to the list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PictureScreen extends Canvas {

    private Image image;
    private int scrollY;

    public PictureScreen(String name) {
        try {
            image = Image.createImage("/oi" + name);
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(image, getWidth() / 2 - image.getWidth() / 2, scrollY, 0);

        if (image.getHeight() > getHeight()) {
            g.drawImage(KishMap.getDown(), 10, getHeight() - 40, 0);
            g.drawImage(KishMap.getUp(), 10, 20, 0);
        }


        g.drawImage(KishMap.getBazgasht(), getWidth() - 50, getHeight() - 20, 0);
    }

    public final void pointerPressed(int x, int y) {
        if (y > getHeight() - 20) {
            if (x > getWidth() - 50) {
                // A tap on the back area is routed as KEY_NUM5, which keyPressed treats as a
                // return to the list.
                keyPressed(Canvas.KEY_NUM5);
            }
        } else if (x < 40) {
            if (y < 40) {
                keyPressed(getKeyCode(Canvas.UP));
            } else if (y > getHeight() - 40 - 20) {
                keyPressed(getKeyCode(Canvas.DOWN));
            }

        }

    }

    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        if (KishMap.isRightSoftKey(keyCode)) {
            // Re-entering with KEY_NUM5 performs the return and its repaint. The return statement
            // stops a second repaint.
            keyPressed(Canvas.KEY_NUM5);
            return;
        }
        // Scrolling needs the image to be taller than the screen, so shorter images never move.
        if (image.getHeight() > getHeight()&& (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)) {
            scrollY -= 20;
            if (scrollY < getHeight() - image.getHeight() - 50) {
                scrollY = getHeight() - image.getHeight() - 50;
            }
        } else if (image.getHeight() > getHeight()&& (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)) {
            scrollY += 20;
            if (scrollY > 0) {
                scrollY = 0;
            }
        } else if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
            KishMap.switchDisplayable(KishMap.getList());
        }
        repaint();

        serviceRepaints();
    }

    public final synchronized void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
}
