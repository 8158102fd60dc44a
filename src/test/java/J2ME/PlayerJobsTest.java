/*
 * Tests drive the real game on /map/1-1 through Phone, one frame at a time, and check walking,
 * jumping, slopes and walls, the combo, damage, rage, death and the restore offer, and item
 * pickup. Each test starts a fresh MIDlet with Phone.start().startGame(), then holds, presses and
 * releases keys and waits with await for a state within a frame budget. Private fields are read
 * through Phone.read, and randomGives fixes GameScreen2's rolls. x and y give world coordinates,
 * and the two helpers walk the player over the pit or up to the platform's enemy.
 */
package J2ME;

import static J2ME.Phone.data;
import static J2ME.Phone.game;
import static J2ME.Phone.putPlayer;
import static J2ME.Phone.randomGives;
import static J2ME.Phone.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.BattleController;
import unnamed.GameController;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.Player2;
import unnamed.UnlockMenu;

/** Issue "The player (Player2)", on /map/1-1. */
public class PlayerJobsTest {

    /**
     * World x is the map scroll plus the on-screen x; putPlayer(p, 100) gives mapX 52 and screenX
     * 48, so 100.
     */
    private static int x(Player2 p) {
        return p.mapX + p.screenX;
    }

    /**
     * On the ground row the feet are at mapY 48 plus screenY 144, so 192.
     */
    private static int y(Player2 p) {
        return p.mapY + p.screenY;
    }

    /** Walks right from near the start and jumps (Up, Right held) over the pit at cols 5-6 (x 160..223). */
    private static void jumpThePit(Phone phone, Player2 p) {
        // -4 is Phone.RIGHT and -1 is UP: Right is held until world x 120, then Up is tapped.
        phone.down(-4);
        phone.await(30, () -> x(p) >= 120);
        phone.press(-1);
        // Right is pressed again after the Up tap and is still held when this returns, so callers
        // release it with up(-4).
        phone.down(-4);
    }

    /** Holds Right from the start, over the pit, until the platform's enemy, coming to meet the player, is 50 px away. */
    private static BattleController meetTheFirstEnemy(Phone phone, GameScreen stage) {
        // Monster 0 is the enemy standing on the platform.
        BattleController m = ((BattleController[]) read(stage, "monsters"))[0];
        Player2 p = data().player;
        jumpThePit(phone, p);
        // Waits for the player walking (state 2) on the platform at feet y 128, with the enemy
        // visible (visibility 0) and under 50 px ahead.
        phone.await(200, () -> p.state == 2 && y(p) == 128 && m.visibility == 0 && m.sprite.getX() - p.sprite.getX() < 50);
        phone.up(-4);
        return m;
    }

    @Test
    public void walkingScrollsTheMapJumpingLandsAndTheSlopeIsClimbedAndLeft() {
        Phone phone = Phone.start().startGame();
        GameScreen stage = game();
        Player2 p = data().player;

        // Ten frames of Right move x from 32 to 72, 4 px per frame.
        phone.down(-4);
        phone.frames(10);
        assertEquals(2, p.state);
        assertEquals(32 + 40, x(p));
        assertTrue("the map scrolls", p.mapX > 0);
        phone.up(-4);
        phone.frame();
        assertEquals(0, p.state);
        // The scroll is saved so that walking left can be shown to scroll back.
        int mapX = p.mapX;
        phone.down(-3);
        phone.frames(10);
        phone.up(-3);
        assertEquals(2, p.facing);
        assertTrue(x(p) < 72);
        assertTrue(p.mapX < mapX);

        jumpThePit(phone, p);
        assertEquals(3, p.state);
        List<Integer> states = new ArrayList<>();
        // Tracks the smallest feet y, starting from the ground at 192; the peak of 128 means a 64
        // px jump.
        int[] top = {192};
        // Records each state the first time it appears during the jump, until walking again.
        phone.await(60, () -> {
            top[0] = Math.min(top[0], y(p));
            if (!states.contains(p.state)) states.add(p.state);
            return p.state == 2;
        });
        assertEquals(Arrays.asList(3, 1, 5, 2), states);
        assertEquals(192 - 64, top[0]);
        assertEquals("landed past the pit", 192, y(p));
        assertTrue(x(p) >= 7 * 32);

        // Col 12 starts at x 384, past the slope at col 10, where the feet are at 4 * 32 = 128.
        phone.await(100, () -> x(p) >= 12 * 32);
        assertEquals("up the slope at col 10", 128, y(p));
        ((BattleController[]) read(stage, "monsters"))[0].visibility = 1; // the platform's enemy is out of the way
        states.clear();
        // Here only consecutive changes are recorded, until the player walks past col 28 back on
        // the ground.
        phone.await(200, () -> {
            if (states.isEmpty() || states.get(states.size() - 1) != p.state) states.add(p.state);
            return x(p) > 28 * 32 && p.state == 2;
        });
        phone.up(-4);
        assertEquals("down the other side", 192, y(p));
        assertEquals(Arrays.asList(2, 1, 5, 2), states);
    }

