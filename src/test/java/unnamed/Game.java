package unnamed;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

// Test helper: MicroEmulator's MIDP classes set up without a window, the way org.microemu.app.Headless
// does, and a GameCanvas made by the GameMidlet, driven with key codes, ticks and paints.
final class Game {
    /**
     * Set once per JVM, so the emulator is set up only on the first host call.
     */
    static boolean ready;
    /**
     * Initialised before the constructor body runs, so createCanvas always finds the emulator set
     * up.
     */
    final GameMidlet midlet = host(new GameMidlet());
    final GameCanvas canvas;
    final Graphics g = Image.createImage(240, 320).getGraphics();

    // sets up the host once; the MIDlet is made after it
    static synchronized GameMidlet host(GameMidlet midlet) {
        // Every new GameMidlet becomes the current MIDlet, also after setup is done.
        MIDletBridge.setCurrentMIDlet(midlet);
        if (ready) {
            return midlet;
        }
        ready = true;
        try {
            Headless headless = new Headless();
            // emulator is private in Headless and is reached by reflection. "--rms memory" keeps
            // record stores in memory, so saves outlive a Game but not the JVM.
            Field emulator = Headless.class.getDeclaredField("emulator");
            emulator.setAccessible(true);
            ((Common) emulator.get(headless)).initParams(new java.util.ArrayList<String>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return midlet;
    }

    Game() {
        midlet.createCanvas();
        canvas = midlet.canvas;
    }

    /**
     * Negative key codes for the arrows, select and the two soft keys, as passed to keyPressed.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    Game stage(int level) {
        canvas.levelIndex = level;
        canvas.startGame();
        return this;
    }

    Game ticks(int n) {
        for (int i = 0; i < n; i++) {
            canvas.tick();
        }
        return this;
    }

    // holds a key for n ticks
    Game hold(int code, int n) {
        canvas.keyPressed(code);
        ticks(n);
        canvas.keyReleased(code);
        return ticks(1);
    }

    Game hero(int col, int row) {
        // Tile centre: column 2 gives 80.
        canvas.hero.setX(0, col * 32 + 16);
        canvas.hero.setY(0, row * 32 + 16);
        canvas.hero.tileX = col;
        canvas.hero.tileY = row;
        return this;
    }

    EventScript events() {
        return canvas.obstacles.eventScript;
    }

    // the first event object of a type, -1 when none
    int find(int type) {
        for (int i = 0; i < events().getCount(); i++) {
            if (events().getType(i) == type) {
                return i;
            }
        }
        return -1;
    }

    Game keys(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
            canvas.keyReleased(code);
            // A paint after each key lets screens that advance while painting move on.
            canvas.paint(g);
        }
        return this;
    }
}
