/*
 * Drives the game through a simulated phone to check the state that the in-game screens share: the
 * pause menu and its panels, saving to a slot and continuing after a restart, the F1 shop and its
 * unpaid SMS path, the door's level offer, the energy-full tip dialog and the per-slot purchase
 * limit. Each test starts a fresh phone and usually enters play with startGame(), then presses
 * keys and steps frames while reading the shared GameScreen2 through data() and the current
 * GameScreen through game(). The helpers pause and backTo package the key sequences that open a
 * pause-menu entry and that close panels with F2 until a given gameState is reached. Fields that
 * have no public access are read by name with read, and public Player2 fields are set and read
 * through reflection.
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
import static J2ME.Phone.game;
import static J2ME.Phone.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import unnamed.Dialog;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.GateScreen;
import unnamed.HelpScreen;
import unnamed.MenuScreen;
import unnamed.Player2;
import unnamed.UnlockMenu;

/** Issue "Game state shared by the screens": pause menu, panels, save and continue, shop, dialog. */
public class GameStateJobsTest {
    /**
     * Names of public int fields of Player2 used by the save round-trip test, which gives field i
     * the value 1000 + 17 * i, so "screenY" at index 1 gets 1017. Every value differs, so a field
     * saved into or loaded from the wrong place fails its own assertion; getField requires each
     * name to be a public field.
     */
    static final String[] SAVED_INTS = {"screenX", "screenY", "jumpOffset", "mapX", "mapY", "facing", "counter",
            "attackTimer", "hurtTimer", "invincibleTimer", "deathTimer", "comboTimer", "blinkTimer", "fallSpeed",
            "critChance", "dashTimer", "hp", "shieldTimer", "healTarget", "recoil", "maxHp", "weaponType", "ammo",
            "hunterMax", "charge", "chargeDuration", "chargeMax", "energy"};

    /** F2 in play, then Down to the entry and 5; waits for the menu to slide in and out. */
    static void pause(Phone phone, int downs) {
        phone.press(F2);
        // Eight frames let the pause menu slide in; Down pressed before then would not reach the
        // entries.
        phone.frames(8);
        // Each Down moves one entry, so downs = 0 picks the first entry (resume); the first test
        // shows Down stopping at the seventh entry, so larger counts land on quit.
        for (int i = 0; i < downs; i++) phone.press(DOWN);
        phone.press(FIRE);
        // Nine frames let the menu slide out before the caller checks the new state or scene.
        phone.frames(9);
    }

    /**
     * One F2 closes the current panel, then the helper waits at most 12 frames for the game scene
     * to reach the given state; the panel tests call it twice, first for 3 (the pause menu) and
     * then for 1 (play).
     */
    static void backTo(Phone phone, int state) {
        phone.press(F2);
        phone.await(12, "back to state " + state, () -> phone.scene() == game() && game().gameState == state);
    }

