/*
 * Loads res.pak through the SpriteLoader instance and checks that sprites have at least the frame
 * counts the game indexes and that related sprites share their counts. It also checks the failures
 * for a name found only in another pack and for a pack that does not exist. getSprite returns a
 * pair whose first element is the frame array and whose second is an int array of bounds.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** SpriteLoader: the shipped packs and what the code asks of them. */
public class SpriteLoaderTest
{
    /**
     * Shared by all tests; taken once from getInstance after the MIDlet starts.
     */
    private static Object loader;

    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start(Phone.emptyHome("spriteloader"));
        loader = Phone.call("SpriteLoader", "getInstance");
    }

    @Before
    public void loadRes() throws Exception
    {
        // Runs before every test, so each starts with res.pak loaded whatever the previous test
        // asked the loader to load.
        Phone.call(loader, "loadSprites", "/res/res.pak", false);
    }

    private static Image[] frames(String name) throws Exception
    {
        return (Image[]) ((Object[]) Phone.call(loader, "getSprite", name))[0];
    }

    @Test
    public void spritesHoldTheFramesTheCodeIndexes() throws Exception
    {
        // The name is asked in upper case here and in lower case below, so lookup must ignore
        // case; every digit frame must have the width in bounds[2] and the height in bounds[3].
        Object[] font = (Object[]) Phone.call(loader, "getSprite", "FONT.S");
        int[] bounds = (int[]) font[1];
        assertEquals(10, frames("font.s").length);
        for (Image digit : frames("font.s"))
        {
            assertEquals(bounds[2], digit.getWidth());
            assertEquals(bounds[3], digit.getHeight());
        }
        assertEquals(8, frames("player_aim.s").length);
        assertEquals(4, frames("dragon_hover.s").length);
        String[][] alike = {{"dragon_hover.s", "dragon_fly.s"}, {"chicken_eat.s", "chicken_fly.s"}, {"fireball_medium.s", "fireball_big.s"},
                {"fireball_medium.s", "fireball_small.s"}, {"fireball_medium.s", "fireball_micro.s"}};
        for (String[] pair : alike)
            assertEquals(pair[1], frames(pair[0]).length, frames(pair[1]).length);
        String[] two = {"chicken_eat.s", "feathers.s", "player_turn.s", "menuarrows.s", "player_lifebar.s", "dragon_lifebar.s"};
        for (String name : two)
            assertTrue(name, frames(name).length >= 2);
        // dragon_turn.s needs at least three frames, one more than the sprites in the list above.
        assertTrue(frames("dragon_turn.s").length >= 3);
    }

    @Test
    public void aNameNotLoadedAndAMissingPackThrow() throws Exception
    {
        try
        {
            Phone.call(loader, "getSprite", "logo1.s");
            fail("logo1.s is in splash.pak only");
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            // Reflection wraps the loader's exception, so each check looks at getCause rather than
            // the thrown exception.
            assertTrue(e.getCause().getMessage().contains("not loaded"));
        }
        try
        {
            Phone.call(loader, "loadSprites", "/res/missing.pak", false);
            fail("no such pack");
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
