import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: runs the real MIDlet DragonSlayerJR in MicroEmulator's headless host inside the test JVM,
 * presses the phone's keys on the displayed GameView the way the host does, and reads the game's state
 * from the classes that MicroEmulator's MIDlet class loader loaded (the only ones that find /res/...).
 */
final class Phone
{
    /**
     * Key codes handed to keyPressed and keyReleased as the host sends them. KEY_0 is the
     * character code of '0'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_0 = 48;
    /**
     * Each wait fails after 180000 ms, that is three minutes.
     */
    private static final long TIMEOUT = 180000L;
    static MIDlet midlet;

    /** A record store folder of its own for a test class, emptied first. */
    static File emptyHome(String name)
    {
        // Emptying the folder makes the test start with no saved record store.
        File home = new File("target/phones/" + name);
        delete(home);
        return home;
    }

    private static void delete(File file)
    {
        // listFiles returns null for a plain or missing file. Children are deleted first, because
        // File.delete fails on a folder that is not empty.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            delete(files[i]);
        file.delete();
    }

    /** Starts the MIDlet as the host does; its record store is kept in files under home, like a phone's. */
    static void start(File home) throws Exception
    {
        // user.home must be set before Headless.main, since the file record store is kept under
        // it.
        System.setProperty("user.home", home.getAbsolutePath());
        // The wait requires a MIDlet other than the one current before, so a MIDlet left from an
        // earlier start is not taken for the new one.
        MIDlet previous = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "DragonSlayerJR"});
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != previous
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("DragonSlayerJR"));
        midlet = MIDletBridge.getCurrentMIDlet();
        // Ready once GameView is displayed with SplashScreen as its scene.
        waitFor("the sound question", () -> "GameView".equals(className(display()))
                && "SplashScreen".equals(className(get(display(), "currentScene"))));
    }

    /** Answers the sound question and waits for the main menu to stand still. */
    static void toMainMenu(boolean sounds) throws Exception
    {
        // LEFT_SOFT answers yes to sounds, and RIGHT_SOFT answers no.
        press(sounds ? LEFT_SOFT : RIGHT_SOFT);
        waitFor("the main menu", () -> get(midlet, "menu") != null && menuReady(1));
    }

    static boolean menuReady(int menu) throws Exception
    {
        // A menu is ready when it is current, not in a transition, and GameState has stopped
        // scrolling.
        return num("MenuScreen", "currentMenu") == menu && !is("MenuScreen", "menuTransition")
                && !(Boolean) call("GameState", "isScrolling");
    }

    /** Moves the menu cursor to the item and selects it with fire. */
    static void select(int item) throws Exception
    {
        moveTo(item);
        press(FIRE);
    }

    static void moveTo(int item) throws Exception
    {
        // One press per step, waiting until the cursor leaves its place. If the cursor cannot
        // reach the item, this times out.
        while (cursor() != item)
        {
            final int before = cursor();
            press(before < item ? DOWN : UP);
            waitFor("the menu cursor to move", () -> cursor() != before);
        }
    }

    /** Waits until the counter (MenuScreen.frameCounter, GameScreen.frameCount) has ticked n frames on. */
    static void frames(String type, String counter, int n) throws Exception
    {
        final int start = num(type, counter);
        // A counter that falls below its start value also ends the wait, so a reset in the
        // meantime does not hang it.
        waitFor(n + " frames", () -> num(type, counter) >= start + n || num(type, counter) < start);
    }

    static int cursor() throws Exception
    {
        // Index 1 of menuCursor is the item cursor; index 0 is the letter cursor of name entry.
        return ((int[]) get("MenuScreen", "menuCursor"))[1];
    }

    /** Selects Play in the main menu and starts level 1 with fire once the game says "Get ready". */
    static Object play() throws Exception
    {
        select(0);
        waitFor("the game", () -> get(midlet, "level") != null && is("GameScreen", "showGetReady") && !(Boolean) call("GameState", "isScrolling"));
        press(FIRE);
        waitFor("level 1 to start", () -> is("GameScreen", "running"));
        final Object player = get("GameScreen", "player");
        // nextState 21 is the walking player, and play returns only then.
        waitFor("the player to walk", () -> num(player, "nextState") == 21);
        return player;
    }

    /** Makes the dragon shoot at the player, as its volleys do, until it dies and the last fireball is gone. */
    static void shootDown(final Object player) throws Exception
    {
        Object dragon = get("GameScreen", "dragon");
        long end = System.currentTimeMillis() + TIMEOUT;
        // Keeps up to ten fireballs (state 2) in flight and adds at most one per frame, until
        // nextState is 23. One deadline covers the whole loop.
        while (num(player, "nextState") != 23)
        {
            inTime(end, "the player to die");
            if (fireballs() < 10)
                call(dragon, "spawnFireball");
            frames("GameScreen", "frameCount", 1);
        }
        // Waiting for every fireball to be gone keeps them out of the next life.
        waitFor("the fireballs to land", () -> fireballs() == 0);
    }

    private static int fireballs() throws Exception
    {
        int flying = 0;
        for (Object actor : (Object[]) get("GameScreen", "actors"))
            if (num(actor, "state") == 2)
                flying++;
        return flying;
    }

    /** Walks to a chicken and grabs it until the player has eggs. */
    static void grabChicken(final Object player) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (num("GameScreen", "ammo") == 0)
        {
            inTime(end, "a chicken");
            Object found = null;
            // state 3 marks a chicken, and the last one in the array is chased.
            for (Object actor : (Object[]) get("GameScreen", "actors"))
                if (num(actor, "state") == 3)
                    found = actor;
            final Object chicken = found;
            if (chicken == null)
            {
                frames("GameScreen", "frameCount", 1);
                continue;
            }
            int key = num(chicken, "posX") > num(player, "posX") ? RIGHT : LEFT;
            // Walking stops within 100 units of the chicken, or once it is no longer a chicken.
            hold(key, "the player to reach a chicken", () -> num(chicken, "state") != 3
                    || Math.abs(num(chicken, "posX") - num(player, "posX")) < 100);
            press(FIRE);
            // A grab shows as nextState 26, then 21 when it ends. The loop repeats until ammo is
            // above 0.
            waitFor("the grab", () -> num(player, "nextState") == 26);
            waitFor("the grab to end", () -> num(player, "nextState") == 21);
        }
    }

    /** The value the game keeps under the key in its record store, read back from the store itself. */
    static byte[] stored(String key) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("Kiloo.LimboKing", false);
        try
        {
            // Records come in pairs: a key at an odd ID and its value at the next ID. Keys are
            // stored lowercase, so the lookup lowercases too. Returns null when the key is
            // missing.
            for (int id = 1; id < store.getNextRecordID(); id += 2)
                if (new String(store.getRecord(id)).equals(key.toLowerCase()))
                    return store.getRecord(id + 1);
            return null;
        }
        finally
        {
            // Closed in finally, so every lookup releases the store, even one that throws.
            store.closeRecordStore();
        }
    }

    static Object display() throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // null while the MIDlet has no display access.
        return display == null ? null : display.getCurrent();
    }

    /** A key pressed and released on the displayed GameView, as the host hands them on. */
    static void press(int key)
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Pressed and released at once; use hold to keep a key down across frames.
        display.keyPressed(key);
        display.keyReleased(key);
    }

    /** Holds the key down until the condition holds. */
    static void hold(int key, String what, Callable<Boolean> until) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        try
        {
            waitFor(what, until);
        }
        finally
        {
            // Released in finally, so a timed-out wait does not leave the key down for later
            // tests.
            display.keyReleased(key);
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.call())
        {
            inTime(end, what);
            // Polls every 10 ms and fails through JUnit once TIMEOUT has passed.
            Thread.sleep(10);
        }
    }

    private static void inTime(long end, String what)
    {
        if (System.currentTimeMillis() > end)
            fail("timed out waiting for " + what);
    }

    /** A class of the game as the MIDlet class loader holds it. */
    static Class<?> type(String name) throws Exception
    {
        // Classes must come from the MIDlet's class loader. The same names loaded by the test's
        // loader are other classes with their own static fields.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    private static String className(Object object)
    {
        return object == null ? null : object.getClass().getName();
    }

    /** A field of an object, or a static field when target names a class of the game. */
    static Object get(Object target, String name) throws Exception
    {
        // A String target is a class name, read with a null receiver as a static field. A String
        // object itself can therefore never be the target.
        return field(target, name).get(target instanceof String ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        field(target, name).set(target instanceof String ? null : target, value);
    }

    static int num(Object target, String name) throws Exception
    {
        // Any Number field, such as a byte or short, is read as an int.
        return ((Number) get(target, name)).intValue();
    }

    static boolean is(Object target, String name) throws Exception
    {
        return ((Boolean) get(target, name)).booleanValue();
    }

    /** A new object of a class of the game. */
    static Object make(String name, Object... args) throws Exception
    {
        // Takes the first constructor with the right number of parameters, without checking their
        // types.
        for (Constructor<?> c : type(name).getDeclaredConstructors())
            if (c.getParameterTypes().length == args.length)
            {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        throw new NoSuchMethodException(name);
    }

    /** Calls a method by name; target is an object, or a class name for a static method. */
    static Object call(Object target, String name, Object... args) throws Exception
    {
        // Searches the class and then its superclasses. The first method with the name and fitting
        // arguments is called, private ones included.
        for (Class<?> c = owner(target); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args))
                {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
        throw new NoSuchMethodException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args)
    {
        if (types.length != args.length)
            return false;
        // null fits any parameter, and a primitive parameter accepts any Number or Boolean.
        // Method.invoke throws if the value cannot be unwrapped and widened to the parameter type.
        for (int i = 0; i < types.length; i++)
            if (args[i] != null && !(types[i].isPrimitive() ? args[i] instanceof Number || args[i] instanceof Boolean : types[i].isInstance(args[i])))
                return false;
        return true;
    }

    private static Field field(Object target, String name) throws Exception
    {
        // Same search as call: the first field with the name, from the class upwards.
        for (Class<?> c = owner(target); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name))
                {
                    f.setAccessible(true);
                    return f;
                }
        throw new NoSuchFieldException(name);
    }

    private static Class<?> owner(Object target) throws Exception
    {
        return target instanceof String ? type((String) target) : target.getClass();
    }
}
