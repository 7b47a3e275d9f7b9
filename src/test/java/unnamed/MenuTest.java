/*
 * JUnit tests for the menus and TextPager. They cover the splash and music question, the six-item
 * main menu, New Game with its story screen, Continue without a save, stage select, About, Help
 * and Exit. menu() dismisses the music question with RIGHT_SOFT and clears any save, so each test
 * starts on the main menu with no progress. TextPager is used through static calls and keeps its
 * row counts per index between calls.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class MenuTest {
    static Game menu() {
        Game game = new Game().keys(RIGHT_SOFT);
        game.canvas.saveStore.clearSave();
        return game;
    }

    @Test
    public void startShowsTheSplashThenTheMusicQuestionThenTheMainMenu() throws Exception {
        GameMidlet midlet = host(new GameMidlet());
        SplashCanvas splash = new SplashCanvas(midlet);
        Field image = SplashCanvas.class.getDeclaredField("image");
        image.setAccessible(true);
        assertEquals(120, ((Image) image.get(splash)).getWidth());
        assertNull(midlet.canvas);
        // The splash image is 120 px wide. No canvas exists until the sleep ends, after which
        // screen 5, the music question, is showing. LEFT_SOFT turns music on and opens the main
        // menu (screen 0).
        Thread.sleep(3500);
        GameCanvas canvas = midlet.canvas;
        assertEquals(5, canvas.menu.screen);
        canvas.keyPressed(LEFT_SOFT);
        assertTrue(canvas.musicOn);
        assertEquals(0, canvas.menu.screen);
        midlet.destroyApp(true);
    }

    @Test
    public void mainMenuCyclesItsSixItems() {
        // LEFT wraps item 0 to 5, then three RIGHTs go 5, 0, 1, 2.
        Game game = menu().keys(LEFT);
        assertEquals(5, game.canvas.menu.selectedItem);
        game.keys(RIGHT, RIGHT, RIGHT);
        assertEquals(2, game.canvas.menu.selectedItem);
    }

    @Test
    public void newGameShowsTheStoryThatLeavesByItselfForStageSelect() {
        Game game = menu().keys(OK);
        assertEquals(6, game.canvas.menu.screen);
        // The story leaves by itself as it is painted, reaching stage select (screen 7, state 1)
        // within 200 paints. RIGHT_SOFT on the story goes back to the main menu instead.
        for (int i = 0; i < 200 && game.canvas.menu.screen == 6; i++) {
            game.canvas.paint(game.g);
        }
        assertEquals(7, game.canvas.menu.screen);
        assertEquals(1, game.canvas.state);
        assertEquals(0, menu().keys(OK, RIGHT_SOFT).canvas.menu.screen);
    }

    @Test
    public void continueWithoutSaveShowsNoDataThenBack() {
        // Item 1 is Continue. With no save it shows screen 8, and RIGHT_SOFT goes back.
        Game game = menu().keys(RIGHT, OK);
        assertEquals(8, game.canvas.menu.screen);
        assertEquals(0, game.keys(RIGHT_SOFT).canvas.menu.screen);
    }

    @Test
    public void stageSelectMovesAmongTheUnlockedWorldsAndStages() {
        Game game = menu().keys(OK, OK);
        MenuScreen menu = game.canvas.menu;
        assertEquals(7, menu.screen);
        game.keys(UP, UP, UP);
        assertEquals(2, menu.worldIndex);
        game.keys(DOWN, RIGHT);
        assertEquals(1, menu.worldIndex);
        assertEquals(0, menu.itemIndex);
        // With three stages unlocked in world 1, the index stops at 2 after three RIGHTs, and LEFT
        // brings it to 1.
        menu.worldUnlocked[1] = 3;
        game.keys(RIGHT, RIGHT, RIGHT, LEFT);
        assertEquals(1, menu.itemIndex);
        assertEquals(0, game.keys(RIGHT_SOFT).canvas.menu.screen);
    }

    @Test
    public void aboutShowsTheTranslatorsText() {
        // Item 2 is About, screen 4. Its text fills 7 rows on pager 0.
        Game game = menu().keys(RIGHT, RIGHT, OK);
        assertEquals(4, game.canvas.menu.screen);
        assertEquals(7, TextPager.getMaxRow(0));
        assertEquals(0, game.keys(RIGHT_SOFT).canvas.menu.screen);
    }

    @Test
    public void helpOpensItsTopicsAndPagesThem() {
        // Three LEFTs from item 0 reach item 3, Help (screen 3).
        Game game = menu().keys(LEFT, LEFT, LEFT, OK);
        MenuScreen menu = game.canvas.menu;
        assertEquals(3, menu.screen);
        game.keys(UP, UP, UP, OK, DOWN);
        assertEquals(2, menu.menuRow);
        assertEquals(9, TextPager.getNowRow(0));
        game.keys(DOWN, RIGHT_SOFT, DOWN, DOWN, OK, DOWN, DOWN, DOWN);
        // Paging down a topic makes scrollOffset negative, and one more DOWN wraps it back to 0.
        assertEquals(-3, menu.scrollOffset);
        assertEquals(0, game.keys(DOWN).canvas.menu.scrollOffset);
        game.keys(RIGHT_SOFT);
        assertTrue(menu.onTopMenu);
        assertEquals(0, game.keys(RIGHT_SOFT).canvas.menu.screen);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Game game = menu().keys(LEFT, OK);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        // Exit is item 5. The MIDlet's private destroyed flag is read by reflection to see that
        // notifyDestroyed ran.
        assertTrue(destroyed.getBoolean(game.midlet));
    }

    @Test
    public void textPagerWrapsItsPagesAndRefusesABadRow() {
        TextPager.init((byte) 1, javax.microedition.lcdui.Font.getDefaultFont());
        Graphics g = Image.createImage(240, 320).getGraphics();
        // "#r" splits the text into five rows.
        TextPager.drawString(0, g, "1#r2#r3#r4#r5", 0, 0, 240, 50, 25, 0, false);
        assertEquals(5, TextPager.getMaxRow(0));
        // Pages step by two rows here: 0, 2, 4, then wrap to 0. previousPage from 0 wraps back to
        // 4.
        TextPager.nextPage(0);
        TextPager.nextPage(0);
        assertEquals(4, TextPager.getNowRow(0));
        TextPager.nextPage(0);
        assertEquals(0, TextPager.getNowRow(0));
        TextPager.previousPage(0);
        assertEquals(4, TextPager.getNowRow(0));
        // Pager 1 was never drawn, so paging it leaves its row count at 0.
        TextPager.nextPage(1);
        assertEquals(0, TextPager.getMaxRow(1));
    }

    @Test
    public void textPagerDrawsATrailingHashAndColourCycling() {
        Graphics g = new Game().g;
        // A trailing '#' still gives one row. The string with colour marks gives two rows.
        TextPager.drawString(0, g, "5#", 0, 0, 240, 50, 25, 0, false);
        assertEquals(1, TextPager.getMaxRow(0));
        TextPager.drawString(0, g, "#W#bab#b#r", 0, 0, 240, 50, 25, 0, false);
        assertEquals(2, TextPager.getMaxRow(0));
    }
}
