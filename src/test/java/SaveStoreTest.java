/*
 * Checks the key-value store the game saves through: ints of both signs and both extremes come
 * back as put, keys match in any letter case, missing keys read null or 0, and load restores the
 * last save over later puts. One MIDlet is started for the whole class, so the tests share the
 * store's contents. A damaged record is made by editing the RMS record store directly between save
 * and load.
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SaveStore: the int encoding and its checksum, keys in any case, save then load. */
public class SaveStoreTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start(Phone.emptyHome("savestore"));
    }

    private static int getInt(String key) throws Exception
    {
        // Reflection returns the boxed result, which is unboxed here.
        return (Integer) Phone.call("SaveStore", "getInt", key);
    }

    @Test
    public void intsComeBackAndADamagedValueReadsZero() throws Exception
    {
        // Zero, both signs and both int extremes cover the encoding's edge cases; the last one
        // put, MAX_VALUE, is what the check after load expects under "int".
        int[] values = {0, 1, -1, 4000, 123456789, Integer.MIN_VALUE, Integer.MAX_VALUE};
        for (int i = 0; i < values.length; i++)
        {
            Phone.call("SaveStore", "putInt", "int", values[i]);
            assertEquals(values[i], getInt("int"));
        }
        Phone.call("SaveStore", "putInt", "damaged", 4000);
        Phone.call("SaveStore", "save");
        RecordStore store = RecordStore.openRecordStore("Kiloo.LimboKing", false);
        // Records are read as key/value pairs: an odd id holds a key's bytes and id+1 its value,
        // so only odd ids are compared with "damaged".
        for (int id = 1; id < store.getNextRecordID(); id += 2)
            if (new String(store.getRecord(id)).equals("damaged"))
            {
                byte[] value = store.getRecord(id + 1);
                // Flipping the lowest bit of the third byte alters the value without changing its
                // length; load must still return true, but the checksum then makes that key read
                // 0.
                value[2] ^= 1;
                store.setRecord(id + 1, value, 0, value.length);
            }
        store.closeRecordStore();
        assertTrue((Boolean) Phone.call("SaveStore", "load"));
        assertEquals(0, getInt("damaged"));
        assertEquals(Integer.MAX_VALUE, getInt("int"));
    }

    @Test
    public void keysAreFoundWhateverTheirCase() throws Exception
    {
        Phone.call("SaveStore", "put", "HighscoreName3", "EVE");
        assertEquals("EVE", Phone.call("SaveStore", "getString", "highscorename3"));
        assertEquals("EVE", Phone.call("SaveStore", "getString", "HIGHSCORENAME3"));
        // A key never put reads null as a string and 0 as an int.
        assertNull(Phone.call("SaveStore", "getString", "nothing"));
        assertEquals(0, getInt("nothing"));
    }

    @Test
    public void loadGivesBackWhatWasSaved() throws Exception
    {
        Phone.call("SaveStore", "put", "name", "ABC");
        Phone.call("SaveStore", "putInt", "score", 777);
        Phone.call("SaveStore", "save");
        // These puts come after save and are not saved, so load must discard them.
        Phone.call("SaveStore", "put", "name", "XYZ");
        Phone.call("SaveStore", "putInt", "score", 1);
        assertTrue((Boolean) Phone.call("SaveStore", "load"));
        assertEquals("ABC", Phone.call("SaveStore", "getString", "name"));
        assertEquals(777, getInt("score"));
    }
}
