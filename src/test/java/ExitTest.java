import org.microemu.MIDletBridge;
import org.junit.Test;

import static org.junit.Assert.assertNotSame;

/** Job 11: Exit in the main menu ends the MIDlet; the host takes the screen back. */
public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.start(Phone.emptyHome("exit"));
        Phone.toMainMenu(false);
        // Item 5 of the main menu is Exit. The MIDlet counts as ended once the bridge reports
        // another current MIDlet.
        Phone.select(5);
        Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
