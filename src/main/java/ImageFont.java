import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
    int height = 0;
    int maxRowWidth=0;
    
    /**
     * Character codes must be below 246; a failed load leaves the slot null, so the next call
     * tries again.
     */
    private Image[] images = new Image[246];
    
    public final Image getImage(int index) {
        if (images[index] != null) return images[index];
        try{
            images[index] = Image.createImage("/ch/"+index+".png");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return images[index];
    }
    
    public final int getCharWidth(int index) {
        return getImage(index).getWidth();
    }
    
    public final Graphics drawText(Graphics g, char[] text, int xt, int y) {
        int charIndex = 0;
        int start = text.length - 1;
        int x = xt;
        boolean skip = true;
        for (int i = text.length - 1; i >= 0; i--) {
            charIndex++;
            if (text[i] == '\u00f3') {
                for (int k = start; k > start - charIndex; k--) {
                    if(skip==true){ skip=false; break; } 
                    g.drawImage(getImage(text[k]), x, y, Graphics.TOP | Graphics.LEFT);
                    x += getCharWidth(text[k]);
                  }
            charIndex = 0;
            start = i-1;
            }
        }
        this.maxRowWidth=(x - xt);
        return g;
    }
    
    public final int measureWidth(char[] text) {
        int charIndex = 0;
        int start = text.length - 1;
        int w = 0;
        boolean skip=true;
        for (int i = text.length - 1; i >= 0; i--) {
            charIndex++;
            if (text[i] == '\u00f3') {
                for (int k = start; k > start - charIndex; k--) {
                    if(skip==true){ skip=false; break; } 
                        w += getCharWidth(text[k]);
                }
            charIndex = 0;
            start = i-1;
            }
        }
        return w;
    }
}
