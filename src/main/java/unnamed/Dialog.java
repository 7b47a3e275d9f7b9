package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// A dialog of the stage, shown over it until OK; its text is drawn with TextPager row 0.
final class Dialog {
    Hashtable texts = new Hashtable();
    String text;
    int shownId = -1;
    // the dialog just closed is not shown again until the hero is two cells away from where it was read
    int closedId = -1;
    int closedX;
    int closedY;

    final void show(int id) {
        String found = (String) texts.get(new Integer(id));
        if (found == null || id == closedId) {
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
        closedId = shownId;
        closedX = heroX;
        closedY = heroY;
        text = null;
    }

    final void paint(Graphics g, TileMover textRenderer) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x202040);
        g.fillRect(5, 190, GameCanvas.screenWidth - 10, 105);
        TextPager.drawString(0, g, text, 12, 195, GameCanvas.screenWidth - 24, 75, 25, 0xffffff, true);
        textRenderer.drawText(g, "Ок", 0, GameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    }
}
