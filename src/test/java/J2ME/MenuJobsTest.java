/*
 * Walks the start-up screens and the main menu's six entries, checking each screen the menu opens:
 * settings toggling sound, help topics, the scrolling about text and exit, plus pausing while
 * hidden, the text wrapper and record storage. Each test starts a fresh phone, most go straight to
 * the menu with toMenu(), and the pick helper moves the cursor and opens an entry. Key codes 52,
 * 54 and 50 are the keypad digits 4, 6 and 2, which move the cursor like the arrow keys.
 */
package J2ME;

import static J2ME.Phone.DOWN;
import static J2ME.Phone.F1;
import static J2ME.Phone.F2;
import static J2ME.Phone.FIRE;
import static J2ME.Phone.KEY5;
import static J2ME.Phone.LEFT;
import static J2ME.Phone.RIGHT;
import static J2ME.Phone.UP;
import static J2ME.Phone.data;
import static J2ME.Phone.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import unnamed.CreditsScreen;
import unnamed.GameConfig;
import unnamed.GameController;
import unnamed.GateScreen;
import unnamed.HelpScreen;
import unnamed.MenuScreen;
import unnamed.MusicPlayer;
import unnamed.RecordStorage;
import unnamed.SoundScreen;
import unnamed.SplashScreen;
import unnamed.SplashScreen2;
import unnamed.TextWrapper;

/** Issue "Build, start, and the menu screens": the start-up screens, the main menu and the screens it opens. */
public class MenuJobsTest {

    /** From the main menu, moves to entry n (Right) and picks it. */
    static void pick(Phone phone, int entry) {
        // At most six Right presses, one full cycle of the six entries, so an entry the cursor
        // cannot reach ends the loop rather than spinning.
        for (int i = 0; i < 6 && data().menuCursor != entry; i++) {
            phone.press(RIGHT);
            phone.frame();
        }
        phone.press(KEY5);
        // Waits at most 10 frames for any scene other than the MenuScreen.
        phone.await(10, "entry " + entry + " opens", () -> !(phone.scene() instanceof MenuScreen));
    }

    @Test
    public void startRunsLogoSoundQuestionTitleThenMenuWithSoundOn() {
        Phone phone = Phone.start();
        phone.frames(20);
        assertTrue("logo first", phone.scene() instanceof SplashScreen2);
        phone.await(60, "sound question after the logo", () -> phone.scene() instanceof SoundScreen);
        phone.press(F1);
        assertTrue("F1 = sound on", GameController.instance.soundOn);
        phone.await(10, "title", () -> phone.scene() instanceof SplashScreen);
        phone.frames(30);
        assertTrue("the title waits for a key", phone.scene() instanceof SplashScreen);
        phone.press(KEY5);
        phone.await(40, "main menu after a key", () -> phone.scene() instanceof MenuScreen);
        assertTrue(MusicPlayer.volume > 0);
        assertTrue(GameController.instance.soundOn);
        assertEquals(0, data().menuCursor);
    }

    @Test
    public void menuLeftRightCycleTheSixEntriesAndFivePicks() {
        Phone phone = Phone.start().toMenu();
        phone.press(LEFT);
        phone.frame();
        assertEquals("Left wraps from the first to the last", 5, data().menuCursor);
        phone.press(RIGHT);
        phone.frame();
        assertEquals("Right wraps from the last to the first", 0, data().menuCursor);
        // From entry 0, the keys 6, 4, 6 move to 1, back to 0 and to 1 again.
        for (int key : new int[] {54, 52, 54}) { // the keypad's '6' and '4' move too
            phone.press(key);
            phone.frame();
        }
        assertEquals(1, data().menuCursor);
        phone.press(RIGHT);
        phone.frame();
        assertEquals(2, data().menuCursor);
        phone.press(KEY5);
        phone.await(10, "settings picked", () -> phone.scene() instanceof GateScreen);
    }

    @Test
    public void settingsTurnSoundOffAndOnAndF2GoesBack() {
        Phone phone = Phone.start().toMenu();
        pick(phone, 2);
        assertTrue(phone.scene() instanceof GateScreen);
        assertEquals("sound was refused at the start", 0, MusicPlayer.volume);
        phone.press(F1);
        phone.frame();
        assertEquals(60, MusicPlayer.volume);
        assertTrue(GameController.instance.soundOn);
        phone.press(F1);
        phone.frame();
        assertEquals(0, MusicPlayer.volume);
        assertFalse(GameController.instance.soundOn);
        phone.press(F2);
        phone.await(5, "back to the menu", () -> phone.scene() instanceof MenuScreen);
    }

