/*
 * Runs the game's MIDlet lifecycle. The first start shows a splash screen, and the game canvas
 * appears later. After that, starting again simply re-shows the existing canvas. Once createCanvas
 * has built the canvas, startCanvas makes it current and runs it on its own thread. Destroying the
 * app stops the canvas's music and clears its running flag.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    // the splash picture, encoded with SplashCanvas' key (a blank placeholder)
    byte[] splashData = {
        117, -82, -80, -72, -15, -12, -28, -12, -1, -2, -2, -15, -75, -73, -70, -84, -2, -2, -1,
        -122, -2, -2, -2, -81, -10, -4, -2, -2, -1, -95, 5, -40, 32, -1, -2, -2, 125, -75, -69, -67,
        -86, -122, 36, 18, 46, -51, -15, -2, -1, -10, -5, 78, 53, 102, -70, 26, 27, 124, -113, -54,
        85, 124, 88, -30, -16, -70, 125, -106, 46, 118, -24, -47, 36, 125, -106, 45, 118, -24, -46,
        36, 124, -106, 45, 119, -24, -47, -28, 45, 93, -19, -47, -92, -54, 93, -71, -37, -92, 74,
        -105, -70, 115, -72, 74, -105, 45, 118, -24, 113, -105, 45, 92, -19, -47, -27, 45, 92, -71,
        -37, -91, -54, 92, -71, 115, -71, 74, -106, -70, 115, -23, 113, -106, 45, 118, -23, -47,
        -28, 45, 92, -18, -47, -92, -54, 92, -70, -37, -92, 74, -106, -69, 115, -72, 74, -106, 46,
        118, -24, 113, -106, 46, 92, -19, -47, -28, 46, 127, -46, -115, 74, -78, 74, -121, 90, 39,
        -68, -2, -2, -2, -2, -74, -71, -80, -70, 80, -67, -98, 124
    };
    /**
     * Stays null until createCanvas runs, so startApp uses null to tell the first start from a
     * resume.
     */
    GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            // Only the splash is created here, and it is handed the MIDlet. MenuTest finds canvas
            // still null right after the splash, then set with the menu showing after about 3.5
            // seconds.
            new SplashCanvas(this);
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stopMusic();
            canvas.running = false;
        }
    }

    public void createCanvas() {
        canvas = new GameCanvas(this);
    }

    /**
     * Needs createCanvas first. The canvas is both made current and started as a Runnable on a new
     * thread.
     */
    public void startCanvas() {
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    public void quit() {
        // Cleanup runs before notifyDestroyed, so the music is stopped and the running flag
        // cleared before the platform is told the MIDlet is gone.
        destroyApp(true);
        notifyDestroyed();
    }
}
