import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 4: the dragon's fireballs kill the player; fire spends a life, and with none left the game is over. */
public class DyingTest
{
    @Test
    public void livesRunOutIntoGameOverAndBackToTheMenu() throws Exception
    {
        Phone.start(Phone.emptyHome("dying"));
        Phone.toMainMenu(false);
        final Object player = Phone.play();

        int deaths = 0;
        int lives;
        do
        {
            // combo is read as the lives left before this death. After the death, Ready shows
            // while lives remain, and game over shows once none do.
            lives = Phone.num("Actor", "combo");
            int score = Phone.num("GameScreen", "score");
            Phone.shootDown(player);
            deaths++;
            assertEquals(lives > 0, Phone.is("GameScreen", "showReady"));
            assertEquals(lives <= 0, Phone.is("GameScreen", "gameOver"));
            Phone.press(Phone.FIRE);
            Phone.waitFor("the player to go on", () -> Phone.num(player, "nextState") != 23);
            assertEquals(100, Phone.num(player, "health"));
            if (lives > 0)
            {
                // the same fire grabs too: a grilled chicken caught at full health gives a life back
                Phone.waitFor("the grab to end", () -> Phone.num(player, "nextState") == 21);
                // Passes when combo is below its count from before the death, or when the grab
                // raised the score.
                assertTrue(Phone.num("Actor", "combo") < lives || Phone.num("GameScreen", "score") > score);
            }
        }
        while (lives > 0);
        assertTrue(deaths >= 4);
        // Game over returns to the main menu with level cleared and the game not left paused.
        Phone.waitFor("the main menu", () -> Phone.get(Phone.midlet, "level") == null && Phone.menuReady(1));
        assertFalse(Phone.is("GameState", "paused"));
    }
}
