/*
 * Runs the game: a thread loop ticks the stage while state is 2 and repaints about every 50 ms.
 * Key codes are mapped to small numbers and then sent to the start-up music question, the menu, an
 * open dialog, the pause menu or the hero. startGame resets the pools and the stage values, then
 * reads a stage text file into TileMap, the pools and the dialog texts. Each tick moves the hero,
 * obstacles and enemies, runs the events, settles what the hero touches, compacts the pools and
 * re-marks obstacle cells, and it ends the stage after a death or once no enemies remain, saving
 * unlocked stages on a clear. The key handlers, tick and paint are synchronized on the canvas, so
 * they never run interleaved.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import com.action.AudioController;
import com.action.EffectManager;
import com.action.Resources;
import com.action.TileMap;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * These fixed sizes drive clipping, layout and scroll limits; they are not read from the
     * canvas.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    GameMidlet midlet;
    MenuScreen menu;
    TileMover mover;
    DialogScript dialogScript;
    Random random = new Random();
    boolean running;

    // 0 menu, 1 menu with a game under way, 2 playing a stage
    int state;
    /**
     * -1 is the tutorial; any other value is world * 6 + stage, as clearStage splits it (13 is
     * world 2, stage 1).
     */
    int levelIndex;
    boolean loading;
    boolean needsLoad;
    /**
     * While the pause menu is open, menuItem 0 means continue and 1 means leave the stage.
     */
    boolean menuOpen;
    int menuItem;
    /**
     * This is the tutorial step: DialogScript shows the dialog whose id is this value, and OK
     * advances it.
     */
    int dialogStep;

    Image logoImage;
    Image endImage;
    Image[] bannerImages;
    String[] buttonImageNames = {"jixu.png", "fanhui.png"};

    /**
     * Chosen at the start-up question; music plays only while this is set and AudioController is
     * active.
     */
    boolean musicOn;
    String musicName = "menu";
    Player midiPlayer;

    /**
     * Row 0 of hero is the hero itself; the rows after it are items that give a bonus when
     * touched. The pool's own fields hold the hero's life, timers and cell.
     */
    EffectManager hero = new EffectManager(false);
    EffectManager obstacles = new EffectManager(false);
    /**
     * startGame replaces this object for each stage, and obstacles.eventScript must then point to
     * the same one.
     */
    EventScript events = new EventScript(this);
    EffectManager rewardItems = new EffectManager(false);
    /**
     * The effects pool is the large one, because one explosion adds 1 + 4 * range effects, which
     * is 33 at range 8.
     */
    EffectManager effects = new EffectManager(true);
    EffectManager weather = new EffectManager(false);
    /**
     * Only the record-store methods of this pool are used: load at start-up and save on a clear.
     */
    EffectManager saveStore = new EffectManager(false);

    // the stage under way
    int[] rewards = new int[0];
    /**
     * held is the direction key being acted on (1 up, 2 down, 3 left, 4 right, 0 none); released
     * marks that it was let go.
     */
    int held;
    boolean released;
    /**
     * The hero moves this many pixels per tick: 4 at stage start and 8 after that bonus.
     */
    int speed;
    /**
     * range is the length in cells of each explosion arm, from 1 up to 8.
     */
    int range;
    // the kind of the hero's next bombs, kept in their variant: 0 plain, 1 timed, 2 magnet, 3 mega
    int bombKind;
    boolean shield;
    /**
     * freeze counts the ticks during which enemies stand still.
     */
    int freeze;
    /**
     * endTimer counts the ticks that the end picture stays up after the hero dies; reaching 0
     * leaves the stage.
     */
    int endTimer;

    public GameCanvas(GameMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        TextPager.init((byte) 3, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        mover = new TileMover(this);
        obstacles.eventScript = events;
        menu = new MenuScreen(this);
        // This fills the unlocked stages from the save; without a readable record the array stays
        // as MenuScreen set it.
        saveStore.load(menu.worldUnlocked);
        menu.loadImages(1);
        // the start-up question: play music?
        menu.screen = 5;
    }

    public void run() {
        running = true;
        while (running) {
            long start = System.currentTimeMillis();
            if (state == 2) {
                tick();
            }
            // The frame is painted before the sleep, so ticks and paints take turns.
            repaint();
            serviceRepaints();
            try {
                // The sleep takes whatever is left of 50 ms, but never less than 10 ms: 20 ms of
                // work sleeps 30, 45 ms sleeps 10.
                Thread.sleep(Math.max(10, 50 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    // MIDP key codes as MenuScreen.handleKey takes them
    int toKey(int keyCode) {
        // -6 gives 21 and -7 gives 22. At the start-up question 21 answers the label drawn bottom
        // left and 22 the one bottom right.
        if (keyCode == -6) {
            return 21;
        }
        if (keyCode == -7) {
            return 22;
        }
        // The number keys are checked before game actions, so 2, 4, 5, 6 and 8 keep these meanings
        // on every device.
        switch (keyCode) {
            case KEY_NUM2:
                return 1;
            case KEY_NUM8:
                return 2;
            case KEY_NUM4:
                return 3;
            case KEY_NUM6:
                return 4;
            case KEY_NUM5:
                return 50;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 50;
        }
        // 0 stands for a key that has no role here.
        return 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        int key = toKey(keyCode);
        // Each branch of this chain wins over the ones below it: outside play the menu or start-up
        // question takes the key; in play the end picture comes first, then an open dialog, then
        // the pause menu, and only then the hero controls.
        if (state != 2) {
            if (menu.screen != 5) {
                menu.handleKey(key);
            } else if (key == 21 || key == 22) {
                musicOn = key == 21;
                if (musicOn) {
                    playMusic(musicName);
                }
                menu.screen = 0;
            }
        } else if (endTimer > 0) {
            // While the end picture shows, every key is ignored.
            return;
        } else if (dialogScript.dialog.isOpen()) {
            if (key == 50) {
                dialogScript.ok();
            } else if (key == 21) {
                dialogScript.skip();
            } else if (key == 1) {
                TextPager.previousPage(0);
            } else if (key == 2) {
                TextPager.nextPage(0);
            }
        } else if (menuOpen) {
            if (key == 1 || key == 2) {
                menuItem = 1 - menuItem;
            } else if (key == 22 || menuItem == 0 && (key == 50 || key == 21)) {
                resume();
            } else if (key == 50 || key == 21) {
                leaveStage();
            }
        } else if (key == 22) {
            // Pausing stops the scroll and the audio, and tick returns early for as long as
            // menuOpen stays set.
            menuOpen = true;
            menuItem = 0;
            TileMap.setActive(false);
            AudioController.setActive(false);
            applyMusicState();
        } else if (key == 21) {
            // Even with no dialog open, 21 ends the tutorial, so later steps are not shown.
            dialogScript.skip();
        } else if (keyCode == KEY_NUM0) {
            // Every timed bomb (type 30, variant 1) gets state 1 and frame 60, so moveObstacles
            // sets it off on the next tick unless it is being pushed.
            for (int i = 0; i < obstacles.getCount(); i++) {
                if (obstacles.getType(i) == 30 && obstacles.getVariant(i) == 1) {
                    obstacles.setState(i, 1, 60);
                }
            }
        } else if (key == 50) {
            dropBomb();
        } else if (key >= 1 && key <= 4) {
            held = key;
            // Clearing released lets a held key move the hero on every tick until it is let go.
            released = false;
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        // a tap still moves the hero one step
        released = released || toKey(keyCode) == held;
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (state == 2) {
            paintStage(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        menu.paint(g);
        // Only the start-up question gets the yes and no labels in the corners.
        if (menu.screen == 5) {
            mover.drawText(g, "Да", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            mover.drawText(g, "Нет", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public void playMusic(String name) {
        try {
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
            // A loop count of -1 repeats the tune without end; if loading fails, midiPlayer is
            // null and applyMusicState does nothing.
            midiPlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println(e);
            midiPlayer = null;
        }
        applyMusicState();
    }

    public void stopMusic() {
        if (midiPlayer != null) {
            midiPlayer.close();
            // Setting the field to null makes applyMusicState skip the closed player.
            midiPlayer = null;
        }
    }

    // starts or stops the player to match musicOn
    public void applyMusicState() {
        try {
            // A paused stage (AudioController off) stops the player but keeps it, so resume can
            // start it again.
            if (midiPlayer != null && musicOn && AudioController.isActive()) {
                midiPlayer.start();
            } else if (midiPlayer != null) {
                midiPlayer.stop();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    // loads the stage levelIndex names and plays it
    public synchronized void startGame() {
        // The pause menu draws bannerImages, so they are asked for from the menu when still
        // missing.
        if (bannerImages == null) {
            menu.loadImages(4);
        }
        // The pools are emptied before the stage is read, so the H line becomes hero row 0.
        hero.reset();
        obstacles.reset();
        rewardItems.reset();
        effects.reset();
        weather.reset();
        events = new EventScript(this);
        obstacles.eventScript = events;
        // readStage puts the dialog texts into this new DialogScript, so it has to exist before
        // the stage is read.
        dialogScript = new DialogScript(this);
        dialogScript.tutorial = levelIndex == -1;
        dialogStep = 0;
        hero.life = 3;
        hero.hurtTimer = 0;
        hero.facing = 0;
        speed = 4;
        range = 1;
        bombKind = 0;
        shield = false;
        freeze = 0;
        held = 0;
        endTimer = 0;
        // readStage must come after all the resets, because it fills the pools and the map.
        String music = readStage("/stage" + levelIndex + ".txt");
        // The hero's cell comes from its centre, for example x 80 gives column 2.
        hero.tileX = hero.getX(0) / TileMap.SIZE;
        hero.tileY = hero.getY(0) / TileMap.SIZE;
        state = 2;
        needsLoad = false;
        loading = false;
        resume();
        musicName = music;
        // With music on, the old player is closed before the stage's tune is loaded.
        if (musicOn) {
            stopMusic();
            playMusic(musicName);
        }
    }

    void resume() {
        menuOpen = false;
        TileMap.setActive(true);
        AudioController.setActive(true);
        applyMusicState();
    }

    // back to stage select
    void leaveStage() {
        // state 1 stops the loop from ticking; the pools are left as they are until the next
        // startGame.
        menuOpen = false;
        held = 0;
        state = 1;
        menu.loadImages(3);
        menu.screen = 7;
    }

    // Reads a stage: "#" map rows ('#' wall, '.' free), "M music", "H col row" the hero,
    // "E type col row tile fixed state variant value id dialog" an event object, "O type col row kind"
    // an obstacle, "R id..." the rewards, "D id text" a dialog. Returns the stage's music.
    String readStage(String name) {
        String music = "menu";
        Vector lines = new Vector();
        Vector rows = new Vector();
        try {
            // Read errors are only printed; parsing then goes on with any lines read so far, so a
            // missing file gives an empty map.
            InputStream in = getClass().getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The loop ends when read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            String text = new String(out.toByteArray(), "UTF-8");
            for (int start = 0, end; start < text.length(); start = end + 1) {
                end = text.indexOf('\n', start);
                end = end < 0 ? text.length() : end;
                // trim also drops the '\r' of CRLF line endings.
                String line = text.substring(start, end).trim();
                if (line.startsWith("#")) {
                    rows.addElement(line);
                } else if (line.length() > 2) {
                    lines.addElement(line);
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        byte[][] map = new byte[rows.size()][];
        for (int r = 0; r < map.length; r++) {
            String row = (String) rows.elementAt(r);
            map[r] = new byte[row.length()];
            for (int c = 0; c < row.length(); c++) {
                // A row line is recognised by its leading '#', so the first cell of every row is a
                // wall; each row is as long as its text.
                map[r][c] = (byte) (row.charAt(c) == '#' ? 1 : 0);
            }
        }
        // TileMap.load also sets the view back to the map's top-left corner.
        TileMap.load(map);
        rewards = new int[0];
        for (int l = 0; l < lines.size(); l++) {
            String line = (String) lines.elementAt(l);
            // The letter picks the command, and its values start at index 2, after the space.
            char kind = line.charAt(0);
            if (kind == 'M') {
                music = line.substring(2);
                continue;
            }
            if (kind == 'D') {
                // The dialog id is the number before the second space, and the text is everything
                // after it.
                int space = line.indexOf(' ', 2);
                dialogScript.dialog.texts.put(Integer.valueOf(line.substring(2, space)), line.substring(space + 1));
                continue;
            }
            // The padding to ten makes any missing trailing field read as 0.
            int[] v = numbers(line.substring(2));
            // This is the centre of the cell given by the second and third numbers, for example
            // column 3 gives x 112; H uses the first two numbers instead.
            int x = v[1] * TileMap.SIZE + 16;
            int y = v[2] * TileMap.SIZE + 16;
            if (kind == 'R') {
                rewards = v;
            } else if (kind == 'H') {
                hero.add(v[0] * TileMap.SIZE + 16, v[1] * TileMap.SIZE + 16, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            } else if (kind == 'O') {
                // The cell is marked 50 + the obstacle's index, which is how the map refers back
                // to the obstacle.
                obstacles.addWithTile((byte) (50 + obstacles.getCount()), x, y, (short) v[0], (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) v[3]);
            } else if (kind == 'E') {
                int i = events.addWithTile((byte) v[3], x, y, (short) v[0], (byte) v[6], (byte) v[7], v[4] != 0, "", (byte) v[8], (byte) v[9], (byte) 0);
                // The state is set after the add because spawn starts every object at state 0.
                events.setState(i, v[5], 0);
            }
        }
        // The copy is made after the object lines stamped their tiles into the map, so it includes
        // them, and later changes to TileMap.cells do not reach it.
        obstacles.tiles = new byte[map.length][];
        for (int r = 0; r < map.length; r++) {
            obstacles.tiles[r] = new byte[map[r].length];
            System.arraycopy(map[r], 0, obstacles.tiles[r], 0, map[r].length);
        }
        return music;
    }

    // the numbers of a line, padded to ten
    static int[] numbers(String line) {
        Vector found = new Vector();
        // The line is split at single spaces and empty pieces are skipped, so repeated spaces do
        // no harm; a piece that is not a number throws NumberFormatException.
        for (int start = 0, end; start < line.length(); start = end + 1) {
            end = line.indexOf(' ', start);
            end = end < 0 ? line.length() : end;
            if (end > start) {
                found.addElement(line.substring(start, end));
            }
        }
        // The result has at least ten slots, for example "3 4" gives 3, 4 and then eight zeros.
        int[] v = new int[Math.max(10, found.size())];
        for (int i = 0; i < found.size(); i++) {
            v[i] = Integer.parseInt((String) found.elementAt(i));
        }
        return v;
    }

    // one step of the stage
    synchronized void tick() {
        if (endTimer > 0) {
            // While the end picture shows, nothing moves; when the count reaches 0, play goes back
            // to stage select.
            if (--endTimer == 0) {
                endImage = null;
                leaveStage();
            }
            return;
        }
        // While paused or reading a dialog, everything stands still, including the view.
        if (menuOpen || dialogScript.dialog.isOpen()) {
            return;
        }
        dialogScript.tick();
        // A tutorial dialog opened just now stops this tick before anything moves.
        if (dialogScript.dialog.isOpen()) {
            return;
        }
        moveHero();
        moveObstacles();
        moveEnemies();
        // n is taken before the loop, so events added during it are not visited until the next
        // tick; ridden events are skipped.
        int n = events.getCount();
        for (int i = 0; i < n; i++) {
            if (!events.isActive(i)) {
                events.checkHeroContact(i);
                events.activateEvent(i);
            }
        }
        // State 8 is turned into a riding state in this same tick: 11 when the hero type is 7,
        // otherwise the type plus 3 (type 9 gives 12); hurt treats states 11 to 13 as riding.
        if (hero.getState(0) == 8) {
            int m = hero.eventIndex;
            mover.mountHero(events.getX(m), events.getY(m), m);
            hero.setState(0, hero.getType(0) == 7 ? 11 : hero.getType(0) + 3, 0);
        }
        touchObjects();
        if (hero.hurtTimer > 0) {
            hero.hurtTimer--;
        }
        for (int i = 0; i < effects.getCount(); i++) {
            // Each effect starts at frame 0 and compact counts its ticks, so an effect is removed
            // once its frame reaches 8.
            effects.setRemoved(i, effects.getFrame(i) >= 8);
        }
        // Compacting can shift indices, so the obstacle cell numbers are written again just below.
        hero.compact();
        obstacles.compact();
        events.compact();
        rewardItems.compact();
        effects.compact();
        // obstacle i stands on its cell as tile 50+i, unless it is hidden or on its way
        for (int i = 0; i < obstacles.getCount(); i++) {
            int x = obstacles.getX(i);
            int y = obstacles.getY(i);
            boolean away = obstacles.hideTimers[i] > 0 || obstacles.dirX[i] != 0 || obstacles.dirY[i] != 0;
            if (!away) {
                TileMap.setTile(TileMap.toRow(y), TileMap.toColumn(x), (byte) (50 + i));
            } else if (TileMap.tileAt(x, y) >= 50) {
                TileMap.setTile(TileMap.toRow(y), TileMap.toColumn(x), (byte) 0);
            }
        }
        // Counted after compacting, so an enemy removed this tick no longer counts.
        int enemiesLeft = 0;
        for (int i = 0; i < events.getCount(); i++) {
            if (isEnemy(events.getType(i))) {
                enemiesLeft++;
            }
        }
        // Death is checked first, so it wins even when the last enemy is also gone.
        if (hero.life <= 0) {
            menu.loadImages(5);
            endTimer = 60;
        } else if (enemiesLeft == 0) {
            // The view update is skipped, because leaveStage has already left play.
            clearStage();
            return;
        }
        mover.keepInView(hero, 0);
        TileMap.scroll(screenWidth, screenHeight);
    }

    void moveHero() {
        int x = hero.getX(0);
        int y = hero.getY(0);
        if (held != 0) {
            // Each key gives a step of speed pixels and a base facing: 0 down, 4 up, 8 right, 12
            // left; right at speed 4 gives dx 4 and base 8.
            int dx = held == 3 ? -speed : held == 4 ? speed : 0;
            int dy = held == 1 ? -speed : held == 2 ? speed : 0;
            int base = held == 2 ? 0 : held == 1 ? 4 : held == 4 ? 8 : 12;
            byte answer = mover.checkHeroMove(x - 12, y - 12, 23, 23, dx, dy, hero.facing == base, true);
            // checkHeroMove answers in one byte: the bits above the low two become the facing, and
            // the low two say how the move may go, with 3 meaning the full step.
            hero.facing = answer & ~3;
            if ((answer & 3) == 3) {
                x += dx;
                y += dy;
            } else if ((answer & 3) != 0) {
                // one corner blocked: slide round it
                int slide = (answer & 3) == 1 ? speed : -speed;
                x += dx == 0 ? slide : 0;
                y += dy == 0 ? slide : 0;
            }
            hero.setX(0, x);
            hero.setY(0, y);
            // Once the key was let go, this single step ends the move.
            held = released ? 0 : held;
        }
        hero.tileX = x / TileMap.SIZE;
        hero.tileY = y / TileMap.SIZE;
        Dialog dialog = dialogScript.dialog;
        // Closed dialogs can show again once the hero's cell is two or more cells away (counting
        // rows plus columns) from where the last one was closed: closed at 3, 5 and now at 4, 6
        // makes 2.
        if (Math.abs(hero.tileX - dialog.closedX) + Math.abs(hero.tileY - dialog.closedY) >= 2) {
            dialog.closed.clear();
        }
    }

    void dropBomb() {
        int bombs = 0;
        for (int i = 0; i < obstacles.getCount(); i++) {
            bombs += obstacles.getType(i) == 30 ? 1 : 0;
        }
        int x = hero.tileX * TileMap.SIZE + 16;
        int y = hero.tileY * TileMap.SIZE + 16;
        // At most three bombs can exist at once, and a bomb goes only at the centre of the hero's
        // cell, and only while that cell is free.
        if (bombs < 3 && TileMap.tileAt(x, y) == 0) {
            // The bomb's value is 1, letting it pass stones, for the mega kind or while the hero's
            // state is 11.
            obstacles.addWithTile((byte) (50 + obstacles.getCount()), x, y, (short) 30, (byte) bombKind, (byte) (bombKind == 3 || hero.getState(0) == 11 ? 1 : 0), false, "", (byte) 0, (byte) 0, (byte) 16);
        }
    }

    // pushed obstacles step to the next cell, hidden ones count down, bombs go off after their fuse
    void moveObstacles() {
        for (int i = 0; i < obstacles.getCount(); i++) {
            int x = obstacles.getX(i);
            int y = obstacles.getY(i);
            // The hide timer counts down even while the obstacle moves.
            if (obstacles.hideTimers[i] > 0) {
                obstacles.hideTimers[i]--;
            }
            if (obstacles.dirX[i] != 0 || obstacles.dirY[i] != 0) {
                int dx = obstacles.dirX[i];
                int dy = obstacles.dirY[i];
                if (obstacles.getState(i) == 0) {
                    // At the start of a push, the point 6 pixels ahead is checked; any non-free
                    // tile there cancels the push.
                    if (TileMap.tileAt(x + dx * 6, y + dy * 6) != 0) {
                        obstacles.dirX[i] = 0;
                        obstacles.dirY[i] = 0;
                        continue;
                    }
                    obstacles.setState(i, 1, 0);
                }
                x += dx;
                y += dy;
                // Counting the starting tick, the obstacle moves on six ticks, frames 0 to 5, and
                // then snaps to the centre of the cell it is in: from x 112 with a step of 6 it
                // reaches 148 and snaps to 144, one cell right.
                if (obstacles.getFrame(i) >= 5) {
                    x = x / TileMap.SIZE * TileMap.SIZE + 16;
                    y = y / TileMap.SIZE * TileMap.SIZE + 16;
                    obstacles.dirX[i] = 0;
                    obstacles.dirY[i] = 0;
                    obstacles.setState(i, 0, 0);
                }
                obstacles.setX(i, x);
                obstacles.setY(i, y);
            } else if (obstacles.getType(i) == 30 && obstacles.getFrame(i) >= 60 && (obstacles.getVariant(i) != 1 || obstacles.getState(i) == 1)) {
                explode(i);
            }
        }
    }

    void explode(int bomb) {
        int x = obstacles.getX(bomb);
        int y = obstacles.getY(bomb);
        obstacles.setRemoved(bomb, true);
        // The bomb's own cell is freed first, so its tile does not block its own arms.
        TileMap.setTile(TileMap.toRow(y), TileMap.toColumn(x), (byte) 0);
        effects.add(x, y, (short) 40, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        // each arm (left, up, right, down) reaches up to range cells and stops before a wall,
        // and before a stone unless the bomb passes stones (its value)
        byte[] reach = new byte[4];
        for (int d = 0; d < 4; d++) {
            for (int k = 1; k <= range; k++) {
                int cx = x + (d == 0 ? -k : d == 2 ? k : 0) * TileMap.SIZE;
                int cy = y + (d == 1 ? -k : d == 3 ? k : 0) * TileMap.SIZE;
                int tile = TileMap.tileAt(cx, cy);
                // A wall stops the arm before that cell, and so does a stone obstacle unless the
                // bomb's value is nonzero; event tile 2 does not stop it. Range 2 with a wall two
                // cells left gives reach[0] = 1.
                if (tile == 1 || tile >= 50 && obstacles.getType(tile - 50) == 31 && obstacles.getValue(bomb) == 0) {
                    break;
                }
                reach[d] = (byte) k;
                effects.add(cx, cy, (short) 40, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
            }
        }
        byte[] hits = mover.getNearObjects(obstacles, events, reach[0], reach[1], reach[2], reach[3], (byte) bomb, (byte) TileMap.SIZE);
        // The returned indices are read up to the first -10.
        for (int h = 0; h < hits.length && hits[h] != -10; h++) {
            int i = hits[h];
            switch (events.getType(i)) {
                case 20:
                case 21:
                    // An enemy is replaced by a type 36 object at its place. Removal is only
                    // marked, so the other indices in hits stay valid.
                    events.add(events.getX(i), events.getY(i), (short) 36, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                    events.setRemoved(i, true);
                    break;
                case 102:
                case 109:
                case 114:
                case 120:
                    events.setState(i, events.getVariant(i) == 0 ? 2 : 3, 0);
                    break;
                case 101:
                case 108:
                case 112:
                case 117:
                    events.setState(i, 0, 0);
                    break;
                case 113:
                    events.setState(i, 3, 0);
                    break;
                case 118:
                    // Each hit moves this type one step through states 0, 1 and 2.
                    events.setState(i, (events.getState(i) + 1) % 3, 0);
                    break;
                case 119:
                    events.setState(i, 1, 0);
                    break;
            }
        }
        hits = mover.getNearObjects(obstacles, hero, reach[0], reach[1], reach[2], reach[3], (byte) bomb, (byte) TileMap.SIZE);
        for (int h = 0; h < hits.length && hits[h] != -10; h++) {
            // Only index 0, the hero itself, is hurt; item rows are ignored.
            if (hits[h] == 0) {
                hurt();
            }
        }
        hits = mover.getNearObjects(obstacles, obstacles, reach[0], reach[1], reach[2], reach[3], (byte) bomb, (byte) TileMap.SIZE);
        for (int h = 0; h < hits.length && hits[h] != -10; h++) {
            // Other bombs in reach get state 1 and frame 60, so they go off on the next tick,
            // which makes chains.
            if (hits[h] != bomb && obstacles.getType(hits[h]) == 30) {
                obstacles.setState(hits[h], 1, 60);
            }
        }
    }

    void hurt() {
        if (hero.hurtTimer > 0) {
            return;
        }
        // This gives 50 ticks without further harm, and paintStage makes the hero blink during
        // them. A riding hero loses the mount before the shield is used, and the shield before a
        // life.
        hero.hurtTimer = 50;
        if (hero.getState(0) >= 11 && hero.getState(0) <= 13) {
            mover.respawnPlayer(0);
        } else if (shield) {
            shield = false;
        } else {
            hero.life--;
        }
    }

    // enemies walk from cell to cell: on the hero when they see it, else a random free way
    void moveEnemies() {
        if (freeze > 0) {
            // During a freeze no enemy moves, and each tick takes one off the count.
            freeze--;
            return;
        }
        for (int i = 0; i < events.getCount(); i++) {
            int type = events.getType(i);
            int x = events.getX(i);
            int y = events.getY(i);
            if (!isEnemy(type)) {
                continue;
            }
            // a waiting enemy's state is the ticks it waits
            if (events.getFrame(i) < events.getState(i)) {
                continue;
            }
            // A new way is picked only at a cell centre; steps of 2 or 4 divide 32, so enemies
            // land exactly on centres.
            if ((x - 16) % TileMap.SIZE == 0 && (y - 16) % TileMap.SIZE == 0) {
                turn(i, x, y);
            }
            events.setX(i, x + events.dirX[i]);
            events.setY(i, y + events.dirY[i]);
        }
    }

    void turn(int i, int x, int y) {
        // The current direction, cut to -1, 0 or 1, is kept unless something below changes it.
        int dx = Math.max(-1, Math.min(1, events.dirX[i]));
        int dy = Math.max(-1, Math.min(1, events.dirY[i]));
        // a magnetic bomb in line, within its range, draws the enemy before the hero does
        int magnet = -1;
        byte target = -10;
        for (int j = 0; j < obstacles.getCount(); j++) {
            byte toBomb = obstacles.getType(j) == 30 && obstacles.getVariant(j) == 2 ? mover.targetInLine(events, obstacles, i, j, (byte) range, (byte) 0) : -10;
            // When several magnetic bombs are in line, the last one found wins.
            if (toBomb >= 0) {
                magnet = j;
                target = toBomb;
            }
        }
        if (magnet < 0) {
            target = mover.targetInLine(events, hero, i, 0, (byte) 4, (byte) 0);
        }
        if (target >= 0) {
            int toX = magnet < 0 ? hero.getX(0) : obstacles.getX(magnet);
            // Target 0 goes down and 1 up; for 2 the side comes from comparing x with the target.
            dx = target == 2 ? (toX < x ? -1 : 1) : 0;
            dy = target == 0 ? 1 : target == 1 ? -1 : 0;
        }
        int step = 2;
        if (events.getType(i) == 21) {
            // The distance is the raven's rows plus columns from the hero, and a random 0 to 22
            // joins it in picking a move.
            int cells = Math.abs(hero.tileX - x / TileMap.SIZE) + Math.abs(hero.tileY - y / TileMap.SIZE);
            int move = mover.ravenGetMoves(mover.randomBetween(0, 22), cells);
            if (move >= 0) {
                // the raven dashes: down, up, right or left
                dx = move % 4 == 2 ? 1 : move % 4 == 3 ? -1 : 0;
                dy = move % 4 == 0 ? 1 : move % 4 == 1 ? -1 : 0;
                step = 4;
            }
        }
        // A directionTo result that is not a multiple of 4 is taken as a blocked way.
        if (dx == 0 && dy == 0 || mover.directionTo(x - 16, y - 16, 31, 31, dx * step, dy * step, 0) % 4 != 0) {
            // held by a magnet, it waits at the bomb
            byte way = magnet >= 0 ? 0 : mover.pickRandomDirection(x, y, 64, 64, -32, -32, 0);
            // Way 5 is right, -5 left, 3 down and 4 up; any other value stands still.
            dx = way == 5 ? 1 : way == -5 ? -1 : 0;
            dy = way == 3 ? 1 : way == 4 ? -1 : 0;
            step = 2;
            if (way == 0 || mover.directionTo(x - 16, y - 16, 31, 31, dx * step, dy * step, 0) % 4 != 0) {
                dx = 0;
                dy = 0;
                // An enemy with no way out stops and waits 10 to 40 ticks.
                events.setState(i, mover.randomBetween(10, 40), 0);
            }
        }
        // The stored direction is the step for each tick, so left at step 2 is -2.
        events.dirX[i] = (byte) (dx * step);
        events.dirY[i] = (byte) (dy * step);
    }

    // what the hero touches: enemies hurt it, items give their bonus
    void touchObjects() {
        for (int i = 0; i < events.getCount(); i++) {
            if (isEnemy(events.getType(i)) && touchesHero(events, i)) {
                if (hero.getState(0) == 13) {
                    // the blue dragon's rider freezes it: it waits, and the touch costs nothing
                    events.setState(i, 200, 0);
                } else {
                    hurt();
                }
            }
        }
        // The loop starts at 1 to skip the hero itself; the item's variant picks the bonus.
        for (int i = 1; i < hero.getCount(); i++) {
            if (touchesHero(hero, i)) {
                bonus(hero.getVariant(i));
                hero.setRemoved(i, true);
            }
        }
        for (int i = 0; i < rewardItems.getCount(); i++) {
            if (touchesHero(rewardItems, i)) {
                // The reward's type minus 1 picks the bonus, so type 1 gives item 0.
                bonus(rewardItems.getType(i) - 1);
                rewardItems.setRemoved(i, true);
            }
        }
    }

    boolean touchesHero(EffectManager pool, int i) {
        return mover.intersects(pool.getX(i) - 16, pool.getY(i) - 16, 32, 32, hero.getX(0) - 16, hero.getY(0) - 16, 32, 32);
    }

    static boolean isEnemy(int type) {
        return type == 20 || type == 21;
    }

    // the bonuses that MenuScreen's help names, by item variant
    void bonus(int item) {
        switch (item) {
            case 0:
            case 1:
            case 2:
                // Variants 0 to 2 give bomb kinds 1 to 3: timed, magnet and mega.
                bombKind = item + 1;
                break;
            case 3:
                speed = 8;
                break;
            case 4:
                shield = true;
                break;
            case 5:
                hero.life++;
                break;
            case 6:
                range = Math.min(8, range + 1);
                break;
            case 7:
                // At 50 ms a tick, this freezes enemies for about 10 seconds.
                freeze = 200;
                break;
        }
    }

    void clearStage() {
        int world = levelIndex / 6;
        int stage = levelIndex % 6;
        // levelIndex is checked first because Java gives -1 / 6 = 0 and -1 % 6 = -1. Level 8 is
        // world 1, stage 2, which lets worldUnlocked[1] reach at least 4; Math.max never lowers
        // progress.
        if (levelIndex >= 0 && stage < 5) {
            menu.worldUnlocked[world] = Math.max(menu.worldUnlocked[world], stage + 2);
        } else if (levelIndex >= 0 && world < 3) {
            menu.worldUnlocked[world + 1] = Math.max(menu.worldUnlocked[world + 1], 1);
        }
        saveStore.save(menu.worldUnlocked);
        leaveStage();
    }

    void paintStage(Graphics g) {
        // The end picture replaces the whole stage view.
        if (endTimer > 0) {
            g.drawImage(endImage, 0, 0, 0);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // These loops cover every cell the screen touches, including the partly shown edge cells.
        // Cells outside the map read as 1, so they draw as wall, and every tile other than 1 draws
        // as floor under the objects.
        for (int r = TileMap.viewY / TileMap.SIZE; r <= (TileMap.viewY + screenHeight) / TileMap.SIZE; r++) {
            for (int c = TileMap.viewX / TileMap.SIZE; c <= (TileMap.viewX + screenWidth) / TileMap.SIZE; c++) {
                int tile = TileMap.getTileAt(r * TileMap.SIZE, c * TileMap.SIZE);
                g.drawImage(Resources.tiles[tile == 1 ? 1 : 0], c * TileMap.SIZE - TileMap.viewX, r * TileMap.SIZE - TileMap.viewY, 0);
            }
        }
        // This order draws the layers from bottom to top, so effects end up above everything else.
        drawPool(g, rewardItems, 0);
        drawPool(g, events, 0);
        drawPool(g, obstacles, 0);
        drawPool(g, hero, 1);
        // While hurt, the hero shows on two ticks out of four; when the timer is 0 it always
        // shows.
        if (hero.hurtTimer % 4 < 2) {
            g.drawImage(Resources.picture(hero.getType(0)), TileMap.toScreenX(hero.getX(0)), TileMap.toScreenY(hero.getY(0)), Graphics.HCENTER | Graphics.VCENTER);
        }
        drawPool(g, effects, 0);
        mover.drawText(g, "Жизни: " + hero.life, 2, 2, Graphics.LEFT | Graphics.TOP);
        mover.drawText(g, "Меню", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        if (menuOpen) {
            for (int i = 0; i < bannerImages.length; i++) {
                g.drawImage(bannerImages[i], screenWidth / 2, 130 + i * 40, Graphics.HCENTER | Graphics.VCENTER);
            }
            mover.drawText(g, ">", screenWidth / 2 - 50, 130 + menuItem * 40, Graphics.RIGHT | Graphics.BASELINE);
        }
        if (dialogScript.dialog.isOpen()) {
            dialogScript.dialog.paint(g, mover);
        }
    }

    void drawPool(Graphics g, EffectManager pool, int first) {
        for (int i = first; i < pool.getCount(); i++) {
            // Ridden (active) objects and hidden ones are not drawn.
            if (!pool.isActive(i) && pool.hideTimers[i] == 0) {
                g.drawImage(Resources.picture(pool.getType(i)), TileMap.toScreenX(pool.getX(i)), TileMap.toScreenY(pool.getY(i)), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