    /**
     * Walks the pause menu entries in order, checking that each opens its panel or scene and that
     * F2 leads back to the pause menu (state 3) and then to play (state 1).
     */
    @Test
    public void pauseMenuOpensEachEntryAndF2ClosesEachPanelBackToIt() {
        Phone phone = Phone.start().startGame();
        GameScreen2 d = data();
        phone.press(F2);
        phone.frames(8);
        assertEquals(3, game().gameState);
        phone.press(UP); // already on the first entry
        phone.press(FIRE);
        phone.frames(9);
        assertEquals("resume", 1, game().gameState);

        // Entry 1 opens the shop in state 5, and its two tabs cycle: Right goes 0 to 1, then wraps
        // from 1 to 0.
        pause(phone, 1);
        assertEquals(5, game().gameState);
        assertTrue(d.showShop);
        phone.press(RIGHT);
        assertEquals(1, read(d, "shopTab"));
        phone.press(RIGHT);
        assertEquals(0, read(d, "shopTab"));
        phone.press(LEFT);
        assertEquals(1, read(d, "shopTab"));
        backTo(phone, 3);
        assertFalse(d.showShop);
        backTo(phone, 1);

        // With 150 energy, holding 5 on the upgrade panel (state 9) moves energy into
        // upgradeProgress[0] while their sum stays 150; once 100 has been paid the level rises to
        // 1, progress resets to 0 and 50 energy remains.
        d.player.energy = 150;
        pause(phone, 2);
        assertEquals(9, game().gameState);
        assertTrue(d.showUpgrade);
        phone.down(FIRE); // holding 5 pays gold in
        phone.frames(8);
        assertTrue(d.player.upgradeProgress[0] > 10);
        assertEquals(150, d.player.energy + d.player.upgradeProgress[0]);
        phone.await(40, "level up", () -> d.showMessage);
        phone.up(FIRE);
        assertEquals(2, d.messageIndex);
        assertEquals(1, d.player.upgradeIndex[0]);
        assertEquals(0, d.player.upgradeProgress[0]);
        assertEquals(50, d.player.energy);
        assertEquals(72, d.player.statValues[28]);
        phone.press(FIRE);
        assertFalse(d.showMessage);
        backTo(phone, 3);
        backTo(phone, 1);

        // Entry 4 opens a GateScreen and entry 5 a HelpScreen; F2 leaves either back to the pause
        // menu.
        pause(phone, 4);
        assertTrue(phone.scene() instanceof GateScreen);
        backTo(phone, 3);
        backTo(phone, 1);
        pause(phone, 5);
        assertTrue(phone.scene() instanceof HelpScreen);
        backTo(phone, 3);
        backTo(phone, 1);

        pause(phone, 9); // Down stops at the seventh entry: quit
        assertTrue(phone.scene() instanceof MenuScreen);
        // Quitting from the pause menu resets the player, so the energy set above drops back to 0.
        assertEquals("player reset", 0, d.player.energy);
    }

    /**
     * Saves energy, hp and upgradeIndex into slot 1 from the pause menu's entry 3 (dialog state
     * 17), restarts the phone and loads the slot through the main menu's Continue entry.
     */
    @Test
    public void saveIntoSlotOneRestartAndContinueFromIt() {
        Phone phone = Phone.start().startGame();
        Player2 p = data().player;
        p.energy = 1234;
        p.hp = 567;
        p.upgradeIndex = new int[] {2, 1, 0};
        pause(phone, 3);
        assertEquals(17, game().gameState);
        assertTrue(data().showDialog);
        phone.press(FIRE); // slot 1
        phone.frames(55); // "saving" ... "saved"
        phone.press(FIRE);
        // Calendar.MONTH is zero-based, so the equality also requires that the slot stores the
        // month in that same form.
        Calendar today = Calendar.getInstance();
        int[] date = {today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)};
        assertArrayEquals(date, new int[] {data().slot1Year, data().slot1Month, data().slot1Day});
        assertTrue(GameScreen2.slot1Saved);
        backTo(phone, 3);

