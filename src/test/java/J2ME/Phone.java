package J2ME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.util.MemoryRecordStoreManager;

import unnamed.Dialog;
import unnamed.GameConfig;
import unnamed.GameController;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.MenuScreen;
import unnamed.MusicPlayer;
import unnamed.Player2;
import unnamed.SoundScreen;
import unnamed.SplashScreen;

/**
 * Runs the real game inside MicroEmulator without a window, one frame at a time.
 * Phone.start() launches a fresh J2ME.MyMIDlet (empty in-memory record stores, statics reset),
 * stops GameCanvas's own thread and the display's event thread, so only the test drives the game.
 * It also holds what the tests share: the keys, the ways from the splash to play, and reading private fields.
 */
public final class Phone {
    /**
     * Raw key codes handed straight to keyPressed and keyReleased; KEY5 is the character code of
     * '5'.
     */
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, F1 = -6, F2 = -7, KEY5 = 53;

    /**
     * Created once and kept for every later start(), so the emulator is set up only on the first
     * launch in a JVM.
     */
    private static Common emulator;
    private static MemoryRecordStoreManager store;
    /**
     * True only while restart() is inside start(), which then keeps the existing store instead of
     * making a new one.
     */
    private static boolean keepStore;

    private final MIDlet midlet;
    private final GameCanvas canvas;
    /**
     * An off-screen 176 x 208 image that frame() paints into; nothing reads the pixels back.
     */
    private final Image screen = Image.createImage(176, 208);