    @Test
    public void blowsChainIntoTheComboOnHitsShowDamageAndFillTheRageBarUntilRageRunsDown() {
        Phone phone = Phone.start().startGame();
        GameScreen stage = game();
        GameScreen2 data = data();
        Player2 p = data.player;
        // With the value 99 no roll comes out low, so no blow is a crit.
        randomGives(99); // no crit
        BattleController m = meetTheFirstEnemy(phone, stage);

        phone.press(53);
        assertEquals(8, p.state);
        assertEquals(28, p.sprite.getAnim());
        // The enemy starts at 900 hp and a plain first blow takes 60; each hit also adds 5 charge.
        phone.await(10, () -> m.hp < 900);
        assertEquals(900 - 60, m.hp);
        assertTrue("the damage number", data.touchPending);
        assertEquals(60, (int) read(data, "pendingStartZ"));
        assertEquals(5, p.charge);

        List<Integer> blows = new ArrayList<>(Arrays.asList(28));
        // Each step presses 5 again and advances one frame, recording each new animation, until
        // the player leaves state 8 or 60 steps pass.
        for (int i = 0; i < 60 && p.state == 8; i++) {
            phone.press(53);
            phone.frame();
            if (p.sprite.getAnim() != blows.get(blows.size() - 1)) blows.add(p.sprite.getAnim());
        }
        assertEquals(Arrays.asList(28, 17, 18, 30, 10, 27, 19, 0), blows);
        assertEquals("anim 27 knocks the enemy back", 4, m.mode);
        // 30 is six times the 5 charge a hit adds.
        assertEquals(6 * 5, p.charge);

        phone.await(200, () -> m.mode == 0);
        // Charge three short of the maximum, so the next hit fills it and starts rage.
        p.charge = p.chargeMax - 3;
        phone.down(-4);
        phone.await(100, () -> m.sprite.getX() - p.sprite.getX() < 40);
        phone.up(-4);
        phone.press(53);
        phone.await(10, () -> p.powered);
        assertTrue(data.showHint);
        assertEquals(p.chargeMax, p.charge);
        // Up to 394 frames for rage to end, after which the hint is off and charge is back at 0.
        phone.await(3 * 128 + 10, () -> !p.powered);
        assertFalse(data.showHint);
        assertEquals(0, p.charge);
    }

