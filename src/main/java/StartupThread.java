/**
 * Waits 2 seconds, then every 50 ms until startup finishes, and presses a key on the splash screen
 * if it is still showing.
 */
final class StartupThread extends Thread{
    StartupThread(SplashCanvas splash){
        
    }
    public final void run(){
        try {
            Thread.sleep(2000);
            while (KishMap.isLoaded() == false) Thread.sleep(50);
        } catch (InterruptedException ex) {
        }
        if (KishMap.getCurrDisplay().getCurrent().equals(KishMap.getSplashScreen())) KishMap.getSplashScreen().keyPressed(1);
    }
}
