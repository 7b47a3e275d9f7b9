/*
 * JUnit tests for bombs, enemies, stage clearing, the save store and two TileMover helpers. Each
 * test builds a small map with StageTest.map, puts the hero on a cell, adds objects, then drives
 * the canvas with key presses and ticks. TileMap is read through static methods, so one test's map
 * replaces the last, and each test builds its own. Cells are 32 px, and an object sits at the cell
 * centre, col * 32 + 16.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;
import static unnamed.StageTest.map;

import com.action.EffectManager;
import com.action.TileMap;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BombTest {
    static final int BOMB = Canvas.KEY_NUM5;

    /**
     * Turns a cell into its pixel centre, so col 4 gives x = 144. It adds a type 20 enemy and
     * returns its event index.
     */
    static int addEnemy(Game game, int col, int row) {
        return game.events().add(col * 32 + 16, row * 32 + 16, (short) 20, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
    }

    @Test
    public void aBombBreaksABlockAndItsItemAppears() {
        Game game = map(new Game().stage(0), "#####", "#...#", "#####").hero(1, 1);
        game.events().addWithTile((byte) 2, 80, 48, (short) 102, (byte) 0, (byte) 6, false, "", (byte) 0, (byte) 0, (byte) 0);
        // The bomb lands on the hero's cell (48, 48), so after 30 ticks that tile reads 50. A
        // further 31 ticks set it off, and it breaks the block one cell right at x = 80.
        game.keys(BOMB).ticks(30);
        assertEquals(50, TileMap.tileAt(48, 48));
        game.ticks(31);
        assertEquals(-1, game.find(102));
        assertEquals(0, TileMap.tileAt(80, 48));
        // The block's item (value 6) is now in the hero's slot 1. The hero stood on its own bomb,
        // so life falls from 3 to 2.
        assertEquals(6, game.canvas.hero.getType(1));
        assertEquals(5, game.canvas.hero.getVariant(1));
        assertEquals(2, game.canvas.hero.life);
    }

    @Test
    public void aTimedBombWaitsForKeyZero() {
        Game game = map(new Game().stage(0), "#####", "#...#", "#####").hero(1, 1);
        // Bonus 0 makes the bomb wait. It is still there after 80 ticks, well past the 61 a plain
        // bomb needs, until KEY_NUM0 sets it off within one tick.
        game.canvas.bonus(0);
        game.keys(BOMB).ticks(80);
        assertEquals(1, game.canvas.obstacles.getCount());
        game.keys(Canvas.KEY_NUM0).ticks(1);
        assertEquals(0, game.canvas.obstacles.getCount());
    }

    @Test
    public void enemiesWalkAndHurtTheHero() {
        Game game = map(new Game().stage(0), "#######", "#.....#", "#######").hero(1, 1);
        int enemy = addEnemy(game, 4, 1);
        game.ticks(10);
        // Starting from x = 144, the enemy is 20 px nearer the hero after 10 ticks, which is 2 px
        // a tick.
        assertEquals(124, game.events().getX(enemy));
        game.ticks(30);
        assertEquals(2, game.canvas.hero.life);
        assertTrue(game.canvas.hero.hurtTimer > 40);
    }

    @Test
    public void blowingUpTheLastEnemyClearsTheStageAndContinueFindsTheNextOne() {
        Game game = map(new Game().stage(0), "#####", "#...#", "#####").hero(1, 1);
        game.events().reset();
        addEnemy(game, 2, 1);
        game.canvas.freeze = 1000;
        game.keys(BOMB).ticks(61);
        // After the last enemy goes, state 1 is the stage select (screen 7) and world 0 has two
        // stages unlocked.
        assertEquals(1, game.canvas.state);
        assertEquals(7, game.canvas.menu.screen);
        assertEquals(2, game.canvas.menu.worldUnlocked[0]);
        // A fresh Game dismisses the music question with RIGHT_SOFT, picks Continue with RIGHT and
        // OK, and still sees unlock 2. So the clear was written to the save store.
        game = new Game().keys(RIGHT_SOFT, RIGHT, OK);
        assertEquals(7, game.canvas.menu.screen);
        assertEquals(2, game.canvas.menu.worldUnlocked[0]);
    }

    @Test
    public void losingEveryLifeShowsTheEndPictureThenStageSelect() {
        Game game = map(new Game().stage(0), "####", "#..#", "####").hero(1, 1);
        // The enemy starts on the hero's own cell and the hero has one life left. A single tick
        // ends the game, and 60 more ticks after a paint reach the stage select.
        addEnemy(game, 1, 1);
        game.canvas.hero.life = 1;
        game.ticks(1);
        assertNotNull(game.canvas.endImage);
        game.canvas.paint(game.g);
        game.ticks(60);
        assertEquals(7, game.canvas.menu.screen);
    }

    @Test
    public void newGameWithASaveAsksAndOkClearsItThenTheTutorialStarts() {
        Game game = new Game().keys(RIGHT_SOFT);
        game.canvas.saveStore.save(new int[]{2, 1, 1, 0});
        // With a save present, New Game asks first (screen 9). LEFT_SOFT agrees, clears the save
        // and shows the story (6). OK then starts play at level -1, the tutorial.
        game.keys(OK);
        assertEquals(9, game.canvas.menu.screen);
        game.keys(LEFT_SOFT);
        assertFalse(game.canvas.saveStore.hasSave());
        assertEquals(6, game.canvas.menu.screen);
        game.keys(OK);
        assertEquals(2, game.canvas.state);
        assertEquals(-1, game.canvas.levelIndex);
    }

    @Test
    public void aWallCutsAnArmAndAStoneCutsAPlainBombsArmButNotAMegabombs() {
        // The hero is at (3,1), with blocks at (1,1) and (5,1) and a stone at (2,1). With range 2,
        // the plain bomb's left arm stops at the stone and its right arm stops at the wall in
        // column 4, so both blocks keep tile 2.
        Game game = map(new Game().stage(0), "#########", "#...#...#", "###.#####", "#########").hero(3, 1);
        EventTest.add(game, 102, 1, 1, 0, 0, 0, 0);
        EventTest.add(game, 102, 5, 1, 0, 0, 0, 0);
        game.canvas.obstacles.addWithTile((byte) 50, 80, 48, (short) 31, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 16);
        game.canvas.range = 2;
        game.keys(BOMB).ticks(61);
        assertEquals(2, game.canvas.effects.getCount());
        assertEquals(2, TileMap.tileAt(48, 48));
        // Bonus 2 makes the next bomb pass the stone and clear (1,1). The wall still shields
        // (5,1), which stays 2.
        game.canvas.bonus(2);
        game.keys(BOMB).ticks(61);
        assertEquals(0, TileMap.tileAt(48, 48));
        assertEquals(2, TileMap.tileAt(176, 48));
    }

    @Test
    public void anEnemyInLineWalksToAMagneticBombAndWaitsAtIt() {
        Game game = map(new Game().stage(0), "#########", "#.......#", "#.#######", "#.#######", "#########").hero(1, 1);
        game.canvas.range = 4;
        game.canvas.bonus(1);
        // The magnetic bomb stays at (1,1) while the hero moves down to (1,3), out of the row. The
        // enemy from x = 176 walks to x = 80, the cell beside the bomb, and is still there 8 ticks
        // later.
        game.keys(BOMB);
        game.hero(1, 3);
        int enemy = addEnemy(game, 5, 1);
        game.ticks(50);
        assertEquals(80, game.events().getX(enemy));
        game.ticks(8);
        assertEquals(80, game.events().getX(enemy));
    }

    @Test
    public void targetInLineSeesTheHeroBelowAboveBesideOrNot() {
        Game game = map(new Game().stage(0), "#####");
        TileMover mover = game.canvas.mover;
        EffectManager hero = game.canvas.hero;
        EventScript enemies = game.events();
        // The enemy is at (2,2), pixel (80, 80). The hero below gives 0, above gives 1 and to the
        // right gives 2, even 4 px off the row. A diagonal gives -10, and so does straight below
        // but six cells away.
        int enemy = addEnemy(game, 2, 2);
        game.hero(2, 4);
        assertEquals(0, mover.targetInLine(enemies, hero, enemy, 0, (byte) 3, (byte) 0));
        game.hero(2, 0);
        assertEquals(1, mover.targetInLine(enemies, hero, enemy, 0, (byte) 3, (byte) 0));
        game.hero(4, 2);
        assertEquals(2, mover.targetInLine(enemies, hero, enemy, 0, (byte) 3, (byte) 0));
        hero.setY(0, 84);
        assertEquals(2, mover.targetInLine(enemies, hero, enemy, 0, (byte) 3, (byte) 0));
        game.hero(4, 4);
        assertEquals(-10, mover.targetInLine(enemies, hero, enemy, 0, (byte) 3, (byte) 0));
        game.hero(2, 8);
        assertEquals(-10, mover.targetInLine(enemies, hero, enemy, 0, (byte) 3, (byte) 0));
    }

    @Test
    public void pickRandomDirectionAnswersNoneWhenEveryWayIsClosed() {
        // The cell at (48, 48) walled on every side gives 0. The second map reuses the same mover,
        // since TileMap is static, and opening the cell to its right gives 5.
        TileMover mover = map(new Game().stage(0), "###", "#.#", "###").canvas.mover;
        assertEquals(0, mover.pickRandomDirection(48, 48, 64, 64, -32, -32, 0));
        map(new Game().stage(0), "####", "#..#", "####");
        assertEquals(5, mover.pickRandomDirection(48, 48, 64, 64, -32, -32, 0));
    }

    @Test
    public void theSaveIsReadBackAndCleared() throws Exception {
        EffectManager saveStore = new Game().canvas.saveStore;
        saveStore.save(new int[]{3, 2, 1, 1});
        int[] progress = new int[4];
        // load fills the given array and returns true when a save exists. After clearSave it
        // returns false.
        assertTrue(saveStore.load(progress));
        assertArrayEquals(new int[]{3, 2, 1, 1}, progress);
        // a store that is open can't be deleted: the next save still replaces the progress
        RecordStore.openRecordStore("progress", false);
        saveStore.save(new int[]{4, 2, 1, 1});
        assertTrue(saveStore.load(progress));
        assertEquals(4, progress[0]);
        saveStore.clearSave();
        assertFalse(saveStore.hasSave());
        assertFalse(saveStore.load(progress));
    }
}
