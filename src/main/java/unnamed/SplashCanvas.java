package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    private GameMidlet midlet;
    private String key = SplashCanvas.strings[0];
    private int centerX;
    private int centerY;
    private Image image;

    private static final String[] strings = {xorDecode(toXorChars("K\u000bo")), xorDecode(toXorChars("L\u000flZ"))};

    public SplashCanvas(GameMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.centerX = this.getWidth() / 2;
        this.centerY = this.getHeight() / 2;
        this.image = this.loadImage();
        (new Thread(this)).start();
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.image != null) {
            g.drawImage(this.image, this.centerX, this.centerY, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            this.quit();
        }

    }

    private Image loadImage() {
        Image image = null;

        try {
            byte[] data = this.midlet.splashData;
            byte[] bytes = new byte[data.length];

            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) (~data[i] - this.digit(this.key.charAt(1)));
                if (i % this.digit(this.key.charAt(0)) == this.digit(this.key.charAt(2))) {
                    bytes[i]++;
                }
            }

            image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
            this.quit();
        }

        return image;
    }

    private int digit(char c) {
        return Integer.parseInt(String.valueOf(c));
    }

    private void quit() {
        this.midlet.notifyDestroyed();
    }

    public void run() {
        try {
            Thread.sleep(Long.parseLong(strings[1]));
            this.midlet.createCanvas();
            this.midlet.startCanvas();
        } catch (Exception e) {
            this.quit();
        }
    }

    private static char[] toXorChars(String input) {
        char[] xorChars = input.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 33);
        }

        return xorChars;
    }

    private static String xorDecode(char[] encoded) {
        int length = encoded.length;
        char[] chars = encoded;

        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 33;
                    break;
            }

            chars[i] = (char) (c ^ key);
        }

        return new String(chars);
    }
}
