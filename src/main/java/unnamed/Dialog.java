package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// A dialog of the stage, shown over it until OK; its text is drawn with TextPager row 0.
final class Dialog {
    Hashtable texts = new Hashtable();
    String text;
    /**
     * -1 until a dialog has been shown.
     */
    int shownId = -1;
    // the dialogs closed are not shown again until the hero is two cells away from where the last was read
    Hashtable closed = new Hashtable();
    /**
     * moveHero compares these with the hero's cell, so callers pass cell coordinates, not pixels.
     */
    int closedX;
    int closedY;

    final void show(int id) {
        // Integer keys compare by value, so this matches the Integer.valueOf keys readStage
        // stores.
        String found = (String) texts.get(new Integer(id));
        // Unknown ids and closed dialogs are ignored; any other id replaces a dialog already
        // shown.
        if (found == null || closed.containsKey(new Integer(id))) {
            return;
        }
        text = found;
        shownId = id;
        TextPager.initStrData(0);
    }

    final boolean isOpen() {
        return text != null;
    }

    final void close(int heroX, int heroY) {
        closed.put(new Integer(shownId), new Integer(shownId));
        closedX = heroX;
        closedY = heroY;
        text = null;
    }

    final void paint(Graphics g, TileMover mover) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x202040);
        g.fillRect(5, 190, GameCanvas.screenWidth - 10, 105);
        TextPager.drawString(0, g, text, 12, 195, GameCanvas.screenWidth - 24, 75, 25, 0xffffff, true);
        mover.drawText(g, "Ок", 0, GameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    }
}