    @Test
    public void enemyBlowsKillThePlayerAndAfterTheRestoreOfferTheGameStartsAfreshAsAfterFallingIntoThePit() {
        Phone phone = Phone.start().startGame();
        GameScreen stage = game();
        GameScreen2 data = data();
        Player2 p = data.player;
        // Kept to compare with the crit chance after the restart.
        int critChance = p.critChance;
        BattleController m = meetTheFirstEnemy(phone, stage);
        phone.await(100, () -> p.hp < 1000);
        assertEquals(6, p.state);
        int hp = p.hp;
        // A second hit straight after the enemy's blow changes nothing.
        p.takeHit(100);
        assertEquals("invincible for a while after a blow", hp, p.hp);

        // With 1 hp the next enemy blow kills (state 14); a hit at 0 hp, even with invincibility
        // cleared, keeps hp at 0.
        p.hp = 1;
        phone.await(200, () -> p.state == 14);
        assertEquals(0, p.hp);
        p.invincibleTimer = 0;
        p.takeHit(100);
        assertEquals(0, p.hp);
        phone.await(40, () -> data.showMessage);
        assertEquals(13, p.state);
        assertEquals(1, data.messageIndex);

        // Round 0 follows the death by the enemy, round 1 the fall into the pit; both must end in
        // the same fresh start.
        for (int round = 0; round < 2; round++) {
            phone.frames(3);
            // 5 opens the restore offer with entry 3 selected in sub-mode 1; F2 (-7) turns it down
            // and the stage is back at once.
            phone.press(53);
            UnlockMenu offer = GameController.instance.settingsScreen;
            assertSame(offer, phone.scene());
            assertEquals(3, offer.selected);
            assertEquals(1, offer.subMode);
            phone.down(-7); // held as a thumb holds it: released once the curtain is closing
            assertSame(stage, phone.scene());
            phone.frames(5);
            phone.up(-7);
            phone.await(100, () -> p.state == 0 && !(Boolean) read(stage, "transitionActive"));
            phone.frames(20);
            assertEquals(1, stage.gameState);
            // The fresh start puts the player at x 32, feet y 192, with full stats.
            assertEquals(32, x(p));
            assertEquals(192, y(p));
            assertEquals(1000, p.hp);
            assertEquals(1000, p.maxHp);
            assertEquals(128, p.chargeMax);
            assertEquals(0, p.charge);
            assertArrayEquals(Player2.START_STATS, p.statValues);
            BattleController[] monsters = (BattleController[]) read(stage, "monsters");
            assertEquals(900, monsters[0].hp);
            // A new monster 0 stands at col 18, x 576, with full hp.
            assertEquals(18 * 32, monsters[0].posX);
            if (round == 0) {
                assertNotSame(m, monsters[0]);
                phone.down(-4); // into the pit at cols 5-6, Right held until the message shows
                phone.await(60, () -> data.showMessage);
                phone.up(-4);
                assertEquals(13, p.state);
                assertTrue("below the map", y(p) > 8 * 32);
                assertEquals(1, data.messageIndex);
            }
        }
        assertEquals("a fresh start's crit chance", critChance, p.critChance);
    }

    @Test
    public void pickingUpTheDroppedItemWithEightShowsTheNoticeAndHeals() {
        Phone phone = Phone.start().startGame();
        GameScreen stage = game();
        GameScreen2 data = data();
        Player2 p = data.player;
        // The value 0 makes every roll low, so the enemy drops its item.
        randomGives(0); // the enemy drops its item
        BattleController m = meetTheFirstEnemy(phone, stage);
        // 50 hp is under the 60 of one plain blow, so the first hit kills.
        m.hp = 50;
        phone.press(53);
        phone.await(100, () -> m.mode == 6 && m.choice == 0);
        // Lowered hp, so the heal from the item can be seen.
        p.hp = 300;
        phone.down(-4);
        phone.await(30, () -> m.sprite.getX() - p.sprite.getX() < 40);
        phone.up(-4);
        phone.frame();

        // Key 56 is the 8 key; holding it picks up the item (state 16).
        phone.down(56);
        phone.frame();
        assertEquals(16, p.state);
        phone.frame();
        phone.up(56);
        assertEquals("the item is gone", 1, m.visibility);
        assertTrue(data.showStory);
        assertEquals(900, p.healTarget);
        int slid = data.inputCursor;
        phone.frames(2);
        assertTrue("the notice slides in", data.inputCursor > slid);
        phone.await(200, () -> p.hp == 900);
        phone.frames(5);
        assertEquals(900, p.hp);
        // The notice must be non-empty and hold no U+FFFD replacement character, so its text
        // decoded.
        assertFalse("a readable notice: " + data.inputText, data.inputText.isEmpty() || data.inputText.contains("\ufffd"));
    }

