/*
 * These tests put a Game into a stage, often swap its map for a small grid through map, and check
 * hero walking, view scrolling, the in-game menu, the pool resets, TileMover's collision answers
 * and TileMap's conversions. TileMap's data is reached through static members, so each test loads
 * or sets the cells and view it asserts on. The numbers traced below fit 32-pixel tiles, with a
 * cell's centre at 32 times its index plus 16.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import com.action.TileMap;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageTest {
    /**
     * Number-pad codes move the hero. They are kept apart from the menu keys taken from Game.
     */
    static final int WALK_UP = Canvas.KEY_NUM2, WALK_DOWN = Canvas.KEY_NUM8, WALK_LEFT = Canvas.KEY_NUM4, WALK_RIGHT = Canvas.KEY_NUM6;

    // the stage map of a test: '#' wall, '.' free
    static Game map(Game game, String... rows) {
        // Every character other than '#' becomes 0, so rows of any length and any filler character
        // are accepted.
        byte[][] cells = new byte[rows.length][];
        for (int r = 0; r < rows.length; r++) {
            cells[r] = new byte[rows[r].length()];
            for (int c = 0; c < cells[r].length; c++) {
                cells[r][c] = (byte) (rows[r].charAt(c) == '#' ? 1 : 0);
            }
        }
        TileMap.load(cells);
        // The obstacle pool gets the same cells array that TileMap loaded.
        game.canvas.obstacles.tiles = cells;
        // Both pools are emptied before the blocking enemy is added, so it is the only event in
        // the pool.
        game.events().reset();
        game.canvas.obstacles.reset();
        // an enemy that waits in a wall keeps the stage from being cleared
        game.events().add(16, 16, (short) 20, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        game.events().setState(0, 10000, 0);
        return game;
    }

    @Test
    public void aChosenStageLoadsAndShows() {
        Game game = new Game().keys(RIGHT_SOFT);
        // The save is cleared after the first key and before the rest, so the menu walk starts
        // from an empty save.
        game.canvas.saveStore.clearSave();
        game.keys(OK, OK, UP, OK);
        GameCanvas canvas = game.canvas;
        assertEquals(2, canvas.state);
        assertEquals(6, canvas.levelIndex);
        assertEquals(15, TileMap.cells.length);
        // An x of 48 is the centre of column 1.
        assertEquals(48, canvas.hero.getX(0));
        assertEquals(3, canvas.hero.life);
        assertTrue(game.find(118) >= 0);
        canvas.paint(game.g);
    }

    @Test
    public void theHeroWalksWallsStopItAndTheViewFollows() {
        Game game = map(new Game().stage(0), "#######", "#.....#", "#.#.#.#", "#.....#", "#######").hero(1, 1);
        // Four ticks take x from 48 to 68, which is 5 pixels a tick.
        game.hold(WALK_RIGHT, 4);
        assertEquals(68, game.canvas.hero.getX(0));
        // Wall row 0 ends at y 32, so the hero rises only from 48 to 44.
        game.hold(WALK_UP, 4);
        assertEquals(44, game.canvas.hero.getY(0));
        // From x 58 the pillar in column 2 is partly below the hero, so holding down pushes it
        // back sideways to 52 before it can descend.
        game.hero(1, 1).hold(WALK_RIGHT, 2).hold(WALK_DOWN, 12);
        assertEquals(52, game.canvas.hero.getX(0));
        assertTrue(game.canvas.hero.getY(0) > 48);
        game = new Game().stage(0).hero(19, 13).ticks(30);
        // The view stops at the map size minus the 240 by 320 screen.
        assertEquals(672 - 240, TileMap.viewX);
        assertEquals(480 - 320, TileMap.viewY);
        game.hero(1, 1).ticks(30);
        assertEquals(0, TileMap.viewX);
    }

    @Test
    public void theInGameMenuPausesThenResumesOrLeaves() {
        Game game = new Game().stage(0);
        // WALK_DOWN stays pressed while the menu is open. y stays at 48 while paused and rises
        // after resuming, which proves the pause.
        game.canvas.keyPressed(WALK_DOWN);
        game.keys(RIGHT_SOFT).ticks(5);
        assertTrue(game.canvas.menuOpen);
        assertEquals(48, game.canvas.hero.getY(0));
        game.keys(OK).ticks(3);
        assertFalse(game.canvas.menuOpen);
        assertTrue(game.canvas.hero.getY(0) > 48);
        // Leave through the menu. Per the asserts this gives canvas state 1 and menu screen 7.
        game.keys(RIGHT_SOFT, DOWN, OK);
        assertEquals(1, game.canvas.state);
        assertEquals(7, game.canvas.menu.screen);
    }

    @Test
    public void backToTheMainMenuResetsThePoolsAndTheNextStageStartsClean() {
        Game game = new Game().stage(0).keys(RIGHT_SOFT, DOWN, OK);
        TileMap.setActive(false);
        game.keys(RIGHT_SOFT);
        assertEquals(0, game.canvas.events.getCount());
        assertNull(game.canvas.obstacles.eventScript);
        TileMap.setVelocityX(32);
        // A new velocity still scrolls the view by 32 after the reset.
        TileMap.scroll(240, 320);
        assertEquals(32, TileMap.viewX);
        game.canvas.hero.life = 1;
        game.stage(12);
        // Starting a stage sets life back to 3 after it was lowered to 1.
        assertEquals(3, game.canvas.hero.life);
        assertEquals(-1, game.find(113));
        assertTrue(game.find(119) >= 0);
    }

    @Test
    public void checkHeroMoveAnswersBlockedSlidingAndPushing() {
        Game game = map(new Game().stage(0), "#####", "#...#", "#.#.#", "#...#", "#####");
        TileMover mover = game.canvas.mover;
        // Each call asks about a 23 by 23 box moving 4 pixels. The codes 4, 3, 2 and 1 are the
        // answers for the cases this test's name lists, and 12 comes with the boolean flag set to
        // false.
        assertEquals(4, mover.checkHeroMove(36, 32, 23, 23, 0, -4, true, true));
        assertEquals(3, mover.checkHeroMove(36, 40, 23, 23, 0, 4, true, true));
        assertEquals(2, mover.checkHeroMove(52, 40, 23, 23, 0, 4, true, true));
        assertEquals(1, mover.checkHeroMove(76, 40, 23, 23, 0, 4, true, true));
        assertEquals(12, mover.checkHeroMove(32, 40, 23, 23, -4, 0, false, true));
        game.canvas.obstacles.addWithTile((byte) 50, 80, 48, (short) 31, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        // Walking into the tile-50 obstacle starts a push: the obstacle gets dirX 6 and its cell
        // at (80, 48) is cleared at once.
        assertEquals(8, mover.checkHeroMove(40, 32, 23, 23, 4, 0, true, true));
        assertEquals(6, game.canvas.obstacles.dirX[0]);
        assertEquals(0, TileMap.tileAt(80, 48));
        game.ticks(8);
        // After 8 ticks the obstacle has moved one tile, from 80 to 112, and tile 50 is written at
        // its new cell.
        assertEquals(112, game.canvas.obstacles.getX(0));
        assertEquals(50, TileMap.tileAt(112, 48));
    }

    @Test
    public void directionToAnswersFreeOneCornerAndBlocked() {
        TileMover mover = map(new Game().stage(0), "####", "#..#", "#.##", "####").canvas.mover;
        // A 31 by 31 box stepping 2 pixels gets 8 for a free path, 11 when one corner meets a wall
        // and 1 when blocked.
        assertEquals(8, mover.directionTo(32, 32, 31, 31, 2, 0, 0));
        assertEquals(11, mover.directionTo(64, 32, 31, 31, 2, 0, 0));
        assertEquals(1, mover.directionTo(48, 32, 31, 31, 0, 2, 0));
    }

    @Test
    public void keepInViewScrollsAtEachOfItsFourLimits() {
        Game game = map(new Game().stage(0), "####################", "####################");
        TileMover mover = game.canvas.mover;
        game.canvas.hero.setX(0, 170);
        game.canvas.hero.setY(0, 100);
        TileMap.viewX = 0;
        TileMap.viewY = 0;
        mover.keepInView(game.canvas.hero, 0);
        TileMap.scroll(240, 0);
        // The first scroll sets viewX to 26. Each later move is 32 pixels, so viewX goes to 58 and
        // back to 26 rather than jumping to the hero.
        assertEquals(26, TileMap.viewX);
        assertEquals(0, TileMap.viewY);
        game.canvas.hero.setX(0, 300);
        mover.keepInView(game.canvas.hero, 0);
        TileMap.scroll(240, 0);
        assertEquals(58, TileMap.viewX);
        game.canvas.hero.setX(0, 100);
        mover.keepInView(game.canvas.hero, 0);
        TileMap.scroll(240, 0);
        assertEquals(26, TileMap.viewX);
        game.canvas.hero.setY(0, 200);
        mover.keepInView(game.canvas.hero, 0);
        TileMap.scroll(240, -200);
        assertEquals(16, TileMap.viewY);
        game.canvas.hero.setY(0, 100);
        mover.keepInView(game.canvas.hero, 0);
        TileMap.scroll(240, -200);
        assertEquals(0, TileMap.viewY);
    }

    @Test
    public void tileMapConvertsPixelsAndCells() {
        map(new Game().stage(0), "###", "#..", "###");
        // 95 divided by 32 is row 2.
        assertEquals(2, TileMap.toRow(95));
        assertEquals(0, TileMap.tileAt(70, 40));
        // getTileAt(40, 70) reads '.' where tileAt(40, 70) reads '#'. This fits getTileAt taking y
        // before x.
        assertEquals(0, TileMap.getTileAt(40, 70));
        assertEquals(1, TileMap.tileAt(40, 70));
        // Column 6 is past the 3-wide row, and the result is 1.
        assertEquals(1, TileMap.tileAt(200, 40));
        TileMap.setTile(1, 2, (byte) 50);
        // setTile(1, 2) is read back at x 64, y 32, so it takes the row first.
        assertEquals(50, TileMap.tileAt(64, 32));
        TileMap.viewX = 10;
        // A screen x is the world x minus viewX.
        assertEquals(-10, TileMap.toScreenX(0));
    }
}
