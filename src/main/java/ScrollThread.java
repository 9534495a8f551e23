/**
 * Scrolls the selected MenuCanvas line sideways while its scrolling flag stays true, sleeping 8 ms
 * per pass and acting on every fourth pass. The overflow is the line's measured width minus the
 * canvas width plus 20; when textShift is within 3 pixels below it, the shift snaps back to 0 and
 * pauseCount restarts. Only once pauseCount reaches 50 does textShift advance 3 pixels modulo the
 * overflow, with a repaint; starting at 8 delays the first move by 42 active passes.
 */
final class ScrollThread extends Thread {
    private int pauseCount;
    private int frameCounter;
    private final MenuCanvas list;
    
    ScrollThread(MenuCanvas list) {
        this.list = list;
        pauseCount = 8;
        frameCounter = 0;
    }
    
    public final void run() {
        try {
            while (list.scrolling) {
                if (frameCounter < 3) {
                    frameCounter++;
                } else {
                    
                    if (list.textShift + 3 >= KishMap.getFt().measureWidth(list.lines[list.selected]) - list.getWidth() + 20 &&
                            list.textShift <= KishMap.getFt().measureWidth(list.lines[list.selected]) - list.getWidth() + 20)
                    {
                        list.textShift = 0;
                        pauseCount = 0;
                    } else {
                        pauseCount++;
                    }
                    
                    // Check to see if we have completed a viewing-pause
                    if (pauseCount >= 50) {
                        
                        // Shift the text by three pixels
                        list.textShift = (list.textShift + 3) % (
                                KishMap.getFt().measureWidth(list.lines[list.selected]) - list.getWidth() + 20);
                        list.repaint();
                        list.serviceRepaints();
                    }
                    
                    // Reset frame counter
                    frameCounter = 0;
                }
                sleep(8);
            }
        } catch(Exception e) {
        }
    }
}
