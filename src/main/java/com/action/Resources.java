package com.action;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// The pictures that the map and the object pools draw with, loaded once.
public final class Resources {
    // the object types that have a picture of their own ("/o<type>.png")
    static final short[] TYPES = {0, 6, 7, 9, 10, 20, 21, 30, 31, 36, 40, 101, 102, 105, 106, 108, 109, 112, 113,
            114, 117, 118, 119, 120, 200};

    // map cells by tile: free, wall
    public static Image[] tiles;
    static Hashtable pictures;

    public Resources() {
        if (tiles != null) {
            return;
        }
        try {
            tiles = new Image[]{Image.createImage("/tile0.png"), Image.createImage("/tile1.png")};
            pictures = new Hashtable();
            for (int i = 0; i < TYPES.length; i++) {
                pictures.put(new Integer(TYPES[i]), Image.createImage("/o" + TYPES[i] + ".png"));
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    // the picture of an object type; a reward that has none of its own is drawn as an item
    public static final Image picture(int type) {
        Image image = (Image) pictures.get(new Integer(type));
        return image != null ? image : (Image) pictures.get(new Integer(6));
    }
}
