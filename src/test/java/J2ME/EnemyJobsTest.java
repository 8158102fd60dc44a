package J2ME;

import static J2ME.Phone.data;
import static J2ME.Phone.game;
import static J2ME.Phone.randomGives;
import static J2ME.Phone.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameConfig;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.MenuScreen;
import unnamed.Player2;
import unnamed.TextWrapper;

/** The four enemy kinds as GameScreen drives them on map 1-1, and the end of a stage, played through Phone. */
public class EnemyJobsTest {
    /**
     * Indexes into the chosen array of alone.
     */
    private static final int BATTLE = 0, HERO = 1, BOSS1 = 2, SHOOTER = 3;
    // map 1-1: the ground's surface, the right side of the wall column 0, the platform's surface and left end (col 12)
    private static final int FLOOR = 192, LEFT_WALL = 32, PLATFORM = 128, PLATFORM_END = 12 * 32;

    private Phone.Dice dice;
    private Phone phone;
    private GameScreen stage;
    private Player2 player;

    /** A game in play (Phone.startGame) whose random numbers are dice, showing 39: no crit, no drop, no dodge or guard. */
    private void startGame() {
        phone = Phone.start().startGame();
        stage = game();
        player = data().player;
        dice = randomGives(39);
    }

    /** The enemy of a kind on the current map; every other enemy is sent away (visibility 1) so it can't interfere. */
    private Entity alone(int kind) {
        Entity[] monsters = (Entity[]) read(stage, "monsters"), hunters = (Entity[]) read(stage, "hunters");
        Entity[] bosses = {(Entity) read(stage, "boss1"), (Entity) read(stage, "boss5")};
        // BATTLE is the last monster, HERO the first hunter, BOSS1 boss1, SHOOTER boss5.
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
        // The player's world x is mapX + screenX.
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
            // -4 walks right, -3 left.
            int toward = dx > 0 ? -4 : -3;
            // Walks while more than 40 px away or facing away, otherwise attacks. The key is
            // released each frame so heldDir is cleared.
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
        // The 60 by 40 window is clamped inside the 176 by 208 screen: x at most 116, y at most
        // 168.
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
            // The player stands 100 px in front, outside the 40 px attack reach.
            int x0 = e.posX, px = x0 + front(e) * 100;
            stand(px);
            phone.frame();
            assertTrue(name + "HP bar", hpBar(e));
            phone.await(200, () -> e.mode == 2);
            assertTrue(name + "walked up before attacking", Math.abs(e.posX - px) < 40 && e.posX != x0);
            phone.await(40, () -> player.hp < Player2.MAX_HP);

            int hp = e.hp;
            fight(e, () -> e.hp < hp, 200);
            assertTrue(name + "hit effect", data().showBattle);
            if (kind != HERO) { // GameScreen sets the Hero's mode 3 for every blow: it has no knock-back
                fight(e, () -> e.mode == 4, 300);
                // Distance from the player before the push; it must grow by at least 30.
                int from = Math.abs(e.posX - player.mapX - player.screenX);
                phone.await(40, () -> e.mode != 4);
                assertTrue(name + "knocked away", Math.abs(e.posX - player.mapX - player.screenX) >= from + 30);
            }
            if (kind != SHOOTER) { // its death ends the stage: see killingTheShooter...
                // One blow is enough to kill.
                e.hp = 1;
                fight(e, () -> e.hp <= 0, 300);
                phone.await(40, () -> e.mode == 5);
                phone.frame();
                assertFalse(name + "no HP bar once down", hpBar(e));
                phone.await(80, () -> e.mode == 6);
            }
        }
    }

    @Test
    public void aDeadEnemysItemIsPickedUpWithDownAndItsCoinFliesToTheGold() {
        startGame();
        dice.value = 0; // every roll 0: the drop comes up
        Entity e = alone(BATTLE);
        stand(e.posX + front(e) * 100);
        phone.await(200, () -> player.hp < Player2.MAX_HP);
        e.hp = 1;
        fight(e, () -> e.mode == 6, 300);
        phone.frame();
        assertEquals(0, e.choice);
        assertEquals(0, e.visibility);
        phone.await(150, () -> player.energy == 10);

        fight(e, () -> Math.abs(e.sprite.getX() - player.sprite.getX()) <= 40, 60);
        int hp = player.hp;
        // Key -2 picks up the drop within 40 px.
        phone.down(-2);
        phone.frame();
        assertTrue(player.pickingUp);
        assertEquals(16, player.state);
        assertEquals(9, e.mode);
        phone.frame();
        assertEquals(1, e.visibility);
        assertTrue(data().showStory);
        phone.up(-2);
        phone.await(150, () -> player.hp == Math.min(hp + 600, Player2.MAX_HP));
        // BattleController, Hero and Shooter set inputText to seven U+FFFD and U+05B5 (Boss1 names the potion)
        assertFalse("the notice shows U+FFFD: \"" + data().inputText + "\"", data().inputText.indexOf('\ufffd') >= 0);
    }

    @Test
    public void killingTheShooterEndsEachStageAndAfterTheFourthTheClosingTextLeadsToTheMenu() {
        startGame();
        for (int done = 1; done <= 4; done++) {
            Entity boss = alone(SHOOTER);
            // 36 px in front is inside the 40 px reach.
            stand(boss.posX + front(boss) * 36);
            boss.hp = 1;
            boolean[] slowed = {false};
            fight(boss, () -> {
                // Slow motion only has to be seen on some frame of the fight.
                slowed[0] |= GameConfig.frameDelay == 150 && stage.flashEnabled;
                return stage.gameState != 1;
            }, 300);
            assertTrue("slow motion and flashing while it dies", slowed[0]);
            assertEquals(40, GameConfig.frameDelay);
            assertFalse(stage.flashEnabled);
            assertEquals(done, data().chapter);
            if (done < 4) {
                assertEquals(11, stage.gameState);
                phone.await(100, () -> data().loadProgress >= 100);
                phone.press(53);
                // After stages 1 and 3 the map is 40 tiles of 32 px (1280); after stage 2 it is 70
                // (2240).
                assertEquals("stage " + (done + 1) + "'s map", done % 2 == 1 ? 40 * 32 : 70 * 32, GameScreen2.mapWidth);
                assertEquals(4, stage.gameState);
                assertEquals(TextWrapper.wrap(stage.storyTexts[done], GameConfig.font, 166, "~"), stage.storyLines);
                // Key -7 leaves the story.
                phone.press(-7);
                phone.await(200, () -> stage.gameState == 1 && !(Boolean) read(stage, "transitionActive"));
            } else {
                assertEquals(4, stage.gameState);
                assertEquals(TextWrapper.wrap(stage.storyTexts[4], GameConfig.font, 166, "~"), stage.storyLines);
                phone.await(1000, () -> phone.scene() instanceof MenuScreen);
            }
        }
    }

    @Test
    public void thePlayerWalkingIntoAnEnemyOfAnyKindStopsShortOfItFromEitherSide() {
        StringBuilder through = new StringBuilder();
        for (int kind = BATTLE; kind <= SHOOTER; kind++) {
            for (int side : new int[] {-1, 1}) {
                startGame();
                Entity e = alone(kind);
                stand(e.posX + side * 36);
                int toward = side < 0 ? -4 : -3;
                phone.down(toward);
                phone.frames(60);
                phone.up(toward);
                // The player ended level with or past the enemy.
                if ((player.sprite.getX() - e.sprite.getX()) * side <= 0) through.append(" kind " + kind + " side " + side + ";");
            }
        }
        assertEquals("", through.toString());
    }

    /** Not the Shooter: it turns only at the end of its patrol or when hit. */
    @Test
    public void anEnemyFacingAwayTurnsToANearPlayerButNotToAFarOne() {
        for (int kind = BATTLE; kind <= BOSS1; kind++) {
            for (int distance : new int[] {150, 60}) {
                startGame();
                Entity e = alone(kind);
                int facing = e.facing;
                // Minus front puts the player behind it: 60 px is inside the 80 px turning range,
                // 150 px outside.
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
                // One jump while it walks up within 56 px: it must not attack a player above it.
                if (!jumped && e.mode == 1 && Math.abs(e.sprite.getX() - player.sprite.getX()) <= 56) {
                    phone.press(-1); // jump: the enemy walks on below the player
                    jumped = true;
                }
                phone.frame();
                int ahead = (player.sprite.getX() - e.sprite.getX()) * front(e);
                boolean level = player.sprite.getY() == e.sprite.getY();
                // Proves the jump really put the player above it within reach.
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
                // Astray unless it stands on a tile row (y a multiple of 32), with ground under
                // its feet and nothing 20 px behind at head height.
                if (e.posY % 32 != 0 || stage.getTile(e.posX, e.posY) == 0 || stage.getTile(e.posX - 20, e.posY - 24) != 0) {
                    astray.append(" kind " + kind + " knocked from " + at[0] + "," + at[1] + " to " + e.posX + "," + e.posY + ";");
                }
            }
        }
        assertEquals("", astray.toString());
    }

    @Test
    public void aQuarterOfTheDeadLeaveAnItemTheRestVanish() {
        // The rolls on either side of the threshold of 25.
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
                assertTrue(data().flyingActive);
            }
        }
    }
}
