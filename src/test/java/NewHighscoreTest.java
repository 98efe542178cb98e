/*
 * Seeds the record store with ten LOW entries scoring 10 down to 1 before the menu opens, so any
 * real score tops the table. The test grabs a chicken to score, dies until game over, then spells
 * a name in the Enter name menu by moving the letter cursor and pressing fire. It checks that the
 * new entry took first place and was saved.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: a score above one in the saved table asks for a name after game over and stores it. */
public class NewHighscoreTest
{
    private static String name() throws Exception
    {
        // nameBuffer can hold more than the name, so only its first nameLength characters are
        // read.
        return Phone.get("MenuScreen", "nameBuffer").toString().substring(0, Phone.num("MenuScreen", "nameLength"));
    }

    private static void letter(final int key, final int index) throws Exception
    {
        Phone.press(key);
        Phone.waitFor("letter " + index, () -> ((int[]) Phone.get("MenuScreen", "menuCursor"))[0] == index);
    }

    private static void enter(final String expected) throws Exception
    {
        Phone.press(Phone.FIRE);
        Phone.waitFor("the name " + expected, () -> name().equals(expected));
    }

    @Test
    public void nameIsEnteredAfterGameOverAndStored() throws Exception
    {
        Phone.start(Phone.emptyHome("highscore"));
        // Entry i gets score 10 - i, so entry 0 holds the top score of 10.
        for (int i = 0; i < 10; i++)
        {
            Phone.call("SaveStore", "put", "highscoreName" + i, "LOW");
            Phone.call("SaveStore", "putInt", "highscoreScore" + i, 10 - i);
        }
        Phone.call("SaveStore", "save");
        Phone.toMainMenu(false);
        assertEquals("LOW", ((String[]) Phone.get("GameState", "highscoreNames"))[0]);

        final Object player = Phone.play();
        // A grab comes first so that the final score ends above 10.
        Phone.grabChicken(player);
        boolean over;
        do
        {
            Phone.shootDown(player);
            // gameOver is read before fire is pressed, since fire moves the game on.
            over = Phone.is("GameScreen", "gameOver");
            Phone.press(Phone.FIRE);
            Phone.waitFor("the player to go on", () -> Phone.num(player, "nextState") != 23);
        }
        while (!over);
        Phone.waitFor("Enter name", () -> Phone.menuReady(4));
        final int score = Phone.num("DragonSlayerJR", "checkpoint");
        assertTrue(score > 10);

        // Fire adds the letter under cursor 0, which is A, and RIGHT then fire adds B. LEFT from 0
        // wraps to 27, one more LEFT gives 26, and fire there takes B off again; fire on 27 ends
        // the entry.
        enter("A");
        letter(Phone.RIGHT, 1);
        enter("AB");
        letter(Phone.LEFT, 0);
        letter(Phone.LEFT, 27);
        letter(Phone.LEFT, 26);
        enter("A");
        letter(Phone.RIGHT, 27);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the table", () -> Phone.menuReady(3));

        assertEquals("A", ((String[]) Phone.get("GameState", "highscoreNames"))[0]);
        assertEquals(score, ((int[]) Phone.get("GameState", "highscoreScores"))[0]);
        assertEquals("LOW", ((String[]) Phone.get("GameState", "highscoreNames"))[1]);
        assertEquals(10, ((int[]) Phone.get("GameState", "highscoreScores"))[1]);
        assertEquals("A", new String(Phone.stored("highscoreName0")));
    }
}
