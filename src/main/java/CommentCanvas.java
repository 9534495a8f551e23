/*
 * Shows one text entry with an optional picture and lets the user scroll it or leave for the map
 * or the list screen. loadComment must run before the first paint: it resets scrolling, picks the
 * picture and reads the text into lines[0], falling back to an entry picked by id from another
 * file, and hands control to the list when neither read works. paint draws the picture, then the
 * text through drawText, which stores the text block's height in the shared ImageFont so paint can
 * size contentHeight once per load. Key and pointer handlers move scrollY within the bounds set by
 * contentHeight, or call navigate to switch screens.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommentCanvas extends Canvas {
    /**
     * Null when neither picture resource loads; paint then skips it and the text starts with no
     * picture offset.
     */
    private Image image = null;
    /**
     * Only lines[0] is ever drawn; both readers leave lineCount at 1 once loading succeeds.
     */
    private char[][] lines;
    private int lineCount, selectedLine;
    /**
     * Read by navigate to center the map canvas; nothing in this class assigns them.
     */
    protected static int mapX, mapY;
    /**
     * contentHeight stays 0 after loadComment until the next paint computes it, and scrollY is
     * clamped to the range getHeight() - contentHeight .. 0 on each scroll key.
     */
    private int scrollY, contentHeight;
    /**
     * Entry identifier: it builds every resource path, and its characters steer navigate and
     * whether the map button is drawn.
     */
    private String code;
    
    // Buttons
    private Image mapButtonImage;
    private Image listButtonImage;
    
    /**
     * Switches screens by id: "inList" shows the list and "inMap" shows the map; any other id does
     * nothing.
     */
    private void navigate(String id) {
        if (id.compareTo("inList")==0) {
            System.out.println(code);
            // When the third character of code is '1' and the fifth or sixth is not '1', the list
            // is shown without calling openPath.
            if (code.charAt(2) == '1' ) {
                if (code.charAt(4) != '1' || code.charAt(5) != '1') {
                    KishMap.switchDisplayable(KishMap.getList());
                    return;
                }
            }
            KishMap.getList().openPath(code);
            KishMap.switchDisplayable(KishMap.getList());
        } else if (id.compareTo("inMap")==0){
            // Codes starting with "0-1-0" stay on this screen; paint hides the map button for the
            // same codes.
            if (code.startsWith("0-1-0")) return;
            // The map is centered and its selection updated before switchDisplayable repaints and
            // shows it.
            KishMap.getMapCanvas().centerOn(CommentCanvas.mapX, CommentCanvas.mapY);
            KishMap.getMapCanvas().updateSelection();
            KishMap.switchDisplayable(KishMap.getMapCanvas());
        }
    }
    /*
     * Constructor
     */
    public CommentCanvas() {
        System.gc();
        try {
            this.mapButtonImage = Image.createImage("/oi/darnaghshe.png");
            this.listButtonImage = Image.createImage("/oi/darlist.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
     * Load the comment.  Call this before putting the comment on display.
     * Returns true, if comment was loaded, false if comment was not found.
     */
    public final boolean loadComment(final String code) {
        this.code = code;
        // Resetting both makes the next paint recompute contentHeight for the new entry and start
        // at the top.
        scrollY = 0;
        contentHeight = 0;
        try {
            // Screens at least 240 pixels wide try the 240 picture, others the 128 one; e.g. code
            // "3-2" on a 240-wide screen loads "/t/3-2-240i.png".
            image = Image.createImage("/t/" +code+(this.getWidth()>=240?"-240":"-128")+"i.png");
        } catch (Exception e) {
            try {
                // Any failure falls back to the 128 picture; if that fails too, the entry is shown
                // without one.
                image = Image.createImage("/t/" +code+"-128i.png");
            } catch (IOException ex) {
                image = null;
            }
        }
        
        // read post content
        DataInputStream dif = new DataInputStream( getClass().getResourceAsStream (
                "/t/"+code+".txt"));
        try {
            // When the resource is missing the stream wraps null, so available() throws and
            // control moves to the fallback below.
            dif.available();
            readAllLines(dif);
        } catch (Exception e) {
            //read comment
            try {
                // The fallback splits code at its last dash: "3-2-7" reads "/t/3-2-c.txt" and
                // looks for entry id 7; a code with no dash throws here.
                dif = new DataInputStream( getClass().getResourceAsStream (
                        "/t/"+code.substring(0,code.lastIndexOf('-'))+"-c.txt"));
                selectedLine = Integer.parseInt(code.substring(
                        code.lastIndexOf('-')+1));
                dif.available();
                readEntry(dif);
            } catch (Exception e2) {
                // Both reads failed: the stream is closed with errors ignored, the list is shown
                // and the caller gets false.
                try {
                    dif.close();
                } catch (Exception e3) {}
                this.navigate("inList");
                return false;
            }
        }
        
        return true;
    }
    
    /*
     * The paint method
     */
    public final void paint(Graphics g) {
        char[] currWord;
        int y = 0;
        g.setColor(0, 143, 204);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        // Draw image
        if (image != null) {
            // The picture is centered horizontally 10 pixels below the top and moves with scrollY.
            g.drawImage(image, (getWidth() / 2) - (image.getWidth() / 2), 10 + scrollY, 0);
        }
        final ImageFont ft = KishMap.getFt();
        
        // Draw text;
        currWord = lines[0];
        // Text starts right below the picture: a 100-pixel picture with scrollY -40 puts the first
        // row at y = 70.
        y += (image == null ? 0 : image.getHeight()) + 10 + scrollY;
        // Seven-pixel margins on each side, so a 240-wide screen gives a 226-pixel text width.
        final int wid = getWidth() - 7 - 7;
        drawText(currWord, g, ft, 7, wid, y);
        // Runs only on the first paint after a load and uses the ft.height drawText just set; a
        // 100-pixel picture and three text rows (51 pixels) give 191, and 20 stands in when there
        // is no picture.
        if (contentHeight == 0)
            contentHeight = (image != null ? image.getHeight() : 20) +
                    KishMap.getFt().height +
                    40/*buttons*/;
        
        // Scrollbars
        if (contentHeight > this.getHeight()) {
            g.setColor(200, 50, 50);
            g.drawImage(KishMap.getDown(), 10, this.getHeight()-20-20, 0);
            g.drawImage(KishMap.getUp(), 10, 20, 0);
        }
        
        // Outer border
        g.setColor(0, 143, 204);
        g.drawRect(1, 1, getWidth() - 4, getHeight() - 4);
        g.drawRect(0, 0, getWidth() - 2, getHeight() - 2);
        g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
        
        g.setColor(255, 153, 51);
        g.drawRoundRect(3, 3, getWidth() - 8, getHeight() - 8, 10, 10);
        g.drawRoundRect(2, 2, getWidth() - 6, getHeight() - 6, 12, 12);
        
        // Buttons
        if (!code.startsWith("0-1-0")) {
            g.drawImage(mapButtonImage, 0, getHeight() - 20, 0);
        }
        // The list button fills the bottom-right 50 pixels, the area pointerPressed maps to the
        // list.
        g.drawImage(listButtonImage, getWidth() - 50, getHeight() - 20, 0);
        
    }
    
    /*
     * Handle keypresses
     */
    public final void keyPressed(int key) {
        super.keyPressed(key);
        //down
        if(contentHeight>this.getHeight() && (key==Canvas.KEY_NUM8||this.getGameAction(key)==Canvas.DOWN)){
            // Each press moves 20 pixels, clamped so the content bottom stops at the screen
            // bottom: with height 320 and contentHeight 400 the lowest scrollY is -80, reached
            // after four presses.
            scrollY-=20;
            if (scrollY < getHeight() - contentHeight)
                scrollY = getHeight() - contentHeight;
            //up
        } else if (contentHeight>this.getHeight() && (key==Canvas.KEY_NUM2 || getGameAction(key)==Canvas.UP)) {
            scrollY+=20;
            // The top clamp stops the content from moving below its starting position.
            if (scrollY > 0) scrollY = 0;
            //left softkey
        } else if(KishMap.isLeftSoftKey(key)){
            // The soft-key branches repaint and return themselves; the other branches share the
            // repaint at the end.
            this.navigate("inMap");
            repaint();
            serviceRepaints();
            return;
            //right softkey
        } else if(KishMap.isRightSoftKey(key)){
            this.navigate("inList");
            repaint();
            serviceRepaints();
            return;
        } else if (key == Canvas.KEY_NUM5 || getGameAction(key) == FIRE) {
            navigate("inMap");
        }
        repaint();
        serviceRepaints();
    }
    public final synchronized void keyRepeated(int key) {
        // Held keys repeat the full press handling, so holding down scrolls 20 pixels per repeat.
        keyPressed(key);
    }
    
    /*
     * Handle pointer events
     */
    public final void pointerPressed(int x, int y) {
        // The bottom 20-pixel strip holds the buttons: its right 50 pixels open the list and its
        // left 50 the map, where paint draws them.
        if (y > this.getHeight() - 20) {
            if (x > getWidth() - 50) {
                this.navigate("inList");
                return;
            } else if (x < 50) {
                this.navigate("inMap");
                return;
            }
        } else {
            // The left 40-pixel column acts as the arrows: its top 40 pixels scroll up and the 40
            // above the button strip scroll down, by passing the game action's key code to
            // keyPressed.
            if (x < 40) {
                if (y < 40) {
                    keyPressed(getKeyCode(Canvas.UP));
                    return;
                } else if (y > getHeight() - 20 - 40) {
                    keyPressed(getKeyCode(Canvas.DOWN));
                    return;
                }
            }
        }
    }
    /*
     * Helper function that reads a text entry from a data input stream
     */
    private void readEntry(DataInputStream dif) throws IOException{
        // Format: one byte, an int count, then an int id and a UTF string for each entry. Reading
        // stops at the first id that equals selectedLine. If no id matches, the page is not found.
        if (dif.available() <= 0) return;
        dif.readByte();
        lineCount = dif.readInt();
        // A fresh one-slot array leaves lines[0] null until an id matches, which the check after
        // the loop uses to detect a miss.
        lines = new char[1][];
        int i;
        for (i=0; i < lineCount; i++) {
            int id = dif.readInt();
            if (id == selectedLine) {
                lines[0] = dif.readUTF().toCharArray();
                break;
            }
            else
                dif.readUTF();
        }
        dif.close();
        // A miss throws, so loadComment shows the list and returns false.
        if (lines[0] == null) throw new IOException("no entry " + selectedLine);
        // lineCount served as the entry count while reading; afterwards only lines[0] holds text.
        lineCount = 1;
    }
    /*
     * Helper function that reads a text entry from a data input stream
     */
    private void readAllLines(DataInputStream dif) throws IOException{
        // An empty stream returns with lines unchanged.
        if (dif.available() <= 0) return;
        // Format: one byte, an int count, then per entry a UTF string followed by one byte.
        dif.readByte();
        lineCount = dif.readInt();
        lines = new char[1][];
        int i;
        for (i=0; i < lineCount; i++) {
            // Each string overwrites lines[0], so the last entry read is the one shown.
            lines[0] = dif.readUTF().toCharArray();
            dif.readByte();
        }
        dif.close();
        lineCount = 1;
    }
    
    
    
    // Draws the text right to left, word by word, wrapping rows at the given width
    private void drawText(char[] text, Graphics g, ImageFont ft, int xt, int wid, int y)
    {
        final int top = y;
        int len = 0;
        int charIndex = 0;
        int start = 0;
        // Layout runs right to left: x starts so the first character's right edge sits at xt +
        // wid.
        int x = wid + xt - ft.getCharWidth(text[0]);
        for (int i = 0; i < text.length; i++) {
            // Characters other than the two markers only add to the pending width len and the
            // pending count.
            if (text[i] != '\u00f3' && text[i] != '\u00e6') {
                len += ft.getCharWidth(text[i]);
                charIndex++;
            }
            if (text[i] == '\u00f3' || text[i] == '\u00e6') {
                len += ft.getCharWidth(text[i]);
                charIndex++;
                if (len < wid && text[i] != '\u00e6') {
                    for (int k = start; k < start + charIndex; k++) {
                        g.drawImage(ft.getImage(text[k]), x, y, Graphics.TOP | Graphics.LEFT);
                        // Images are anchored at their left edge, so x moves left by the next
                        // character's width to place it flush against the one just drawn.
                        x -= ft.getCharWidth(text[k + 1]);
                    }
                    charIndex = 0;
                } else {
                    // A new row sits 17 pixels lower and starts again at the right edge; len then
                    // restarts with the width of the group drawn on it.
                    y += 17;
                    x = wid + xt;
                    len = 0;
                    for (int k = start; k < start + charIndex; k++) {
                        g.drawImage(ft.getImage(text[k]), x, y, Graphics.TOP | Graphics.LEFT);
                        x -= ft.getCharWidth(text[k + 1]);
                        len += ft.getCharWidth(text[k]);
                    }
                    charIndex = 0;
                }
                if(len>ft.maxRowWidth) ft.maxRowWidth=len;
                // The next group is counted from this marker's index.
                start = i;
            }
        }
        // Height of all rows at 17 pixels each, e.g. two row breaks give 51; paint reads it right
        // after this call.
        ft.height= y + 17 - top;
        
    }
}
