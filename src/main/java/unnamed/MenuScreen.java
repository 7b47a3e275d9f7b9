/*
 * Drives the game's front-end menus. A single paint/handleKey pair switches on the screen field to
 * draw and navigate the main menu, the help and about pages, the story intro, the stage-select map
 * and the save prompts. Images are loaded in numbered groups by loadImages into the shared images
 * array and dropped by releaseImages, so a screen change has to load the set its paint branch
 * indexes before the next paint. Many transitions write flags on the owning GameCanvas (state,
 * loading, needsLoad, levelIndex, logoImage) and end in canvas.startGame(). Animation advances
 * inside paint itself: frame, blinkTick and the dialog counters step once per paint call.
 */
package unnamed;

import java.io.IOException;

import com.action.AudioController;
import com.action.Resources;
import com.action.TileMap;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen {
    /**
     * Owning canvas. Most transitions write its flags (state, loading, needsLoad, levelIndex,
     * logoImage) and reach music, saves, game start and quit through it.
     */
    GameCanvas canvas;

    /**
     * Main-menu entry 0..5, wrapped by left/right. It picks both the label drawn on screen 0
     * (set-1 images 0..5) and the action run by select or the left soft key: 0 new game, 1
     * continue, 2 about, 3 help, 4 music toggle, 5 quit.
     */
    public byte                   selectedItem;
        /**
         * Story-screen timer. On screen 6 it drops by one every third paint while it is above 100,
         * so from 150 the intro advances by itself after about 153 paints. Each entry into screen
         * 6 or 7 sets it back to 150.
         */
        public int                     countdown = 150;
    /**
     * Counts 0, 1, 2 on screen 6. The countdown step runs only on the paint that finds it at 2,
     * and then it restarts at 0.
     */
    public int                     blinkTick = 0;
    /**
     * Current screen, which both paint and handleKey switch on: 0 main menu, 3 help, 4 about, 5
     * music image, 6 story intro, 7 stage map, 8 no-save notice, 9 new-game prompt. Screens
     * without their own key case fall to the default branches, which act as the main menu does.
     */
    public byte                   screen;
    /**
     * Bob phase 0..4. It advances at the top of every paint and indexes bobOffsets, so it must
     * stay below that array's length of five.
     */
    public int                     frame;
    /**
     * Counts drawDialog calls; every third call advances phase.
     */
    int                      stepCounter = 0;
    /**
     * Dialog animation stage. Phases 0..3 show the still picture; phase 4 and above run the
     * slide-in, with the parity of phase alternating the frames.
     */
    int                      phase = 0;
    /**
     * How far dialog frame 7 has slid in from the right edge. It grows by 10 per call and is
     * clamped to that frame's width plus 20.
     */
    int                      slideX = 0;
    /**
     * Grows by 2 per call once the slide has finished. The drifting frame moves up by this amount
     * and left by a quarter of it.
     */
    int                      dropOffset = 0;
    /**
     * The ten story-dialog frames /DM_0.png to /DM_9.png. Only loadImages(2) fills them, and
     * drawDialog needs every one.
     */
    public Image[]                dialogImages;
    /**
     * Pixel offsets indexed by frame. They give a five-paint bob to the arrows, the menu labels
     * and the map pointer.
     */
    public byte[]      bobOffsets = {1,2,3,2,1};
    public Image                  background;
    /**
     * Number of open stages per world (0..6). It bounds the marker loop on the map and caps
     * itemIndex for the right key. A world with 0 cannot be entered with the up key.
     */
    public int[]                 worldUnlocked = {1,1,1,0};
    /**
     * Stage within the current world, kept in 0 .. worldUnlocked[worldIndex]-1. It is reset to 0
     * whenever the world changes.
     */
    public int                     itemIndex;
    /**
     * Current world 0..3 on the map. Together with itemIndex it gives the level index worldIndex*6
     * + itemIndex; for example, world 2 with itemIndex 3 gives 15.
     */
    public int                     worldIndex;
    /**
     * Help row 0..4, wrapping. In the list it places the cursor at y = menuRow*30 + 100. On a
     * topic it picks helpTexts[menuRow], and row 4 selects the scrolled bonus pages.
     */
    public byte                   menuRow;
    /**
     * Bonus-page scroll, from 0 down to -3. Page k of the bonus strip is drawn at a y offset of
     * (scrollOffset + k) * screenHeight, so page k is in view when scrollOffset is -k.
     */
    public int                     scrollOffset;
    /**
     * True while help shows its topic list, false while one topic's text is shown. Select on the
     * help screen flips it.
     */
    public boolean                onTopMenu = true;
    /**
     * Map marker coordinates: row 0 holds x and row 1 holds y for 24 stages, indexed world*6 +
     * stage. For example, index 7 (world 1, stage 1) sits at (28, 263).
     */
    public int[][] positions = {{140,158,176,158,176,194,10,28,46,28,46,64,15,33,51,33,51,69,140,158,176,158,176,194},
                                    {183,183,183,203,203,203,263,263,263,283,283,283,135,135,135,155,155,155,85,85,85,105,105,105}};
    /**
     * Current image set, holding 16, 3 or 7 entries after loadImages(1), (2) or (3). Paint
     * branches index it by position, so each screen relies on its own set being the one loaded.
     */
    public Image[]                images;
        public String aboutText = "#W#s\u043f\u0435\u0440\u0435\u0432\u0451\u043b \u043d\u0430 \u0440\u0443\u0441\u0441\u043a\u0438\u0439#r" +
                               "NightOwl#r\u0441\u0430\u0439\u0442: GAMEFORUM.EXAMPLE#r" +
                               "\u0417\u0430\u0445\u043e\u0434\u0438\u0442\u0435 \u043d\u0430 \u0444\u043e\u0440\u0443\u043c#r" +
                               "\u0437\u0430 \u043d\u043e\u0432\u044b\u043c\u0438 \u0438\u0433\u0440\u0430\u043c\u0438.#r" +
                               "\u0420\u0430\u0437\u0440\u0430\u0431: Devstudio#r" +
                               "\u0441\u0430\u0439\u0442: www.devstudio.example#s";
    /**
     * Intro text scrolled by TextPager.drawMoveString under the story picture on screen 6.
     */
    public String storyText = "\u0421\u0435\u0441\u0442\u0440\u0430 \u0410\u0441\u0442\u0440\u043e\u0431\u043e\u044f#r" +
                                 "\u0431\u044b\u043b\u0430 \u043f\u043e\u0445\u0438\u0449\u0435\u043d\u0430#r" +
                                 "\u0437\u043b\u044b\u043c \u0433\u0435\u043d\u0438\u0435\u043c.#r" +
                                 "\u0415\u043c\u0443 \u043d\u0443\u0436\u043d\u043e \u043d\u0430\u0439\u0442\u0438#r" +
                                 "\u043a\u043e\u0440\u0430\u0431\u043b\u044c \u0437\u043b\u043e\u0434\u0435\u044f \u0438#r" +
                                 "\u043e\u0441\u0432\u043e\u0431\u043e\u0434\u0438\u0442\u044c \u0441\u0435\u0441\u0442\u0440\u0443.";
    /**
     * Help content. Entries 0..3 are whole topic pages chosen by menuRow, entry 4 is the bonus
     * heading, and entries 5..12 are the eight bonus captions, laid out two per scrolled page.
     */
    public String[] helpTexts = {
        "#W#s#r\u0412\u0437\u043e\u0440\u0432\u0438\u0442\u0435 \u0432\u0441\u0435\u0445#r" +
        "\u0432\u0440\u0430\u0433\u043e\u0432#r" +
        "\u0447\u0442\u043e\u0431\u044b \u043f\u0435\u0440\u0435\u0439\u0442\u0438 \u043d\u0430#r" +
        "\u0434\u0440\u0443\u0433\u043e\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c.#s",
        "#W#s#r\u041a\u043e\u043d\u0442\u0440\u043e\u043b\u044c:#r" +
        "2468 - \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435#r" +
        "5 - \u0431\u043e\u043c\u0431\u0430#r" +
        "0 - \u0432\u0437\u0440\u044b\u0432 \u0447\u0430\u0441\u043e\u0432\u043e\u0439 \u0431\u043e\u043c\u0431\u044b#r" +
        "\u041f\u0440\u0430\u0432.\u0441\u043e\u0444\u0442 - \u043c\u0435\u043d\u044e#r" +
        "\u041b\u0435\u0432\u044b\u0439 \u0441\u043e\u0444\u0442 - \u041e\u043a/\u0441\u0431\u0440\u043e\u0441 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f#s",
        "#W#s#r\u041f\u0435\u0440\u0435\u0432\u0451\u043b#r" +
        "NightOwl#r" +
        "\u0441\u0430\u0439\u0442 GAMEFORUM.EXAMPLE#r" +
        "\u0412 \u0438\u0433\u0440\u0435 4 \u043c\u0438\u0440\u0430 \u043f\u043e 6 \u044d\u0442\u0430\u043f\u043e\u0432.#r" +
        "\u0421\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0439 \u044d\u0442\u0430\u043f#r" +
        "\u043e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u0442\u0441\u044f#r" +
        "\u043f\u043e\u0441\u043b\u0435#r" +
        "\u043f\u0440\u043e\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u044f#r" +
        "\u043f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0435\u0433\u043e.#s",
        "#W#s#r\u0417\u0435\u043b\u0451\u043d\u044b\u0439 \u0434\u0440\u0430\u043a\u043e\u043d#r" +
        "\u0432\u0437\u0440\u044b\u0432\u0430\u0435\u0442 \u0447\u0435\u0440\u0435\u0437#r" +
        "\u043a\u0430\u043c\u043d\u0438.#r" +
        "\u041a\u0440\u0430\u0441\u043d\u044b\u0439 \u0434\u0440\u0430\u043a\u043e\u043d#r" +
        "\u043f\u0435\u0440\u0435\u043b\u0435\u0442\u0438\u0442 \u0447\u0435\u0440\u0435\u0437#r" +
        "\u043a\u0430\u043c\u043d\u0438.#r" +
        "\u0421\u0438\u043d\u0438\u0439 \u0434\u0440\u0430\u043a\u043e\u043d#r" +
        "\u0437\u0430\u043c\u043e\u0440\u043e\u0437\u0438\u0442 \u0432\u0440\u0430\u0433\u0430#s",
        "#W#s#r\u0411\u043e\u043d\u0443\u0441\u044b:#s",
        "#W#s#r\u0427\u0430\u0441\u043e\u0432\u0430\u044f \u0431\u043e\u043c\u0431\u0430#r" +
        "0 - \u0432\u0437\u043e\u0440\u0432\u0430\u0442\u044c#s",
        "#W#s#r\u041c\u0430\u0433\u043d\u0438\u0442\u043d\u0430\u044f \u0431\u043e\u043c\u0431\u0430#r" +
        "\u041f\u0440\u0438\u0442\u044f\u043d\u0435\u0442 \u0432\u0440\u0430\u0433\u0430#s",
        "#W#s#r\u041c\u0435\u0433\u0430\u0431\u043e\u043c\u0431\u0430#r" +
        "\u0412\u0437\u0440\u044b\u0432\u0430\u0435\u0442 \u0447\u0435\u0440\u0435\u0437#r" +
        "\u043a\u0430\u043c\u043d\u0438#s",
        "#W#s#r\u0420\u043e\u043b\u0438\u043a\u0438 \u0443\u0432\u0435\u043b\u0438\u0447\u0430\u0442#r" +
        "\u0441\u043a\u043e\u0440\u043e\u0441\u0442\u044c \u0433\u0435\u0440\u043e\u044f#s",
        "#W#s#r\u041d\u0435\u0443\u044f\u0437\u0432\u0438\u043c\u043e\u0441\u0442\u044c#r" +
        "\u043d\u0430 \u043e\u0434\u0438\u043d \u0443\u0434\u0430\u0440.#s",
        "#W#s#r\u0421\u0435\u0440\u0434\u0446\u0435: \u0436\u0438\u0437\u043d\u044c#s",
        "#W#s#r\u041f\u043b\u0430\u043c\u044f \u0443\u0432\u0435\u043b\u0438\u0447\u0438\u0442#r" +
        "\u0434\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u0432\u0437\u0440\u044b\u0432\u0430#r" +
        "\u041c\u0430\u043a\u0441 - 8 \u043a\u043b\u0435\u0442\u043e\u043a#s",
        "#W#s#r\u0427\u0430\u0441\u044b \u0437\u0430\u043c\u043e\u0440\u043e\u0437\u044f\u0442#r" +
        "\u0432\u0440\u0430\u0433\u043e\u0432 \u043d\u0430 10 \u0441\u0435\u043a.#s",
    };
    /**
     * File names for image sets 1, 2 and 3, loaded from the jar root in this order. Paint uses
     * positions in these lists, so reordering an entry changes what each screen draws.
     */
    public String[][] imageNames = {
        {"new.png", "jixu.png", "about.png", "help.png", "music.png", "ext.png", "jiantou.png", "kai.png", "guan.png", "ic.png", "kuan.png", "tiaoguo.png", "queren.png", "tiaoguo.png", "queren.png", "fanhui.png"},
        {"open.png", "queren.png", "tiaoguo.png"},
        {"xing.png", "xing2.png", "quxiao.png", "touxiang.png", "queren.png", "tiaoguo.png", "back1.png"}
    };
        /**
         * Keeps the owning canvas. No images are loaded here, so loadImages must run before the
         * first paint.
         */
        public MenuScreen(GameCanvas parent) {
                canvas = parent;
                new Resources();
        }
        /**
         * Restores a fresh map: one stage open in each of worlds 0 to 2, none in world 3, and the
         * cursor on world 0, stage 0. Stored save data is not touched here; the prompt path clears
         * it separately.
         */
        public final void resetProgress() {
            worldUnlocked[0] = 1;
            worldUnlocked[1] = 1;
            worldUnlocked[2] = 1;
            worldUnlocked[3] = 0;
            itemIndex = 0;
            worldIndex = 0;
        }
        /**
         * Loads one numbered asset group: 1 gives the menu background, the logo and set 1; 2 gives
         * set 2 plus the ten dialog frames; 3 gives the map set; 4 gives the canvas banner images;
         * 5 gives the end image. Ids 1 to 3 replace the images array, so the previous set is no
         * longer reachable from here. Any other id does nothing.
         */
        public final void loadImages(int id) {
                switch(id) {
                        case 1:
                            // The menu track name is chosen only while the canvas menu flag is
                            // off.
                            if(!canvas.menuOpen)
                            canvas.musicName = "menu";
                                try {
                                        background = Image.createImage("/DH_0.png");
                                    // The logo is reloaded only after it has been cleared; the
                                    // transitions that leave the menu set logoImage to null.
                                    if (canvas.logoImage == null)
                                    canvas.logoImage = Image.createImage("/logo.png");
                                        images = new Image[imageNames[0].length];
                                        // One try wraps the whole loop, so a failing file stops
                                        // the loading and leaves that entry and all later ones
                                        // null.
                                        for(int i = 0; i <imageNames[0].length; i++)
                                        images[i] = Image.createImage("/" + imageNames[0][i]);
                                        } catch (IOException ioe) {
                                        }
                                break;
                        case 2:
                                images = new Image[imageNames[1].length];
                                dialogImages = new Image[10];
                                for(int i = 0; i < imageNames[1].length; i++)
                                {
                                    // Here each image has its own try, so a missing file leaves
                                    // only its own slot null.
                                    try{
                                        images[i] = Image.createImage("/" + imageNames[1][i]);} catch (IOException ioe) {
                                        System.out.println("出错了");}
                                        }
                                    try {
                                        // The surrounding try ends this loop at the first frame
                                        // that fails to load.
                                        for(int i = 0; i < dialogImages.length; i++)
                                        {
                                                dialogImages[i] = Image.createImage("/DM_" + i + ".png");
                                        }
                                    }catch (Exception ex){System.out.println(ex);}
                                break;
                        case 3:
                                images = new Image[imageNames[2].length];
                                for(int i = 0; i < imageNames[2].length; i++)
                                {
                                    try{
                                        images[i] = Image.createImage("/" + imageNames[2][i]);} catch (IOException ioe) {
                                        System.out.println("出错了");}

                                        }
                                break;
                    case 4:
                            // The array is sized from the canvas name list, so the banner count
                            // always follows buttonImageNames.
                            canvas.bannerImages = new Image[canvas.buttonImageNames.length];
                            for (int i = 0; i < canvas.buttonImageNames.length; i++)
                                try {
                                    canvas.bannerImages[i] = Image.createImage("/" + canvas.buttonImageNames[i]);
                                } catch (IOException ioe) {
                                    System.out.println(ioe);
                                }
                            break;
                    case 5:
                        try {
                            // If the load fails, endImage keeps whatever it held before.
                            canvas.endImage = Image.createImage("/jieshu.png");
                        } catch (IOException ioe) {
                        }
                        break;
                }
        }
        /**
         * Drops references to the background, to each entry of the current set and to the dialog
         * frames. It then rewinds the dialog animation so the next story intro starts at phase 0
         * with nothing slid in. Callers usually follow it with loadImages for the next screen.
         */
        public final void releaseImages(int id) {
            try {
                background = null;
                for(int i = 0; i < images.length; i++)
                {
                    if(images[i] != null)
                    {
                        images[i] = null;
                    }
                    if (dialogImages != null)
                        dialogImages = null;
                }}
            catch (Exception ex){System.out.println("释放这里");}
                // The counters are reset after the try, so they are cleared even if the release
                // loop throws.
                stepCounter = 0;
                phase = 0;
                slideX = 0;
                dropOffset = 0;
                
        }
    /**
     * Draws the current screen, stepping the bob frame first. Screen 6 also runs its countdown
     * here, and when the countdown ends it can switch screens or start the game from inside paint.
     */
    public final void paint(Graphics g) {
        if (frame < 4) {
            frame++;
        } else
            frame = 0;
        switch (screen) {
            case 0:
                g.drawImage(canvas.logoImage, 0, 0, 0);
                // Two arrow copies sit right of centre at +60 and +69, shifted right by the bob.
                // The left pair is the same image flipped with TRANS_MIRROR and shifted left, so
                // both pairs move outward together.
                g.drawImage(images[6], GameCanvas.screenWidth/2 + 60 + this.bobOffsets[frame], 290, Graphics.HCENTER|Graphics.VCENTER);
                g.drawImage(images[6], GameCanvas.screenWidth/2 + 69 + this.bobOffsets[frame], 290, Graphics.HCENTER|Graphics.VCENTER);
                g.drawRegion(images[6], 0,0, images[6].getWidth(), images[6].getHeight(), Sprite.TRANS_MIRROR, GameCanvas.screenWidth/2 - 60 - this.bobOffsets[frame], 290, Graphics.HCENTER|Graphics.VCENTER);
                g.drawRegion(images[6], 0,0, images[6].getWidth(), images[6].getHeight(), Sprite.TRANS_MIRROR, GameCanvas.screenWidth/2 - 69 - this.bobOffsets[frame], 290, Graphics.HCENTER|Graphics.VCENTER);

                // The music entry draws its label 20 pixels left of centre and, 50 pixels to its
                // right, the on or off image chosen from canvas.musicOn.
                if(selectedItem == 4) {
                    g.drawImage(images[4], GameCanvas.screenWidth/2 - 20, 290 + this.bobOffsets[frame], Graphics.HCENTER|Graphics.VCENTER);
                    if(canvas.musicOn) {
                        g.drawImage(images[7], GameCanvas.screenWidth/2 + 30, 290 + this.bobOffsets[frame], Graphics.HCENTER|Graphics.VCENTER);
                    }
                    else {
                        g.drawImage(images[8], GameCanvas.screenWidth/2 + 30, 290 + this.bobOffsets[frame], Graphics.HCENTER|Graphics.VCENTER);
                    }
                }
                else
                {
                    // Other entries draw set-1 image number selectedItem. This relies on images 0
                    // to 5 being the six labels in selectedItem order.
                    g.drawImage(images[selectedItem], GameCanvas.screenWidth/2, 290 + this.bobOffsets[frame], Graphics.HCENTER|Graphics.VCENTER);
                }
                
                break;
                        case 3:
                                g.drawImage(background, 0, 0, 0);
                g.drawImage(images[3],120,10,Graphics.HCENTER|Graphics.TOP);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    canvas.mover.drawText(g,"Назад", GameCanvas.screenWidth,GameCanvas.screenHeight,Graphics.RIGHT | Graphics.BOTTOM);
                    if (this.onTopMenu) {
                        canvas.mover.drawText(g, " Правила", GameCanvas.screenWidth/2, GameCanvas.screenHeight/2 - 60, Graphics.HCENTER|Graphics.TOP);
                        canvas.mover.drawText(g, "  Контроль", GameCanvas.screenWidth/2, GameCanvas.screenHeight/2 - 30, Graphics.HCENTER|Graphics.TOP);
                        canvas.mover.drawText(g, " Про игру", GameCanvas.screenWidth/2, GameCanvas.screenHeight/2, Graphics.HCENTER|Graphics.TOP);
                        canvas.mover.drawText(g, " Драконы", GameCanvas.screenWidth/2, GameCanvas.screenHeight/2 + 30, Graphics.HCENTER|Graphics.TOP);
                        canvas.mover.drawText(g, " Бонусы", GameCanvas.screenWidth/2, GameCanvas.screenHeight/2 + 60, Graphics.HCENTER|Graphics.TOP);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        // The cursor is the arrow image at x 80, one 30-pixel step per row; for
                        // example, row 2 is drawn at y 160.
                        g.drawImage(images[6], 80, menuRow*30 + 100, 0);
                    }
                 else {
                        // Topics 0 to 3 are single paged texts. Up and down page them through
                        // TextPager slot 0.
                        if (menuRow != 4)
                            TextPager.drawString(0,g, helpTexts[menuRow], 50, 50, GameCanvas.screenWidth - 90, 225, 25, 0, true);
                        else {
                            // Bonus view: the heading and captions are laid out on a strip of four
                            // screen-high pages. With scrollOffset -1, the page-1 items land at
                            // offset (-1+1)*screenHeight = 0, so captions 7 and 8 are in view.
                            TextPager.drawString(0, g, helpTexts[4], GameCanvas.screenWidth/2 - 40, scrollOffset*GameCanvas.screenHeight + 50, GameCanvas.screenWidth - 90, 225, 25, 0, true);
                            g.setClip(0, 0 , GameCanvas.screenWidth, GameCanvas.screenHeight);
                            // These two images stay at y 97 and 197 on every page; scrollOffset
                            // does not move them.
                            g.drawImage(images[10], 7, 97, 0);
                            g.drawImage(images[10], 7, 197, 0);
                            // The first caption of a page sits below the heading at 50 + (rows of
                            // slot 0 - 1) * 25, so a one-row heading puts it at 50.
                            TextPager.drawString(1, g, helpTexts[5], 50, scrollOffset*GameCanvas.screenHeight + 50 + (TextPager.getMaxRow(0) - 1)*25, GameCanvas.screenWidth - 90, 225, 25, 0, true);
                            // Each icon is a 15x15 window at x 10 onto the images[9] strip.
                            // Drawing the strip at x = 10 - 15n shows frame n, so the offsets 10,
                            // -5, -20, -50, -65, -80, -95 and -110 show frames 0, 1, 2, 4, 5, 6, 7
                            // and 8.
                            g.setClip(10, scrollOffset*GameCanvas.screenHeight + 100, 15, 15);
                            g.drawImage(images[9], 10, scrollOffset*GameCanvas.screenHeight + 100, 0);
                            // The second caption on each page starts at y 175 of that page, and
                            // its icon window is at 200.
                            TextPager.drawString(2, g, helpTexts[6], 50, scrollOffset*GameCanvas.screenHeight + 175, GameCanvas.screenWidth - 90, 225, 25, 0, true);
                            g.setClip(10, scrollOffset*GameCanvas.screenHeight + 200, 15, 15);
                            g.drawImage(images[9], -5, scrollOffset*GameCanvas.screenHeight + 200, 0);
                            TextPager.drawString(1, g, helpTexts[7], 50, (scrollOffset+1)*GameCanvas.screenHeight + 50 + (TextPager.getMaxRow(0) - 1)*25 , GameCanvas.screenWidth - 90, 225, 25, 0, true);
                            g.setClip(10, (scrollOffset+1)*GameCanvas.screenHeight + 100, 15, 15);
                            g.drawImage(images[9], -20, (scrollOffset+1)*GameCanvas.screenHeight + 100, 0);
                            TextPager.drawString(2, g, helpTexts[8], 50, (scrollOffset+1)*GameCanvas.screenHeight + 175, GameCanvas.screenWidth - 90, 225, 25, 0, true);
                            g.setClip(10, (scrollOffset+1)*GameCanvas.screenHeight + 200, 15, 15);
                            g.drawImage(images[9], -50, (scrollOffset+1)*GameCanvas.screenHeight + 200, 0);
                            TextPager.drawString(1, g, helpTexts[9], 50, (scrollOffset+2)*GameCanvas.screenHeight + 50 + (TextPager.getMaxRow(0) - 1)*25 , GameCanvas.screenWidth - 90, 225, 25, 0, true);
                            g.setClip(10, (scrollOffset+2)*GameCanvas.screenHeight + 100, 15, 15);
                            g.drawImage(images[9], -65, (scrollOffset+2)*GameCanvas.screenHeight + 100, 0);
                            TextPager.drawString(2, g, helpTexts[10], 50, (scrollOffset+2)*GameCanvas.screenHeight + 175, GameCanvas.screenWidth - 90, 225, 25, 0, true);
                            g.setClip(10, (scrollOffset+2)*GameCanvas.screenHeight + 200, 15, 15);
                            g.drawImage(images[9], -80, (scrollOffset+2)*GameCanvas.screenHeight + 200, 0);
                            TextPager.drawString(1, g, helpTexts[11], 50, (scrollOffset+3)*GameCanvas.screenHeight + 50 + (TextPager.getMaxRow(0) - 1)*25 , GameCanvas.screenWidth - 90, 225, 25, 0, true);
                            g.setClip(10, (scrollOffset+3)*GameCanvas.screenHeight + 100, 15, 15);
                            g.drawImage(images[9], -95, (scrollOffset+3)*GameCanvas.screenHeight + 100, 0);
                            TextPager.drawString(2, g, helpTexts[12], 50, (scrollOffset+3)*GameCanvas.screenHeight + 175, GameCanvas.screenWidth - 90, 225, 25, 0, true);
                            g.setClip(10, (scrollOffset+3)*GameCanvas.screenHeight + 200, 15, 15);
                            g.drawImage(images[9], -110, (scrollOffset+3)*GameCanvas.screenHeight + 200, 0);
                            // The full clip is restored before the footer hint so the hint is not
                            // cut down to the last icon window.
                            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            g.setColor(0);
                    g.drawString("навигация", GameCanvas.screenWidth/2, 305, Graphics.HCENTER|Graphics.TOP);
                        }
                 }
                                break;
                        case 4:
                                // Screen 4 draws set-1 image 2 as a header and the about text in a
                                // box inset 20 pixels on each side.
                                g.drawImage(background, 0, 0, 0);
                                g.drawImage(images[2], 120, 10, Graphics.HCENTER|Graphics.TOP);
                                TextPager.drawString(0, g, aboutText, 20, 50, GameCanvas.screenWidth - 40, 225, 25, 0, true);

                                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                canvas.mover.drawText(g, "Назад", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                                break;
                        case 5:
                                // Screen 5 draws only set-1 image 4 near the top.
                                g.drawImage(images[4], 120, 50, Graphics.HCENTER|Graphics.VCENTER);
                                break;
                        case 6:
                                // Story intro: a black background, the animated picture at y 70,
                                // and the scrolling story text below it in white.
                                g.setColor(0);
                                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                drawDialog(g, 0, 70);
                                TextPager.drawMoveString(0, g, storyText, 40, 220, GameCanvas.screenWidth - 80, 75, 25, 0xffffff, -1, 30);
                                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.setColor(0);
                        canvas.mover.drawText(g, "Назад", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                         canvas.mover.drawText(g, "Ок", 0, GameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                        // Auto-advance, paced by blinkTick and countdown.
                        if  (blinkTick < 2)
                                blinkTick ++;
                        else {
                                blinkTick = 0;
                                if(countdown > 100) {
                                        countdown --;
                                        System.out.println(countdown);
                                }
                                else{
                                        // This is the same transition the OK key makes on this
                                        // screen. The dialog frames are dropped. If canvas.loading
                                        // is set, as it is after a confirmed new game, the game
                                        // starts at levelIndex -1; otherwise progress is reset and
                                        // the stage map opens with set 3.
                                        releaseImages(2);
                                        if(canvas.loading) {
                                                loadImages(4);
                                                canvas.levelIndex = -1;
                                                canvas.startGame();
                                        }
                                        else {
                                                resetProgress();
                                                canvas.state = 1;
                                                loadImages(3);
                                                screen = 7;
                                                countdown = 150;
                                                canvas.loading = false;
                                        }
                                }
                        }
                        
                                break;
                        case 7:
                                // Stage map, drawn with set 3.
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.drawImage(images[6], 0, 0, 0);
                                // Loops over all four worlds but only their open stages, so a
                                // world with a count of 0 shows no markers.
                                for(int i = 0; i < 4; i++)
                                {
                                        for(int j = 0; j < this.worldUnlocked[i]; j++)
                                        {
                                                // the last stage of each world uses its own marker
                                                if(i*6 + j == 5 || i*6 + j == 11 || i*6 + j == 17 || i*6 + j == 23)
                                                        g.drawImage(images[1], positions[0][i*6 + j], positions[1][i*6 + j], 0);
                                                else
                                                g.drawImage(images[0], positions[0][i*6 + j], positions[1][i*6 + j], 0);
                                        }
                                }
                                // The pointer hovers 13 pixels left of and 55 pixels above the
                                // selected marker, bobbing with frame; for example, world 0, stage
                                // 0 puts it at (127, 128 + bob).
                                g.drawImage(images[3], positions[0][worldIndex*6 + itemIndex] - 13, positions[1][worldIndex*6 + itemIndex] - 55 + this.bobOffsets[frame], 0);

                                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                // The default is a single space, so a worldIndex outside 0..3
                                // still produces a label.
                                String worldName = " ";
                                if (worldIndex == 0)
                                    worldName = "<Джунгли ";
                                if (worldIndex == 1)
                                    worldName = "<Остров ";
                                if (worldIndex == 2)
                                    worldName = "<Ледяная гора ";
                                if (worldIndex == 3)
                                    worldName = "<Корабль ";
                        canvas.mover.drawText(g, "Назад", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                canvas.mover.drawText(g, "Ок", 0, GameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                        // The header shows the world label plus the stage number counted from 1;
                        // for example, itemIndex 2 prints 3 followed by the closing >.
                        canvas.mover.drawText(g, worldName + (itemIndex+1) + ">", GameCanvas.screenWidth/2 + 1, 0, Graphics.HCENTER|Graphics.TOP);
                                break;
                        case 8:
                                // No-save notice, shown when continue is chosen without a save.
                                // The right soft key returns to the menu.
                                g.setColor(0);
                                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.setColor(255, 255, 255);
                                g.drawString("暂无数据", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                                // Anchored bottom-right, one pixel past the screen edge.
                                g.drawString("Назад", GameCanvas.screenWidth + 1, GameCanvas.screenHeight + 1, Graphics.RIGHT | Graphics.BOTTOM);
                                break;
                        case 9:
                                // New-game confirmation, reached from entry 0 when a save exists.
                                // The left soft key confirms and wipes the save; the right soft
                                // key cancels.
                                g.setColor(0);
                                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.setColor(255, 255, 255);
                                g.drawString("Новая игра?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight/2, Graphics.HCENTER | Graphics.TOP);
                                g.drawString("Прогресс будет удалён!", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 30, Graphics.HCENTER | Graphics.TOP);
                                g.drawString("Назад", GameCanvas.screenWidth + 1, GameCanvas.screenHeight + 1, Graphics.RIGHT | Graphics.BOTTOM);
                                g.drawString("Ок", 0, GameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                                break;
                }
        }
    /**
     * Applies one key code to the current screen. Codes 1 to 4 move within lists or on the map, 21
     * and 50 confirm, and 22 goes back. Most branches test screen first, so the same key means
     * different things on different screens.
     */
    public final void handleKey(int key) {
        switch (key) {
            case 1: // up
                if (screen == 7) {
                    // Up moves to the next world only if that world exists and has at least one
                    // open stage. The stage cursor returns to that world's first stage.
                    if(worldIndex < 3 && worldUnlocked[worldIndex + 1] > 0)
                    {
                        worldIndex ++;
                        itemIndex = 0;
                    }
                    break;
                }
                // Outside the main menu, up wraps the help list from row 0 to 4. On the bonus
                // strip it scrolls toward page 0 and wraps from 0 to -3. On a topic it pages the
                // text back.
                if (screen != 0) {
                    if(onTopMenu) {
                        if(menuRow > 0)
                            menuRow--;
                        else
                            menuRow = 4;
                    }
                    else if (menuRow == 4){
                        if(scrollOffset < 0)
                            scrollOffset ++;
                        else scrollOffset = -3;
                    }
                    else
                        TextPager.previousPage(0);
                }
                break;
            case 2: // down
                // Down steps back one world without checking that world's open-stage count.
                if (screen == 7) {
                    if(worldIndex > 0)
                    {
                        worldIndex --;
                        itemIndex = 0;
                    }
                    break;
                }
                if (screen != 0) {
                    // Down mirrors up: row 4 wraps to 0, a scroll of -3 wraps to 0, and topic text
                    // pages forward.
                    if(onTopMenu) {
                        if(menuRow < 4)
                            menuRow++;
                        else
                            menuRow = 0;
                    }
                    else if (menuRow == 4){
                        if(scrollOffset > -3)
                            scrollOffset--;
                        else scrollOffset = 0;
                    }
                    else
                        TextPager.nextPage(0);
                }
                break;
            case 3: // left
                if (screen == 7) {
                    // Left and right move the stage cursor inside the current world, clamped at 0
                    // and at the last open stage; with 3 open stages, itemIndex stays within 0..2.
                    if(itemIndex > 0)
                        itemIndex --;
                    break;
                }
                if (screen == 0) {
                    // On the main menu the six entries wrap: left from 0 goes to 5, and right from
                    // 5 goes to 0.
                    if(this.selectedItem > 0)
                        selectedItem --;
                    else selectedItem = 5;
                }
                break;
            case 4: // right
                if (screen == 7) {
                    if(itemIndex < worldUnlocked[worldIndex] -1)
                        itemIndex ++;
                    break;
                }
                if (screen == 0) {
                    if(this.selectedItem < 5)
                        selectedItem ++;
                    else selectedItem = 0;
                }
                break;
            case 21: // left soft key
                switch (screen) {
                    // OK on the story screen skips the countdown and makes the same transition
                    // paint makes when the countdown expires.
                    case 6:
                            releaseImages(2);
                            if(canvas.loading) {
                                    loadImages(4);
                                    canvas.levelIndex = -1;
                                    canvas.startGame();
                            }
                            else {
                            resetProgress();
                            canvas.state = 1;
                            loadImages(3);
                            screen = 7;
                            countdown = 150;
                            canvas.loading = false;
                            }

                        break;
                    case 7:
                            // Starts the chosen stage with levelIndex = worldIndex*6 + itemIndex;
                            // for example, world 3 with itemIndex 4 gives 22.
                            releaseImages(3);
                            canvas.levelIndex = worldIndex * 6 + itemIndex;
                            canvas.startGame();
                        break;
                    // The help screen ignores the left soft key; only select switches between the
                    // list and a topic.
                    case 3:
                            break;
                    case 9:
                            // Confirmed new game: wipe progress and the stored save, swap set 1
                            // for the story set, and set canvas.loading so the end of the story
                            // starts the game at levelIndex -1 instead of opening the map.
                            resetProgress();
                        canvas.saveStore.clearSave();

                    releaseImages(1);
                    loadImages(2);
                    screen = 6;
                    countdown = 150;
                    canvas.needsLoad = true;
                    canvas.logoImage = null;
                    canvas.levelIndex = -1;
                    canvas.loading = true;

                    break;
                    default:
                        switch (selectedItem) {
                            case 0:
                                // New game goes straight to the story when no save exists and asks
                                // first on screen 9 otherwise. The story set replaces set 1, so
                                // every path back to screen 0 reloads set 1.
                                if(!canvas.saveStore.hasSave()) {
                                    releaseImages(1);
                                    loadImages(2);
                                    countdown = 150;
                                    canvas.logoImage = null;
                                    screen = 6;
                                }
                                else {
                                    screen = 9;
                                }
                                break;
                            case 1:
                                // Continue needs a save. It opens the map with set 3, loads the
                                // canvas banners and sets needsLoad, so backing out of the map
                                // skips the subsystem resets.
                                if(canvas.saveStore.hasSave()) {
                                canvas.state = 1;
                                loadImages(3);
                                loadImages(4);
                                screen = 7;
                                countdown = 150;
                                canvas.needsLoad = true;
                                canvas.loading = false;
                                canvas.logoImage = null;
                                }
                                else {
                                    screen = 8;
                                }
                                break;
                            case 2:
                                // About and help both reset TextPager slot 0, so their text starts
                                // at the first page.
                                screen = 4;
                                TextPager.initStrData(0);
                                break;
                            case 3:
                                screen = 3;
                                TextPager.initStrData(0);
                                break;
                            case 4:
                                // Turning music off only updates the player state. Turning it on
                                // starts the current track if no player exists yet; otherwise the
                                // change goes through applyMusicState.
                                if(canvas.musicOn) {
                                    canvas.musicOn = false;
                                    canvas.applyMusicState();
                                }
                                else {
                                    canvas.musicOn = true;
                                    if(canvas.midiPlayer == null)
                                        canvas.playMusic(canvas.musicName);
                                    else
                                        canvas.applyMusicState();
                                }
                                break;
                            case 5:
                                canvas.midlet.quit();
                                break;
                        }
                        break;
                }
                break;
            case 22: // right soft key
                switch (screen) {
                    case 6:
                        // Back from the story returns to the main menu with set 1 reloaded and
                        // needsLoad set.
                        releaseImages(2);
                        loadImages(1);
                        screen = 0;
                        canvas.needsLoad = true;
                        slideX = 0;
                        this.countdown = 150;
                        break;
                    case 7:
                        releaseImages(3);
                        loadImages(1);
                        // When needsLoad is false, this resets the rewards, hero, obstacles,
                        // events, effects and weather and clears the obstacle script, then
                        // re-enables the tile map and audio before the menu shows.
                        if (!canvas.needsLoad) {
                            TileMap.setActive(true);
                            canvas.rewardItems.reset();
                            canvas.hero.reset();
                            canvas.obstacles.reset();
                            canvas.events.reset();
                            canvas.effects.reset();
                            canvas.weather.reset();
                            canvas.obstacles.eventScript = null;
                            AudioController.setActive(true);
                        }
                        // Switches back to the menu track only while music is on.
                        if(canvas.musicOn) {
                            canvas.stopMusic();
                            canvas.musicName = "menu";
                            canvas.playMusic(canvas.musicName);
                        }
                        screen = 0;
                        break;
                    case 3:
                        // Back from a topic returns to the topic list. Back from the list leaves
                        // help with its row, scroll and pager cleared.
                        if (onTopMenu) {
                            TextPager.initStrData(0);
                            scrollOffset = 0;
                            menuRow = 0;
                            screen = 0;
                        }
                        else {
                            onTopMenu = true;
                            scrollOffset = 0;
                        }
                        break;
                    default:
                        // Any other screen, including 4, 8 and 9, returns to the main menu.
                        // Clearing the help state here makes help reopen on its first row.
                        TextPager.initStrData(0);
                            scrollOffset = 0;
                            menuRow = 0;
                    screen = 0;
                        break;
                }
                break;
            case 50: // select
                switch (screen) {
                    // Select on the story and map screens behaves exactly as the left soft key
                    // does.
                    case 6:
                            releaseImages(2);
                            if(canvas.loading) {
                                    loadImages(4);
                                    canvas.levelIndex = -1;
                                    canvas.startGame();
                            }
                            else {
                            resetProgress();
                            canvas.state = 1;
                            loadImages(3);
                            screen = 7;
                            countdown = 150;
                            canvas.loading = false;
                            }
                        
                        break;
                    case 7:
                            releaseImages(3);
                            canvas.levelIndex = worldIndex * 6 + itemIndex;
                            canvas.startGame();
                        break;
                    // Select on help flips between list and topic. The pager reset makes each
                    // topic open on its first page.
                    case 3:
                        TextPager.initStrData(0);
                        onTopMenu = !onTopMenu;
                            break;
                    // Screen 9 has no case here, so select there runs the main-menu action for
                    // selectedItem; only the left soft key confirms that prompt.
                    default:
                        switch (selectedItem) {
                            case 0:
                                if(!canvas.saveStore.hasSave()) {
                                    releaseImages(1);
                                    loadImages(2);
                                    countdown = 150;
                                    canvas.logoImage = null;
                                    screen = 6;
                                }
                                else {
                                    screen = 9;
                                }
                                break;
                            case 1:
                                if(canvas.saveStore.hasSave()) {
                                canvas.state = 1;
                                loadImages(3);
                                loadImages(4);
                                screen = 7;
                                countdown = 150;
                                canvas.needsLoad = true;
                                canvas.loading = false;
                                canvas.logoImage = null;
                                }
                                else {
                                    screen = 8;
                                }
                                break;
                            case 2:
                                screen = 4;
                                TextPager.initStrData(0);
                                break;
                            case 3:
                                screen = 3;
                                TextPager.initStrData(0);
                                break;
                            case 4:
                                if(canvas.musicOn) {
                                    canvas.musicOn = false;
                                    canvas.applyMusicState();
                                }
                                else {
                                    canvas.musicOn = true;
                                    if(canvas.midiPlayer == null)
                                        canvas.playMusic(canvas.musicName);
                                    else
                                        canvas.applyMusicState();
                                }
                                break;
                            case 5:
                                canvas.midlet.quit();
                                break;
                        }
                        break;
                }
                break;
    
        }
    }
    /**
     * Draws one frame of the story picture at (x, y), clipped to the size of frame 0. Frames 0 and
     * 1 form the base, and for phases 0 to 3 frame 4 sits on top. From phase 4, frame 7 slides in
     * from the right; once it is fully in, frame 2 or 3 drifts up-left while frame 8 or 9 shows.
     * Frames 5, 6, 1 and 4 are redrawn over those, and frame 7 is drawn last. Phase rises every
     * third call, so phase 4 first runs on call 13.
     */
    private void drawDialog(Graphics g, int x, int y)
    {
        // The clip keeps the sliding and drifting frames inside frame 0's rectangle.
        g.setClip(x, y, dialogImages[0].getWidth(), dialogImages[0].getHeight());
        g.drawImage(dialogImages[0], x, y, 0);
        // Frame 1 is aligned to frame 0's bottom-right corner.
        g.drawImage(dialogImages[1], x + dialogImages[0].getWidth() - dialogImages[1].getWidth(), y + dialogImages[0].getHeight() - dialogImages[1].getHeight(), 0);
        switch(phase)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                g.drawImage(dialogImages[4], x + 18, y + 64, 0);
                break;
            default:
                // slideX grows by 10 per call; if frame 7 were 100 wide, the clamp at 120 would
                // take hold on the 13th call into this branch, and the drift starts on that same
                // call.
                slideX += 10;
                if(slideX > dialogImages[7].getWidth() + 20)
                {
                    slideX = dialogImages[7].getWidth() + 20;
                    // Parity picks frame 2 or 3, and each phase lasts three calls, so the two
                    // alternate every three calls. With dropOffset 8 the frame sits at (x + 58, y
                    // + 92).
                    g.drawImage(dialogImages[2 + phase%2], x + 60 - (dropOffset/4), y + 100 - dropOffset, 0);
                    dropOffset += 2;

                    if(phase%2 == 0)
                    {
                        g.drawImage(dialogImages[8], x + 180, y + 10, 0);
                    }
                    else
                    {
                        g.drawImage(dialogImages[9], x + 190, y + 20, 0);
                    }
                }
                // Even phases redraw frames 5, 1 and 4; odd phases add frame 6 beside frame 5, so
                // frame 6 blinks on and off every three calls.
                if(phase%2 == 0)
                {
                    g.drawImage(dialogImages[5], x, y + dialogImages[0].getHeight() - dialogImages[5].getHeight(), 0);
                    g.drawImage(dialogImages[1], x + dialogImages[0].getWidth() - dialogImages[1].getWidth(), y + dialogImages[0].getHeight() - dialogImages[1].getHeight(), 0);
                    g.drawImage(dialogImages[4], x + 18, y + 64, 0);
                }
                else {
                    g.drawImage(dialogImages[5], x, y + dialogImages[0].getHeight() - dialogImages[5].getHeight(), 0);

                    g.drawImage(dialogImages[6], x + 10, y + dialogImages[0].getHeight() - dialogImages[6].getHeight(), 0);
                    g.drawImage(dialogImages[1], x + dialogImages[0].getWidth() - dialogImages[1].getWidth(), y + dialogImages[0].getHeight() - dialogImages[1].getHeight(), 0);
                    g.drawImage(dialogImages[4], x + 18, y + 64, 0);
                }

                // Frame 7's left edge sits slideX pixels left of frame 0's right edge,
                // bottom-aligned with frame 0.
                g.drawImage(dialogImages[7], x + dialogImages[0].getWidth() - slideX, y + dialogImages[0].getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            break;
        }
        // Phase keeps rising without a limit; the default branch covers every value from 4 up.
        stepCounter ++;
        if(stepCounter % 3 == 0)
        {
            phase ++;
        }
    }
}
