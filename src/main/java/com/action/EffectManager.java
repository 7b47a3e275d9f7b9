/*
 * Keeps a fixed-size pool of game objects, each one a 13-int row laid out by the column constants,
 * with direction and hide-timer arrays kept at the same indices as the rows. add fills the next
 * slot through spawn. setRemoved only marks a row, and compact later packs the kept rows down and
 * advances each kept object's frame counter, so an object's index can change after every compact.
 * The same class also carries fields that the game keeps per pool (hero values, an obstacle map
 * copy, the event script), and it stores the stage progress in a record store through load, save,
 * hasSave and clearSave.
 */
package com.action;

import javax.microedition.rms.RecordStore;

import unnamed.EventScript;

// A pool of game objects. Each object's x, y is the centre of its 32-pixel box.
public class EffectManager {
    /**
     * These are the column of each value in an object's row; spawn writes its array in this same
     * order, so a new column needs a place in both and a longer row than 13.
     */
    static final int X = 0, Y = 1, TYPE = 2, VARIANT = 3, VALUE = 4, FIXED = 5, ID = 6, DIALOG = 7, KIND = 8,
            STATE = 9, FRAME = 10, ACTIVE = 11, REMOVED = 12;
    /**
     * load, save and clearSave all use this record store name.
     */
    static final String SAVE = "progress";

    /**
     * Only the first count rows are live objects; rows past count can still hold old data left by
     * compact or reset.
     */
    int[][] objects;
    int count;

    /**
     * This is each object's movement in pixels per tick, kept at the same index as its row;
     * compact moves it along with the row.
     */
    public byte[] dirX;
    public byte[] dirY;
    /**
     * These are the ticks an object stays hidden; GameCanvas draws a pooled object only while its
     * value is 0.
     */
    public int[] hideTimers;

    // the obstacles pool: the stage map as loaded, and the stage's event pool
    public byte[][] tiles;
    public EventScript eventScript;
    // the hero pool
    public int eventIndex;
    public short life;
    public int hurtTimer;
    public int tileX;
    public int tileY;
    public boolean moving;
    public int idleTimer;
    public int facing;
    public int lastFacing;
    public int state;
    // the reward items pool: rewards given so far
    public int spawnCount;

    public EffectManager(boolean large) {
        // add refuses new objects once this capacity is used up, so the large pool holds twice as
        // many.
        int capacity = large ? 120 : 60;
        objects = new int[capacity][13];
        dirX = new byte[capacity];
        dirY = new byte[capacity];
        hideTimers = new int[capacity];
    }

    /**
     * Returns the new object's index, or -1 when the pool is full; name is accepted but not
     * stored.
     */
    public final int add(int x, int y, short type, byte variant, byte value, boolean fixed, String name, byte id, byte dialogId, byte kind) {
        if (count == objects.length) {
            return -1;
        }
        // spawn writes slot count before the increment, so the returned index is the slot that was
        // filled.
        spawn(count, x, y, type, variant, value, fixed, name, id, dialogId, kind);
        return count++;
    }

    public final void spawn(int index, int x, int y, short type, byte variant, byte value, boolean fixed, String name, byte id, byte dialogId, byte kind) {
        // A fresh row is built every time, so state, frame, active and removed always start at 0.
        objects[index] = new int[]{x, y, type, variant, value, fixed ? 1 : 0, id, dialogId, kind, 0, 0, 0, 0};
        dirX[index] = 0;
        dirY[index] = 0;
        hideTimers[index] = 0;
    }

    // adds an object and sets its cell on the map to tile
    public final int addWithTile(byte tile, int x, int y, short type, byte variant, byte value, boolean fixed, String name, byte id, byte dialogId, byte kind) {
        // The cell comes from the centre point, for example x 80, y 48 gives row 1, column 2;
        // setTile ignores cells outside the map.
        TileMap.setTile(TileMap.toRow(y), TileMap.toColumn(x), tile);
        return add(x, y, type, variant, value, fixed, name, id, dialogId, kind);
    }

    public final short getType(int i) {
        return (short) objects[i][TYPE];
    }

    public final int getX(int i) {
        return objects[i][X];
    }

    public final int getY(int i) {
        return objects[i][Y];
    }

    public final void setX(int i, int x) {
        objects[i][X] = x;
    }

    public final void setY(int i, int y) {
        objects[i][Y] = y;
    }

