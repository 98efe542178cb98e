/*
 * Checks Language.translate on the file the MIDlet loads at start: values come back without their
 * quotes and keep their line breaks, and an unknown key comes back unchanged.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Language: the shipped UTF-16 file as Language.load(0) parses it. */
public class LanguageTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start(Phone.emptyHome("language"));
    }

    private static String translate(String key) throws Exception
    {
        return (String) Phone.call("Language", "translate", key);
    }

    @Test
    public void valuesLoseTheirQuotesAndKeepTheirLineBreaks() throws Exception
    {
        assertEquals("Paused", translate("Cap_Paused"));
        assertEquals("Sounds: off", translate("MenuOptions_SoundsOff"));
        // The credits text keeps the space before its line break.
        assertTrue(translate("Menu_Credits").startsWith("Dragon Slayer Jr. \nA game"));
    }

    @Test
    public void anUnknownKeyComesBackAsItself() throws Exception
    {
        assertEquals("No_Such_Key", translate("No_Such_Key"));
    }
}