    private Phone(MIDlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Starts the MIDlet again like start(), but keeps the in-memory record store (save, restart, continue). */
    public static synchronized Phone restart() {
        keepStore = true;
        try {
            return start();
        } finally {
            keepStore = false;
        }
    }

    /**
     * Synchronized because it reads and writes the shared statics above and the emulator's current
     * MIDlet.
     */
    public static synchronized Phone start() {
        try {
            if (emulator == null) {
                // What Headless.main does: the headless context, the default device, RMS in memory.
                emulator = (Common) read(new Headless(), "emulator");
                emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                        MyMIDlet.class.getName())), new DeviceEntry("Default device", null,
                        "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            }
            // Destroy the previous MIDlet while its GameController is still in place (hideNotify uses it).
            MIDletAccess previous = MIDletBridge.getMIDletAccess();
            if (previous != null) previous.destroyApp(true);
            // Game statics survive from one start to the next in the same JVM, so each is put back
            // before the new MIDlet reads it.
            GameController.instance = null;
            GameConfig.frameDelay = 40;
            GameScreen2.slot1Saved = GameScreen2.slot2Saved = false;
            GameScreen2.mapWidth = 0;
            Dialog.open = Dialog.textDone = false;
            Dialog.layout = 0;
            MusicPlayer.currentTrack = 0;
            MusicPlayer.volume = 60;
            write(MusicPlayer.class, "instance", null);
            write(MusicPlayer.class, "volumeControl", null);
            write(GameScreen.class, "hitTimer", 0);
            if (!keepStore || store == null) store = new MemoryRecordStoreManager(); // no store "NHJT" any more
            emulator.setRecordStoreManager(store);

            // The threads alive before the launch, so awaitCanvasThreadEnd can ignore everything
            // that existed already.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            emulator.initMIDlet(true); // MicroEmulator's own launch: new MyMIDlet(), startApp()
            GameController game = GameController.instance;
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (game == null || !(midlet instanceof MyMIDlet)) throw new IllegalStateException("MyMIDlet did not start");
            Phone phone = new Phone(midlet, game.canvas);
            // Clearing running lets GameCanvas's own thread leave its loop; awaitCanvasThreadEnd
            // below waits until it has.
            write(phone.canvas, "running", false);
            awaitCanvasThreadEnd(before);
            // Let the display thread finish showing the canvas, then stop it so it never paints.
            final EventDispatcher events = (EventDispatcher) read(((MyMIDlet) phone.midlet).m_display, "eventDispatcher");
            final CountDownLatch drained = new CountDownLatch(1);
            // Runs on the display thread after every event queued before it, so cancel() stops the
            // dispatcher only after the canvas is shown.
            events.put(new Runnable() {
                public void run() {
                    events.cancel();
                    drained.countDown();
                }
            });
            // Fails after 10 seconds instead of hanging the test if the queued task never runs.
            if (!drained.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("display event thread stuck");
            // GameCanvas's thread may have updated the splash once before it stopped: start it again.
            game.switchScreen(0);
            return phone;
        } catch (Exception e) {
            // Unchecked exceptions pass through unchanged; checked ones are wrapped.
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /** One frame as GameCanvas.run does it: nothing while paused, else update (unless waiting for a key) and paint. */
    public void frame() {
        // Read on every frame, because key handlers and the game itself change these flags between
        // frames.
        if (!(Boolean) read(canvas, "paused")) {
            if ((Boolean) read(canvas, "hasScene") && !(Boolean) read(canvas, "waitingKey")) scene().update();
            // Paints even while waitingKey holds the update back.
            canvas.paint(screen.getGraphics());
        }
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /**
     * Down and up reach the canvas with no frame in between; a key that must be held across frames
     * needs down(), frames, then up().
     */
    public void press(int key) {
        down(key);
        up(key);
    }

    public void down(int key) {
        canvas.keyPressed(key);
    }

    public void up(int key) {
        canvas.keyReleased(key);
    }

    public Scene scene() {
        return (Scene) read(canvas, "scene");
    }

    public GameCanvas canvas() {
        return canvas;
    }

    public void hide() {
        canvas.hideNotify();
    }

    public void show() {
        canvas.showNotify();
    }

    /** True once the MIDlet has called notifyDestroyed() (MicroEmulator's MIDlet keeps that in "destroyed"). */
    public boolean ended() {
        return (Boolean) read(midlet, "destroyed");
    }

    /** Runs frames until the condition holds; fails after max frames. */
    public void await(int max, String what, BooleanSupplier done) {
        // The condition is checked before each frame, so no frame runs if it already holds, and at
        // most max frames run before the failure.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == max) fail(what + ": not within " + max + " frames");
            frame();
        }
    }

    public void await(int max, BooleanSupplier done) {
        await(max, "still waiting", done);
    }

    /** Splash, sound question answered "no" (F2), title, main menu (slid in). */
    public Phone toMenu() {
        await(80, "sound question", () -> scene() instanceof SoundScreen);
        press(F2);
        await(10, "title", () -> scene() instanceof SplashScreen);
        frames(2);
        press(KEY5);
        await(40, "main menu", () -> scene() instanceof MenuScreen);
        frames(6);
        return this;
    }

    /** From the main menu, 5 picks its first entry, story mode: the stage opens and loads, showing a tip. */
    public GameScreen newGame() {
        press(KEY5);
        await(10, "the stage", () -> scene() instanceof GameScreen);
        return (GameScreen) scene();
    }

    /** Story mode from the splash: toMenu(), newGame(), loading to 100%, then play(). */
    public Phone startGame() {
        toMenu().newGame();
        await(60, "loaded", () -> data().loadProgress >= 100);
        return play();
    }

    /** Loaded: 5 shows the story text, F2 skips it; then play (state 1) on /map/1-1, the player standing, no transition. */
    public Phone play() {
        GameScreen stage = game();
        press(KEY5);
        // Checked right after the press with no frame in between, so the state has to change
        // inside the key handler itself.
        assertEquals("story text", 4, stage.gameState);
        press(F2);
        await(30, "play", () -> stage.gameState == 1 && data().player.state == 0 && !(Boolean) read(stage, "transitionActive"));
        return this;
    }

    static GameScreen2 data() {
        return GameController.instance.gameData;
    }

    static GameScreen game() {
        return GameController.instance.stageScreen;
    }

    /** GameScreen2's random numbers: every nextRandom(n) gives value % n (0 = always a crit and a drop). */
    static final class Dice extends Random {
        int value;

        Dice(int value) {
            this.value = value;
        }

        @Override
        public int nextInt() {
            // Twice value; keep value in 0 .. 2^30 - 1, otherwise the shift overflows into the
            // sign bit.
            return value << 1;
        }
    }

    /** Gives GameScreen2 a Dice showing value; change its value to change the rolls. */
    static Dice randomGives(int value) {
        Dice dice = new Dice(value);
        // The same Dice object stays in place, so changing its value later changes the rolls
        // without calling this again.
        write(data(), "random", dice);
        return dice;
    }

    /** Puts the player on the ground row of /map/1-1 (feet y 192) at world x. */
    static void putPlayer(Player2 p, int x) {
        // Scrolls at most 48 px ahead of the player and never left of 0: x 300 gives mapX 252 and
        // screenX 48, while x 40 gives mapX 0 and screenX 40.
        p.mapX = Math.max(0, x - 48);
        p.screenX = x - p.mapX;
        // 48 + 144 = 192, the ground row's feet y.
        p.mapY = 48;
        p.screenY = 144;
    }

    /** A private field of owner or of a class it extends (a static one when owner is a Class). */
    static Object read(Object owner, String name) {
        try {
            // A null receiver is what Field.get needs for a static field.
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object owner, String name) {
        // The search starts at owner's own class and moves up, so a field redeclared in a subclass
        // hides the superclass one.
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed because the fields read and written here are private.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        // Reached only after every class up to Object lacks the field.
        throw new IllegalStateException("no field " + name + " in " + owner);
    }

    /** Waits until no thread started by the launch is still (or not yet) inside GameCanvas.run. */
    private static void awaitCanvasThreadEnd(Set<Thread> before) throws InterruptedException {
        // Ten seconds in total, after which the launch counts as failed.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            boolean inLoop = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (!before.contains(t.getKey())) {
                    // A new thread with an empty stack may not have entered run yet, so it counts
                    // as still in the loop.
                    inLoop |= t.getValue().length == 0;
                    for (StackTraceElement f : t.getValue()) {
                        inLoop |= f.getClassName().equals(GameCanvas.class.getName()) && f.getMethodName().equals("run");
                    }
                }
            }
            if (!inLoop) return;
            if (System.currentTimeMillis() > deadline) throw new IllegalStateException("GameCanvas thread did not stop");
            // Polls every millisecond until no new thread is in GameCanvas.run.
            Thread.sleep(1);
        }
    }
}
