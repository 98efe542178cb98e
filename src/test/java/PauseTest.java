/*
 * Plays one game and pauses it with the right soft key, then checks that nothing moves while the
 * Paused menu shows. Resume must let the player walk again, and Exit must clear the level and
 * return to the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 6: the right soft key pauses a game; Resume goes on, Exit leaves for the main menu. */
public class PauseTest
{
    private static void pause() throws Exception
    {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the Paused menu", () -> Phone.is("GameState", "paused") && Phone.menuReady(7));
        assertArrayEquals(new String[] {"Resume", "Exit"}, (String[]) Phone.get("MenuScreen", "menuItems"));
    }

    @Test
    public void pausedMenuResumesAndExits() throws Exception
    {
        Phone.start(Phone.emptyHome("pause"));
        Phone.toMainMenu(false);
        final Object player = Phone.play();

        pause();
        final int frozen = Phone.num(player, "posX");
        final int frame = Phone.num("GameScreen", "frameCount");
        // frameCount keeps ticking while paused, so five frames pass with RIGHT held and posX must
        // not change.
        Phone.hold(Phone.RIGHT, "five paused frames", () -> Phone.num("GameScreen", "frameCount") >= frame + 5);
        assertEquals(frozen, Phone.num(player, "posX"));
        Phone.select(0);
        Phone.waitFor("the game to go on", () -> !Phone.is("GameState", "paused"));
        Phone.hold(Phone.RIGHT, "the player to walk again", () -> Phone.num(player, "posX") > frozen);

        pause();
        Phone.select(1);
        // Exit drops the MIDlet's level before the main menu settles.
        Phone.waitFor("the main menu", () -> Phone.get(Phone.midlet, "level") == null && Phone.menuReady(1));
        assertNull(Phone.get(Phone.midlet, "level"));
    }
}
