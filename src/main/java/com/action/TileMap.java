package com.action;

// The stage map: 32-pixel cells (0 free, 1 wall, 2 a solid event object, 50+i the obstacles object i)
// and the view that scrolls over it.
public final class TileMap {
    public static final int SIZE = 32;

    /**
     * Starts empty, so every point reads as wall until a stage is loaded.
     */
    public static byte[][] cells = new byte[0][0];
    public static int viewX;
    public static int viewY;
    static int velocityX;
    static int velocityY;
    static boolean active = true;

    public static final void load(byte[][] map) {
        // The array itself is kept, so setTile writes through to the caller's map.
        cells = map;
        viewX = 0;
        viewY = 0;
        velocityX = 0;
        velocityY = 0;
    }

    // the view follows the hero only while the map is active (not while the game is paused)
    public static final void setActive(boolean isActive) {
        active = isActive;
    }

    public static final byte tileAt(int x, int y) {
        // Takes x first, while getTileAt takes y first.
        return getTileAt(y, x);
    }

    public static final byte getTileAt(int y, int x) {
        // Negatives are tested before dividing because Java division rounds toward zero: x = -5
        // would give column 0. Anything off the map, and every point of an empty map, reads as
        // wall. Rows are taken to be as long as row 0.
        if (x < 0 || y < 0 || y / SIZE >= cells.length || x / SIZE >= cells[0].length) {
            return 1;
        }
        return cells[y / SIZE][x / SIZE];
    }

    public static final void setTile(int row, int col, byte tile) {
        if (row >= 0 && col >= 0 && row < cells.length && col < cells[0].length) {
            cells[row][col] = tile;
        }
    }

    public static final int toRow(long y) {
        return (int) (y / SIZE);
    }

    public static final int toColumn(long x) {
        return (int) (x / SIZE);
    }

    public static final short toScreenX(int x) {
        return (short) (x - viewX);
    }

    public static final short toScreenY(int y) {
        return (short) (y - viewY);
    }

    public static final void setVelocityX(int velocity) {
        velocityX = velocity;
    }

    public static final void setVelocityY(int velocity) {
        velocityY = velocity;
    }

    // moves the view by its velocity, kept inside the map
    public static final void scroll(int width, int height) {
        if (!active) {
            return;
        }
        // The view never shows past the right or bottom edge, and a map narrower than the screen
        // stays at 0. Example: 10 columns (320 px) on a 240-wide screen let viewX run from 0 to
        // 80.
        viewX = Math.max(0, Math.min(viewX + velocityX, cells[0].length * SIZE - width));
        viewY = Math.max(0, Math.min(viewY + velocityY, cells.length * SIZE - height));
    }
}
