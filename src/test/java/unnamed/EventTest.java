/*
 * JUnit tests for the game's event objects: the tutorial script, dialogs, reward boxes, switches
 * and gates, hazards, mounts and ravens. They also check EventScript's activateEvent and
 * checkHeroContact called directly. Each test drives a Game helper on stage 0, another stage or a
 * small hand-built map, moving the hero by pixel or cell and ticking the canvas. Events are
 * addressed by their index in the canvas's obstacle EventScript.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;
import static unnamed.StageTest.map;

import com.action.TileMap;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EventTest {
    /**
     * Adds an object at the centre of a cell with tile 2, then forces its state. The id and value
     * are cast to byte, so they keep only their low 8 bits. The 20 passed to every object is the
     * key checkHeroContactNeedsTheHeroToTouch uses for its dialog text.
     */
    static int add(Game game, int type, int col, int row, int state, int variant, int value, int id) {
        int i = game.events().addWithTile((byte) 2, col * 32 + 16, row * 32 + 16, (short) type, (byte) variant, (byte) value, false, "", (byte) id, (byte) 20, (byte) 0);
        game.events().setState(i, state, 0);
        return i;
    }

    @Test
    public void theTutorialFollowsItsStepsTheScrollAndTheOldMan() {
        Game game = new Game().stage(-1).ticks(1);
        Dialog dialog = game.canvas.dialogScript.dialog;
        // Each OK plus a tick moves the tutorial dialog on by one id, from 0 through 8 to 9.
        for (int step = 0; step < 9; step++) {
            assertEquals(step, dialog.shownId);
            game.keys(OK).ticks(1);
        }
        assertEquals(9, dialog.shownId);
        game.keys(OK).ticks(2);
        assertEquals(9, game.canvas.dialogStep);
        assertFalse(dialog.isOpen());
        // Stepping to cell (7,1) triggers dialog 10. Two OKs then bring the script to step 11.
        game.hero(7, 1).ticks(2);
        assertEquals(10, dialog.shownId);
        game.keys(OK).ticks(1).keys(OK);
        assertEquals(11, game.canvas.dialogStep);
        game.hero(9, 6);
        // The y value is the cell centre of row 6 plus 5 px. That position moves the script to
        // step 12 and dialog 20, and LEFT_SOFT later closes it and ends the tutorial.
        game.canvas.hero.setY(0, 6 * 32 + 21);
        game.ticks(1);
        assertEquals(12, game.canvas.dialogStep);
        assertEquals(20, dialog.shownId);
        game.keys(OK).ticks(1).keys(LEFT_SOFT).ticks(1);
        assertFalse(dialog.isOpen());
        assertFalse(game.canvas.dialogScript.tutorial);
    }

    @Test
    public void aDialogObjectShowsItsDialogUntilOk() {
        Game game = new Game().stage(0).hero(2, 1);
        // x = 84 is 4 px right of the centre of column 2, close enough to open the object's
        // dialog. Holding walk-down for two ticks while it is open leaves x at 84.
        game.canvas.hero.setX(0, 84);
        game.ticks(1);
        assertEquals("Взорвите рычаги, чтобы открыть ворота.", game.canvas.dialogScript.dialog.text);
        game.hold(StageTest.WALK_DOWN, 2);
        assertEquals(84, game.canvas.hero.getX(0));
        game.keys(OK).ticks(3);
        assertFalse(game.canvas.dialogScript.dialog.isOpen());
    }

    @Test
    public void aRewardBoxGivesItsItemsThenNothing() {
        // A bomb from (4,1) opens a reward box that gives items 6 and 4. Asking the mover for the
        // box's reward afterwards returns 0.
        Game game = new Game().stage(0).hero(4, 1).keys(BombTest.BOMB).ticks(65);
        assertEquals(2, game.canvas.rewardItems.getCount());
        assertEquals(6, game.canvas.rewardItems.getType(0));
        assertEquals(4, game.canvas.rewardItems.getType(1));
        assertEquals(0, game.canvas.mover.getRewardId(0, 2));
    }

    @Test
    public void blowingUpASwitchOpensItsGate() {
        Game game = new Game().stage(0).hero(6, 5);
        assertEquals(2, TileMap.tileAt(8 * 32, 6 * 32));
        game.keys(BombTest.BOMB).ticks(63);
        int gate = -1;
        for (int i = 0; i < game.events().getCount(); i++) {
            // The loop keeps the last index whose id is 4, which is the gate, or -1 if none has
            // it.
            gate = game.events().getId(i) == 4 ? i : gate;
        }
        assertEquals(1, game.events().getState(gate));
        // Opening the gate lifts it 18 px above the centre of row 6 (208 to 190) and clears its
        // tile at cell (8,6).
        assertEquals(6 * 32 + 16 - 18, game.events().getY(gate));
        assertEquals(0, TileMap.tileAt(8 * 32, 6 * 32));
    }

    @Test
    public void aHazardThatIsOnHurts() {
        Game game = new Game().stage(6).ticks(2).hero(2, 3);
        assertEquals(1, TileMap.tileAt(96, 96));
        // x = 85 puts the hero 5 px into cell (2,3), touching the active hazard tile at (3,3), so
        // life drops from 3 to 2.
        game.canvas.hero.setX(0, 85);
        game.ticks(1);
        assertEquals(2, game.canvas.hero.life);
    }

    @Test
    public void aMountCarriesTheHeroThroughStonesAndAHitThrowsItOff() {
        Game game = map(new Game().stage(0), "########", "#......#", "########").hero(1, 1);
        game.events().add(80, 48, (short) 7, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
        game.canvas.obstacles.addWithTile((byte) 50, 144, 48, (short) 31, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 16);
        // Walking right onto the type 7 mount at (2,1) puts it in the hero's slot 0 with state 11.
        // After 60 ticks the mounted hero walks past the stone at x = 144.
        game.hold(StageTest.WALK_RIGHT, 4);
        assertEquals(7, game.canvas.hero.getType(0));
        assertEquals(11, game.canvas.hero.getState(0));
        game.ticks(60).hold(StageTest.WALK_RIGHT, 20);
        assertTrue(game.canvas.hero.getX(0) > 144);
        // A hit throws the hero off the mount (slot 0 type 0) instead of costing a life, which
        // stays 3.
        game.canvas.hurt();
        assertEquals(0, game.canvas.hero.getType(0));
        assertEquals(3, game.canvas.hero.life);
    }

    @Test
    public void theBlueDragonsRiderFreezesAnEnemyAndKeepsItsMountAndLives() {
        Game game = map(new Game().stage(0), "#########", "#.......#", "#########").hero(1, 1);
        int enemy = BombTest.addEnemy(game, 5, 1);
        game.events().add(80, 48, (short) 10, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
        // On the type 10 mount (state 13), the enemy's x stays the same over 30 ticks and the hero
        // keeps 3 lives.
        game.hold(StageTest.WALK_RIGHT, 4).ticks(60);
        int x = game.events().getX(enemy);
        game.ticks(30);
        assertEquals(x, game.events().getX(enemy));
        assertEquals(13, game.canvas.hero.getState(0));
        assertEquals(3, game.canvas.hero.life);
    }

    @Test
    public void theRavenIsBlownUpLikeAnyEnemy() {
        Game game = new Game().stage(5).hero(1, 1);
        int raven = game.find(21);
        // The raven is moved next to the hero's cell at (2,1) so the bomb reaches it. Play
        // continues in state 2.
        game.events().setX(raven, 80);
        game.events().setY(raven, 48);
        game.canvas.freeze = 1000;
        game.keys(BombTest.BOMB).ticks(61);
        assertEquals(-1, game.find(21));
        assertEquals(2, game.canvas.state);
    }

    @Test
    public void aRavenWalksAtItsOwnSpeedAgainAfterADash() {
        Game game = map(new Game().stage(0), "#########", "#.......#", "#########", "#.......#", "#########").hero(7, 3);
        int raven = game.events().add(80, 48, (short) 21, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        // it dashed right, 4 px a tick; the hero is far and out of line
        game.events().dirX[raven] = 4;
        game.ticks(1);
        // Only 2 px are added in one tick, not the 4 left in dirX.
        assertEquals(82, game.events().getX(raven));
    }

    @Test
    public void ravenGetMovesWaitsOutItsCooldown() {
        TileMover mover = new Game().canvas.mover;
        // The mover counts across calls: after 99 calls that return -10, the 100th call with the
        // same arguments returns 13.
        assertEquals(-10, mover.ravenGetMoves(2, 3));
        assertEquals(11, mover.ravenGetMoves(2, 0));
        for (int i = 0; i < 99; i++) {
            assertEquals(-10, mover.ravenGetMoves(3, 0));
        }
        assertEquals(13, mover.ravenGetMoves(3, 0));
    }

    @Test
    public void activateEventOpensGatesAndBreaksBlocks() {
        Game game = map(new Game().stage(0), "##########", "#........#", "#........#", "#........#", "##########");
        int gate = add(game, 113, 8, 3, 0, 0, 0, 3);
        add(game, 113, 1, 1, 3, 0, 0, 2);
        add(game, 102, 2, 2, 2, 0, 3, 0);
        add(game, 109, 3, 2, 3, 1, 0, 0);
        // Pointing the obstacles at TileMap.cells makes the events' tile changes land in the live
        // map that tileAt reads.
        game.canvas.obstacles.tiles = TileMap.cells;
        for (int i = 0; i < 5; i++) {
            // Activates the first five slots, then the gate at (8,3) once more. That opens it
            // (state 1) and clears its tile at (256, 96).
            game.events().activateEvent(i);
        }
        game.events().activateEvent(gate);
        assertEquals(1, game.events().getState(gate));
        assertEquals(0, TileMap.tileAt(256, 96));
        // compact drops the type 102 block set to state 2. Its cell (2,2) reads 0 and the hero's
        // slot 1 gets variant 2. Meanwhile the type 109 object's variant goes from 1 to 0 and cell
        // (3,2) keeps tile 2.
        game.events().compact();
        assertEquals(-1, game.find(102));
        assertEquals(0, TileMap.tileAt(80, 80));
        assertEquals(2, game.canvas.hero.getVariant(1));
        assertEquals(0, game.events().getVariant(game.find(109)));
        assertEquals(2, TileMap.tileAt(112, 80));
    }

    @Test
    public void checkHeroContactNeedsTheHeroToTouch() {
        Game game = map(new Game().stage(0), "#####", "#...#", "#####").hero(1, 1);
        int old = add(game, 106, 2, 1, 0, 0, 0, 0);
        game.canvas.dialogScript.dialog.texts.put(new Integer(20), "hi");
        // At the centre of (1,1), x = 48, the hero does not touch the object at (2,1), so its
        // state stays 0.
        game.events().checkHeroContact(old);
        assertEquals(0, game.events().getState(old));
        // At x = 53 the hero touches it. The state becomes 1, dialog 20 ("hi") opens, and a type
        // 36 object is appended as the last event.
        game.canvas.hero.setX(0, 53);
        game.events().checkHeroContact(old);
        assertEquals(1, game.events().getState(old));
        assertEquals("hi", game.canvas.dialogScript.dialog.text);
        assertEquals(36, game.events().getType(game.events().getCount() - 1));
    }
}
