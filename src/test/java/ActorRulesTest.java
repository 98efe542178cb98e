/*
 * Drives the game's own Actor, GameScreen and MenuScreen classes through Phone's reflection. Setup
 * runs once: it loads the sprites from the resource pack, has the screens load their resources,
 * builds one GameScreen, and takes the Graphics of a 256 by 256 off-screen image for every render
 * to draw on. Before each test the game is reset, and the camera, score, flags and dragon are put
 * back to fixed values. Each test then fills a free actor slot and renders what a hit is tested
 * against. It calls update and checks health, score, ammo or state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Actor's rules, set up on a game as DragonSlayerJR.run makes it (the MIDlet waits at its sound
 * question meanwhile): sprites take their positions when drawn, and hits are tested on them.
 */
public class ActorRulesTest
{
    /**
     * Shared by every test; render must draw on it before update, because the hit tests compare
     * the positions sprites take when drawn.
     */
    private static Graphics g;
    /**
     * The one GameScreen object; its update is used where a test needs the screen to react to
     * health, as in the death and level tests.
     */
    private static Object screen;
    /**
     * Read again after each reset from GameScreen's static fields, so a test always works on the
     * objects the reset left in place.
     */
    private Object player, dragon;

    @BeforeClass
    public static void start() throws Exception
    {
        // Uses an empty record store folder of its own, so saved options or scores from other test
        // classes cannot leak in.
        Phone.start(Phone.emptyHome("actor"));
        Phone.call(Phone.call("SpriteLoader", "getInstance"), "loadSprites", "/res/res.pak", false);
        Phone.call("MenuScreen", "initialize");
        Phone.call("GameScreen", "loadResources");
        screen = Phone.make("GameScreen");
        g = Image.createImage(256, 256).getGraphics();
    }

    @Before
    public void newGame() throws Exception
    {
        // The camera is zeroed and recomputed after the reset, so drawn positions carry no offset
        // left by an earlier test.
        Phone.call("GameScreen", "resetGame");
        Phone.set("Actor", "cameraX", 0);
        Phone.set("Actor", "cameraY", 0);
        Phone.call("Actor", "updateCamera");
        Phone.set("GameScreen", "score", 0);
        Phone.set("GameScreen", "showReady", false);
        Phone.set("GameScreen", "gameOver", false);
        player = Phone.get("GameScreen", "player");
        dragon = Phone.get("GameScreen", "dragon");
        // Both state and lastState get 10, the state the idle-dragon test expects while its timer
        // runs; the place (1800, 1200) is where the egg test aims.
        Phone.set(dragon, "state", 10);
        Phone.set(dragon, "lastState", 10);
        Phone.set(dragon, "posX", 1800);
        Phone.set(dragon, "posY", 1200);
    }

    /** A free actor slot in the given state at the given place. */
    private static Object actor(int state, int x, int y, int timer) throws Exception
    {
        // Takes the first slot in GameScreen.actors whose state is 0; state is written last, after
        // the place and timer the actor starts from.
        for (Object actor : (Object[]) Phone.get("GameScreen", "actors"))
            if (Phone.num(actor, "state") == 0)
            {
                Phone.set(actor, "posX", x);
                Phone.set(actor, "posY", y);
                Phone.set(actor, "timer", timer);
                Phone.set(actor, "state", state);
                return actor;
            }
        // Reached only when every slot is busy; the error fails the test like a failed assert.
        throw new AssertionError("no free actor");
    }

    @Test
    public void eggLandingOnTheDragonCostsItDamageAndScores() throws Exception
    {
        // Rendering first gives the dragon's sprite the place the egg is tested against.
        Phone.call(dragon, "render", g);
        int damage = Phone.num("Actor", "damage");
        // An egg at (100, 100) lands at 100 / 17 = 5 on both axes, far from the dragon, so health
        // and score stay as they were.
        Object miss = actor(40, 100, 100, 0);
        Phone.call(miss, "update");
        assertEquals(100, Phone.num(dragon, "health"));
        assertEquals(0, Phone.num("GameScreen", "score"));

        // the dragon is drawn at (x / 18, y / 24) and an egg lands at (x / 17, y / 17)
        Object egg = actor(40, 1800 * 17 / 18, 1200 * 17 / 24, 0);
        // The egg sits at (1700, 850): 1700 / 17 = 100 and 850 / 17 = 50 match the dragon's 1800 /
        // 18 = 100 and 1200 / 24 = 50, so it lands on the dragon.
        Phone.call(egg, "update");
        assertEquals(100 - damage, Phone.num(dragon, "health"));
        // The score grows with the level, for example 203 at level 1; the hit egg's slot goes back
        // to state 0.
        assertEquals(199 + 4 * Phone.num("GameScreen", "level"), Phone.num("GameScreen", "score"));
        assertEquals(0, Phone.num(egg, "state"));
    }

