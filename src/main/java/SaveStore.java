/*
 * Keeps settings and scores as string keys with byte values in two parallel vectors in memory, and
 * copies them to and from one record store. Each entry takes a pair of records, the key at id 2i+1
 * and the value at 2i+2, so load walks the pairs in order and save overwrites the stored pairs in
 * place before appending the newer entries. Keys are lowercased on both put and lookup, so lookups
 * ignore case. Integers are stored as five bytes, four big-endian value bytes plus a checksum byte
 * that getInt must match, and saveVersion counts each successful load and save.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SaveStore
{

    public static int saveVersion;
    private static String STORE_NAME;

    private static Vector keyList;
    private static Vector valueList;

    public static DataInputStream openResource(final String resourceName)
    {
        try
        {
            // Resource names are resolved under /res/; an exception shows an error alert and
            // returns null.
            return new DataInputStream("".getClass().getResourceAsStream("/res/" + resourceName));
        }
        catch(final Exception ex)
        {
            DragonSlayerJR.showError("Res.openResource error: " + ex.toString());
            return null;
        }
    }

    public static boolean closeStream(final DataInputStream dataInputStream)
    {
        try
        {
            dataInputStream.close();
            return true;
        }
        catch(final Exception ex)
        {
            return false;
        }
    }

    private static void closeStore(final RecordStore recordStore)
    {
        try
        {
            recordStore.closeRecordStore();
        }
        catch(final Exception ex)
        {
        }
    }

    private static boolean storeExists()
    {
        final String[] recordStores;
        // listRecordStores gives null when the application has no record stores at all.
        if((recordStores = RecordStore.listRecordStores()) == null)
        {
            return false;
        }
        for(int i = 0; i < recordStores.length; ++i)
        {
            if(SaveStore.STORE_NAME.equals(recordStores[i]))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean load()
    {
        if(!storeExists()){
            return false;
        }
        RecordStore openRecordStore = null;
        try
        {
            // Opening creates the store if needed, but the existence check above already returns
            // false for a missing store.
            final int recordCount = (openRecordStore = RecordStore.openRecordStore(SaveStore.STORE_NAME, true)).getNumRecords();

            for(int i = 0; i < recordCount >> 1; ++i)
            {
                GameState.repaintView();
                // Record ids start at 1, so pair i reads its key from id 2i+1 and its value from
                // id 2i+2; an odd trailing record is ignored by the halved count.
                SaveStore.put(new String(openRecordStore.getRecord((i << 1) + 0 + 1)), openRecordStore.getRecord((i << 1) + 1 + 1));
            }
            openRecordStore.closeRecordStore();
        }
        catch(final Exception ex)
        {
            closeStore(openRecordStore);
            return false;
        }
        ++SaveStore.saveVersion;
        return true;
    }

    public static void save()
    {
        RecordStore openRecordStore = null;
        try
        {
            final int recordCount = (openRecordStore = RecordStore.openRecordStore(SaveStore.STORE_NAME, true)).getNumRecords();
            // Pairs already in the store are overwritten in place so the record ids stay aligned
            // with the vector positions.
            for(int i = 0; i < recordCount >> 1; ++i)
            {
                GameState.repaintView();
                final byte[] bytes= ((String) SaveStore.keyList.elementAt(i)).getBytes();
                final byte[] array= (byte[]) SaveStore.valueList.elementAt(i);
                openRecordStore.setRecord(0 + i * 2 + 1, bytes, 0, bytes.length);
                openRecordStore.setRecord(1 + i * 2 + 1, array, 0, array.length);
            }
            // each stored entry occupies two records (key, value)
            final int storedEntries = recordCount >> 1;
            for(int j = 0; j < SaveStore.keyList.size() - storedEntries; ++j)
            {
                GameState.repaintView();
                final byte[] bytes2 = ((String) SaveStore.keyList.elementAt(j + storedEntries)).getBytes();
                final byte[] array2 = (byte[]) SaveStore.valueList.elementAt(j + storedEntries);
                openRecordStore.addRecord(bytes2, 0, bytes2.length);
                openRecordStore.addRecord(array2, 0, array2.length);
            }

            openRecordStore.closeRecordStore();
        }
        catch(final Exception ex)
        {
            closeStore(openRecordStore);
            return;
        }
        ++SaveStore.saveVersion;
    }

    /**
     * Linear search over the lowercased key; returns null when the key is absent.
     */
    private static byte[] findValue(final String s)
    {
        final String lowerCase = s.toLowerCase();
        for(int i = 0; i < SaveStore.keyList.size(); ++i)
        {
            if(((String) SaveStore.keyList.elementAt(i)).equals(lowerCase))
            {
                return (byte[]) SaveStore.valueList.elementAt(i);
            }
        }
        return null;
    }

    public static String getString(final String s)
    {
        final byte[] value;
        if((value = findValue(s)) != null)
        {
            return new String(value);
        }
        return null;
    }

    /**
     * Expects the five-byte layout written by putInt; a missing key or a checksum mismatch gives
     * 0.
     */
    public static int getInt(final String s)
    {
        final byte[] value;
        if((value = findValue(s)) != null)
        {
            // Bytes are signed in Java, so negative values are shifted up by 256 to recover 0 to
            // 255 before combining.
            int b0 = value[0]<0 ? value[0]+256 : value[0];
            int b1 = value[1]<0 ? value[1]+256 : value[1];
            int b2 = value[2]<0 ? value[2]+256 : value[2];
            int b3 = value[3]<0 ? value[3]+256 : value[3];
            int storedChecksum = value[4]<0 ? value[4]+256 : value[4];
            // The checksum uses only the low four bits of each byte, for example the value 1 gives
            // 15 + 64 + 32 + 14 = 125; its range is 66 to 126, so it always fits the stored byte.
            int checksum = 15 - (b0&0xf) + (64 - (b1&0xf)) + (32 - (b2&0xf)) + (15 - (b3&0xf));
            if(checksum != storedChecksum){
                return 0;
            }

            return (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0);
        }
        return 0;
    }

    public static void put(final String key, final String s)
    {
        put(key, s.getBytes());
    }

    public static void putInt(final String key, final int n)
    {
        int b0 = (n >> 24) & 0xFF;
        int b1 = (n >> 16) & 0xFF;
        int b2 = (n >> 8) & 0xFF;
        int b3 = (n >> 0) & 0xFF;
        int checksum = 15 - (b0&0xf) + (64 - (b1&0xf)) + (32 - (b2&0xf)) + (15 - (b3&0xf));
        put(key, new byte[] {
                (byte) b0, (byte) b1, (byte) b2, (byte) b3, (byte) (checksum&0xff)
        });
    }

    /**
     * Replaces the value of an existing key in place, otherwise appends, so each lowercased key
     * appears at most once and keeps its original position.
     */
    private static void put(final String s, final byte[] array)
    {
        final String lowerCase = s.toLowerCase();
        for(int i = 0; i < SaveStore.keyList.size(); ++i)
        {
            if(((String) SaveStore.keyList.elementAt(i)).equals(lowerCase))
            {
                SaveStore.valueList.setElementAt(array, i);
                return;
            }
        }
        SaveStore.keyList.addElement(lowerCase);
        SaveStore.valueList.addElement(array);
    }

    static {
        SaveStore.saveVersion = 0;
        SaveStore.STORE_NAME = "Kiloo.LimboKing";
        SaveStore.keyList = new Vector();
        SaveStore.valueList = new Vector();
    }

}
