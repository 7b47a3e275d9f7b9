/*
 * These tests drive a Game through key sequences and check the GameCanvas music fields: the
 * musicOn flag, the loaded musicName and whether midiPlayer reports Player.STARTED. Each test ends
 * with stopMusic, so the player it started is stopped before the next test.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
    @Test
    public void musicItemTurnsTheMenuMusicOnAndOff() {
        Game game = new Game().keys(RIGHT_SOFT, LEFT, LEFT, OK);
        GameCanvas canvas = game.canvas;
        Player player = canvas.midiPlayer;
        assertTrue(canvas.musicOn);
        assertEquals(Player.STARTED, player.getState());
        game.keys(OK);
        assertFalse(canvas.musicOn);
        // The check is only "not started", so a paused or a stopped player both pass.
        assertNotEquals(Player.STARTED, player.getState());
        game.keys(OK);
        // Switching music back on must restart the same Player instance, not create a new one.
        assertSame(player, canvas.midiPlayer);
        assertEquals(Player.STARTED, player.getState());
        canvas.stopMusic();
    }

    @Test
    public void aStagePlaysItsMusicAndTheMenusPlayMenuAgain() {
        Game game = new Game().keys(LEFT_SOFT).stage(5);
        GameCanvas canvas = game.canvas;
        assertEquals("boss", canvas.musicName);
        assertEquals(Player.STARTED, canvas.midiPlayer.getState());
        // This leaves the stage through the in-game menu. The final RIGHT_SOFT runs with the main
        // menu showing, and the menu track must be playing again.
        game.keys(RIGHT_SOFT, DOWN, OK, RIGHT_SOFT);
        assertEquals("menu", canvas.musicName);
        assertEquals(Player.STARTED, canvas.midiPlayer.getState());
        canvas.stopMusic();
    }
}