    @Test
    public void helpUpDownPickATopicFiveShowsItsTextF2GoesBack() {
        Phone phone = Phone.start().toMenu();
        pick(phone, 3);
        HelpScreen help = (HelpScreen) phone.scene();
        for (int i = 0; i < 6; i++) phone.press(DOWN);
        assertEquals("Down stops at the last topic", 3, read(help, "selectedIndex"));
        phone.press(UP);
        phone.press(50);
        assertEquals(1, read(help, "selectedIndex"));
        phone.press(FIRE);
        phone.frame();
        String text = ((String[]) read(help, "helpTexts"))[1];
        Vector<?> lines = (Vector<?>) read(help, "wrappedLines");
        assertTrue(lines.size() > 1);
        assertEquals(text, String.join(" ", (Vector<String>) lines));
        phone.press(F2);
        phone.frame();
        // The first F2 only closes the text and keeps the help screen; a second F2 returns to the
        // menu.
        assertFalse("F2 closes the text", (Boolean) read(help, "showingDetail"));
        assertTrue(phone.scene() instanceof HelpScreen);
        phone.press(F2);
        phone.await(5, "back to the menu", () -> phone.scene() instanceof MenuScreen);
    }

    @Test
    public void aboutTextScrollsUpDownChangeTheSpeedF2GoesBack() {
        Phone phone = Phone.start().toMenu();
        pick(phone, 4);
        CreditsScreen about = (CreditsScreen) phone.scene();
        phone.frames(10);
        int y = (Integer) read(about, "scrollPos");
        phone.frame();
        assertEquals("scrolls up a pixel a frame", y - 1, read(about, "scrollPos"));
        phone.down(DOWN);
        phone.frames(6);
        y = (Integer) read(about, "scrollPos");
        phone.frame();
        assertEquals("Down held: faster", y - 6, read(about, "scrollPos"));
        phone.up(DOWN);
        phone.down(UP);
        phone.frames(6);
        y = (Integer) read(about, "scrollPos");
        phone.frame();
        assertEquals("Up held: back down, fast", y + 6, read(about, "scrollPos"));
        phone.up(UP);
        y = (Integer) read(about, "scrollPos");
        phone.frame();
        assertEquals("released: slow again", y - 1, read(about, "scrollPos"));
        phone.press(F2);
        phone.await(15, "back to the menu", () -> phone.scene() instanceof MenuScreen);
    }

    @Test
    public void exitEndsTheMidlet() {
        Phone phone = Phone.start().toMenu();
        assertFalse(phone.ended());
        pick(phone, 5);
        assertTrue(phone.ended());
    }

    @Test
    public void hiddenGamePausesAndWaitsForAKey() {
        Phone phone = Phone.start().toMenu();
        pick(phone, 4);
        Object about = phone.scene();
        phone.frames(3);
        phone.hide();
        int y = (Integer) read(about, "scrollPos");
        phone.frames(5);
        phone.show();
        phone.frames(5);
        assertEquals("nothing moves while hidden or waiting", y, read(about, "scrollPos"));
        assertTrue("'press any key to continue'", (Boolean) read(phone.canvas(), "waitingKey"));
        phone.press(KEY5);
        assertFalse((Boolean) read(phone.canvas(), "waitingKey"));
        phone.frames(2);
        assertEquals(y - 2, read(about, "scrollPos"));
        assertTrue("the key only resumed", phone.scene() instanceof CreditsScreen);
    }

    @Test
    public void wrapFitsTheWidthBreaksAtTildeAndCutsLongWords() {
        Phone.start();
        Font font = GameConfig.font;
        String text = "Phim 4 va 6 de di chuyen trai va phai, phim 2 de nhay, phim 8 de lay do vat";
        Vector<?> lines = TextWrapper.wrap(text, font, 60, "~");
        assertTrue(lines.size() > 2);
        for (Object line : lines) assertTrue(line + " fits", font.stringWidth((String) line) <= 60);
        assertEquals(text, String.join(" ", (Vector<String>) lines));

        lines = TextWrapper.wrap("ab~cd ef", font, 170, "~");
        assertEquals(2, lines.size());
        assertEquals("ab", lines.get(0));
        assertEquals("cd ef", lines.get(1));

        String word = "Website:www.gamestudio.example";
        lines = TextWrapper.wrap("a " + word, font, 40, "~");
        assertEquals("a", lines.get(0));
        StringBuilder rest = new StringBuilder();
        for (int i = 1; i < lines.size(); i++) {
            assertTrue(font.stringWidth((String) lines.get(i)) <= 40);
            rest.append(lines.get(i));
        }
        assertTrue(lines.size() > 2);
        assertEquals(word, rest.toString());
    }

    @Test
    public void recordStorageAddsReplacesAndReadsBack() {
        Phone.start();
        RecordStorage storage = GameController.instance.storage;
        assertEquals("a new store has five records, all \"0\"", "0", new String(storage.readRecord(5)));
        int id = storage.writeRecord("xabcx".getBytes(), 1, 3);
        assertEquals(6, id);
        assertEquals("abc", new String(storage.readRecord(id)));
        storage.write(id, "zzhello".getBytes(), 2, 5);
        assertEquals("hello", new String(storage.readRecord(id)));
        assertEquals("0", new String(storage.readRecord(4)));
        assertEquals("a missing record reads as empty", "0", new String(storage.readRecord(42)));
    }
}
