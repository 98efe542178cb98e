/*
 * Runs one MIDlet for every test, answered No to sound, and drives its menus with real key presses
 * through Phone. Because the tests share that MIDlet, each one must leave it in the main menu, and
 * the After method waits for that rather than moving there. open waits for the main menu, selects
 * an item and waits for the target menu to settle; items reads the current menu's labels.
 */
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 2, 7, 8, 9 and 10: the main menu and the menus it opens; each test begins and ends in the main menu. */
public class MenuTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start(Phone.emptyHome("menu"));
        Phone.toMainMenu(false);
    }

    /**
     * A test that leaves the MIDlet elsewhere times out here instead of breaking the next test.
     */
    @After
    public void backInTheMainMenu() throws Exception
    {
        Phone.waitFor("the main menu", () -> Phone.menuReady(1));
    }

    private static void open(int item, final int menu) throws Exception
    {
        Phone.waitFor("the main menu", () -> Phone.menuReady(1));
        Phone.select(item);
        Phone.waitFor("menu " + menu, () -> Phone.menuReady(menu));
    }

    private static String[] items() throws Exception
    {
        return (String[]) Phone.get("MenuScreen", "menuItems");
    }

    /**
     * Holds DOWN until scrollPos reaches scrollLimit plus 12, the end the test waits for.
     */
    private static void scrollToTheEnd() throws Exception
    {
        assertFalse(Phone.is("MenuScreen", "scrollAtTop"));
        final int end = Phone.num("MenuScreen", "scrollLimit") + 12;
        Phone.hold(Phone.DOWN, "the box to scroll to its end", () -> Phone.num("MenuScreen", "scrollPos") == end);
    }

    @Test
    public void mainMenuCursorStaysOnItsItemsAndSelects() throws Exception
    {
        assertArrayEquals(new String[] {"Play", "Highscore", "Options", "Instructions", "Credits", "Exit"}, items());
        Phone.moveTo(0);
        Phone.press(Phone.UP);
        // Three frames give the UP press time to act; the cursor staying on 0 shows it does not
        // wrap round to the last item.
        Phone.frames("MenuScreen", "frameCounter", 3);
        assertEquals(0, Phone.cursor());

        // The right soft key jumps to Exit, the last item, and DOWN there leaves the cursor where
        // it is.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the last item", () -> Phone.cursor() == 5);
        Phone.press(Phone.DOWN);
        Phone.frames("MenuScreen", "frameCounter", 3);
        assertEquals(5, Phone.cursor());

        Phone.moveTo(2);
        // The left soft key selects like fire and opens the options; the right soft key then takes
        // them back to the main menu.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the options", () -> Phone.menuReady(2));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void highscoreTableScrollsAndGoesBack() throws Exception
    {
        open(1, 3);
        // The highscore menu has no menuItems, while the table holds ten names.
        assertNull(items());
        assertEquals(10, ((String[]) Phone.get("GameState", "highscoreNames")).length);
        scrollToTheEnd();
        // Fire leaves the table, and after reopening it the right soft key leaves it too.
        Phone.press(Phone.FIRE);
        open(1, 3);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void optionsToggleAndAreSaved() throws Exception
    {
        open(2, 2);
        // Sounds start off because setup answered No to sound.
        assertArrayEquals(new String[] {"Sounds: off", "Vibrations: on", "Back"}, items());
        Phone.select(0);
        Phone.waitFor("sounds on", () -> items()[0].equals("Sounds: on"));
        assertTrue(Phone.is("DragonSlayerJR", "soundsEnabled"));
        Phone.select(1);
        Phone.waitFor("vibrations off", () -> items()[1].equals("Vibrations: off"));
        assertFalse(Phone.is("DragonSlayerJR", "vibrationEnabled"));

        Phone.select(2);
        Phone.waitFor("the main menu", () -> Phone.menuReady(1));
        // Byte 3 of the values stored under options0 and options1 is read back from the record
        // store after Back.
        assertEquals(0, Phone.stored("options0")[3]);
        assertEquals(1, Phone.stored("options1")[3]);
    }

    private static void showsTheWholeText(int item, int menu, String key, int back) throws Exception
    {
        open(item, menu);
        String[] lines = items();
        int[] widths = (int[]) Phone.get("MenuScreen", "menuItemWidths");
        // The box is the menu's first menuConfig value less 4, and every wrapped line must fit it.
        int box = ((int[][]) Phone.get("MenuScreen", "menuConfig"))[menu][0] - 4;
        for (int i = 0; i < lines.length; i++)
            assertTrue(lines[i], widths[i] <= box);
        String text = (String) Phone.call("Language", "translate", key);
        // Joining the lines with spaces must give the text back with each space-and-line-break
        // pair read as one space, so Jr. followed by a break and A game becomes Jr. A game.
        assertEquals(text.replace(" \n", " "), String.join(" ", lines));
        scrollToTheEnd();
        Phone.press(back);
    }

    @Test
    public void instructionsAreWrappedToTheBoxAndScroll() throws Exception
    {
        showsTheWholeText(3, 5, "Menu_Instructions", Phone.FIRE);
    }

    @Test
    public void creditsAreWrappedToTheBoxAndScroll() throws Exception
    {
        showsTheWholeText(4, 6, "Menu_Credits", Phone.RIGHT_SOFT);
    }
}
