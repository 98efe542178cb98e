/*
 * Drives one level of play through key input: a fresh home is started, the game is entered from
 * the main menu, the player walks both ways, gets a chicken, aims, throws an egg and leaves
 * aiming. Each step reads private fields by name and waits on them, so renaming posX, nextState,
 * ammo, cursor or actors in the game breaks this test.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: a game starts from the main menu and answers its keys. */
public class PlayTest
{
    @Test
    public void playerWalksGrabsAChickenAimsAndThrows() throws Exception
    {
        Phone.start(Phone.emptyHome("play"));
        Phone.toMainMenu(false);
        final Object player = Phone.play();
        assertEquals(1, Phone.num("GameScreen", "level"));
        assertEquals(16, Phone.num("GameScreen", "difficulty"));

        final int x = Phone.num(player, "posX");
        // x is read before the key is held, so the condition asks for a move of more than 256
        // position units from where the player stood.
        Phone.hold(Phone.RIGHT, "the player to walk right", () -> Phone.num(player, "posX") > x + 256);
        assertFalse(Phone.is(player, "facingLeft"));
        final int x2 = Phone.num(player, "posX");
        Phone.hold(Phone.LEFT, "the player to walk left", () -> Phone.num(player, "posX") < x2 - 256);
        assertTrue(Phone.is(player, "facingLeft"));

        Phone.grabChicken(player);
        // grabChicken must leave six eggs; the throw below has to bring the count to exactly 5.
        assertEquals(6, Phone.num("GameScreen", "ammo"));

        Phone.press(Phone.KEY_0);
        // The wait labels tie nextState 20 to aiming and 21 to walking; the cursor is read only
        // once aiming has begun.
        Phone.waitFor("aiming", () -> Phone.num(player, "nextState") == 20);
        final Object cursor = Phone.get("GameScreen", "cursor");
        final int cx = Phone.num(cursor, "posX"), cy = Phone.num(cursor, "posY");
        Phone.hold(Phone.UP, "the cursor to move up", () -> Phone.num(cursor, "posY") < cy - 256);
        Phone.hold(Phone.RIGHT, "the cursor to move right", () -> Phone.num(cursor, "posX") > cx + 256);
        Phone.frames("GameScreen", "frameCount", 2);

        Phone.press(Phone.FIRE);
        Phone.waitFor("an egg thrown", () -> Phone.num("GameScreen", "ammo") == 5);
        boolean flying = false;
        // An egg counts as flying when some actor is in state 40 with targetX equal to the
        // cursor's posX, so the throw must aim where the cursor ended.
        for (Object actor : (Object[]) Phone.get("GameScreen", "actors"))
            flying |= Phone.num(actor, "state") == 40 && Phone.num(actor, "targetX") == Phone.num(cursor, "posX");
        assertTrue(flying);
        Phone.press(Phone.KEY_0);
        Phone.waitFor("walking", () -> Phone.num(player, "nextState") == 21);
    }
}
