package J2ME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameConfig;
import unnamed.GameController;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.MenuScreen;
import unnamed.Player2;
import unnamed.SoundScreen;
import unnamed.SplashScreen;
import unnamed.TextWrapper;

/** The four enemy kinds as GameScreen drives them on map 1-1, and the end of a stage, played through Phone. */
public class EnemyJobsTest {
    private static final int BATTLE = 0, HERO = 1, BOSS1 = 2, SHOOTER = 3;
    // map 1-1: the ground's surface, the right side of the wall column 0, the platform's surface and left end (col 12)
    private static final int FLOOR = 192, LEFT_WALL = 32, PLATFORM = 128, PLATFORM_END = 12 * 32;

    /** GameScreen2's random numbers: nextRandom(n) gives value % n (39: no crit, no drop, no dodge or guard). */
    static final class Dice extends Random {
        int value = 39;

        @Override
        public int nextInt() {
            return value << 1;
        }
    }

    private final Dice dice = new Dice();
    private Phone phone;
    private GameScreen stage;
    private Player2 player;

    /** Splash, sound off (F2), title, story mode from the menu, loading to 100%, story text, F2 into play. */
    private void startGame() {
        phone = Phone.start();
        until(() -> phone.scene() instanceof SoundScreen, 100);
        phone.press(-7);
        until(() -> phone.scene() instanceof SplashScreen, 50);
        phone.frames(2);
        phone.press(53);
        until(() -> phone.scene() instanceof MenuScreen, 50);
        phone.press(53);
        until(() -> GameController.instance.stageScreen != null, 50);
        stage = GameController.instance.stageScreen;
        until(() -> game().loadProgress >= 100, 100);
        phone.press(53);
        assertEquals(4, stage.gameState);
        phone.press(-7);
        until(() -> stage.gameState == 1 && !(Boolean) read(stage, "transitionActive"), 200);
        player = game().player;
        try {
            Field random = GameScreen2.class.getDeclaredField("random");
            random.setAccessible(true);
            random.set(game(), dice);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static GameScreen2 game() {
        return GameController.instance.gameData;
    }

    private static Object read(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void until(BooleanSupplier done, int frames) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("not within " + frames + " frames", i < frames);
            phone.frame();
        }
    }

    /** The enemy of a kind on the current map; every other enemy is sent away (visibility 1) so it can't interfere. */
    private Entity alone(int kind) {
        Entity[] monsters = (Entity[]) read(stage, "monsters"), hunters = (Entity[]) read(stage, "hunters");
        Entity[] bosses = {(Entity) read(stage, "boss1"), (Entity) read(stage, "boss5")};
        Entity[] chosen = {monsters[monsters.length - 1], hunters[0], bosses[0], bosses[1]};
        for (Entity[] group : new Entity[][] {monsters, hunters, bosses}) {
            for (Entity e : group) {
                if (e != null) e.visibility = e == chosen[kind] ? 0 : 1;
            }
        }
        return chosen[kind];
    }

    /** Puts the player's feet at world x on the floor of the current map (camera 88 px to its left). */
    private void stand(int x) {
        player.mapX = x - 88;
        player.screenX = 88;
    }

    private int front(Entity e) {
        return e.facing == 3 ? 1 : -1;
    }

    /** Plays the player: walk up to the enemy and face it, then press 5 every frame. */
    private void fight(Entity e, BooleanSupplier done, int frames) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("fight not over within " + frames + " frames", i < frames);
            int dx = e.sprite.getX() - player.sprite.getX();
            int toward = dx > 0 ? -4 : -3;
            if (Math.abs(dx) > 40 || (dx > 0) != (player.facing == 3)) {
                phone.down(toward);
                phone.frame();
                phone.up(toward);
            } else {
                phone.press(53);
                phone.frame();
            }
        }
    }

    /** The HP bar's frame (app/xuetiao.png, 0xB04040) is on screen above the enemy. */
    private boolean hpBar(Entity e) {
        Image screen = (Image) read(phone, "screen");
        int[] px = new int[60 * 40];
        screen.getRGB(px, 0, 60, Math.max(0, Math.min(116, e.sprite.getX() - 30)),
                Math.max(0, Math.min(168, e.sprite.getY() - 80)), 60, 40);
        for (int p : px) {
            if ((p & 0xFFFFFF) == 0xB04040) return true;
        }
        return false;
    }

    @Test
    public void eachEnemyKindWalksUpHitsThePlayerIsHurtKnockedBackAndDies() {
        for (int kind = BATTLE; kind <= SHOOTER; kind++) {
            String name = "kind " + kind + ": ";
            startGame();
            Entity e = alone(kind);
            int x0 = e.posX, px = x0 + front(e) * 100;
            stand(px);
            phone.frame();
            assertTrue(name + "HP bar", hpBar(e));
            until(() -> e.mode == 2, 200);
            assertTrue(name + "walked up before attacking", Math.abs(e.posX - px) < 40 && e.posX != x0);
            until(() -> player.hp < Player2.MAX_HP, 40);

            int hp = e.hp;
            fight(e, () -> e.hp < hp, 200);
            assertTrue(name + "hit effect", game().showBattle);
            if (kind != HERO) { // GameScreen sets the Hero's mode 3 for every blow: it has no knock-back
                fight(e, () -> e.mode == 4, 300);
                int from = Math.abs(e.posX - player.mapX - player.screenX);
                until(() -> e.mode != 4, 40);
                assertTrue(name + "knocked away", Math.abs(e.posX - player.mapX - player.screenX) >= from + 30);
            }
            if (kind != SHOOTER) { // its death ends the stage: see killingTheShooter...
                e.hp = 1;
                fight(e, () -> e.hp <= 0, 300);
                until(() -> e.mode == 5, 40);
                phone.frame();
                assertFalse(name + "no HP bar once down", hpBar(e));
                until(() -> e.mode == 6, 80);
            }
        }
    }

    @Test
    public void aDeadEnemysItemIsPickedUpWithDownAndItsCoinFliesToTheGold() {
        startGame();
        dice.value = 0; // every roll 0: the drop comes up
        Entity e = alone(BATTLE);
        stand(e.posX + front(e) * 100);
        until(() -> player.hp < Player2.MAX_HP, 200);
        e.hp = 1;
        fight(e, () -> e.mode == 6, 300);
        phone.frame();
        assertEquals(0, e.choice);
        assertEquals(0, e.visibility);
        until(() -> player.energy == 10, 150);

        fight(e, () -> Math.abs(e.sprite.getX() - player.sprite.getX()) <= 40, 60);
        int hp = player.hp;
        phone.down(-2);
        phone.frame();
        assertTrue(player.blocking);
        assertEquals(16, player.state);
        assertEquals(9, e.mode);
        phone.frame();
        assertEquals(1, e.visibility);
        assertTrue(game().showStory);
        phone.up(-2);
        until(() -> player.hp == Math.min(hp + 600, Player2.MAX_HP), 150);
        // BattleController, Hero and Shooter set inputText to seven U+FFFD and U+05B5 (Boss1 names the potion)
        assertFalse("the notice shows U+FFFD: \"" + game().inputText + "\"", game().inputText.indexOf('\ufffd') >= 0);
    }

    @Test
    public void killingTheShooterEndsEachStageAndAfterTheFourthTheClosingTextLeadsToTheMenu() {
        startGame();
        for (int done = 1; done <= 4; done++) {
            Entity boss = alone(SHOOTER);
            stand(boss.posX + front(boss) * 36);
            boss.hp = 1;
            boolean[] slowed = {false};
            fight(boss, () -> {
                slowed[0] |= GameConfig.frameDelay == 150 && stage.flashEnabled;
                return stage.gameState != 1;
            }, 300);
            assertTrue("slow motion and flashing while it dies", slowed[0]);
            assertEquals(40, GameConfig.frameDelay);
            assertFalse(stage.flashEnabled);
            assertEquals(done, game().saveSlot);
            if (done < 4) {
                assertEquals(11, stage.gameState);
                until(() -> game().loadProgress >= 100, 100);
                phone.press(53);
                assertEquals("stage " + (done + 1) + "'s map", done % 2 == 1 ? 40 * 32 : 70 * 32, GameScreen2.frameCounter);
                assertEquals(4, stage.gameState);
                assertEquals(TextWrapper.wrap(stage.storyTexts[done], GameConfig.font, 166, "~"), stage.creditLines);
                phone.press(-7);
                until(() -> stage.gameState == 1 && !(Boolean) read(stage, "transitionActive"), 200);
            } else {
                assertEquals(4, stage.gameState);
                assertEquals(TextWrapper.wrap(stage.storyTexts[4], GameConfig.font, 166, "~"), stage.creditLines);
                until(() -> phone.scene() instanceof MenuScreen, 1000);
            }
        }
    }

    /** Not the Shooter: it turns only at the end of its patrol or when hit. */
    @Test
    public void anEnemyFacingAwayTurnsToANearPlayerButNotToAFarOne() {
        for (int kind = BATTLE; kind <= BOSS1; kind++) {
            for (int distance : new int[] {150, 60}) {
                startGame();
                Entity e = alone(kind);
                int facing = e.facing;
                stand(e.posX - front(e) * distance);
                phone.frames(40);
                assertEquals("kind " + kind + " with the player " + distance + " px behind it turned",
                        distance < 80, e.facing != facing);
            }
        }
    }

    @Test
    public void anEnemyAttacksOnlyAPlayerWithin40pxInFrontOnItsFloor() {
        for (int kind = BATTLE; kind <= SHOOTER; kind++) {
            startGame();
            Entity e = alone(kind);
            stand(e.posX + front(e) * 100);
            boolean jumped = false, overhead = false;
            int attacks = 0;
            for (int i = 0; i < 300 && attacks == 0; i++) {
                int mode = e.mode;
                if (!jumped && e.mode == 1 && Math.abs(e.sprite.getX() - player.sprite.getX()) <= 56) {
                    phone.press(-1); // jump: the enemy walks on below the player
                    jumped = true;
                }
                phone.frame();
                int ahead = (player.sprite.getX() - e.sprite.getX()) * front(e);
                boolean level = player.sprite.getY() == e.sprite.getY();
                overhead |= !level && ahead > 0 && ahead < 40;
                if (e.mode == 2 && mode != 2) {
                    attacks++;
                    assertTrue("kind " + kind + " attacked from " + ahead + " px, level " + level,
                            level && ahead > 0 && ahead < 40);
                }
            }
            assertTrue("kind " + kind, jumped && overhead && attacks == 1);
        }
    }

    /** Pushed left at the wall of col 0 and at the platform's left end (col 12, y 128), it ends standing on ground, not in it:
     *  there BattleController falls off to the lower ground, Boss1 stops on the slope's top cell, the Shooter stays (pushed over tile 1 only). */
    @Test
    public void knockBackStopsAtAWallAndAtAnEdge() {
        StringBuilder astray = new StringBuilder();
        for (int[] at : new int[][] {{LEFT_WALL + 60, FLOOR}, {PLATFORM_END + 20, PLATFORM}}) {
            for (int kind : new int[] {BOSS1, BATTLE, SHOOTER}) {
                startGame();
                Entity e = alone(kind);
                e.posX = at[0];
                e.posY = at[1];
                stand(at[0] + 36);
                player.screenY = at[1] - player.mapY;
                fight(e, () -> e.mode == 4, 300);
                phone.frames(40);
                if (e.posY % 32 != 0 || stage.getTile(e.posX, e.posY) == 0 || stage.getTile(e.posX - 20, e.posY - 24) != 0) {
                    astray.append(" kind " + kind + " knocked from " + at[0] + "," + at[1] + " to " + e.posX + "," + e.posY + ";");
                }
            }
        }
        assertEquals("", astray.toString());
    }

    @Test
    public void aQuarterOfTheDeadLeaveAnItemTheRestVanish() {
        for (int roll : new int[] {24, 25}) {
            startGame();
            dice.value = roll;
            for (int kind = BATTLE; kind <= BOSS1; kind++) {
                Entity e = alone(kind);
                stand(e.posX - 60);
                e.hp = 0;
                e.mode = 6; // GameScreen's "dead, to be removed"
                phone.frame();
                assertEquals("kind " + kind + " roll " + roll, roll < 25 ? 0 : -1, e.choice);
                assertEquals("kind " + kind + " roll " + roll, roll < 25 ? 0 : 1, e.visibility);
                assertTrue(game().flyingActive);
            }
        }
    }
}