    @Test
    public void dragonAtZeroHealthFallsAndTheLevelRises() throws Exception
    {
        Phone.set(dragon, "health", 0);
        // The screen's update sees zero health: the dragon goes to state 13, the level rises to 2
        // and Get ready shows.
        Phone.call(screen, "update");
        assertEquals(13, Phone.num(dragon, "state"));
        assertEquals(2, Phone.num("GameScreen", "level"));
        assertTrue(Phone.is("GameScreen", "showGetReady"));
        // A further update in state 13 must raise posY.
        int y = Phone.num(dragon, "posY");
        Phone.call(dragon, "update");
        assertTrue(Phone.num(dragon, "posY") > y);
    }

    @Test
    public void idleDragonCountsItsTimerDownThenTurnsThroughEveryFrameBeforeMoving() throws Exception
    {
        Phone.set("Actor", "shootInterval", Integer.MAX_VALUE); // no volley meanwhile
        Phone.set("Actor", "hitCount", 0);
        Phone.set("GameScreen", "frameCount", 0);
        Phone.set(dragon, "posY", Phone.num("Actor", "maxY") / 4);
        Phone.set(dragon, "timer", 2);
        // Timer 2 counts to 1 and then 0 over two updates while the state stays 10.
        for (int timer = 1; timer >= 0; timer--)
        {
            Phone.call(dragon, "update");
            assertEquals(10, Phone.num(dragon, "state"));
            assertEquals(timer, Phone.num(dragon, "timer"));
        }
        // With the timer at 0 the next update turns the dragon: state 14.
        Phone.call(dragon, "update");
        assertEquals(14, Phone.num(dragon, "state"));
        // With a turn sprite of, say, 4 frames, the next three updates show frames 1, 2 and 3 in
        // state 14, and the fourth moves the dragon on to state 11.
        int frames = (Integer) Phone.call(Phone.get("Actor", "dragonTurnSprite"), "getFrameCount");
        for (int frame = 1; frame < frames; frame++)
        {
            Phone.call(dragon, "update");
            assertEquals(14, Phone.num(dragon, "state"));
            assertEquals(frame, Phone.num(dragon, "frame"));
        }
        Phone.call(dragon, "update");
        assertEquals(11, Phone.num(dragon, "state"));
    }

    @Test
    public void fireballReachingThePlayerCostsHitDamage() throws Exception
    {
        // The player is rendered so its sprite has a place; each fireball is rendered too before
        // its update.
        Phone.call(player, "render", g);
        // A fireball at (0, 0) misses the player and leaves health at 100.
        Object miss = actor(2, 0, 0, 0);
        Phone.call(miss, "render", g);
        Phone.call(miss, "update");
        assertEquals(100, Phone.num(player, "health"));

        // Placed at the player's posX with 700 added to its posY, the fireball reaches the player;
        // one update costs hitDamage and frees the slot.
        Object fireball = actor(2, Phone.num(player, "posX"), Phone.num(player, "posY") + 700, 0);
        Phone.call(fireball, "render", g);
        Phone.call(fireball, "update");
        assertEquals(100 - Phone.num("Actor", "hitDamage"), Phone.num(player, "health"));
        assertEquals(0, Phone.num(fireball, "state"));
    }

    @Test
    public void grabbedChickenGivesSixEggsAndScores() throws Exception
    {
        // State 26, a render for the player's place and the attacking flag are all in effect
        // before the chicken, placed at the player's posX on horizonY, is updated.
        Phone.call(player, "setState", 26);
        Phone.call(player, "render", g);
        Phone.set("Actor", "attacking", true);
        Object chicken = actor(3, Phone.num(player, "posX"), Phone.num("Actor", "horizonY"), 0);
        Phone.call(chicken, "update");
        assertEquals(6, Phone.num("GameScreen", "ammo"));
        assertEquals(78, Phone.num("GameScreen", "score"));
        assertEquals(0, Phone.num(chicken, "state"));
    }

    @Test
    public void belowZeroHealthThePlayerDiesAndWithNoLivesTheGameIsOver() throws Exception
    {
        // combo holds the lives left: with 1, the screen marks the player dead (nextState 23) and
        // asks Ready without ending the game.
        Phone.set("Actor", "combo", 1);
        Phone.set(player, "health", -1);
        Phone.call(screen, "update");
        assertEquals(23, Phone.num(player, "nextState"));
        assertTrue(Phone.is("GameScreen", "showReady"));
        assertFalse(Phone.is("GameScreen", "gameOver"));

        // The player is set walking again and combo is zeroed, so the same death now ends the
        // game.
        Phone.call(player, "setState", 21);
        Phone.set("Actor", "combo", 0);
        Phone.call(screen, "update");
        assertEquals(23, Phone.num(player, "nextState"));
        assertTrue(Phone.is("GameScreen", "gameOver"));
    }
}
