/*
 * Checks how the game loads and draws sprites, maps and images: a new game's loading tip and
 * story, where the first map puts the player, enemies and bosses, a hit effect and its coin drop,
 * Layer frame stepping and mirroring, and loading the first map when arriving from the next one.
 * frameCounting steps one frame, paints it into a 176 x 208 image and counts the pixels that match
 * the colour of each given png, so a sprite is detected by its colour rather than its position.
 * Drawn subclasses Graphics and records the last drawRegion call, letting a test see the size,
 * transform and anchor that Layer.draw passes on.
 */
package J2ME;

import static J2ME.Phone.data;
import static J2ME.Phone.game;
import static J2ME.Phone.putPlayer;
import static J2ME.Phone.randomGives;
import static J2ME.Phone.read;
import static J2ME.Phone.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.BattleController;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.Hero;
import unnamed.Layer;
import unnamed.Player2;

/** Issue "Sprites, images, maps and music the game loads". */
public class LayerAndMapTest {

    /** One frame (update and paint) into our own image; returns how many pixels have the colour of each png (all are one colour). */
    static int[] frameCounting(Phone phone, String... pngs) {
        // update runs before paint so the counted frame shows the effect of one logic step.
        phone.scene().update();
        Image screen = Image.createImage(176, 208);
        phone.canvas().paint(screen.getGraphics());
        int[] px = new int[176 * 208];
        // getRGB fills px row by row with a scan length of 176, one int per pixel of the whole
        // screen.
        screen.getRGB(px, 0, 176, 0, 0, 176, 208);
        int[] counts = new int[pngs.length];
        for (int i = 0; i < pngs.length; i++) {
            try {
                int[] colour = new int[1];
                // Only pixel (0, 0) of each png is read, which is enough because each of these
                // pngs holds a single colour.
                Image.createImage(pngs[i]).getRGB(colour, 0, 1, 0, 0, 1, 1);
                // Comparison is on the full ARGB value, so alpha must match too.
                for (int p : px) counts[i] += p == colour[0] ? 1 : 0;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return counts;
    }

    /**
     * From a new game: loading (state 11) shows a tip and ignores 5 until progress reaches 100,
     * rising by 2 per frame; 5 then starts the story (state 4), which runs into play on its own.
     */
    @Test
    public void aNewGameShowsATipCountsToAHundredTellsTheStoryAndStartsOnTheFirstMap() {
        Phone phone = Phone.start();
        GameScreen2 data = data();
        GameScreen stage = phone.toMenu().newGame();

        phone.frames(10);
        assertEquals(11, stage.gameState);
        assertFalse("a tip is shown", ((List<?>) read(data, "wrappedLines")).isEmpty());
        int progress = data.loadProgress;
        phone.press(53); // too early: nothing happens
        phone.frame();
        assertEquals(11, stage.gameState);
        assertEquals(progress + 2, data.loadProgress);
        phone.await(60, () -> data.loadProgress >= 100);
        // Three more frames confirm that progress stops at 100 and does not pass it.
        phone.frames(3);
        assertEquals(100, data.loadProgress);

        phone.press(53);
        assertEquals(4, stage.gameState);
        // The wrapped story lines joined with single spaces must rebuild the first story text
        // exactly, so the wrap drops only the spaces it breaks at.
        assertEquals(stage.storyTexts[0], String.join(" ", (List<String>) stage.storyLines));
        // no F2: the text scrolls to its end and play starts by itself
        phone.await(1000, () -> stage.gameState == 1 && data.player.state == 0);

        Player2 p = data.player;
        assertEquals(32, p.mapX + p.screenX);
        assertEquals(192, p.mapY + p.screenY);
        assertEquals(3, p.facing);
        BattleController[] monsters = (BattleController[]) read(stage, "monsters");
        Hero[] hunters = (Hero[]) read(stage, "hunters");
        assertEquals(2, monsters.length);
        assertEquals(1, hunters.length);
        Entity boss1 = (Entity) read(stage, "boss1");
        Entity boss5 = (Entity) read(stage, "boss5");
        int[][] at = {{monsters[0].posX, monsters[0].posY}, {monsters[1].posX, monsters[1].posY},
                {hunters[0].posX, hunters[0].posY}, {boss1.posX, boss1.posY}, {boss5.posX, boss5.posY}};
        // Positions in 32-pixel tiles: the first monster at tile (18, 4) and the rest at y 192, at
        // x tiles 32, 36, 48 and 56.
        assertArrayEquals(new int[][] {{18 * 32, 4 * 32}, {32 * 32, 192}, {36 * 32, 192}, {48 * 32, 192}, {56 * 32, 192}}, at);
        assertEquals(900, monsters[1].hp);

        int[] drawn = frameCounting(phone, "/spx/zhujue.png", "/guanka1/name-1.png", "/guanka1/name-2.png");
        // 40 * 56 = 2240 pixels is a whole 40 x 56 player frame drawn fully on screen.
        assertEquals("the whole player", 40 * 56, drawn[0]);
        assertTrue("ground tiles", drawn[1] > 0 && drawn[2] > 0);
    }

    @Test
    public void aHitsEffectTheCoinsAndTheDroppedItemAreDrawnAndTheCoinsPayTen() {
        Phone phone = Phone.start().startGame();
        GameScreen stage = game();
        GameScreen2 data = data();
        Player2 p = data.player;
        randomGives(0); // crit, and the enemy drops its item
        BattleController m = ((BattleController[]) read(stage, "monsters"))[1];
        putPlayer(p, m.posX - 30);
        m.hp = 50;
        phone.press(53);
        phone.await(10, () -> m.mode == 3);
        assertTrue(data.showBattle);
        Layer effect = (Layer) read(data, "enemySprite");
        int step = effect.getFrame();
        int[] drawn = frameCounting(phone, "/spx/beijizhong.png", "/spx/diren1.png");
        // Painting the frame advanced the effect by one frame, modulo its frame count.
        assertEquals((step + 1) % effect.getFrameCount(), effect.getFrame());
        assertTrue("the hit effect", drawn[0] > 0);
        assertTrue("the enemy", drawn[1] > 0);
        phone.await(10, () -> !data.showBattle);
        // Once the battle effect closes it stays on its last frame.
        assertEquals(effect.getFrameCount() - 1, effect.getFrame());

        phone.await(100, () -> data.flyingActive);
        assertEquals(0, m.choice);
        drawn = frameCounting(phone, "/spx/dian.png", "/spx/daoju.png", "/spx/diren1.png");
        assertTrue("the coins", drawn[0] > 0);
        assertTrue("the dropped item", drawn[1] > 0);
        assertEquals("the dead enemy leaves only its item", 0, drawn[2]);
        assertEquals(0, p.energy);
        phone.await(100, () -> !data.flyingActive);
        assertEquals(10, p.energy);
    }

    @Test
    public void layersStepWrapRestartAndMirrorPerAnimationWhileCopiesKeepTheirOwn() {
        Phone.start();
        Layer a = new Layer("/spx/zhujue.sprite", "/spx/zhujue.png");
        a.setAnim(16); // 16 frames
        for (int i = 1; i < 16; i++) {
            a.nextFrame();
            assertEquals(i, a.getFrame());
        }
        a.nextFrame();
        assertEquals(0, a.getFrame());
        a.nextFrame();
        a.setAnim(16);
        assertEquals(0, a.getFrame());

        Drawn g = new Drawn();
        a.setAnim(1);
        a.setFlip(Drawn.MIRRORED);
        // draw(x, y) stores the position used later by draw(Graphics), which passes the 40 x 56
        // region anchored at bottom centre.
        a.draw(70, 150);
        a.draw(g);
        assertArrayEquals(new int[] {40, 56, Drawn.MIRRORED, 70, 150, Graphics.BOTTOM | Graphics.HCENTER}, g.last);
        a.setAnim(0);
        a.draw(g);
        assertEquals("only animation 1 is mirrored", 0, g.last[2]);

        // After setAnim(16) and one step, b's setAnim(1) restarts it at 0, and the next step
        // leaves it on frame 1, while a's own setAnim(1) puts a on frame 0.
        Layer b = new Layer(a);
        b.setAnim(16);
        assertEquals(16, b.getFrameCount());
        b.nextFrame();
        b.setAnim(1);
        b.setFlip(0);
        b.nextFrame();
        Drawn h = new Drawn();
        b.draw(h);
        assertSame(g.image, h.image);
        assertEquals(0, h.last[2]);
        a.setAnim(1);
        a.draw(g);
        assertEquals("the copy's mirroring is its own", Drawn.MIRRORED, g.last[2]);
        assertEquals(1, b.getFrame());
        assertEquals(0, a.getFrame());
    }

    @Test
    public void readingTheFirstMapFromTheNextMapStartsAtDoorThreeFacingLeftWithFreshEnemies() throws Exception {
        Phone.start().startGame();
        GameScreen stage = game();
        Player2 p = data().player;
        BattleController old = ((BattleController[]) read(stage, "monsters"))[1];
        // The old monster's hp of 1 makes a reused object distinguishable from a new one with 900.
        old.hp = 1;
        write(stage, "mapDirection", (byte) 1);
        Method load = GameScreen.class.getDeclaredMethod("loadMap", String.class);
        load.setAccessible(true);
        load.invoke(stage, "/map/1-1.map");

        assertEquals(64 * 32, p.mapX + p.screenX);
        assertEquals(192, p.mapY + p.screenY);
        assertEquals(2, p.facing);
        assertEquals(70 * 32, GameScreen2.mapWidth);
        BattleController[] monsters = (BattleController[]) read(stage, "monsters");
        assertEquals(2, monsters.length);
        assertNotSame(old, monsters[1]);
        assertEquals(900, monsters[1].hp);
        assertEquals(32 * 32, monsters[1].posX);
    }

    /** Records what Layer.draw asks of the screen: region size, transform, anchor point. */
    static final class Drawn extends Graphics {
        static final int MIRRORED = 2; // Sprite.TRANS_MIRROR
        int[] last;
        Image image;

        /**
         * drawRegion is the only call recorded; last keeps width, height, transform, x, y and
         * anchor in that order.
         */
        public void drawRegion(Image src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
            image = src;
            last = new int[] {w, h, transform, x, y, anchor};
        }
    }
}