    public final byte getOffsetX(int i) {
        // Every object has the same 32-pixel box, which starts 16 pixels left of and above its
        // centre, whatever i is.
        return -16;
    }

    public final byte getOffsetY(int i) {
        return -16;
    }

    public final byte getWidth(int i) {
        return 32;
    }

    public final byte getHeight(int i) {
        return 32;
    }

    public final byte getHitWidth(int i) {
        return 32;
    }

    public final byte getHitHeight(int i) {
        return 32;
    }

    public final int getState(int i) {
        return objects[i][STATE];
    }

    public final int getFrame(int i) {
        return objects[i][FRAME];
    }

    public final void setState(int i, int state, int frame) {
        objects[i][STATE] = state;
        // The frame is set together with the state, and compact adds one to it each pass, so it
        // counts the ticks spent in the new state.
        objects[i][FRAME] = frame;
    }

    public final byte getVariant(int i) {
        return (byte) objects[i][VARIANT];
    }

    public final int getValue(int i) {
        return objects[i][VALUE];
    }

    public final int getId(int i) {
        return objects[i][ID];
    }

    public final int getDialogId(int i) {
        return objects[i][DIALOG];
    }

    public final int getKind(int i) {
        return objects[i][KIND];
    }

    public final boolean isFixed(int i) {
        return objects[i][FIXED] != 0;
    }

    // an active object is in use (a mount being ridden): it no longer stands on the stage
    public final void setActive(int i, boolean isActive) {
        objects[i][ACTIVE] = isActive ? 1 : 0;
    }

    public final boolean isActive(int i) {
        return objects[i][ACTIVE] != 0;
    }

    public final void setRemoved(int i, boolean removed) {
        objects[i][REMOVED] = removed ? 1 : 0;
    }

    public final int getCount() {
        return count;
    }

    public final void reset() {
        // Only the counters are reset; the old rows stay but lie beyond count until spawn replaces
        // them.
        count = 0;
        spawnCount = 0;
    }

    // removed objects leave the pool; each frame counts the ticks since its state was set
    public final void compact() {
        // kept is the next slot to write; it never passes i, so rows are only moved down and no
        // unread row is overwritten. For example, with count 3 and row 1 removed, row 0 stays, row
        // 2 moves to slot 1 and count becomes 2.
        int kept = 0;
        for (int i = 0; i < count; i++) {
            if (objects[i][REMOVED] == 0) {
                // Only surviving objects have their frame advanced, once per compact call.
                objects[i][FRAME]++;
                // The row array itself is moved and not copied, so a slot past the new count still
                // refers to it until spawn puts a new array there.
                objects[kept] = objects[i];
                dirX[kept] = dirX[i];
                dirY[kept] = dirY[i];
                hideTimers[kept] = hideTimers[i];
                kept++;
            }
        }
        count = kept;
    }

    // the saved progress: one record of the unlocked stages of each world
    public final boolean hasSave() {
        // A save counts as present only when record 1 can be read and holds at least four bytes.
        return load(new int[4]);
    }

    /**
     * Copies the first progress.length bytes of record 1. Any failure (no store, no record, a
     * record that is too short) returns false, and a short record leaves progress partly filled.
     */
    public final boolean load(int[] progress) {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE, false);
            byte[] data;
            try {
                data = store.getRecord(1);
            } finally {
                // The store is closed even when getRecord throws.
                store.closeRecordStore();
            }
            for (int i = 0; i < progress.length; i++) {
                // The record bytes are signed, so a stored value above 127 comes back negative.
                progress[i] = data[i];
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void save(int[] progress) {
        byte[] data = new byte[progress.length];
        for (int i = 0; i < data.length; i++) {
            // Each value is cut to its low byte.
            data[i] = (byte) progress[i];
        }
        try {
            // the new progress replaces the old record, so a failed write keeps the old one
            RecordStore store = RecordStore.openRecordStore(SAVE, true);
            try {
                // In a new store the first added record gets id 1, so later saves overwrite that
                // same record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A failed save is only printed; the progress kept in memory is unchanged.
            System.out.println(e);
        }
    }

    public final void clearSave() {
        try {
            // A failed delete, such as when no store exists, is ignored.
            RecordStore.deleteRecordStore(SAVE);
        } catch (Exception e) {
        }
    }
}