        // After the restart the menu still reports slot 1 saved with the saving date and slot 2
        // empty.
        Phone again = Phone.restart().toMenu();
        GameScreen2 d = data();
        assertTrue("slot 1 saved", GameScreen2.slot1Saved);
        assertFalse("slot 2 empty", GameScreen2.slot2Saved);
        assertArrayEquals("slot 1 shows the date", date, new int[] {d.slot1Year, d.slot1Month, d.slot1Day});
        // Right then 5 picks the menu's second entry, which lists the slots (showSettings);
        // picking the empty slot 2 leaves the menu open, and Up returns to slot 1.
        again.press(RIGHT);
        again.frame();
        again.press(FIRE);
        assertTrue("Continue lists the slots", d.showSettings);
        again.frames(6);
        again.press(DOWN);
        again.press(FIRE);
        again.frames(10);
        assertTrue("the empty slot 2 can't be picked", again.scene() instanceof MenuScreen && d.showSettings);
        again.press(UP);
        again.press(FIRE);
        again.await(20, "game", () -> again.scene() instanceof GameScreen);
        // Values are checked only after loading reaches 100 and play starts, since loading is what
        // puts them back into the player.
        again.await(70, "loaded", () -> d.loadProgress >= 100);
        again.play();
        assertEquals(1234, d.player.energy);
        assertEquals(567, d.player.hp);
        assertArrayEquals(new int[] {2, 1, 0}, d.player.upgradeIndex);
    }

    /**
     * F1 in play opens an UnlockMenu whose items run from 4 to 7, with the cursor held at both
     * ends; from 7, three Ups reach 4 before 5 opens the description.
     */
    @Test
    public void shopListsItemsDescribesAndAnUnpaidSmsGrantsNothing() throws Exception {
        Phone phone = Phone.start().startGame();
        GameScreen2 d = data();
        phone.press(F1);
        UnlockMenu shop = (UnlockMenu) phone.scene();
        assertEquals(4, shop.selected);
        phone.press(UP);
        assertEquals("4 is the first item", 4, shop.selected);
        for (int i = 0; i < 5; i++) phone.press(DOWN);
        assertEquals("7 is the last", 7, shop.selected);
        phone.press(UP);
        phone.press(UP);
        phone.press(UP);
        phone.frame();
        phone.press(KEY5);
        assertEquals("description", 1, shop.subMode);
        phone.frame();
        int energy = d.player.energy;
        int[] counts = d.spawnCount.clone();
        phone.press(KEY5); // sends the SMS on its own thread
        // The SMS is sent on another thread, so the test polls the screen byte every 10 ms, at
        // most 200 times, until it reaches the error screen 27.
        for (int i = 0; i < 200 && ((Byte) read(shop, "screen")) != 27; i++) Thread.sleep(10);
        assertEquals("error screen", (byte) 27, read(shop, "screen"));
        // With no payment, neither energy nor the spawnCount limits may change.
        assertEquals("no skill points granted", energy, d.player.energy);
        assertArrayEquals(counts, d.spawnCount);
        phone.press(F2);
        assertTrue("F2 on the error screen: back to the list", phone.scene() == shop && shop.subMode == 0);
        assertEquals((byte) 1, read(shop, "screen"));
        phone.press(F2);
        phone.frame();
        assertTrue("a second F2 returns to play", phone.scene() == game() && game().gameState == 1);
    }

    /**
     * The 5 key at the door leads to the level-unlock offer, opened on item 0 with its description
     * (subMode 1) while mapIndex already points onward; F2 there goes to the main menu and resets
     * the player.
     */
    @Test
    public void doorOnwardOffersTheLevelUnlockUnpaidF2GoesToTheMenu() {
        Phone phone = Phone.start().startGame();
        Player2 p = data().player;
        p.mapX = 2064; // world x 2128: the door at column 66, standing on row 6 (feet at 192)
        p.screenX = 64;
        assertEquals(192, p.mapY + p.screenY);
        // A non-zero energy makes the reset after F2 visible as a drop to 0.
        p.energy = 77;
        phone.frames(2);
        phone.press(KEY5);
        phone.await(60, "level offer", () -> phone.scene() instanceof UnlockMenu);
        UnlockMenu offer = (UnlockMenu) phone.scene();
        assertEquals(0, offer.selected);
        assertEquals(1, offer.subMode);
        assertEquals("onward", 1, data().mapIndex);
        phone.press(F2);
        assertTrue(phone.scene() instanceof MenuScreen);
        assertEquals("player reset", 0, p.energy);
    }

    /**
     * The two addEnergy calls add up to exactly chargeMax: the first alone leaves play running,
     * the second opens the tip dialog in state 2.
     */
    @Test
    public void energyFullTipTypesPagesAndCloses() {
        Phone phone = Phone.start().startGame();
        GameScreen2 d = data();
        d.energyTipShown = false; // as after a restart from a fall
        d.addEnergy(100);
        assertEquals(1, game().gameState);
        d.addEnergy(d.player.chargeMax - 100); // lands exactly on the maximum
        assertEquals("tip dialog", 2, game().gameState);
        phone.frames(12);
        assertTrue(Dialog.open);
        // typed counts the letters shown so far and rises by one each frame until 5 completes the
        // page; a further 5 moves firstLine on by two and restarts typed at 0.
        int typed = (Integer) read(Dialog.class, "typed");
        phone.frame();
        assertEquals("types a letter a frame", typed + 1, read(Dialog.class, "typed"));
        phone.press(FIRE);
        assertTrue("5 shows the whole page", (Integer) read(Dialog.class, "typed") > typed + 10);
        phone.press(FIRE);
        assertEquals("5 again turns to the next two lines", 2, read(Dialog.class, "firstLine"));
        assertEquals(0, read(Dialog.class, "typed"));
        boolean secondTip = false;
        // Up to 20 presses of 5, each followed by 12 frames, page through the first tip; tipPage
        // is sampled after each press so the test can confirm that a second tip opened before
        // state 1 returns.
        for (int i = 0; i < 20 && game().gameState == 2; i++) {
            phone.press(FIRE);
            phone.frames(12);
            secondTip |= d.tipPage == 1;
        }
        assertEquals("closed", 1, game().gameState);
        assertTrue("the second tip followed", secondTip);
        assertFalse(d.tipShowing);
    }

    /**
     * Checks that saving and loadGame round-trip every listed Player2 int, the three Player2
     * arrays, chapter, mapIndex, skillLevels, itemCounts and three flags, including arrays of
     * differing lengths.
     */
    @Test
    public void saveWritesEveryFieldThatLoadGameReadsBack() throws Exception {
        Phone phone = Phone.start().startGame();
        GameScreen2 d = data();
        pause(phone, 3);
        phone.press(FIRE);
        // The dialog is opened and slot 1 chosen before the fields are set, so the values below
        // are in place when the later 5 performs the save.
        phone.frames(55);
        Player2 p = d.player;
        for (int i = 0; i < SAVED_INTS.length; i++) Player2.class.getField(SAVED_INTS[i]).setInt(p, 1000 + 17 * i);
        p.upgradeIndex = new int[] {3, 4, 5, 6};
        p.upgradeProgress = new int[] {7, 8};
        p.statValues = new int[] {9, 10, 11, 12, 13};
        d.chapter = 2;
        d.mapIndex = 1;
        d.skillLevels = new int[] {14, 15};
        d.itemCounts = new int[] {16, 17, 18};
        d.canMove = true;
        d.energyTipShown = false;
        d.canUseItem = true;
        phone.press(FIRE); // the real save into slot 1

        // Every saved value is replaced by a different one, so any field that loadGame(0) does not
        // restore from slot 1 fails its check.
        d.player = new Player2();
        d.chapter = d.mapIndex = 0;
        d.skillLevels = new int[1];
        d.itemCounts = new int[0];
        d.canMove = d.canUseItem = false;
        d.energyTipShown = true;
        d.loadGame(0);
        for (int i = 0; i < SAVED_INTS.length; i++) {
            assertEquals(SAVED_INTS[i], 1000 + 17 * i, Player2.class.getField(SAVED_INTS[i]).getInt(d.player));
        }
        assertArrayEquals(new int[] {3, 4, 5, 6}, d.player.upgradeIndex);
        assertArrayEquals(new int[] {7, 8}, d.player.upgradeProgress);
        assertArrayEquals(new int[] {9, 10, 11, 12, 13}, d.player.statValues);
        assertEquals(2, d.chapter);
        assertEquals(1, d.mapIndex);
        assertArrayEquals(new int[] {14, 15}, d.skillLevels);
        assertArrayEquals(new int[] {16, 17, 18}, d.itemCounts);
        assertTrue(d.canMove && !d.energyTipShown && d.canUseItem);
    }

    /**
     * A slot's count is kept at spawnCount[slot] and its limit at spawnCount[8 + slot]; for slot
     * 3, one purchase leaves count 1 and locks it, raising the limit by one frees it, and a second
     * purchase (count 2) locks it again.
     */
    @Test
    public void aSlotIsFreeWhileItsCountIsBelowItsLimit() {
        Phone.start();
        GameScreen2 d = data();
        for (int slot = 0; slot < 8; slot++) assertTrue("fresh slot " + slot, d.isUnlocked(slot));
        d.spawnCount[3]++; // a purchase counts one
        assertFalse(d.isUnlocked(3));
        assertTrue(d.isUnlocked(2) && d.isUnlocked(4));
        d.spawnCount[8 + 3]++; // a higher limit frees it again
        assertTrue(d.isUnlocked(3));
        d.spawnCount[3]++;
        assertFalse(d.isUnlocked(3));
    }
}
