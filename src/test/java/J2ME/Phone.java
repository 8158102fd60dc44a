package J2ME;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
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
import unnamed.MusicPlayer;

/**
 * Runs the real game inside MicroEmulator without a window, one frame at a time.
 * Phone.start() launches a fresh J2ME.MyMIDlet (empty in-memory record stores, statics reset),
 * stops GameCanvas's own thread and the display's event thread, so only the test drives the game.
 */
public final class Phone {
    private static Common emulator;
    private static MemoryRecordStoreManager store;
    private static boolean keepStore;

    private final MIDlet midlet;
    private final GameCanvas canvas;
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

    public static synchronized Phone start() {
        try {
            if (emulator == null) {
                // What Headless.main does: the headless context, the default device, RMS in memory.
                emulator = (Common) field(Headless.class, "emulator").get(new Headless());
                emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                        MyMIDlet.class.getName())), new DeviceEntry("Default device", null,
                        "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            }
            // Destroy the previous MIDlet while its GameController is still in place (hideNotify uses it).
            MIDletAccess previous = MIDletBridge.getMIDletAccess();
            if (previous != null) previous.destroyApp(true);
            GameController.instance = null;
            GameConfig.frameDelay = 40;
            GameScreen2.musicPlaying = GameScreen2.sfxPlaying = false;
            GameScreen2.frameCounter = 0;
            Dialog.open = Dialog.textDone = false;
            Dialog.layout = 0;
            MusicPlayer.currentTrack = 0;
            MusicPlayer.volume = 60;
            field(MusicPlayer.class, "instance").set(null, null);
            field(MusicPlayer.class, "volumeControl").set(null, null);
            field(GameScreen.class, "hitTimer").setInt(null, 0);
            if (!keepStore || store == null) store = new MemoryRecordStoreManager(); // no store "NHJT" any more
            emulator.setRecordStoreManager(store);

            Set<Thread> before = Thread.getAllStackTraces().keySet();
            emulator.initMIDlet(true); // MicroEmulator's own launch: new MyMIDlet(), startApp()
            GameController game = GameController.instance;
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (game == null || !(midlet instanceof MyMIDlet)) throw new IllegalStateException("MyMIDlet did not start");
            Phone phone = new Phone(midlet, game.canvas);
            field(GameCanvas.class, "running").set(phone.canvas, false);
            awaitCanvasThreadEnd(before);
            // Let the display thread finish showing the canvas, then stop it so it never paints.
            final EventDispatcher events = (EventDispatcher) field(Display.class, "eventDispatcher")
                    .get(((MyMIDlet) phone.midlet).m_display);
            final CountDownLatch drained = new CountDownLatch(1);
            events.put(new Runnable() {
                public void run() {
                    events.cancel();
                    drained.countDown();
                }
            });
            if (!drained.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("display event thread stuck");
            // GameCanvas's thread may have updated the splash once before it stopped: start it again.
            game.switchScreen(0);
            return phone;
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /** One frame as GameCanvas.run does it: nothing while paused, else update (unless waiting for a key) and paint. */
    public void frame() {
        if (!(Boolean) get("paused")) {
            if ((Boolean) get("hasScene") && !(Boolean) get("waitingKey")) scene().update();
            canvas.paint(screen.getGraphics());
        }
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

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
        return (Scene) get("scene");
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
        return (Boolean) read(MIDlet.class, "destroyed", midlet);
    }

    private Object get(String name) {
        return read(GameCanvas.class, name, canvas);
    }

    private static Object read(Class<?> owner, String name, Object target) {
        try {
            return field(owner, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("no field " + owner.getName() + "." + name, e);
        }
    }

    /** Waits until no thread started by the launch is still (or not yet) inside GameCanvas.run. */
    private static void awaitCanvasThreadEnd(Set<Thread> before) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            boolean inLoop = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (!before.contains(t.getKey())) {
                    inLoop |= t.getValue().length == 0;
                    for (StackTraceElement f : t.getValue()) {
                        inLoop |= f.getClassName().equals(GameCanvas.class.getName()) && f.getMethodName().equals("run");
                    }
                }
            }
            if (!inLoop) return;
            if (System.currentTimeMillis() > deadline) throw new IllegalStateException("GameCanvas thread did not stop");
            Thread.sleep(1);
        }
    }
}