    @Test
    public void wallsStopThePlayerAndALandingOnTheSlopeSnapsToTheTileBoundary() {
        Phone phone = Phone.start().startGame();
        Player2 p = data().player;
        // Left stops at x 32, the right edge of the wall tile at col 0.
        phone.down(-3);
        phone.frames(5);
        phone.up(-3);
        assertEquals("the wall at col 0", 32, x(p));

        // From 68 * 32 + 4 = 2180, walking right stops at 69 * 32 - 8 = 2200, 8 px short of the
        // wall tile.
        putPlayer(p, 68 * 32 + 4);
        phone.down(-4);
        phone.frames(10);
        phone.up(-4);
        assertEquals("the wall at col 69", 69 * 32 - 8, x(p));

        // From x 280, in col 8, the jump lands on the slope in state 5, snapped to x 320 (col 10's
        // edge) and feet y 160.
        putPlayer(p, 280);
        phone.down(-4);
        phone.press(-1); // jump to the right, onto the slope tiles of cols 10-11
        phone.down(-4);
        phone.await(60, () -> p.state == 5);
        phone.up(-4);
        assertEquals(10 * 32, x(p));
        assertEquals(5 * 32, y(p));
    }

    @Test
    public void aSecondPressChainsOnlyAfterAHitAndTheBlowDecidesTheAttackType() {
        Phone phone = Phone.start().startGame();
        Player2 p = data().player;
        // Without an enemy in reach the second press does not chain: only anim 28 plays, then the
        // player stands at anim 0.
        phone.press(53);
        phone.frame();
        phone.press(53); // a second press, but the blow hits nothing
        List<Integer> blows = new ArrayList<>();
        phone.await(20, () -> {
            if (p.state != 8) return true;
            if (!blows.contains(p.sprite.getAnim())) blows.add(p.sprite.getAnim());
            return false;
        });
        assertEquals(Arrays.asList(28), blows);
        assertEquals(0, p.state);
        assertEquals(0, p.sprite.getAnim());

        // getAttackType is read for each of animations 0..31: anim 27 gives 1, 16 and 22 give 2,
        // all others 0.
        int[] types = new int[32];
        for (int anim = 0; anim < 32; anim++) {
            p.sprite.setAnim(anim);
            types[anim] = p.getAttackType();
        }
        int[] expected = new int[32];
        expected[27] = 1;
        expected[16] = expected[22] = 2;
        assertArrayEquals(expected, types);
    }

    @Test
    public void damageIsTheBlowsValueACritDoublesItAndRageAddsAFifth() {
        Phone phone = Phone.start().startGame();
        GameScreen stage = game();
        GameScreen2 data = data();
        Player2 p = data.player;
        // The player is put 30 px right of monster 1 and turned to face it.
        BattleController m = ((BattleController[]) read(stage, "monsters"))[1];
        putPlayer(p, m.posX + 30);
        p.turnAround(); // face the enemy, which faces the player
        phone.frame();
        // Without rage a blow takes 60, doubled to 120 by a crit; with rage it takes 144, doubled
        // to 288 by a crit.
        int[][] cases = {{99, 0, 60}, {0, 0, 120}, {99, 1, 144}, {0, 1, 288}}; // random, rage, damage
        for (int[] c : cases) {
            randomGives(c[0]);
            p.powered = data.showHint = c[1] == 1;
            p.charge = 100;
            int hp = m.hp;
            phone.press(53);
            phone.await(10, () -> p.state != 8);
            assertEquals(Arrays.toString(c), c[2], hp - m.hp);
            // dragActive, the crit number, shows just when the roll value is 0.
            assertEquals("crit number", c[0] == 0, data.dragActive);
            phone.frames(8);
        }
    }
}
