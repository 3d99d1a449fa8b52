import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet once in MicroEmulator (headless, memory RMS) and drives a MainCanvas frame by
 * frame the way its run loop does: paint, then updateState. Keys go in as MicroEmulator's key
 * codes (UP -1, DOWN -2, LEFT -3, RIGHT -4, FIRE -5, soft keys -6 and -7).
 */
public class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static GameMidlet midlet;
    /** The states that the emulator's own canvas went through from its start to the sound prompt. */
    public static final java.util.Vector startStates = new java.util.Vector();
    public final MainCanvas canvas;
    private final Graphics graphics;
    public final Image screen;

    public static synchronized GameMidlet midlet() throws Exception {
        if (null == midlet) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
            for (int i = 0; i < 200 && null == MIDletBridge.getCurrentMIDlet(); i++) {
                Thread.sleep(50);
            }
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            for (int i = 0; i < 200 && null == Display.getDisplay(midlet).getCurrent(); i++) {
                Thread.sleep(50);
            }
            // Watches the emulator's canvas up to the sound prompt, then parks it in state 12 (no
            // drawing, no updates) so that it does not draw with sprites that a driven canvas frees.
            MainCanvas shown = (MainCanvas) Display.getDisplay(midlet).getCurrent();
            for (int i = 0; i < 1000 && !new Short((short) 8).equals(get(shown, "screenState")); i++) {
                Object state = get(shown, "screenState");
                if (startStates.isEmpty() || !startStates.lastElement().equals(state)) {
                    startStates.addElement(state);
                }
                Thread.sleep(10);
            }
            startStates.addElement(get(shown, "screenState"));
            set(shown, "screenState", new Short((short) 12));
        }
        return midlet;
    }

    public static MainCanvas shownCanvas() throws Exception {
        return (MainCanvas) Display.getDisplay(midlet()).getCurrent();
    }

    /** A canvas of its own, driven by frame(): the emulator's canvas keeps running beside it. */
    public GameDriver() throws Exception {
        this(midlet());
    }

    public GameDriver(GameMidlet owner) throws Exception {
        midlet();
        canvas = new MainCanvas(owner);
        screen = Image.createImage(240, 320);
        graphics = screen.getGraphics();
    }

    public static Object get(Object target, String name) throws Exception {
        Field f = field(target.getClass(), name);
        return f.get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object call(Object target, String name, Class[] types, Object[] args) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /** Sets the saved byte of the store "record" (or deletes the store for -1) before a canvas is made. */
    public static void save(int value) throws Exception {
        midlet();
        try {
            RecordStore.deleteRecordStore("record");
        } catch (Exception e) {
        }
        if (value >= 0) {
            RecordStore store = RecordStore.openRecordStore("record", true);
            store.addRecord(new byte[] { (byte) value }, 0, 1);
            store.closeRecordStore();
        }
    }

    /** The saved byte, or -1 with no record. */
    public static int saved() throws Exception {
        try {
            RecordStore store = RecordStore.openRecordStore("record", false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return record[0];
        } catch (Exception e) {
            return -1;
        }
    }

    public int state() throws Exception {
        return ((Short) get(canvas, "screenState")).intValue();
    }

    public Object field(String name) throws Exception {
        return get(canvas, name);
    }

    /** One pass of the run loop: paint, then updateState, at least 50 ms apart. */
    public void frame() throws Exception {
        long start = System.currentTimeMillis();
        graphics.setClip(0, 0, 240, 320);
        canvas.paint(graphics);
        set(canvas, "frameCount", new Short((short) (((Short) get(canvas, "frameCount")).shortValue() + 1)));
        call(canvas, "updateState", new Class[0], new Object[0]);
        long delay = System.currentTimeMillis() - start;
        if (delay < 50) {
            Thread.sleep(50 - delay);
        }
    }

    public void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Runs frames until the state is reached, failing after max frames. */
    public void until(int state, int max) throws Exception {
        for (int i = 0; i < max && state() != state; i++) {
            frame();
        }
        if (state() != state) {
            throw new AssertionError("state " + state() + " after " + max + " frames, wanted " + state);
        }
    }

    public void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        frame();
        canvas.keyReleased(keyCode);
    }

    public int shortField(String name) throws Exception {
        return ((Short) get(canvas, name)).intValue();
    }

    /** Pages through the dialog of state 2 or 6 with FIRE until the state changes. */
    public void readDialog() throws Exception {
        int state = state();
        for (int i = 0; i < 600 && state() == state; i++) {
            press(FIRE);
        }
    }

    /** From the menu, new game (or continue) to stage select, FIRE, the dialogs and loading: play. */
    public GameScreen startLevel(int entry) throws Exception {
        while (shortField("mainMenuIndex") != entry) {
            press(RIGHT);
        }
        press(FIRE);
        until(1, 5);
        press(FIRE);
        readDialog();
        until(4, 60);
        return (GameScreen) field("gameWorld");
    }

    public GameScreen world() throws Exception {
        return (GameScreen) field("gameWorld");
    }

    public int worldField(String name) throws Exception {
        return ((Number) get(world(), name)).intValue();
    }

    /** Waits for the choice (phase 1, nothing picked), moves the cursor to the saved cell or to
     * another one, and presses FIRE; returns once the pick has played out. */
    public void answer(boolean right) throws Exception {
        GameScreen w = world();
        for (int i = 0; i < 200 && !(1 == w.getPhase() && 0 == w.getSubState()); i++) {
            frame();
        }
        short[] saved = (short[]) get(w, "savedPos");
        int row = saved[0], col = saved[1];
        if (!right) {
            int rows = TileLayout.getRows(w.getLevelId()), cols = TileLayout.getCols(w.getLevelId());
            if (cols > 1) {
                col = (col + 1) % cols;
            } else {
                row = (row + 1) % rows;
            }
        }
        while (worldField("cursorCol") < row) {
            press(DOWN);
        }
        while (worldField("cursorRow") < col) {
            press(RIGHT);
        }
        press(FIRE);
        for (int i = 0; i < 200 && 4 == state() && 0 != w.getSubState() && 1 == w.getPhase(); i++) {
            frame();
        }
    }

    /** Moves the round's clock back, as if the given milliseconds had passed. */
    public void passTime(long millis) throws Exception {
        set(world(), "startTime", new Long(((Long) get(world(), "startTime")).longValue() - millis));
    }

    /** From the splash screens to the main menu (state 0), as a new start does. */
    public void toMenu(boolean sound) throws Exception {
        set(canvas, "screenState", new Short((short) 13));
        until(8, 40);
        press(sound ? UP : DOWN);
        press(FIRE);
        until(0, 5);
    }
}
