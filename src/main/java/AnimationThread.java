/**
 * While the canvas reports it is moving, steps its frame through 0 to 6 about every 80 ms and
 * forces a repaint; any exception silently ends the loop.
 */
final class AnimationThread extends Thread {

    private final MapCanvas parent;

    AnimationThread(MapCanvas mapCanvas) {
        parent = mapCanvas;
    }

    public final synchronized void run() {
        try {
            while (parent.isMoving()) {
                parent.setAnimFrame((parent.getAnimFrame() + 1) % 7);
                parent.repaint();
                parent.serviceRepaints();
                sleep(80L);
            }
        } catch (Exception e) {
        }
    }
}
