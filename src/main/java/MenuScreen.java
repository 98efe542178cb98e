/*
 * Drives the animated menus as a state machine over menu indexes 0 to 7, where 0 shows no box and
 * the others are the lists, tables and letter strip set up by menuConfig and menuCaptions.
 * initialize must run first; it loads sprites, measures the name-entry letter strip and requests
 * menu 1. openMenu only records a target and starts a transition; each update call then narrows
 * the box to nothing, swaps currentMenu once GameState has stopped scrolling, rebuilds content
 * with enterMenu, lays out the box and widens it again. Between transitions, update routes key
 * releases to activate, goBack and cursor or scroll moves. render paints the background, ground
 * particles, the box, then head sprites and air particles; nearly all state is static and shared
 * with GameState, Actor and GameView.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuScreen extends Screen
{
    /**
     * Set together with active = false when a transition carrying menuAction 2 (the main menu's
     * last item) reaches menu 0, so the owner can tell a quit apart from a game start.
     */
    protected boolean exitRequested = false;
    /**
     * Vertical bob of the scroll arrows; drawMenuText keeps it between 0 and 3, changing it by one
     * on odd frameCounter values.
     */
    private static int blinkOffset = 0;
    /**
     * Direction of the arrow bob: true while blinkOffset climbs, false while it falls.
     */
    private static boolean blinkUp = false;
    /**
     * Grows by 2 up to 10 while menu 3, 5 or 6 is shown and shrinks back by 2 otherwise, pushing
     * the two head sprites outward and shifting particle spawn x.
     */
    private static int slideOffset = 0;
    /**
     * Evaluated once at class load, so GameView.screenHeight must already hold the real height by
     * then; it scales the particle spawn y in spawnParticle.
     */
    private static int spawnOffsetY = GameView.screenHeight - 208;
    /**
     * Count of letters typed in name entry, kept in 0..8; it is also the index the next letter is
     * written to.
     */
    private static int nameLength;
    /**
     * Set to dots when name entry opens and written per letter; drawing and the stored name read
     * nameBuffer instead.
     */
    private static char[] nameChars;
    /**
     * Fixed at length 8 so setCharAt can address every slot; the shown name is the first
     * nameLength chars of it.
     */
    private static StringBuffer nameBuffer;
    /**
     * Font height set in initialize; list rows are lineHeight + 2 apart and high-score rows
     * lineHeight + 3.
     */
    public static int lineHeight;
    /**
     * Height of the coloured title band at the top of the box, eight pixels taller than a text
     * line.
     */
    public static int headerHeight;
    /**
     * Menu whose content and layout are live; it changes only inside update when a closing
     * transition finishes.
     */
    public static int currentMenu;
    /**
     * Menu requested by openMenu; while it differs from currentMenu the box is closing.
     */
    public static int targetMenu;
    /**
     * What the swap to the target menu does: 0 lays out a box, 1 stops sound and ends the screen
     * for play, 2 ends the screen with exitRequested set. openMenu resets it to 0 for any non-zero
     * target, so activate sets 1 or 2 only on the way to menu 0.
     */
    public static int menuAction;
    private static Random random = new Random();
    /**
     * True from openMenu until the box has fully reopened; input, auto-scroll and scroll arrows
     * are suspended meanwhile.
     */
    public static boolean menuTransition;
    /**
     * One saved [column, row] cursor per menu index 0..7, filled when that menu is left and
     * restored on return when its menuConfig column 7 is 1.
     */
    public static int[][] savedCursors = new int[][] {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    public static String menuTitle = null;
    public static String[] menuItems = null;
    public static int[] menuItemWidths = null;
    /**
     * Live cursor: [0] is the selected entry of the name-entry letter strip, [1] the selected row
     * of a list.
     */
    public static int[] menuCursor = new int[] {0, 0};
    /**
     * Box rectangle as left, top, right, bottom in screen pixels, computed when a transition
     * reaches its target menu.
     */
    public static int[] selectionBounds = new int[] {0, 0, 0, 0};
    /**
     * Same rectangle but with left and right pulled toward the box centre in proportion to
     * colorBlend, so drawing clipped to it shows the box opening from the middle.
     */
    public static int[] clipBounds = new int[] {0, 0, 0, 0};
    /**
     * Pixel height of the menu's scrollable content, compared with the window height in menuConfig
     * column 1 to derive scrollLimit.
     */
    public static int contentHeight;
    /**
     * Top of the visible window inside the content, in pixels; negative values push short content
     * down, and in name entry it is the x of the selected letter's centre within the strip.
     */
    public static int scrollPos = 0;
    /**
     * Where scrollPos glides to; update moves scrollPos halfway there each frame.
     */
    public static int scrollTarget = 0;
    /**
     * Largest useful scrollPos; drawMenuText shows the down arrow only while scrollPos is below
     * it.
     */
    public static int scrollLimit = 0;
    /**
     * True when the content fits the window; this hides the scroll arrows and turns off keeping
     * the selected row in view.
     */
    public static boolean scrollAtTop = true;
    /**
     * Runs from 48 (box fully open) down to 0 (closed) in steps of 5 and back up.
     */
    public static int transitionTimer;
    /**
     * Open amount derived from transitionTimer: 0 when closed, 256 when open; it scales the clip
     * width and is passed to every blendColor call of the box.
     */
    public static int colorBlend;
    /**
     * Per-menu layout, one row per index: [0] box width, [1] content window height, [2] x offset,
     * [3] y offset, [4] anchor flags read in update, [5] read by render, [6] number of selectable
     * rows (0 means free scrolling), [7] cursor mode (1 restores the saved cursor on entry, 2
     * draws every row in plain text colour).
     */
    public static int[][] menuConfig = new int[][]
    {
        {   0,   0,   0,  0,   0, 0, 0, 0}, {  75,  85,   0, 12, 0, 0, 6, 1},
        {  80,  60,   0, 10,   0, 0, 3, 1}, { 100,  85,   0, 12, 0, 1, 0, 1},
        { 100,  36,   0, 10,   0, 1, 0, 0}, { 100,  85,   0, 12, 0, 1, 0, 2},
        { 100,  85,   0, 12,   0, 1, 0, 2}, { 120, 100,   0,  0, 0, 0, 2, 1},
        {  90,  70,   0,  0,   0, 1, 2, 0}
    };
    /**
     * Caption keys indexed by menu number; enterMenu translates the entry for the new menu into
     * menuTitle.
     */
    public static String[] menuCaptions = new String[]
    {
        null,      "Cap_MainMenu",      "Cap_Options", "Cap_Highscore",
        "Cap_EnterHighscore",  "Cap_Instructions", "Cap_Credits",  "Cap_Paused"
    };
    /**
     * Row order matters: activate maps main-menu rows 0..5 to play, high scores, options,
     * instructions, credits and exit, and goBack jumps to the last row.
     */
    private static String[] mainKeys = new String[]
    {
        "MenuMain_Play", "MenuMain_Highscore", "MenuMain_Options",
        "MenuMain_Instructions", "MenuMain_Credits", "MenuMain_Exit"
    };
    /**
     * Rows 0 and 1 are replaced in enterMenu and activate by on/off labels reflecting
     * GameState.options; row 2 returns to the main menu.
     */
    private static String[] optionsKeys = new String[]
    {
        "MenuOptions_ToggleSounds", "MenuOptions_ToggleVibrations",
        "MenuOptions_Back"
    };
    /**
     * Row 0 resumes and row 1 leaves the game in activate's pause case.
     */
    public static String[] pauseKeys = new String[]
    {
        "MenuPaused_Resume","MenuPaused_Exit"
    };
    /**
     * Advanced once per update; drawMenuText uses its parity to slow the arrow bob to every other
     * frame.
     */
    public static int frameCounter;
    /**
     * Twelve slots each for the left and right air particles; a null slot or one whose state is 0
     * is free for spawnParticle to reuse.
     */
    public static Actor[] leftParticles;
    public static Actor[] rightParticles;
    /**
     * Four ground particles, created once by initParticles and updated and drawn unconditionally
     * afterwards, so all four slots must be filled before the first frame.
     */
    public static Actor[] groundParticles;
    /**
     * Entries of the name-entry strip in display order, 28 in total; menuCursor[0] indexes this
     * array.
     */
    public static char[] highscoreChars;
    public static String deleteLabel;
    public static String endLabel;
    /**
     * Pixel width of each strip entry, measured in initialize, parallel to highscoreChars.
     */
    public static int[] letterWidths;
    /**
     * Pixel x at which each strip entry starts, counted from the strip's left end.
     */
    public static int[] letterOffsets;
    /**
     * Total strip width including a 3-pixel gap after each entry.
     */
    public static int highscoreWidth;
    private static AnimatedSprite arrowSprite;
    private static AnimatedSprite mountainEndSprite;
    private static AnimatedSprite mountainTileSprite;
    private static AnimatedSprite dragonHeadSprite;
    private static AnimatedSprite slayerHeadSprite;
    private static AnimatedSprite logoSprite;
    
    /**
     * Gives every particle array its fixed size with empty slots; the letter metrics stay null
     * until initialize measures them.
     */
    static
    {
        frameCounter = 0;
        leftParticles = new Actor[] {null, null, null, null, null, null, null, null, null, null, null, null};
        rightParticles = new Actor[] {null, null, null, null, null, null, null, null, null, null, null, null};
        groundParticles = new Actor[] {null, null, null, null};
        // The last two entries stand for the delete and end keys
        highscoreChars = new char[]
        {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '~', '\u007f'
        };
        letterWidths = null;
        letterOffsets = null;
    }
    
    /**
     * Must run before the first update or render, since those dereference the sprites, particles
     * and letter metrics built here.
     */
    public static void initialize() 
    {
        // Mirrors the screen size into GameState and sets its row scroller at rest: one row per 20
        // pixels, so a 208-pixel screen gives 10 rows and a start offset of 30 with the target
        // equal to it.
        GameState.screenWidth = GameView.screenWidth;
        GameState.screenHeight = GameView.screenHeight;
        GameState.rowCount = GameState.screenHeight / 20;
        GameState.scrollOffset = GameState.rowCount + 20;
        GameState.scrollTarget = GameState.scrollOffset;
        GameState.scrollLimit = 0;
        // Actor sprites load before the particles in initParticles are created and updated.
        Actor.loadSprites();
        MenuScreen.arrowSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("menuarrows.s"));
        MenuScreen.mountainEndSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("mountain_end.s"));
        MenuScreen.mountainTileSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("mountain_tile.s"));
        new AnimatedSprite(SpriteLoader.getInstance().getSprite("water_tile.s"));
        new AnimatedSprite(SpriteLoader.getInstance().getSprite("wateredge_tile.s"));
        new AnimatedSprite(SpriteLoader.getInstance().getSprite("wood_tile.s"));
        new AnimatedSprite(SpriteLoader.getInstance().getSprite("wall_tile.s"));
        MenuScreen.dragonHeadSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("menu_dragon_head.s"));
        MenuScreen.slayerHeadSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("menu_slayer_head.s"));
        MenuScreen.logoSprite = new AnimatedSprite(SpriteLoader.getInstance().getSprite("menu_logo.s"));
        // Only fills empty ground-particle slots, so a second initialize keeps existing ones.
        initParticles();
        MenuScreen.deleteLabel = Language.translate("MenuHighscore_DEL");
        MenuScreen.endLabel = Language.translate("MenuHighscore_END");
        // Both metric arrays are sized from highscoreChars so every strip index has a width and an
        // offset.
        MenuScreen.letterWidths = new int[MenuScreen.highscoreChars.length];
        MenuScreen.letterOffsets = new int[MenuScreen.highscoreChars.length];
        MenuScreen.nameChars = new char[8];
        MenuScreen.nameBuffer = new StringBuffer(8);
        // setLength(8) makes indices 0..7 valid for setCharAt, which throws for an index at or
        // past the current length; the padding chars are later overwritten with '\0' on entering
        // name entry.
        MenuScreen.nameBuffer.setLength(8);
        int width = 0;
        // Builds the strip left to right: each entry starts where the previous one ended plus 3
        // pixels. Example: if 'A' measured 7 pixels it would occupy 0..6 and 'B' would start at
        // 10.
        for (int i = 0; i < MenuScreen.highscoreChars.length; ++i) {
            final Font font = GameUtil.createFont(0);
            final char c;
            // The letters sort below '~', so this test separates them from the two special keys,
            // which are measured by their translated label widths instead of a single char.
            if ((c = MenuScreen.highscoreChars[i]) < '~') {
                MenuScreen.letterWidths[i] = font.charWidth(MenuScreen.highscoreChars[i]);
            }
            else if (c == '~') {
                MenuScreen.letterWidths[i] = font.stringWidth(MenuScreen.deleteLabel);
            }
            else {
                MenuScreen.letterWidths[i] = font.stringWidth(MenuScreen.endLabel);
            }
            MenuScreen.letterOffsets[i] = width;
            width += MenuScreen.letterWidths[i] + 3;
        }
        MenuScreen.highscoreWidth = width;
        System.out.println(new StringBuffer().append("highscoreLettersWidth: ").append(MenuScreen.highscoreWidth).toString());
        // Seeds the camera from Actor's parallax values: cameraX is half of 4096 - parallaxX (2048
        // * v >> 12), e.g. a parallaxX of 1024 gives 3072 and then 1536; update replaces both
        // camera values each frame.
        final int parallaxX = 4096 - Actor.parallaxX;
        final int parallaxY = 4096 - Actor.parallaxY;
        Actor.cameraX = 2048 * parallaxX >> 12;
        Actor.cameraY = 4096 * parallaxY / Actor.maxY;
        // Starting from menu 0 with no transition lets openMenu accept the request below; the
        // first update then swaps straight to menu 1 because the timer is already at 0.
        currentMenu = 0;
        menuTransition = false;
        transitionTimer = 0;
        // Clears the pending high-score flag; the main menu is requested on both paths.
        if (GameState.highscoreDirty) {
            GameState.highscoreDirty = false;
            openMenu(1);
        }
        else {
            openMenu(1);
        }
        openMenu(1);
        // The line height is set after openMenu because layout that depends on it happens in
        // enterMenu and update, not in openMenu.
        MenuScreen.lineHeight = GameUtil.createFont(0).getHeight();
        Actor.updateCamera();
        // The title band is eight pixels taller than one text line.
        MenuScreen.headerHeight = MenuScreen.lineHeight + 8;
        // Menu sound set 0 is requested only when sound is enabled.
        if (DragonSlayerJR.soundsEnabled) {
            SoundPlayer.requestSet(0, false);
        }
    }
    
    /**
     * Per-frame step: while menuTransition is set it only animates the box and swaps menus;
     * otherwise, once GameState has stopped scrolling, it reads released or held keys for the
     * current menu. Particles, the camera and frameCounter advance in both cases.
     */
    public final void update() 
    {
        // The camera is pinned to the same place every frame, so only GameState's row scroller
        // moves here.
        Actor.cameraX = 0;
        Actor.cameraY = 500;
        GameState.stepScroll();
        // Closing phase: the box narrows until the timer hits 0 and GameState has stopped
        // scrolling; only then does currentMenu change.
        if (MenuScreen.menuTransition) {
            if (MenuScreen.currentMenu != MenuScreen.targetMenu) {
                // From 48 the timer falls 43, 38, ..., 3, -2, so closing takes ten frames, or
                // longer if GameState is still scrolling.
                MenuScreen.transitionTimer -= 5;
                if (MenuScreen.transitionTimer <= 0 && !GameState.isScrolling()) {
                    MenuScreen.transitionTimer = 0;
                    // Restores the cursor the menu had when it was left (mode 1) or starts it at
                    // the top-left entry.
                    MenuScreen.currentMenu = MenuScreen.targetMenu;
                    if (MenuScreen.menuConfig[MenuScreen.currentMenu][7] == 1) {
                        MenuScreen.menuCursor[0] = MenuScreen.savedCursors[MenuScreen.currentMenu][0];
                        MenuScreen.menuCursor[1] = MenuScreen.savedCursors[MenuScreen.currentMenu][1];
                    }
                    else {
                        MenuScreen.menuCursor[1] = (MenuScreen.menuCursor[0] = 0);
                    }
                    // enterMenu runs after the cursor is restored because it scrolls the list so
                    // that menuCursor[1] is visible.
                    enterMenu(MenuScreen.currentMenu);
                    // Name entry starts centred on the selected letter with no glide, an empty
                    // name, eight dots in nameChars and a zero-filled buffer.
                    if (MenuScreen.currentMenu == 4) {
                        MenuScreen.scrollTarget = MenuScreen.letterOffsets[MenuScreen.menuCursor[0]] + (MenuScreen.letterWidths[MenuScreen.menuCursor[0]] >> 1);
                        MenuScreen.scrollPos = MenuScreen.scrollTarget;
                        MenuScreen.nameLength = 0;
                        for (int i = 0; i < 8; ++i) {
                            MenuScreen.nameChars[i] = '.';
                            MenuScreen.nameBuffer.setCharAt(i, '\0');
                        }
                    }
                    // Plain navigation: lay out the new box. Column 4 flags pick left, right or
                    // centre horizontally and top, bottom or centre vertically; 0 centres both
                    // ways.
                    if (MenuScreen.menuAction == 0) {
                        // The masks keep bit 0x100 or 0x200 together with the low position bits,
                        // so 257 means left-anchored, 258 right-anchored, 528 top-anchored and 544
                        // bottom-anchored.
                        final int horizontal = MenuScreen.menuConfig[MenuScreen.currentMenu][4] & 0x10F;
                        final int vertical = MenuScreen.menuConfig[MenuScreen.currentMenu][4] & 0x2F0;
                        if (horizontal != 0) {
                            if (horizontal == 257) {
                                MenuScreen.selectionBounds[0] = MenuScreen.menuConfig[MenuScreen.currentMenu][2];
                                MenuScreen.selectionBounds[2] = MenuScreen.selectionBounds[0] + MenuScreen.menuConfig[MenuScreen.currentMenu][0];
                            }
                            else if (horizontal == 258) {
                                MenuScreen.selectionBounds[2] = GameState.screenWidth - MenuScreen.menuConfig[MenuScreen.currentMenu][2];
                                MenuScreen.selectionBounds[0] = MenuScreen.selectionBounds[2] - MenuScreen.menuConfig[MenuScreen.currentMenu][0];
                            }
                        }
                        else {
                            // Centred box: e.g. menu 1 (width 75, x offset 0) on a 176-pixel
                            // screen gives left (176 - 75) >> 1 = 50 and right 125; the shift
                            // applies to the whole difference.
                            MenuScreen.selectionBounds[0] = (GameState.screenWidth - MenuScreen.menuConfig[MenuScreen.currentMenu][0] >> 1) + MenuScreen.menuConfig[MenuScreen.currentMenu][2];
                            MenuScreen.selectionBounds[2] = MenuScreen.selectionBounds[0] + MenuScreen.menuConfig[MenuScreen.currentMenu][0];
                        }
                        if (vertical != 0) {
                            if (vertical == 528) {
                                MenuScreen.selectionBounds[1] = MenuScreen.menuConfig[MenuScreen.currentMenu][3];
                                MenuScreen.selectionBounds[3] = MenuScreen.selectionBounds[1] + (MenuScreen.menuConfig[MenuScreen.currentMenu][1] + MenuScreen.headerHeight);
                            }
                            else if (vertical == 544) {
                                MenuScreen.selectionBounds[3] = GameState.screenHeight - MenuScreen.menuConfig[MenuScreen.currentMenu][3];
                                MenuScreen.selectionBounds[1] = MenuScreen.selectionBounds[3] - (MenuScreen.menuConfig[MenuScreen.currentMenu][1] + MenuScreen.headerHeight);
                            }
                        }
                        else {
                            // The box height is the window height plus the title band. With menu 1
                            // (85, y offset 12), a 208-pixel screen and a 20-pixel band, top is
                            // (208 - 105 >> 1) + 12 = 63 and bottom 168.
                            MenuScreen.selectionBounds[1] = (GameState.screenHeight - (MenuScreen.menuConfig[MenuScreen.currentMenu][1] + MenuScreen.headerHeight) >> 1) + MenuScreen.menuConfig[MenuScreen.currentMenu][3];
                            MenuScreen.selectionBounds[3] = MenuScreen.selectionBounds[1] + (MenuScreen.menuConfig[MenuScreen.currentMenu][1] + MenuScreen.headerHeight);
                        }
                    }
                    else {
                        // Action 1 shows the loading screen and forces a repaint before
                        // deactivating, so the owner can start play; action 2 deactivates with
                        // exitRequested set.
                        if (MenuScreen.menuAction == 1) {
                            SoundPlayer.stopCurrent();
                            GameView.showLoading = true;
                            GameView.getInstance().repaint();
                            this.active = false;
                        }
                        if (MenuScreen.menuAction == 2) {
                            this.exitRequested = true;
                            this.active = false;
                        }
                    }
                }
            }
            else if (MenuScreen.transitionTimer < 48) {
                MenuScreen.transitionTimer += 5;
                if (MenuScreen.transitionTimer >= 48) {
                    MenuScreen.transitionTimer = 48;
                    MenuScreen.menuTransition = false;
                }
            }
            // Quadratic ease: t = 48 gives 256, t = 24 gives 256 - 576 / 9 = 192, t = 0 gives 0,
            // so the box opens fast at first and slows near full width.
            MenuScreen.colorBlend = 256 - (48 - MenuScreen.transitionTimer) * (48 - MenuScreen.transitionTimer) / 9;
            final int width = MenuScreen.selectionBounds[2] - MenuScreen.selectionBounds[0];
            final int centerX = MenuScreen.selectionBounds[0] + (width >> 1);
            // Scales the box width by colorBlend/256, e.g. a width of 75 at blend 192 becomes 56.
            final int scaledWidth = width * MenuScreen.colorBlend >> 8;
            MenuScreen.clipBounds[1] = MenuScreen.selectionBounds[1];
            MenuScreen.clipBounds[3] = MenuScreen.selectionBounds[3];
            // The clip is centred on the box: with a centre of 87 and a scaled width of 56 it
            // spans 59..115, while top and bottom stay at full height.
            MenuScreen.clipBounds[0] = centerX - (scaledWidth >> 1);
            MenuScreen.clipBounds[2] = centerX + (scaledWidth >> 1);
        }
        else if (!GameState.isScrolling()) {
            // Fire or key bit 0x200 activates; activate may start a transition, after which
            // openMenu requests made by goBack in the same frame are turned down.
            if ((GameView.getInstance().getKeysReleased() & GameCanvas.FIRE_PRESSED) != 0x0 || (GameView.getInstance().getKeysReleased() & 0x200) != 0x0) {
                activate();
            }
            // Key bit 0x400 goes back one level.
            if ((GameView.getInstance().getKeysReleased() & 0x400) != 0x0) {
                goBack();
            }
            // List menus (every menu except name entry): rows move on released up/down keys,
            // free-scrolling text moves on held keys.
            if (MenuScreen.currentMenu != 4) {
                // Row movement clamps to 0..rows-1 without wrapping.
                if (MenuScreen.menuConfig[MenuScreen.currentMenu][6] != 0) {
                    if ((GameView.getInstance().getKeysReleased() & GameCanvas.UP_PRESSED) != 0x0) {
                        MenuScreen.menuCursor[1] -= 1;
                        if (MenuScreen.menuCursor[1] < 0) {
                            MenuScreen.menuCursor[1] = 0;
                        }
                    }
                    if ((GameView.getInstance().getKeysReleased() & GameCanvas.DOWN_PRESSED) != 0x0) {
                        ++MenuScreen.menuCursor[1];
                        if (MenuScreen.menuCursor[1] >= MenuScreen.menuConfig[MenuScreen.currentMenu][6]) {
                            MenuScreen.menuCursor[1] = MenuScreen.menuConfig[MenuScreen.currentMenu][6] - 1;
                        }
                    }
                }
                else {
                    // Free scroll moves 5 pixels per held frame, clamped to -2 at the top and
                    // scrollLimit + 12 at the bottom.
                    if ((GameView.getInstance().getKeysHeld() & GameCanvas.UP_PRESSED) != 0x0) {
                        MenuScreen.scrollPos -= 5;
                        if (MenuScreen.scrollPos < -2) {
                            MenuScreen.scrollPos = -2;
                        }
                    }
                    if ((GameView.getInstance().getKeysHeld() & GameCanvas.DOWN_PRESSED) != 0x0) {
                        MenuScreen.scrollPos += 5;
                        if (MenuScreen.scrollPos > MenuScreen.scrollLimit + 12) {
                            MenuScreen.scrollPos = MenuScreen.scrollLimit + 12;
                        }
                    }
                }
                // For lists taller than their window, retargets the scroll so the selected row
                // keeps a 2-pixel margin inside it. Example: with 16-pixel rows, row 5 spans
                // 80..96; at scrollPos 0 in an 85-pixel window 96 > 83, so the target becomes 13.
                if (!MenuScreen.scrollAtTop && MenuScreen.menuConfig[MenuScreen.currentMenu][6] != 0) {
                    final int itemTop = MenuScreen.menuCursor[1] * (MenuScreen.lineHeight + 2);
                    final int itemBottom = (MenuScreen.menuCursor[1] + 1) * (MenuScreen.lineHeight + 2);
                    if (itemTop < MenuScreen.scrollPos + 2) {
                        MenuScreen.scrollTarget = itemTop - 2;
                    }
                    else if (itemBottom > MenuScreen.scrollPos + MenuScreen.menuConfig[MenuScreen.currentMenu][1] - 2) {
                        MenuScreen.scrollTarget = itemBottom - (MenuScreen.menuConfig[MenuScreen.currentMenu][1] - 2);
                    }
                    // Halves the gap each frame with integer shifts: toward a target of 13 from 0
                    // the position goes 6, 9, 11, 12.
                    MenuScreen.scrollPos = MenuScreen.scrollTarget + MenuScreen.scrollPos >> 1;
                }
            }
            else if (MenuScreen.currentMenu != 3) {
                if ((GameView.getInstance().getKeysReleased() & GameCanvas.LEFT_PRESSED) != 0x0) {
                    MenuScreen.menuCursor[0] -= 1;
                    if (MenuScreen.menuCursor[0] < 0) {
                        MenuScreen.menuCursor[0] = MenuScreen.highscoreChars.length - 1;
                    }
                }
                if ((GameView.getInstance().getKeysReleased() & GameCanvas.RIGHT_PRESSED) != 0x0) {
                    if (++MenuScreen.menuCursor[0] > MenuScreen.highscoreChars.length - 1) {
                        MenuScreen.menuCursor[0] = 0;
                    }
                }
                // The scroll target is the centre of the selected entry, which drawNameEntry
                // places at the box centre; the position glides halfway each frame.
                MenuScreen.scrollTarget = MenuScreen.letterOffsets[MenuScreen.menuCursor[0]] + (MenuScreen.letterWidths[MenuScreen.menuCursor[0]] >> 1);
                MenuScreen.scrollPos = MenuScreen.scrollTarget + MenuScreen.scrollPos >> 1;
            }
            else {
                if ((GameView.getInstance().getKeysReleased() & GameCanvas.UP_PRESSED) != 0x0) {
                    MenuScreen.menuCursor[1] -= 1;
                    if (MenuScreen.menuCursor[1] < 0) {
                        MenuScreen.menuCursor[1] = 0;
                    }
                }
                if ((GameView.getInstance().getKeysReleased() & GameCanvas.DOWN_PRESSED) != 0x0) {
                    ++MenuScreen.menuCursor[1];
                    if (MenuScreen.menuCursor[1] >= MenuScreen.menuConfig[MenuScreen.currentMenu][6]) {
                        MenuScreen.menuCursor[1] = MenuScreen.menuConfig[MenuScreen.currentMenu][6] - 1;
                    }
                }
            }
        }
        // Runs in every state, so particles keep moving and spawning during transitions.
        Actor.updateCamera();
        updateParticles();
        ++MenuScreen.frameCounter;
        // nextInt can be negative and Java's % keeps the dividend's sign, so the remainder ranges
        // -5..5 and equals 1 about once in twelve frames.
        if (random.nextInt() % 6 == 1) {
            spawnParticle();
        }
    }
    
    /**
     * Air particles are updated only while allocated and non-zero in state; ground particles are
     * updated without checks and rely on initParticles.
     */
    private static void updateParticles() {
        for (int i = 0; i < MenuScreen.leftParticles.length; ++i) {
            if (MenuScreen.leftParticles[i] != null && MenuScreen.leftParticles[i].state != 0) {
                MenuScreen.leftParticles[i].update();
            }
            if (MenuScreen.rightParticles[i] != null && MenuScreen.rightParticles[i].state != 0) {
                MenuScreen.rightParticles[i].update();
            }
        }
        for (int i = 0; i < MenuScreen.groundParticles.length; ++i) {
            MenuScreen.groundParticles[i].update();
        }
    }
    
    /**
     * Besides drawing, advances slideOffset: one step of 2 per frame toward 10 on menus 3, 5 and 6
     * and toward 0 elsewhere, so the heads slide out or back over five frames.
     */
    private static void drawSprites(final Graphics graphics) {
        if (MenuScreen.currentMenu == 5 || MenuScreen.currentMenu == 3 || MenuScreen.currentMenu == 6) {
            if (MenuScreen.slideOffset < 10) {
                MenuScreen.slideOffset += 2;
            }
        }
        else if (MenuScreen.slideOffset > 0) {
            MenuScreen.slideOffset -= 2;
        }
        // Heads sit in the bottom corners, each pushed off its edge by slideOffset; the logo is
        // centred at the top.
        MenuScreen.slayerHeadSprite.drawFrame(graphics, GameView.screenWidth - MenuScreen.slayerHeadSprite.getFrameWidth() + MenuScreen.slideOffset, GameView.screenHeight - MenuScreen.slayerHeadSprite.getFrameHeight());
        MenuScreen.dragonHeadSprite.drawFrame(graphics, 0 - MenuScreen.slideOffset, GameView.screenHeight - MenuScreen.dragonHeadSprite.getFrameHeight());
        MenuScreen.logoSprite.drawFrame(graphics, (GameView.screenWidth - MenuScreen.logoSprite.getFrameWidth()) / 2, -2);
        // Air particles are drawn after the heads so they appear in front of them.
        for (int i = 0; i < MenuScreen.leftParticles.length; ++i) {
            if (MenuScreen.leftParticles[i] != null && MenuScreen.leftParticles[i].state != 0) {
                MenuScreen.leftParticles[i].render(graphics);
            }
            if (MenuScreen.rightParticles[i] != null && MenuScreen.rightParticles[i].state != 0) {
                MenuScreen.rightParticles[i].render(graphics);
            }
        }
    }
    
    /**
     * Draw order sets layering: background, ground particles, menu box, then heads and air
     * particles, and GameState's rows last on top of everything.
     */
    public final void render(final Graphics graphics) 
    {
        graphics.setColor(255, 255, 255);
        graphics.drawRect(0, 0, GameView.screenWidth * 3, GameView.screenHeight * 3);
        // The background is painted in full each frame before anything else.
        drawBackground(graphics);
        for (int i = 0; i < MenuScreen.groundParticles.length; ++i) {
            MenuScreen.groundParticles[i].render(graphics);
        }
        // The two column-5 tests together cover any non-zero menu, so the box is drawn once unless
        // currentMenu is 0.
        if (MenuScreen.menuConfig[MenuScreen.currentMenu][5] == 0 && MenuScreen.currentMenu != 0) {
            drawMenuBox(graphics);
        }
        if (MenuScreen.menuConfig[MenuScreen.currentMenu][5] != 0 && MenuScreen.currentMenu != 0) {
            drawMenuBox(graphics);
        }
        drawSprites(graphics);
        GameState.drawRows(graphics);
    }
    
    /**
     * Paints two 256 by 128 colour bands, the second moved up by Actor.screenY, then a row of
     * mountain tiles.
     */
    private static void drawBackground(final Graphics graphics) {
        graphics.setColor(8497117);
        graphics.fillRect(0, 0, 256, 128);
        graphics.setColor(8573526);
        graphics.fillRect(0, 128 - Actor.screenY, 256, 128);
        // One extra tile keeps a partial tile at the right end: a 40-pixel tile gives 256 / 40 + 1
        // = 7 tiles covering 280 pixels.
        final int count = 256 / MenuScreen.mountainTileSprite.getFrameWidth() + 1;
        for (int i = 0; i < count; ++i) {
            // The tile positions are passed shifted left by 8, matching the other values shifted
            // into the same scale, and move opposite to Actor.screenX.
            MenuScreen.mountainTileSprite.setPosition(-MenuScreen.mountainTileSprite.getFrameWidth() * 5 + (i * MenuScreen.mountainTileSprite.getFrameWidth() << 8) - (Actor.screenX << 8), 25000 - (Actor.screenY << 8));
            MenuScreen.mountainTileSprite.render(graphics);
        }
    }
    
    /**
     * Creates each missing ground particle in state 3 at x 0 on the horizon with velocity (21,
     * -16), and sets Actor's static horizon and shadow flag the particles depend on.
     */
    private static void initParticles() {
        for (int i = 0; i < MenuScreen.groundParticles.length; ++i) {
            if (MenuScreen.groundParticles[i] == null) {
                MenuScreen.groundParticles[i] = new Actor();
                MenuScreen.groundParticles[i].reset();
                // horizonY is half of Actor.maxY and must be set before it is copied into posY.
                Actor.horizonY = Actor.maxY / 2;
                MenuScreen.groundParticles[i].state = 3;
                MenuScreen.groundParticles[i].posX = 0;
                MenuScreen.groundParticles[i].posY = Actor.horizonY;
                Actor.grassShadow = true;
                MenuScreen.groundParticles[i].velX = 21;
                MenuScreen.groundParticles[i].velY = -16;
            }
        }
    }
    
    /**
     * Puts at most one new air particle in the first free slot, checking left then right at each
     * index, so successive calls alternate sides: left[0], right[0], left[1], and so on. With all
     * 24 slots busy nothing spawns.
     */
    private static void spawnParticle() {
        for (int i = 0; i < MenuScreen.leftParticles.length; ++i) {
            if (MenuScreen.leftParticles[i] == null || MenuScreen.leftParticles[i].state == 0) {
                MenuScreen.leftParticles[i] = new Actor();
                MenuScreen.leftParticles[i].reset();
                MenuScreen.leftParticles[i].state = 33;
                // Spawn x moves left as the heads slide out; left and right particles differ in
                // spawn x and y, share velocity (21, -35) and start in state 33.
                MenuScreen.leftParticles[i].posX = 85 - MenuScreen.slideOffset * Actor.scale / 15;
                MenuScreen.leftParticles[i].posY = 5260 + MenuScreen.spawnOffsetY * Actor.scale / 10;
                MenuScreen.leftParticles[i].velX = 21;
                MenuScreen.leftParticles[i].velY = -35;
                return;
            }
            if (MenuScreen.rightParticles[i] == null || MenuScreen.rightParticles[i].state == 0) {
                MenuScreen.rightParticles[i] = new Actor();
                MenuScreen.rightParticles[i].reset();
                MenuScreen.rightParticles[i].state = 33;
                MenuScreen.rightParticles[i].posX = 225 - MenuScreen.slideOffset * Actor.scale / 15;
                MenuScreen.rightParticles[i].posY = 5385 + MenuScreen.spawnOffsetY * Actor.scale / 10;
                MenuScreen.rightParticles[i].velX = 21;
                MenuScreen.rightParticles[i].velY = -35;
                return;
            }
        }
    }
    
    /**
     * Records a menu request; the switch itself happens later in update.
     */
    public static void openMenu(final int curMenu) {
        System.out.println(new StringBuffer().append("Trying menu: ").append(curMenu).toString());
        // Accepted when no transition runs and the target is new, or at any time while currentMenu
        // is still 0, which is why initialize can request menu 1 repeatedly before the first
        // update.
        if ((curMenu != MenuScreen.targetMenu && !MenuScreen.menuTransition) || MenuScreen.currentMenu == 0) {
            // Indexes above 7 are refused because savedCursors and menuCaptions have eight
            // entries.
            if (curMenu > 7) {
                return;
            }
            System.out.println(new StringBuffer().append("curMenu set to: ").append(curMenu).toString());
            // The outgoing menu's cursor is saved before the switch so mode-1 menus can restore it
            // on return.
            MenuScreen.savedCursors[MenuScreen.currentMenu][0] = MenuScreen.menuCursor[0];
            MenuScreen.savedCursors[MenuScreen.currentMenu][1] = MenuScreen.menuCursor[1];
            // From menu 0 the timer starts at 0, so the closing phase finishes on its first frame.
            if (MenuScreen.currentMenu == 0) {
                MenuScreen.transitionTimer = 0;
            }
            // Non-zero targets reset the action to plain navigation; a request for menu 0 keeps
            // the action activate set just before.
            if (curMenu != 0) {
                MenuScreen.menuAction = 0;
            }
            MenuScreen.menuTransition = true;
            MenuScreen.targetMenu = curMenu;
        }
    }
    
    /**
     * Builds the content and scroll range for a newly current menu: list heights and cursor
     * visibility for menus with selectable rows, translated or wrapped item text, and a scroll
     * range for free-scrolling menus.
     */
    public static void enterMenu(final int menu) 
    {
        // Selectable-row menus: content height is rows times (lineHeight + 2) minus the trailing
        // gap, e.g. 6 rows of 14-pixel text give 94.
        if (MenuScreen.menuConfig[menu][6] > 0) {
            MenuScreen.contentHeight = (MenuScreen.lineHeight + 2) * MenuScreen.menuConfig[menu][6] - 2;
            if (MenuScreen.contentHeight < MenuScreen.menuConfig[menu][1]) {
                // Short lists are centred by a negative scroll: options (3 rows, 46 pixels, window
                // 60) get -(60 - 46) >> 1 = -7.
                MenuScreen.scrollPos = -(MenuScreen.menuConfig[menu][1] - MenuScreen.contentHeight) >> 1;
                MenuScreen.scrollLimit = 0;
                MenuScreen.scrollAtTop = true;
            }
            else {
                // Tall lists can scroll by the overflow, e.g. 94 - 85 = 9 for the main menu at
                // that font size.
                MenuScreen.scrollLimit = MenuScreen.contentHeight - MenuScreen.menuConfig[menu][1];
                MenuScreen.scrollAtTop = false;
                final int itemTop = MenuScreen.menuCursor[1] * (MenuScreen.lineHeight + 2);
                final int itemBottom = (MenuScreen.menuCursor[1] + 1) * (MenuScreen.lineHeight + 2);
                // Same 2-pixel margin rule as in update, but the position jumps to the target so a
                // restored cursor is visible at once.
                if (itemTop < MenuScreen.scrollPos + 2) {
                    MenuScreen.scrollTarget = itemTop - 2;
                }
                else if (itemBottom > MenuScreen.scrollPos + MenuScreen.menuConfig[menu][1] - 2) {
                    MenuScreen.scrollTarget = itemBottom - (MenuScreen.menuConfig[menu][1] - 2);
                }
                MenuScreen.scrollPos = MenuScreen.scrollTarget;
            }
        }
        // The title comes from the caption key of the new menu.
        MenuScreen.menuTitle = Language.translate(MenuScreen.menuCaptions[menu]);
        // Menus with no case below keep null items and widths; drawMenuText uses that null to draw
        // the high-score table or the letter strip instead of a list.
        MenuScreen.menuItems = null;
        MenuScreen.menuItemWidths = null;
        switch (menu) {
            case 1: {
                setMenuItems(MenuScreen.mainKeys);
                break;
            }
            // The options labels and the global sound and vibration flags are both derived from
            // GameState.options, where 0 means on.
            case 2: {
                setMenuItems(MenuScreen.optionsKeys);
                if (GameState.options[0] == 0) {
                    MenuScreen.menuItems[0] = Language.translate("MenuOptions_SoundsOn");
                    DragonSlayerJR.soundsEnabled = true;
                }
                else {
                    MenuScreen.menuItems[0] = Language.translate("MenuOptions_SoundsOff");
                    DragonSlayerJR.soundsEnabled = false;
                }
                if (GameState.options[1] == 0) {
                    MenuScreen.menuItems[1] = Language.translate("MenuOptions_VibrationsOn");
                    DragonSlayerJR.vibrationEnabled = true;
                    break;
                }
                MenuScreen.menuItems[1] = Language.translate("MenuOptions_VibrationsOff");
                DragonSlayerJR.vibrationEnabled = false;
                break;
            }
            // Credits and instructions are word-wrapped to the box width minus 4 pixels: the line
            // count sizes both arrays, then wrapText fills lines and their widths.
            case 6: {
                final int width = MenuScreen.menuConfig[menu][0] - 4;
                final Font font = GameUtil.createFont(0);
                MenuScreen.menuItems = new String[GameUtil.countWrappedLines(Language.translate("Menu_Credits"), font, width)];
                MenuScreen.menuItemWidths = new int[MenuScreen.menuItems.length];
                GameUtil.wrapText(Language.translate("Menu_Credits"), MenuScreen.menuItems, MenuScreen.menuItemWidths, font, width);
                break;
            }
            case 5: {
                final int width = MenuScreen.menuConfig[menu][0] - 4;
                final Font font = GameUtil.createFont(0);
                MenuScreen.menuItems = new String[GameUtil.countWrappedLines(Language.translate("Menu_Instructions"), font, width)];
                MenuScreen.menuItemWidths = new int[MenuScreen.menuItems.length];
                GameUtil.wrapText(Language.translate("Menu_Instructions"), MenuScreen.menuItems, MenuScreen.menuItemWidths, font, width);
                break;
            }
            case 7: {
                System.out.println("pause");
                setMenuItems(MenuScreen.pauseKeys);
                break;
            }
        }
        // Free-scrolling menus (no selectable rows) get a content height per menu, start at -2 and
        // may scroll by content minus window plus 2.
        if (MenuScreen.menuConfig[menu][6] == 0) {
            switch (menu) {
                case 3: {
                    // Ten high-score rows at lineHeight + 3 minus the last gap plus 4: with
                    // 14-pixel text, 10 * 17 - 3 + 4 = 171, which in an 85-pixel window gives a
                    // scrollLimit of 88.
                    MenuScreen.contentHeight = 10 * (MenuScreen.lineHeight + 3) - 3 + 4;
                    break;
                }
                default: {
                    MenuScreen.contentHeight = 0;
                    break;
                }
                case 5: {
                    if (MenuScreen.menuItems != null) {
                        MenuScreen.contentHeight = MenuScreen.menuItems.length * (MenuScreen.lineHeight + 2) + 6;
                        break;
                    }
                    break;
                }
                case 6: {
                    if (MenuScreen.menuItems != null) {
                        MenuScreen.contentHeight = MenuScreen.menuItems.length * (MenuScreen.lineHeight + 2) + 6;
                        break;
                    }
                    break;
                }
            }
            // Name entry gets content height 0 here, so its limit is 0 - 36 + 2 = -34 and it shows
            // no arrows.
            MenuScreen.scrollPos = -2;
            MenuScreen.scrollTarget = -2;
            MenuScreen.scrollLimit = MenuScreen.contentHeight - MenuScreen.menuConfig[menu][1] + 2;
            if (MenuScreen.scrollLimit > 0) {
                MenuScreen.scrollAtTop = false;
            }
            else {
                MenuScreen.scrollAtTop = true;
            }
        }
    }
    
    /**
     * Replaces the item list with translations of the given keys; null keys stay null and are
     * skipped when drawing. Item widths remain null, so they are measured at draw time.
     */
    public static void setMenuItems(final String[] array) {
        // Clears the old slots before the array is replaced.
        if (MenuScreen.menuItems != null) {
            for (int i = 0; i < MenuScreen.menuItems.length; ++i) {
                MenuScreen.menuItems[i] = null;
            }
        }
        MenuScreen.menuItems = new String[array.length];
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                MenuScreen.menuItems[i] = Language.translate(array[i]);
            }
        }
    }
    
    /**
     * Handles fire/confirm for the current menu and row; most cases only request another menu,
     * while options toggle settings and name entry edits the name.
     */
    public static void activate() {
        switch (MenuScreen.currentMenu) {
            case 0: {
                openMenu(1);
                break;
            }
            // Main menu: rows 1 to 4 open sub-menus. Play and exit set an action, start GameState
            // scrolling toward 0 and return to menu 0; update performs the action once that scroll
            // and the closing animation finish.
            case 1: {
                switch (MenuScreen.menuCursor[1]) {
                    case 0: {
                        MenuScreen.menuAction = 1;
                        GameState.scrollLimit = GameState.scrollOffset;
                        GameState.scrollTarget = 0;
                        openMenu(0);
                        SoundPlayer.stopCurrent();
                        break;
                    }
                    case 1: {
                        openMenu(3);
                        break;
                    }
                    case 2: {
                        openMenu(2);
                        break;
                    }
                    case 3: {
                        openMenu(5);
                        break;
                    }
                    case 4: {
                        openMenu(6);
                        break;
                    }
                    case 5: {
                        MenuScreen.menuAction = 2;
                        GameState.scrollLimit = GameState.scrollOffset;
                        GameState.scrollTarget = 0;
                        SoundPlayer.stopCurrent();
                        openMenu(0);
                        break;
                    }
                    default: {}
                }
                break;
            }
            case 2: {
                switch (MenuScreen.menuCursor[1]) {
                    case 0: {
                        // XOR with 1 flips the setting between 0 (on) and 1 (off); turning sound
                        // on requests set 0 again, turning it off stops playback.
                        GameState.options[0] ^= 0x1;
                        if (GameState.options[0] == 0) {
                            MenuScreen.menuItems[0] = Language.translate("MenuOptions_SoundsOn");
                            DragonSlayerJR.soundsEnabled = true;
                            SoundPlayer.requestSet(0, false);
                        }
                        else {
                            MenuScreen.menuItems[0] = Language.translate("MenuOptions_SoundsOff");
                            DragonSlayerJR.soundsEnabled = false;
                            SoundPlayer.stopCurrent();
                        }
                        break;
                    }
                    case 1: {
                        GameState.options[1] ^= 0x1;
                        if (GameState.options[1] == 0) {
                            MenuScreen.menuItems[1] = Language.translate("MenuOptions_VibrationsOn");
                            DragonSlayerJR.vibrationEnabled = true;
                            // Turning vibration on gives a 500-unit vibration as immediate
                            // feedback.
                            DragonSlayerJR.vibrate(500);
                        }
                        else {
                            MenuScreen.menuItems[1] = Language.translate("MenuOptions_VibrationsOff");
                            DragonSlayerJR.vibrationEnabled = false;
                        }
                        break;
                    }
                    // Leaving options saves only when GameState.options differs from optionsCopy,
                    // i.e. when the summed absolute difference is non-zero.
                    case 2: {
                        openMenu(1);
                        if (GameUtil.sumAbsDifference(GameState.options, GameState.optionsCopy) != 0) {
                            GameState.repaintView();
                            GameState.saveScores();
                        }
                        break;
                    }
                    default: {}
                }
                break;
            }
            // Name entry: the end key stores the name, the delete key removes the last letter, any
            // other entry appends a letter.
            case 4: {
                final char c;
                // The stored name is the typed prefix of the buffer; an empty name is stored as a
                // single space. Then the high-score table opens.
                if ((c = MenuScreen.highscoreChars[MenuScreen.menuCursor[0]]) == '\u007f') {
                    final String s = MenuScreen.nameBuffer.toString();
                    String name;
                    if (MenuScreen.nameLength != 0) {
                        name = s.substring(0, MenuScreen.nameLength);
                    }
                    else {
                        name = " ";
                    }
                    GameState.addHighscore(name, DragonSlayerJR.checkpoint);
                    openMenu(3);
                    break;
                }
                // Delete clamps at 0 and zeroes the freed slot, so deleting from an empty name
                // leaves it empty.
                if (c == '~') {
                    if (--MenuScreen.nameLength < 0) {
                        MenuScreen.nameLength = 0;
                    }
                    MenuScreen.nameBuffer.setCharAt(MenuScreen.nameLength, '\0');
                }
                else {
                    // A full name keeps its length: at 8 letters the index drops to 7, the last
                    // letter is overwritten and the count returns to 8.
                    if (MenuScreen.nameLength >= 8) {
                        MenuScreen.nameLength = 7;
                    }
                    MenuScreen.nameChars[MenuScreen.nameLength] = c;
                    MenuScreen.nameBuffer.setCharAt(MenuScreen.nameLength++, c);
                }
                break;
            }
            // High scores, instructions and credits return to the main menu on confirm.
            case 3: {
                openMenu(1);
                break;
            }
            case 5: {
                openMenu(1);
                break;
            }
            case 6: {
                openMenu(1);
                break;
            }
            // Pause: row 0 resumes; row 1 unpauses, tells GameScreen to lock input and exit, drops
            // the pending high score and starts GameState scrolling before requesting menu 0.
            case 7: {
                switch (MenuScreen.menuCursor[1]) {
                    case 0: {
                        GameState.setPaused(false);
                        break;
                    }
                    case 1: {
                        GameState.setPaused(false);
                        GameScreen.inputLocked = true;
                        GameScreen.exitRequested = true;
                        GameState.highscoreDirty = false;
                        GameState.scrollLimit = GameState.scrollOffset;
                        openMenu(0);
                        GameState.setPaused(false);
                        break;
                    }
                    default: {}
                }
                break;
            }
            default: {}
        }
    }
    
    /**
     * Back key: sub-menus return to the main menu, the main menu moves its cursor to the exit row,
     * and menus 0 and 4 and any unlisted menu do nothing, so a name must be finished with the end
     * key.
     */
    private static void goBack() {
        switch (MenuScreen.currentMenu) {
            case 0: {
                break;
            }
            // Back on the main menu moves the cursor to the last row (6 - 1 = 5) instead of
            // leaving.
            case 1: {
                MenuScreen.menuCursor[1] = MenuScreen.menuConfig[MenuScreen.currentMenu][6] - 1;
                break;
            }
            case 4: {
                break;
            }
            // Leaving options by back saves changed settings in the same way as the options back
            // row.
            case 2: {
                openMenu(1);
                if (GameUtil.sumAbsDifference(GameState.options, GameState.optionsCopy) != 0) {
                    GameState.repaintView();
                    GameState.saveScores();
                }
                break;
            }
            case 6: {
                openMenu(1);
                break;
            }
            case 3: {
                openMenu(1);
                break;
            }
            case 5: {
                openMenu(1);
                break;
            }
            default: {}
        }
    }
    
    /**
     * Paints the box inside clipBounds, so during a transition only the centre strip shows: title
     * band, body, two-pixel rules at the top, under the band and at the bottom, then the text.
     * Each colour is blended with colorBlend, which runs from 0 when closed to 256 when open.
     */
    public static void drawMenuBox(final Graphics graphics) {
        if (MenuScreen.currentMenu != 7) {
            // The clip limits every fill to the current open width; it is reset to the full screen
            // afterwards so the sprites drawn next are not cut.
            graphics.setClip(MenuScreen.clipBounds[0], MenuScreen.clipBounds[1], MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], MenuScreen.clipBounds[3] - MenuScreen.clipBounds[1]);
            graphics.setColor(GameUtil.blendColor(8573526, 16711680, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.selectionBounds[0], MenuScreen.selectionBounds[1], MenuScreen.selectionBounds[2] - MenuScreen.selectionBounds[0], MenuScreen.headerHeight);
            graphics.setColor(GameUtil.blendColor(8573526, 16777215, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.selectionBounds[0], MenuScreen.selectionBounds[1] + MenuScreen.headerHeight, MenuScreen.selectionBounds[2] - MenuScreen.selectionBounds[0], MenuScreen.selectionBounds[3] - MenuScreen.selectionBounds[1] - MenuScreen.headerHeight);
            graphics.setColor(GameUtil.blendColor(8573526, 16733268, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.clipBounds[0], MenuScreen.clipBounds[1], MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], 2);
            graphics.setColor(GameUtil.blendColor(8573526, 13369344, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.clipBounds[0], MenuScreen.selectionBounds[1] + MenuScreen.headerHeight - 2, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], 2);
            graphics.fillRect(MenuScreen.clipBounds[0], MenuScreen.selectionBounds[3] - 2, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], 2);
            graphics.setColor(GameUtil.blendColor(8573526, 15597568, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.clipBounds[0], MenuScreen.selectionBounds[1] - 1, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], 2);
            drawMenuText(graphics);
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        }
        else {
            // The pause box draws its body 50 pixels shorter and its rules 50 pixels higher than
            // the other boxes.
            graphics.setClip(MenuScreen.clipBounds[0], MenuScreen.clipBounds[1], MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], MenuScreen.clipBounds[3] - MenuScreen.clipBounds[1]);
            graphics.setColor(GameUtil.blendColor(8573526, 16711680, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.selectionBounds[0], MenuScreen.selectionBounds[1], MenuScreen.selectionBounds[2] - MenuScreen.selectionBounds[0], MenuScreen.headerHeight);
            graphics.setColor(GameUtil.blendColor(8573526, 16777215, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.selectionBounds[0], MenuScreen.selectionBounds[1] + MenuScreen.headerHeight, MenuScreen.selectionBounds[2] - MenuScreen.selectionBounds[0], MenuScreen.selectionBounds[3] - MenuScreen.selectionBounds[1] - MenuScreen.headerHeight - 50);
            graphics.setColor(GameUtil.blendColor(8573526, 16733268, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.clipBounds[0], MenuScreen.clipBounds[1] - 50, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], 2);
            graphics.setColor(GameUtil.blendColor(8573526, 13369344, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.clipBounds[0], MenuScreen.selectionBounds[1] + MenuScreen.headerHeight - 2 - 50, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], 2);
            graphics.fillRect(MenuScreen.clipBounds[0], MenuScreen.selectionBounds[3] - 2 - 50, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], 2);
            graphics.setColor(GameUtil.blendColor(8573526, 15597568, MenuScreen.colorBlend));
            graphics.fillRect(MenuScreen.clipBounds[0], MenuScreen.selectionBounds[1] - 1 - 50, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0], 2);
            drawMenuText(graphics);
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        }
    }
    
    /**
     * Draws high-score rows 3 pixels apart below the title band, shifted up by scrollPos; rows
     * outside the window are skipped. Names are left-aligned 4 pixels in and scores right-aligned
     * 4 pixels from the right edge.
     */
    private static void drawHighscoreTable(final Graphics graphics, final Font font) {
        final int rowStartY = MenuScreen.selectionBounds[1] + MenuScreen.headerHeight + 6;
        // rowY is each row's offset inside the window: with 14-pixel text, row 3 lies at 51 -
        // scrollPos.
        int rowY = -MenuScreen.scrollPos;
        for (int i = 0; i < GameState.highscoreNames.length; ++i) {
            // A row is drawn only if part of it lies between 0 and the window height in column 1.
            if (rowY + MenuScreen.lineHeight >= 0 && rowY < MenuScreen.menuConfig[MenuScreen.currentMenu][1]) {
                final String score = new StringBuffer().append("").append(GameState.highscoreScores[i]).toString();
                final int nameX = MenuScreen.selectionBounds[0] + 4;
                final int scoreX = MenuScreen.selectionBounds[2] - 4 - font.stringWidth(score);
                // When the table can scroll, the clip is narrowed to the inner text area before
                // each row so rows do not spill into the band or the arrow area.
                if (!MenuScreen.scrollAtTop && !MenuScreen.menuTransition) {
                    graphics.setClip(MenuScreen.clipBounds[0] + 1, MenuScreen.clipBounds[1] + MenuScreen.headerHeight + 1 + 6, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0] - 2, MenuScreen.clipBounds[3] - MenuScreen.clipBounds[1] - MenuScreen.headerHeight - 4 - 16);
                }
                graphics.drawString(GameState.highscoreNames[i], nameX, rowY + rowStartY, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(score, scoreX, rowY + rowStartY, Graphics.TOP | Graphics.LEFT);
            }
            rowY += MenuScreen.lineHeight + 3;
        }
    }
    
    /**
     * Draws the letter strip centred on the selected entry, then the typed name in quotes below
     * it.
     */
    private static void drawNameEntry(final Graphics graphics, final Font font, final int textColor, final int highlightColor) {
        graphics.setColor(textColor);
        // The strip's fixed point is the box centre, e.g. left + 50 for a 100-pixel box.
        final int centerX = MenuScreen.selectionBounds[0] + (MenuScreen.menuConfig[MenuScreen.currentMenu][0] >> 1);
        // Centres two text lines in the window: with 14-pixel text, (36 - 32) >> 1 = 2 pixels
        // below the title band.
        final int textY = MenuScreen.selectionBounds[1] + MenuScreen.headerHeight + (MenuScreen.menuConfig[MenuScreen.currentMenu][1] - (MenuScreen.lineHeight + 2 << 1) >> 1);
        for (int i = 0; i < MenuScreen.highscoreChars.length; ++i) {
            final int charX;
            // Since scrollPos is the selected entry's centre in strip coordinates, that entry
            // lands on centerX; entries not overlapping the box horizontally are skipped.
            if ((charX = centerX + MenuScreen.letterOffsets[i] - MenuScreen.scrollPos) + MenuScreen.letterWidths[i] > MenuScreen.selectionBounds[0] && charX < MenuScreen.selectionBounds[2]) {
                // The selected entry gets a filled backing, 19 pixels wide for the two label keys
                // and 8 for a letter, and is drawn in the highlight colour.
                if (i == MenuScreen.menuCursor[0]) {
                    graphics.setColor(14540253);
                    if (MenuScreen.menuCursor[0] == MenuScreen.highscoreChars.length - 1 || MenuScreen.menuCursor[0] == MenuScreen.highscoreChars.length - 2) {
                        graphics.fillRect(charX - 2, textY - 2, 19, 14);
                    }
                    else {
                        graphics.fillRect(charX - 2, textY - 2, 8, 14);
                    }
                    graphics.setColor(highlightColor);
                }
                // The entry after the selected one switches back to the normal colour.
                if (i - 1 == MenuScreen.menuCursor[0]) {
                    graphics.setColor(textColor);
                }
                if (MenuScreen.highscoreChars[i] == '\u007f') {
                    graphics.drawString(MenuScreen.endLabel, charX, textY, Graphics.TOP | Graphics.LEFT);
                }
                else if (MenuScreen.highscoreChars[i] == '~') {
                    graphics.drawString(MenuScreen.deleteLabel, charX, textY, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    graphics.drawChar(MenuScreen.highscoreChars[i], charX, textY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Only the typed prefix is shown, so the zeroed tail of the buffer does not appear.
        final String s = MenuScreen.nameBuffer.toString();
        final String name = s.substring(0, MenuScreen.nameLength);
        final String label = new StringBuffer().append("\" ").append(name).append(" \"").toString();
        final int stringWidth = font.stringWidth(label);
        graphics.setColor(highlightColor);
        graphics.drawString(label, centerX - (stringWidth >> 1), textY + MenuScreen.lineHeight + 4, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Draws the title, then either the item rows, the high-score table or the name strip, and
     * finally the blinking scroll arrows.
     */
    private static void drawMenuText(final Graphics graphics) {
        final Font font = GameUtil.createFont(0);
        graphics.setFont(font);
        int selectedColor = 0;
        int fadingColor = 0;
        // The plain text colour is blended toward black by colorBlend so text fades in with the
        // box.
        final int textColor = GameUtil.blendColor(8573526, 0, MenuScreen.colorBlend);
        // Mode 2 menus draw every row in the plain colour; other menus compute a highlight for the
        // selected row and a fading colour used while closing.
        if (MenuScreen.menuConfig[MenuScreen.currentMenu][7] != 2) {
            selectedColor = GameUtil.blendColor(8573526, 16743936, MenuScreen.colorBlend);
            fadingColor = GameUtil.blendColor(8573526, 5871632, MenuScreen.colorBlend);
        }
        else {
            graphics.setColor(textColor);
        }
        // The title is clipped one pixel inside the box sides.
        graphics.setClip(MenuScreen.clipBounds[0] + 1, MenuScreen.clipBounds[1], MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0] - 2, MenuScreen.clipBounds[3] - MenuScreen.clipBounds[1]);
        // The title is white and centred in the box, or on the screen for the pause menu, 5 pixels
        // below the box top.
        if (MenuScreen.menuTitle != null) {
            final int stringWidth = font.stringWidth(MenuScreen.menuTitle);
            final int textX = MenuScreen.selectionBounds[0] + (MenuScreen.menuConfig[MenuScreen.currentMenu][0] - stringWidth >> 1);
            final int textY = MenuScreen.selectionBounds[1] + 5;
            graphics.setColor(16777215);
            if (MenuScreen.currentMenu != 7) {
                graphics.drawString(MenuScreen.menuTitle, textX, textY, Graphics.TOP | Graphics.LEFT);
            }
            else {
                graphics.drawString(MenuScreen.menuTitle, (GameView.screenWidth - stringWidth) / 2, textY, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setColor(0);
        }
        // Text menus (3, 5, 6) start 6 pixels below the band and lose another 16 pixels at the
        // bottom, where the arrows sit.
        if (MenuScreen.currentMenu == 5 || MenuScreen.currentMenu == 3 || MenuScreen.currentMenu == 6) {
            graphics.setClip(MenuScreen.clipBounds[0] + 1, MenuScreen.clipBounds[1] + MenuScreen.headerHeight + 1 + 6, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0] - 2, MenuScreen.clipBounds[3] - MenuScreen.clipBounds[1] - MenuScreen.headerHeight - 4 - 16);
        }
        else {
            graphics.setClip(MenuScreen.clipBounds[0] + 1, MenuScreen.clipBounds[1] + MenuScreen.headerHeight + 1, MenuScreen.clipBounds[2] - MenuScreen.clipBounds[0] - 2, MenuScreen.clipBounds[3] - MenuScreen.clipBounds[1] - MenuScreen.headerHeight - 4);
        }
        // Item rows use a lineHeight + 2 pitch offset by -scrollPos; null rows and rows outside
        // the window are skipped.
        if (MenuScreen.menuItems != null) {
            int listY;
            if (MenuScreen.currentMenu == 5 || MenuScreen.currentMenu == 3 || MenuScreen.currentMenu == 6) {
                listY = MenuScreen.selectionBounds[1] + MenuScreen.headerHeight + 6;
            }
            else {
                listY = MenuScreen.selectionBounds[1] + MenuScreen.headerHeight;
            }
            int rowY = -MenuScreen.scrollPos;
            for (int i = 0; i < MenuScreen.menuItems.length; ++i) {
                if (rowY + MenuScreen.lineHeight >= 0 && rowY < MenuScreen.menuConfig[MenuScreen.currentMenu][1] && MenuScreen.menuItems[i] != null) {
                    // While closing, the row under the cursor takes the fading colour; while
                    // opening all rows are plain; at rest the cursor row takes the highlight
                    // colour.
                    if (MenuScreen.menuConfig[MenuScreen.currentMenu][7] != 2) {
                        if (MenuScreen.menuTransition) {
                            if (MenuScreen.currentMenu != MenuScreen.targetMenu) {
                                if (MenuScreen.menuCursor[1] == i) {
                                    graphics.setColor(fadingColor);
                                }
                                else {
                                    graphics.setColor(textColor);
                                }
                            }
                            else {
                                graphics.setColor(textColor);
                            }
                        }
                        else if (MenuScreen.menuCursor[1] == i) {
                            graphics.setColor(selectedColor);
                        }
                        else {
                            graphics.setColor(textColor);
                        }
                    }
                    int itemWidth;
                    // Wrapped text uses widths stored by enterMenu; translated items are measured
                    // here.
                    if (MenuScreen.menuItemWidths != null) {
                        itemWidth = MenuScreen.menuItemWidths[i];
                    }
                    else {
                        itemWidth = font.stringWidth(MenuScreen.menuItems[i]);
                    }
                    // Pause items are centred on the screen 30 pixels higher; other items are
                    // centred in the box.
                    if (MenuScreen.currentMenu == 7) {
                        final int itemX = GameView.screenWidth - itemWidth >> 1;
                        graphics.drawString(MenuScreen.menuItems[i], itemX, rowY + listY - 30, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        final int itemX = MenuScreen.selectionBounds[0] + (MenuScreen.menuConfig[MenuScreen.currentMenu][0] - itemWidth >> 1);
                        graphics.drawString(MenuScreen.menuItems[i], itemX, rowY + listY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                rowY += MenuScreen.lineHeight + 2;
            }
        }
        else if (MenuScreen.currentMenu == 3) {
            graphics.setColor(0);
            drawHighscoreTable(graphics, font);
        }
        else if (MenuScreen.currentMenu == 4) {
            drawNameEntry(graphics, font, textColor, selectedColor);
        }
        else {
            System.out.println("windowText is NULL!");
        }
        // Arrows appear only for scrollable content at rest: up while scrollPos is above 0, down
        // while it is below scrollLimit.
        if (!MenuScreen.scrollAtTop && !MenuScreen.menuTransition) {
            boolean canScrollUp = false;
            boolean canScrollDown = false;
            if (MenuScreen.scrollPos > 0) {
                canScrollUp = true;
            }
            if (MenuScreen.scrollPos < MenuScreen.scrollLimit) {
                canScrollDown = true;
            }
            // The clip is reset to the full screen so the arrows can sit on the box border.
            if (MenuScreen.arrowSprite != null) {
                graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                final int frameWidth = MenuScreen.arrowSprite.getFrameWidth();
                final int frameHeight = MenuScreen.arrowSprite.getFrameHeight();
                // The down arrow is placed left of the screen centre and the up arrow starts at
                // the centre, so the two sit side by side.
                final int arrowX = (GameView.screenWidth - 2 * frameWidth - 2) / 2;
                final int arrowY = MenuScreen.selectionBounds[3] - frameHeight;
                // The bob runs 0 up to 3 and back, changing only when frameCounter is odd; it
                // advances per render call.
                if (MenuScreen.blinkOffset <= 0) {
                    MenuScreen.blinkUp = true;
                }
                if (MenuScreen.blinkOffset > 2) {
                    MenuScreen.blinkUp = false;
                }
                if (MenuScreen.blinkUp) {
                    if (MenuScreen.frameCounter % 2 == 1) {
                        ++MenuScreen.blinkOffset;
                    }
                }
                else if (MenuScreen.frameCounter % 2 == 1) {
                    --MenuScreen.blinkOffset;
                }
                // The down arrow moves with +blinkOffset and the up arrow with -blinkOffset, so
                // they bob in opposite directions.
                if (canScrollDown) {
                    MenuScreen.arrowSprite.frameIndex = 0;
                    MenuScreen.arrowSprite.drawFrame(graphics, arrowX, arrowY + MenuScreen.blinkOffset - frameHeight - 3);
                }
                if (canScrollUp) {
                    MenuScreen.arrowSprite.frameIndex = 1;
                    MenuScreen.arrowSprite.drawFrame(graphics, GameView.screenWidth / 2, arrowY - MenuScreen.blinkOffset - 3);
                }
            }
        }
    }
}
