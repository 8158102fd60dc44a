/*
 * Runs the main in-game scene for a 176x208 screen: onKey handles input, update advances physics
 * and the upgrade charging, and render draws every layer. All three branch on the byte gameState,
 * which selects loading (11), free play (1), tip dialog (2), quick menu (3), story scroll (4) or
 * one of the panel states (5, 9, 17). Map and asset loading run inside render at particular
 * loadProgress values. Map changes go through a stripe wipe: drawStripes closes the stripes, calls
 * loadMap, then reopens them. Shared state lives on the player and on
 * GameController.instance.gameData, which this class reads and writes freely.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements J2ME.Scene {

    /**
     * Starts at 11 so the first render frames take the loading branch; onKey moves to 4 (story)
     * once loadProgress reaches 100.
     */
    public byte gameState = 11;

    private Graphics graphics;
    private Player2 player;
    /**
     * Set by drawStripes once a door is confirmed. While true, the door-tile checks in update are
     * ignored, and the end of the closing wipe calls loadMap.
     */
    boolean changingMap;
    /**
     * Chooses which spawn marker loadMap looks for in the object layer: 0 uses marker 1, 1 uses
     * marker 3. drawStripes sets it just before loadMap and resets it to 0 right after.
     */
    byte mapDirection;
    /**
     * Frames spent charging in state 9, capped at 5; update moves that many energy points per
     * frame into the selected upgrade.
     */
    private int chargeTime;
    private boolean charging;
    /**
     * Copied from the player at the end of loadMap. No code in this class reads them back.
     */
    public int cameraX = 0, cameraY = 0;
    public int playerX = 0, playerY = 0;
    /**
     * offsetX/offsetY are the current screen-shake displacement, added to the background, player
     * and enemy positions. hitFlash scales moveOffsets. jumpIndex walks through moveOffsets.
     * extraJumps is the number of additional full passes before the shake ends.
     */
    private int offsetX, offsetY, hitFlash = 2, jumpIndex, extraJumps;
    /**
     * Static shake timer: checkHit and checkBossHit set it to 1, and critical hits set it to 6.
     * Update only tests it for non-zero in the stepping branch.
     */
    private static int hitTimer;
    /**
     * Eight displacement pairs tracing a diamond around the origin. With hitFlash 2 the second
     * pair (4, 0) becomes an 8-pixel shift to the right.
     */
    private int[][] moveOffsets = new int[][]{{2, -2}, {4, 0}, {2, 2}, {0, 4}, {-2, 2}, {-4, 0}, {-2, -2}, {0, -4}};
    private boolean enemyInRange;
    /**
     * While true, onKey ignores every key and enemies skip their own state updates. drawStripes
     * clears it when a wipe phase completes.
     */
    boolean transitionActive;
    /**
     * transitionPhase 0 closes the stripes and 1 opens them. doorState is 0 off a door, 1 standing
     * on one (the prompt is drawn), and 2 confirmed by key. flashCount drives the low-HP border
     * blink.
     */
    private int transitionPhase, doorState, flashCount;
    /**
     * Nine stripes of 20 pixels cover 180 pixels, enough for the 176-pixel-wide screen.
     */
    private int stripeCount = 9, stripeWidth = 20;
    /**
     * Despite the name, each entry is the drawn width of one stripe, growing from 0 to stripeWidth
     * while closing and shrinking back while opening.
     */
    private int[] stripeHeights = new int[stripeCount];
    /**
     * Horizontal shift of each stripe while opening. It grows as the width shrinks, so the right
     * edge stays put.
     */
    private int[] stripeOffsets = new int[stripeCount];
    /**
     * menuIndex is the absolute selected entry in the quick menu. menuPending -1 means the menu is
     * closing with no action.
     */
    private int menuIndex, menuPending;
    private Image[] menuIcons;
    /**
     * menuY is the panel's vertical offset: 140 fully hidden, 0 fully shown. panelScrollDir 0
     * slides in and 1 slides out. listSel is the highlighted row inside the visible window (0..4),
     * and listTop is the first visible entry.
     */
    private int menuY = 140, panelScrollDir, listSel, listTop, visibleItems = 5;
    private Image menuImage;
    /**
     * Bob animation for the menu arrows: bobOffset runs 0..4 and back, and bobStep holds the
     * direction.
     */
    private int bobStep, bobOffset;

    /**
     * Indexed [layer][row][col] with 32-pixel tiles. Layer 0 is drawn as the background, the
     * second-to-last layer holds doors and spawn markers, and the last layer is the collision
     * layer.
     */
    private byte[][][] mapTiles;
    private BattleController[] monsters;
    private Hero[] hunters;
    private Boss1 boss1;
    private Shooter boss5;
    /**
     * Each count has three roles. During map parsing it counts markers. After the load method runs
     * it is 0, or -1 when no marker was found. The placement pass then reuses it as the next array
     * index, and -1 tells that pass to skip the type.
     */
    private int monsterCount, hunterCount;
    private int boss1Count, boss5Count;

    /**
     * One text per chapter, chosen by gameData.chapter when the story state starts. onKey wraps it
     * into storyLines at a width of 166 pixels.
     */
    public String[] storyTexts = new String[]{
        "Gi\u1ea3i quy\u1ebft \u0111\u01b0\u1ee3c r\u1eafc r\u1ed1i nh\u01b0ng m\u1ed9t v\u00e0i m\u1ed1i \u0111e d\u1ecda ti\u1ec1m t\u00e0ng l\u1ea1i xu\u1ea5t hi\u1ec7n. Parker quay tr\u1edf l\u1ea1i trung t\u00e2m nghi\u00ean c\u1ee9u \u0111\u1ec3 t\u00ecm Melia v\u00e0 ti\u1ebfn s\u0129 Rubel. Ti\u1ebfn s\u0129 n\u00f3i v\u1edbi h\u1ecd r\u1eb1ng phi\u1ebfn \u0111\u00e1 ghi l\u1ea1i truy\u1ec1n thuy\u1ebft v\u1ec1 ng\u1ecdn gi\u00e1o thanh, n\u1ebfu t\u00ecm ra \u0111\u01b0\u1ee3c th\u00eam nh\u1eefng phi\u1ebfn \u0111\u00e1 kh\u00e1c th\u00ec \u00f4ng \u1ea5y c\u00f3 th\u1ec3 t\u00ecm ra n\u01a1i c\u1ea5t gi\u1eef ng\u1ecdn gi\u00e1o. Parker quy\u1ebft \u0111\u1ecbnh quay l\u1ea1i v\u00e0 t\u00ecm th\u00eam nh\u1eefng phi\u1ebfn \u0111\u00e1 kh\u00e1c.",
        "Sau khi ti\u00eau di\u1ec7t nh\u00f3m B\u1ed1 gi\u00e0, theo nh\u01b0 v\u1ecb ti\u1ebfn s\u0129 n\u00e0y n\u00f3i, Parker t\u00ecm th\u1ea5y m\u1ed9t phi\u1ebfn \u0111\u00e1 kh\u00e1c n\u1eb1m s\u00e2u trong m\u1ed9t di t\u00edch. Sau khi t\u00ecm \u0111\u01b0\u1ee3c ng\u1ecdn gi\u00e1o th\u00e1nh, Parker r\u1ea5t ph\u1ea5n kh\u00edch, ngay l\u1eadp t\u1ee9c quay l\u1ea1i trung t\u00e2m nghi\u00ean c\u1ee9u. Tuy th\u1ebf B\u1ed1 gi\u00e0 c\u0169ng ti\u1ebfp t\u1ee5c nh\u1eefng k\u1ebf ho\u1ea1ch c\u1ee7a m\u00ecnh sau nh\u1eefng th\u1ea5t b\u1ea1i ch\u00fang ph\u1ea3i ch\u1ecbu",
        "Parker kh\u00e1m ph\u00e1 ra b\u00ed m\u1eadt v\u1ec1 Boss. Hai phi\u1ebfn \u0111\u00e1 \u0111\u00e3 b\u1ecb B\u1ed1 gi\u00e0 l\u1ea5y \u0111i.  \u0110\u1ea7u tr\u1ecdc- k\u1ebb c\u1ea7m \u0111\u1ea7u nh\u00f3m B\u1ed1 gi\u00e0 \u0111\u00e3 kh\u00e1m ph\u00e1 ra c\u00e2u chuy\u1ec7n v\u1ec1 c\u00e1c phi\u1ebfn \u0111\u00e1, ph\u00e1t hi\u1ec7n ra chi\u1ebfc gi\u00e1o th\u00e1nh \u0111\u00e3 b\u1ecb t\u00e1ch ra l\u00e0m hai ph\u1ea7n. H\u1eafn g\u1eedi hai \u0111\u1ea1o qu\u00e2n \u0111i t\u00ecm hai ph\u1ea7n n\u00e0y. Parker c\u0169ng b\u1ecb d\u1eabn \u0111i c\u00f9ng v\u1edbi ch\u00fang.",
        "Cu\u1ed1i c\u00f9ng Parker \u0111\u00e3 t\u00ecm th\u1ea5y Melia b\u1ecb giam gi\u1eef \u1edf \u0111\u1ec1n M\u1eb7t tr\u1eddi v\u00e0 t\u00ecm th\u1ea5y m\u1ed9t m\u1ea3nh c\u1ee7a ng\u1ecdn gi\u00e1o th\u00e1nh. Parker ngay l\u1eadp t\u1ee9c \u0111\u1ebfn hang \u1ed5 c\u1ee7a B\u1ed1 gi\u00e0 \u0111\u1ec3 t\u00ecm m\u1ea3nh c\u00f2n l\u1ea1i v\u00e0 ho\u00e0n th\u00e0nh m\u1ecdi chuy\u1ec7n.",
        "Sau tr\u1eadn chi\u1ebfn cu\u1ed1i c\u00f9ng, Parker \u0111\u00e3 lo\u1ea1i b\u1ecf \u0111\u01b0\u1ee3c B\u1ed1 gi\u00e0, t\u00ecm th\u1ea5y m\u1ea3nh gi\u00e1o c\u00f2n l\u1ea1i. Parker v\u00e0 Melia quy\u1ebft \u0111\u1ecbnh g\u1eedi ng\u1ecdn gi\u00e1o th\u00e1nh \u0111\u1ebfn m\u1ed9t di t\u00edch b\u00ed m\u1eadt \u0111\u1ec3 tr\u00e1nh b\u1ecb nh\u1eefng k\u1ebb x\u1ea5u nh\u00f2m ng\u00f3 b\u00e1u v\u1eadt. Sau \u0111\u00f3 hai ng\u01b0\u1eddi tr\u1edf v\u1ec1 nh\u00e0 v\u00e0 c\u00f3 nh\u1eefng cu\u1ed9c phi\u00eau l\u01b0u kh\u00e1c \u0111ang ch\u1edd h\u1ecd \u1edf ph\u00eda tr\u01b0\u1edbc."};
    public Vector storyLines;
    /**
     * Puts the first story line just above the bottom strip that drawStory clips off for the skip
     * label, so the text scrolls in from the bottom.
     */
    private int storyScrollY = 208 - GameConfig.lineHeight - 5;
    /**
     * When set, render fills the whole screen over the background, alternating red and white each
     * frame.
     */
    public boolean flashEnabled;
    private int flashTick;

    /**
     * Background tile images indexed by the value in map layer 0. There are 6 images for chapters
     * other than 0 and 2, and 10 for those two.
     */
    private Image[] tileImages;

    /**
     * Loaded once at loadProgress 30, before loadMap. Every enemy's shadow layer is built from it,
     * so it must exist before any map is loaded.
     */
    private Layer itemSprite;

    /**
     * Takes the shared player object from gameData, so changes made here are visible through
     * gameData.player as well. Clears any wrapped message lines left from a previous screen.
     */
    public GameScreen() {
        this.player = GameController.instance.gameData.player;
        GameController.instance.gameData.wrappedLines = null;
    }

    /**
     * Dispatches one key code. In order, it checks: end of loading, an active wipe, an open
     * message, a door confirmation, then a per-state switch. The game also calls it with the
     * synthetic code 1000 to cancel charging and to hand 1000 to the player's own key handler.
     */
    public final void onKey(int k) {
        // Once loading has reached 100, any key ends it, whatever gameState is. Progress is reset
        // to 0 so this fires only once per load. The chapter's story text is wrapped for
        // drawStory.
        if (GameController.instance.gameData.loadProgress >= 100) {
            this.gameState = 4;
            GameController.instance.gameData.loadProgress = 0;
            GameController.instance.gameData.wrappedLines = null;
            GameController.instance.music.play(0);
            this.storyLines = TextWrapper.wrap(this.storyTexts[GameController.instance.gameData.chapter], GameConfig.font, 166, "~");
            return;
        }
        // During a stripe wipe every key is dropped, including keys that would close messages.
        if (this.transitionActive) return;
        // An open message is modal: only the four confirm or soft keys close it, and every other
        // key is swallowed.
        if (GameController.instance.gameData.showMessage) {
            if (k == -5 || k == 53 || k == -6 || k == -7) {
                GameController.instance.gameData.showMessage = false;
                GameController.instance.gameData.wrappedLines = null;
                // Message 1 leads to the settings screen with its selection fields preset before
                // it is shown.
                if (GameController.instance.gameData.messageIndex == 1) {
                    GameController.instance.switchScreen(13);
                    GameController.instance.settingsScreen.selected = 3;
                    GameController.instance.settingsScreen.subMode = 1;
                    GameController.instance.settingsScreen.cursorRow = 0;
                    GameController.instance.settingsScreen.firstItem = 4;
                }
            }
        } else if (this.doorState == 1 && this.gameState == 1 && !this.player.airborne && (k == -5 || k == 53)) {
            this.doorState = 2;
        } else {
            switch (this.gameState) {
                case 1:
                    switch (k) {
                        // Opens the quick menu. menuY is still 140 and panelScrollDir is 0, so
                        // drawMenuScreen slides the panel in from below.
                        case -7:
                            this.gameState = 3;
                            break;
                        case -6:
                            GameController.instance.switchScreen(13);
                            GameController.instance.settingsScreen.selected = 4;
                            GameController.instance.settingsScreen.cursorRow = 0;
                            GameController.instance.settingsScreen.firstItem = 4;
                            GameController.instance.settingsScreen.subMode = 0;
                    }
                    // Every key, including the two soft keys handled above, also reaches the
                    // player's own handler.
                    this.player.handleKey(k);
                    break;
                case 2:
                    // The tip dialog only accepts confirm after the panel has fully slid in
                    // (tipSlide at 0) and before it starts closing.
                    if (GameController.instance.gameData.tipShowing) {
                        if (k == -5 || k == 53) {
                            GameScreen2 d = GameController.instance.gameData;
                            if (d.tipSlide <= 0 && !d.tipClosing) {
                                Dialog.handleKey(1);
                                if (Dialog.textDone) {
                                    // When the page text is done, the last page starts the close
                                    // and rewinds tipPage to 0; any other page advances. For a
                                    // group of three pages, pages 0 and 1 advance and page 2
                                    // closes. Setting Dialog.open false makes render reopen the
                                    // dialog with the new page.
                                    if (!(d.tipPage < d.tipTable[d.tipGroup].length - 1)) {
                                        d.tipClosing = true;
                                        Dialog.open = false;
                                        d.tipPage = 0;
                                    } else {
                                        ++d.tipPage;
                                        Dialog.open = false;
                                    }
                                }
                            }
                        }
                    } else {
                        // If the tip has already gone, the state falls back to play and the player
                        // receives the cancel code.
                        this.gameState = 1;
                        this.onKey(1000);
                    }
                    break;
                case 3:
                    switch (k) {
                        case -7:
                            // Closing without an action: the panel slides out and menuPending -1
                            // makes drawMenuScreen return to play when it is fully hidden.
                            this.panelScrollDir = 1;
                            this.menuPending = -1;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            // Confirm also only starts the slide-out; drawMenuScreen performs the
                            // action for menuIndex after the panel is hidden.
                            this.panelScrollDir = 1;
                            break;
                        case -3:
                        case 52:
                            break;
                        case -2:
                        case 56:
                            // menuIcons is filled by drawMenuScreen on the first menu frame. The
                            // selection stops at the last icon, and listSel moves within rows 0..4
                            // before listTop scrolls. From menuIndex 4 with listSel 4, pressing
                            // down gives menuIndex 5 and listTop 1.
                            if (this.menuIndex < this.menuIcons.length - 1) {
                                ++this.menuIndex;
                                if (this.listSel < 4) {
                                    ++this.listSel;
                                    break;
                                }

                                ++this.listTop;
                            }
                            break;
                        case -1:
                        case 50:
                            // Mirror of the down move: listSel moves first, and listTop scrolls
                            // once listSel is already 0.
                            if (this.menuIndex > 0) {
                                --this.menuIndex;
                                if (this.listSel > 0) {
                                    --this.listSel;
                                } else {
                                    --this.listTop;
                                }
                            }
                    }
                    break;
                case 4:
                    switch (k) {
                        case -7:
                            // Skipping the story only works before chapter 4. It starts the
                            // opening wipe straight into play and rewinds the scroll position for
                            // the next story. If the stripes are already at zero width, phase 1
                            // ends on its first frame.
                            if (GameController.instance.gameData.chapter < 4) {
                                this.transitionActive = true;
                                this.transitionPhase = 1;
                                this.gameState = 1;
                                this.storyScrollY = 208 - GameConfig.lineHeight - 5;
                            }
                    }
                    break;
                case 5:
                    switch (k) {
                        case -7:
                            GameController.instance.gameData.panelClosing = true;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            break;
                        case -4:
                        case 54:
                            // The shop has two tabs, so left and right both wrap between 0 and 1.
                            if (GameController.instance.gameData.shopTab < 1) {
                                ++GameController.instance.gameData.shopTab;
                            } else {
                                GameController.instance.gameData.shopTab = 0;
                            }
                            break;
                        case -3:
                        case 52:
                            if (GameController.instance.gameData.shopTab > 0) {
                                --GameController.instance.gameData.shopTab;
                            } else {
                                GameController.instance.gameData.shopTab = 1;
                            }
                            break;
                        case -2:
                        case 56:
                            // List movement is only active on tab 1.
                            if (GameController.instance.gameData.shopTab == 1) {
                                GameController.instance.gameData.moveSelectionDown();
                            }
                            break;
                        case -1:
                        case 50:
                            if (GameController.instance.gameData.shopTab == 1) {
                                GameController.instance.gameData.moveSelectionUp();
                            }
                    }
                    break;
                case 9:
                    switch (k) {
                        case -7:
                            GameController.instance.gameData.panelClosing = true;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            // Charging starts only with energy in hand; update does the transfer
                            // while the flag stays set.
                            if (this.player.energy > 0) {
                                this.charging = true;
                            }
                            break;
                        case -2:
                        case 56:
                            GameController.instance.gameData.moveSelectionDown();
                            break;
                        case -1:
                        case 50:
                            GameController.instance.gameData.moveSelectionUp();
                            break;
                        // The synthetic cancel code stops charging and resets the ramp-up, so the
                        // next charge starts slowly again.
                        case 1000:
                            this.charging = false;
                            this.chargeTime = 0;
                    }
                    break;
                case 13:
                    switch (k) {
                        case -7:
                            break;
                        case -6:
                            GameController.instance.gameData.panelClosing = true;
                            break;
                        case -2:
                        case 56:
                            // selectedItem is clamped to 0..1 in this state.
                            if (GameController.instance.gameData.selectedItem < 1) {
                                ++GameController.instance.gameData.selectedItem;
                            }
                            break;
                        case -1:
                        case 50:
                            if (GameController.instance.gameData.selectedItem > 0) {
                                --GameController.instance.gameData.selectedItem;
                            }
                    }
                    break;
                case 17:
                    switch (k) {
                        case -7:
                            GameController.instance.gameData.panelClosing = true;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            GameScreen2 g;
                            // The save panel works in two steps. The first confirm (hintX 0 to 1)
                            // starts the saving animation. The second confirm is accepted only
                            // after render has counted saveProgress up to 100, and it writes the
                            // record for slot hintY.
                            if (GameController.instance.gameData.hintX == 0) {
                                ++GameController.instance.gameData.hintX;
                            } else if (GameController.instance.gameData.hintX == 1 && GameController.instance.gameData.saveProgress == 100) {
                                g = GameController.instance.gameData;
                                int hintY = GameController.instance.gameData.hintY;
                                boolean stored = false;

                                try {
                                    ByteArrayOutputStream saveData = new ByteArrayOutputStream();
                                    DataOutputStream out;
                                    (out = new DataOutputStream(saveData)).writeInt(g.player.screenX);
                                    out.writeInt(g.player.screenY);
                                    out.writeInt(g.player.jumpOffset);
                                    out.writeInt(g.player.mapX);
                                    out.writeInt(g.player.mapY);
                                    out.writeInt(g.player.facing);
                                    out.writeInt(g.player.counter);
                                    out.writeInt(g.player.attackTimer);
                                    out.writeInt(g.player.hurtTimer);
                                    out.writeInt(g.player.invincibleTimer);
                                    out.writeInt(g.player.deathTimer);
                                    out.writeInt(g.player.comboTimer);
                                    out.writeInt(g.player.blinkTimer);
                                    out.writeInt(g.player.fallSpeed);
                                    out.writeInt(g.player.critChance);
                                    out.writeInt(g.player.dashTimer);
                                    out.writeInt(g.player.hp);
                                    out.writeInt(g.player.shieldTimer);
                                    out.writeInt(g.player.healTarget);
                                    out.writeInt(g.player.recoil);
                                    out.writeInt(g.player.maxHp);
                                    out.writeInt(g.player.weaponType);
                                    out.writeInt(g.player.ammo);
                                    out.writeInt(g.player.hunterMax);
                                    out.writeInt(g.player.charge);
                                    out.writeInt(g.player.chargeDuration);
                                    out.writeInt(g.player.chargeMax);
                                    out.writeInt(g.player.energy);
                                    out.writeInt(g.player.upgradeIndex.length);

                                    int i;
                                    for (i = 0; i < g.player.upgradeIndex.length; ++i) {
                                        out.writeInt(g.player.upgradeIndex[i]);
                                    }

                                    out.writeInt(g.player.upgradeProgress.length);

                                    for (i = 0; i < g.player.upgradeProgress.length; ++i) {
                                        out.writeInt(g.player.upgradeProgress[i]);
                                    }

                                    out.writeInt(g.player.statValues.length);

                                    for (i = 0; i < g.player.statValues.length; ++i) {
                                        out.writeInt(g.player.statValues[i]);
                                    }

                                    // chapter and mapIndex are written as single bytes, unlike the
                                    // int fields around them.
                                    out.writeByte(g.chapter);
                                    out.writeByte(g.mapIndex);
                                    out.writeInt(g.skillLevels.length);

                                    for (i = 0; i < g.skillLevels.length; ++i) {
                                        out.writeInt(g.skillLevels[i]);
                                    }

                                    out.writeInt(g.itemCounts.length);

                                    for (i = 0; i < g.itemCounts.length; ++i) {
                                        out.writeInt(g.itemCounts[i]);
                                    }

                                    out.writeBoolean(g.canMove);
                                    out.writeBoolean(g.energyTipShown);
                                    out.writeBoolean(g.canUseItem);
                                    byte[] data = saveData.toByteArray();
                                    // Slot 0 is stored in record 1 and slot 1 in record 2. stored
                                    // stays false if the write reports failure or anything above
                                    // throws.
                                    stored = GameController.instance.storage.write(hintY + 1, data, 0, data.length);
                                    out.close();
                                    saveData.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                g = GameController.instance.gameData;
                                int b = GameController.instance.gameData.hintY;
                                // Calendar field 1 is YEAR, 2 is MONTH (zero-based) and 5 is
                                // DAY_OF_MONTH. The save date is kept in a separate record: 4 for
                                // slot 0, 5 for slot 1. The dates are written only when the main
                                // record was stored.
                                if (stored && b == 0) {
                                    g.slot1Year = g.calendar.get(1);
                                    g.slot1Month = g.calendar.get(2);
                                    g.slot1Day = g.calendar.get(5);
                                    GameScreen2.slot1Saved = true;

                                    try {
                                        ByteArrayOutputStream saveData = new ByteArrayOutputStream();
                                        DataOutputStream out;
                                        (out = new DataOutputStream(saveData)).writeInt(g.slot1Year);
                                        out.writeInt(g.slot1Month);
                                        out.writeInt(g.slot1Day);
                                        byte[] data = saveData.toByteArray();
                                        GameController.instance.storage.write(4, data, 0, data.length);
                                        out.close();
                                        saveData.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (stored && b == 1) {
                                    g.slot2Year = g.calendar.get(1);
                                    g.slot2Month = g.calendar.get(2);
                                    g.slot2Day = g.calendar.get(5);
                                    GameScreen2.slot2Saved = true;

                                    try {
                                        ByteArrayOutputStream saveDatax = new ByteArrayOutputStream();
                                        DataOutputStream outx;
                                        (outx = new DataOutputStream(saveDatax)).writeInt(g.slot2Year);
                                        outx.writeInt(g.slot2Month);
                                        outx.writeInt(g.slot2Day);
                                        byte[] datax = saveDatax.toByteArray();
                                        GameController.instance.storage.write(5, datax, 0, datax.length);
                                        outx.close();
                                        saveDatax.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The panel returns to slot selection and the animation restarts,
                                // whether or not the write succeeded.
                                GameController.instance.gameData.hintX = 0;
                                GameController.instance.gameData.saveProgress = 0;
                            }
                            break;
                        case -2:
                        case 56:
                            // Slots can only be changed while choosing (hintX 0), and the choice
                            // is clamped to 0..1.
                            if (GameController.instance.gameData.hintX == 0 && GameController.instance.gameData.hintY < 1) {
                                ++GameController.instance.gameData.hintY;
                            }
                            break;
                        case -1:
                        case 50:
                            if (GameController.instance.gameData.hintX == 0 && GameController.instance.gameData.hintY > 0) {
                                --GameController.instance.gameData.hintY;
                            }
                    }
            }
        }

    }

    /**
     * Advances one frame: healing, animation, and in free play the shake, door checks and
     * pixel-stepped movement; in state 9 it also runs the upgrade charging.
     */
    public final void update() {
        Player2 p;
        // Healing runs at 5 HP per frame up to healTarget, which is then set to -1 to stop it. For
        // hp 90 and target 102 the steps are 95, 100, then 105 clamped to 102.
        if ((p = this.player).hp < p.healTarget) {
            p.hp += 5;
            if (p.hp >= p.healTarget) {
                p.hp = p.healTarget;
                p.healTarget = -1;
            }
        }

        if (this.gameState == 1 || this.gameState == 2) {
            // In the tip-dialog state only characters showing animation 0 keep animating; in free
            // play the player always advances.
            if (this.gameState == 2 && this.player.sprite.getAnim() == 0) {
                this.player.sprite.nextFrame();
            } else if (this.gameState == 1) {
                this.player.sprite.nextFrame();
            }

            if (this.gameState == 2) {
                int i;
                if (this.boss1 != null && this.boss1.sprite.getAnim() == 0) {
                    this.boss1.sprite.nextFrame();
                }

                if (this.boss5 != null && this.boss5.sprite.getAnim() == 0) {
                    this.boss5.sprite.nextFrame();
                }

                if (this.monsters != null) {
                    for (i = 0; i < this.monsters.length; ++i) {
                        if (this.monsters[i].sprite.getAnim() == 0) {
                            this.monsters[i].sprite.nextFrame();
                        }
                    }
                }

                if (this.hunters != null) {
                    for (i = 0; i < this.hunters.length; ++i) {
                        if (this.hunters[i].sprite.getAnim() == 0) {
                            this.hunters[i].sprite.nextFrame();
                        }
                    }
                }
            }
        }

        if (this.gameState == 1) {
            // screen shake
            if (hitTimer > 0) {
                // While hitFlash is positive the shake walks through moveOffsets once per frame.
                // After the eighth step it ends unless extraJumps asks for another pass. The last
                // pair is (0, -4), so offsetX is already 0 when it ends, and the check below
                // zeroes offsetY.
                if (this.hitFlash > 0) {
                    this.offsetX = this.moveOffsets[this.jumpIndex][0] * this.hitFlash;
                    this.offsetY = this.moveOffsets[this.jumpIndex][1] * this.hitFlash;
                    ++this.jumpIndex;
                    if (this.jumpIndex > this.moveOffsets.length - 1) {
                        if (this.extraJumps == 0) {
                            hitTimer = 0;
                            this.jumpIndex = 0;
                        } else {
                            --this.extraJumps;
                            this.jumpIndex = 0;
                        }
                    }
                } else {
                    // With hitFlash at zero the shake is a vertical jitter of ±2 pixels each frame
                    // while hitTimer counts down.
                    --hitTimer;
                    if (this.offsetY >= 0) {
                        this.offsetY = -2;
                    } else {
                        this.offsetY = 2;
                    }
                }

                if (hitTimer == 0) {
                    this.offsetY = 0;
                }
            }

            this.player.updateState();
            this.player.updateAnimation();

            GameScreen2 data;
            // In powered mode menuX counts frames and charge drops by 1 every third frame. At 0
            // the charge is refilled to chargeDuration and the mode ends, so a charge of 30 lasts
            // 90 frames.
            if ((data = GameController.instance.gameData).showHint) {
                ++data.menuX;
                if (data.menuX % 3 == 0) {
                    --data.player.charge;
                }

                if (data.player.charge <= 0) {
                    data.player.charge = data.player.chargeDuration;
                    data.showHint = false;
                    data.player.powered = false;
                    data.menuX = 0;
                }
            }

            // Movement is applied one pixel per loop pass, using the absolute speeds as remaining
            // step budgets. Tiles are sampled again before every pixel, so a fast move cannot pass
            // through a wall.
            int velX = Math.abs(this.player.velX);
            int velY = Math.abs(this.player.velY);

            while (true) {
                // Probe points relative to the player's feet in world pixels: center, head 48
                // above, upper corners 8 to each side and 24 up, and the two side points at foot
                // level.
                this.player.centerTile = this.getTile(this.player.mapX + this.player.screenX, this.player.mapY + this.player.screenY);
                this.player.headTile = this.getTile(this.player.mapX + this.player.screenX, this.player.mapY + this.player.screenY - 48);
                this.player.upLeftTile = this.getTile(this.player.mapX + this.player.screenX - 8, this.player.mapY + this.player.screenY - 24);
                this.player.upRightTile = this.getTile(this.player.mapX + this.player.screenX + 8, this.player.mapY + this.player.screenY - 24);
                this.player.rightTile = this.getTile(this.player.mapX + this.player.screenX + 8, this.player.mapY + this.player.screenY);
                this.player.leftTile = this.getTile(this.player.mapX + this.player.screenX - 8, this.player.mapY + this.player.screenY);
                this.player.objectTile = this.getObjectTile(this.player.mapX + this.player.screenX, this.player.mapY + this.player.screenY);
                this.player.objectHeadTile = this.getObjectTile(this.player.mapX + this.player.screenX, this.player.mapY + this.player.screenY - 48);
                // door tiles: 9 leads to the next stage, 13 to the previous one
                if (this.player.objectTile != 9 && this.player.objectHeadTile != 9 || this.changingMap) {
                    if (this.player.objectTile != 9 && this.player.objectHeadTile != 9 && this.player.objectTile != 13 && this.player.objectHeadTile != 13) {
                        this.doorState = 0;
                    }
                } else if (this.doorState == 0) {
                    this.doorState = 1;
                } else if (this.doorState == 2) {
                    this.onKey(1000);
                    this.transitionActive = true;
                    this.transitionPhase = 0;
                    break;
                }

                if (this.player.objectTile != 13 && this.player.objectHeadTile != 13 || this.changingMap) {
                    if (this.player.objectTile != 9 && this.player.objectHeadTile != 9 && this.player.objectTile != 13 && this.player.objectHeadTile != 13) {
                        this.doorState = 0;
                    }
                } else if (this.doorState == 0) {
                    this.doorState = 1;
                } else if (this.doorState == 2) {
                    this.onKey(1000);
                    this.transitionActive = true;
                    this.transitionPhase = 0;
                    break;
                }

                // The loop ends when both step budgets are used up, after the door checks have run
                // at least once this frame.
                if (velX <= 0 && velY <= 0) {
                    break;
                }

                if (this.player.velY < 0 && velY > 0) {
                    if (velY != 0) {
                        // A solid tile (1) above the head ends the jump: the player switches to
                        // state 1, the jump timer resets and upward speed is cancelled.
                        if (this.player.headTile == 1) {
                            this.player.state = 1;
                            this.player.jumpTimer = 0;
                            this.player.velY = 0;
                            break;
                        }

                        // Below screen row 160 the sprite itself moves up; at or above it, mapY
                        // scrolls instead.
                        if (this.player.screenY > 160) {
                            --this.player.screenY;
                        } else {
                            --this.player.mapY;
                        }
                    }
                } else if (this.player.velY > 0 && velY > 0 && velY != 0) {
                    // While falling, a wall on the side being faced (right tile for facing 3, left
                    // tile for facing 2) cancels the horizontal part of the move.
                    if (this.player.facing == 3 && this.player.rightTile > 0 || this.player.facing == 2 && this.player.leftTile > 0) {
                        this.player.velX = 0;
                        velX = 0;
                    }

                    // A landing counts only when the feet are exactly on a tile boundary (world y
                    // a multiple of 32), so the player always stands on the top edge of a tile.
                    if (this.player.centerTile > 0 && (this.player.mapY + this.player.screenY) % 32 == 0) {
                        this.player.state = 5;
                        this.player.setAnimation(7);
                        this.player.airborne = false;
                        // On some ground tile codes the x position is snapped back onto the tile
                        // grid. At world x 70 facing 3, 70 % 32 is 6, so screenX drops by 6 and
                        // world x becomes 64.
                        if (this.player.facing == 3 && (this.player.centerTile == 3 || this.player.centerTile == 5 || this.player.centerTile == 7 || this.player.centerTile == 8) && (this.player.mapX + this.player.screenX) % 32 != 0) {
                            this.player.screenX -= (this.player.mapX + this.player.screenX) % 32;
                        }

                        if (this.player.facing == 2 && (this.player.centerTile == 4 || this.player.centerTile == 5 || this.player.centerTile == 6 || this.player.centerTile == 8) && (this.player.mapX + this.player.screenX) % 32 != 0) {
                            this.player.screenX += (this.player.mapX + this.player.screenX) % 32;
                        }
                        break;
                    }

                    // Falling camera. Below screen row 112 the sprite moves. Above it, with room
                    // to scroll, mapY and screenY move in opposite directions, so the view
                    // recenters without changing world y for that pixel. The scroll limit is the
                    // map height in pixels minus the 208-pixel screen height.
                    if (this.player.screenY < 112) {
                        ++this.player.screenY;
                    } else if (this.player.screenY > 112 && this.player.mapY < (this.mapTiles[0].length << 5) - 208) {
                        ++this.player.mapY;
                        --this.player.screenY;
                    } else if (this.player.mapY < (this.mapTiles[0].length << 5) - 208) {
                        ++this.player.mapY;
                    } else {
                        // Once the map cannot scroll further the sprite falls on screen; beyond
                        // row 228 it is below the visible area and the player enters state 13.
                        ++this.player.screenY;
                        if (this.player.screenY > 228) {
                            this.player.state = 13;
                        }
                    }
                }

                // Moving left is blocked by any visible enemy on the same sprite row that is not
                // in modes 4, 5 or 6 and lies 0 to 30 pixels to the player's left. A block sends
                // the cancel code instead of moving.
                if (this.player.velX < 0 && velX > 0) {
                    boolean blocked = false;
                    if (this.gameState == 1) {
                        int i;
                        if (this.monsters != null && this.monsterCount > 0) {
                            for (i = 0; i < this.monsters.length; ++i) {
                                if (this.monsters[i].visibility == 0 && this.monsters[i].mode != 6 && this.monsters[i].mode != 4 && this.monsters[i].mode != 5 && this.monsters[i].sprite.getY() == this.player.sprite.getY() && this.player.sprite.getX() < this.monsters[i].sprite.getX() + 30 && this.player.sprite.getX() > this.monsters[i].sprite.getX()) {
                                    blocked = true;
                                    break;
                                }
                            }
                        }

                        if (!blocked && this.hunters != null && this.hunterCount > 0) {
                            for (i = 0; i < this.hunters.length; ++i) {
                                if (this.hunters[i].visibility == 0 && this.hunters[i].mode != 6 && this.hunters[i].mode != 4 && this.hunters[i].mode != 5 && this.hunters[i].sprite.getY() == this.player.sprite.getY() && this.player.sprite.getX() < this.hunters[i].sprite.getX() + 30 && this.player.sprite.getX() > this.hunters[i].sprite.getX()) {
                                    blocked = true;
                                    break;
                                }
                            }
                        }

                        if (!blocked && this.boss1 != null && this.boss1.visibility == 0 && this.boss1.mode != 6 && this.boss1.mode != 4 && this.boss1.mode != 5 && this.boss1.sprite.getY() == this.player.sprite.getY() && this.player.sprite.getX() < this.boss1.sprite.getX() + 30 && this.player.sprite.getX() > this.boss1.sprite.getX()) {
                            blocked = true;
                        }

                        if (!blocked && this.boss5 != null && this.boss5.visibility == 0 && this.boss5.mode != 6 && this.boss5.mode != 4 && this.boss5.mode != 5 && this.boss5.sprite.getY() == this.player.sprite.getY() && this.player.sprite.getX() < this.boss5.sprite.getX() + 30 && this.player.sprite.getX() > this.boss5.sprite.getX()) {
                            blocked = true;
                        }
                    }

                    if (!blocked) {
                        // A solid tile at the upper left stops the move entirely; a solid tile at
                        // foot level only stops it while airborne.
                        if (this.player.upLeftTile == 1) {
                            this.player.velX = 0;
                            velX = 0;
                        }

                        if (this.player.airborne && this.player.leftTile == 1) {
                            velX = 0;
                        }

                        // Walking off a ledge: on the ground with an empty tile below the feet,
                        // the player switches to falling and loses horizontal speed.
                        if (!this.player.airborne && this.player.centerTile == 0 && this.player.state != 0) {
                            this.player.state = 1;
                            velX = 0;
                            this.player.velX = 0;
                            this.player.airborne = true;
                        }

                        if (velX != 0) {
                            // Horizontal camera for leftward moves. Right of screen column 128 the
                            // sprite moves. Left of it, while the map can scroll, mapX and screenX
                            // trade a pixel, so world x is unchanged. At the map's left edge the
                            // sprite moves down to a minimum of 7.
                            if (this.player.screenX > 128) {
                                --this.player.screenX;
                            } else if (this.player.screenX < 128 && this.player.mapX > 0) {
                                --this.player.mapX;
                                ++this.player.screenX;
                            } else if (this.player.mapX > 0) {
                                --this.player.mapX;
                            } else if (this.player.screenX > 7) {
                                --this.player.screenX;
                            }
                        }
                    } else {
                        this.onKey(1000);
                    }
                } else if (this.player.velX > 0 && velX > 0) {
                    // Mirror of the leftward enemy test: an enemy 0 to 30 pixels to the player's
                    // right blocks the move.
                    boolean blocked = false;
                    if (this.gameState == 1) {
                        int i;
                        if (this.monsters != null && this.monsterCount > 0) {
                            for (i = 0; i < this.monsters.length; ++i) {
                                if (this.monsters[i].visibility == 0 && this.monsters[i].mode != 6 && this.monsters[i].mode != 4 && this.monsters[i].mode != 5 && this.monsters[i].sprite.getY() == this.player.sprite.getY() && this.player.sprite.getX() > this.monsters[i].sprite.getX() - 30 && this.player.sprite.getX() < this.monsters[i].sprite.getX()) {
                                    blocked = true;
                                    break;
                                }
                            }
                        }

                        if (!blocked && this.hunters != null && this.hunterCount > 0) {
                            for (i = 0; i < this.hunters.length; ++i) {
                                if (this.hunters[i].visibility == 0 && this.hunters[i].mode != 6 && this.hunters[i].mode != 4 && this.hunters[i].mode != 5 && this.hunters[i].sprite.getY() == this.player.sprite.getY() && this.player.sprite.getX() > this.hunters[i].sprite.getX() - 30 && this.player.sprite.getX() < this.hunters[i].sprite.getX()) {
                                    blocked = true;
                                    break;
                                }
                            }
                        }

                        if (!blocked && this.boss1 != null && this.boss1.visibility == 0 && this.boss1.mode != 6 && this.boss1.mode != 4 && this.boss1.mode != 5 && this.boss1.sprite.getY() == this.player.sprite.getY() && this.player.sprite.getX() > this.boss1.sprite.getX() - 30 && this.player.sprite.getX() < this.boss1.sprite.getX()) {
                            blocked = true;
                        }

                        if (!blocked && this.boss5 != null && this.boss5.visibility == 0 && this.boss5.mode != 6 && this.boss5.mode != 4 && this.boss5.mode != 5 && this.boss5.sprite.getY() == this.player.sprite.getY() && this.player.sprite.getX() > this.boss5.sprite.getX() - 30 && this.player.sprite.getX() < this.boss5.sprite.getX()) {
                            blocked = true;
                        }
                    }

                    if (!blocked) {
                        if (this.player.upRightTile == 1) {
                            this.player.velX = 0;
                            velX = 0;
                        }

                        if (this.player.airborne && this.player.rightTile == 1) {
                            velX = 0;
                        }

                        if (!this.player.airborne && this.player.centerTile == 0 && this.player.state != 0) {
                            this.player.state = 1;
                            velX = 0;
                            this.player.velX = 0;
                            this.player.airborne = true;
                        }

                        if (velX != 0) {
                            // Rightward camera. The sprite moves up to column 48, then the view
                            // scrolls until mapX reaches the map width minus the 176-pixel screen
                            // width. After that the sprite moves up to column 169.
                            if (this.player.screenX < 48) {
                                ++this.player.screenX;
                            } else if (this.player.screenX > 48 && this.player.mapX < GameScreen2.mapWidth - 176) {
                                ++this.player.mapX;
                                --this.player.screenX;
                            } else if (this.player.mapX < GameScreen2.mapWidth - 176) {
                                ++this.player.mapX;
                            } else if (this.player.screenX < 169) {
                                ++this.player.screenX;
                            }
                        }
                    } else {
                        this.onKey(1000);
                    }
                }

                // Each pass spends one pixel of each remaining budget.
                if (velX > 0) {
                    --velX;
                }

                if (velY > 0) {
                    --velY;
                }
            }
        }

        // Charging speeds up from 1 to 5 energy points per frame. With an upgrade costing 12,
        // progress at 10 and chargeTime 5, two passes raise progress to 12 and the third completes
        // the upgrade and ends the loop.
        if (this.gameState == 9 && this.charging) {
            if (this.chargeTime < 5) {
                ++this.chargeTime;
            }

            int remaining = Math.abs(this.chargeTime);
            while (remaining > 0) {
                // Charging only continues while the slot's upgrade level is below the length of
                // its cost table, so a maxed slot takes no more energy.
                if (this.chargeTime > 0 && remaining > 0 && remaining != 0 && this.player.upgradeIndex[this.player.upgradeSlot] < this.player.upgradeCosts[this.player.upgradeSlot].length) {
                    if (this.player.upgradeProgress[this.player.upgradeSlot] < this.player.upgradeCosts[this.player.upgradeSlot][this.player.upgradeIndex[this.player.upgradeSlot]]) {
                        // Running out of energy stops the charge for this frame and resets the
                        // ramp-up.
                        if (this.player.energy <= 0) {
                            this.chargeTime = 0;
                            return;
                        }

                        ++this.player.upgradeProgress[this.player.upgradeSlot];
                        --this.player.energy;
                    } else {
                        // Completing a level copies that level's value into a fixed stats entry
                        // per slot (28, 17 or 27). It then raises the level, clears progress and
                        // stops charging, and opens message 2.
                        switch (this.player.upgradeSlot) {
                            case 0:
                                this.player.statValues[28] = this.player.upgradeValues[this.player.upgradeSlot][this.player.upgradeIndex[this.player.upgradeSlot]];
                                break;
                            case 1:
                                this.player.statValues[17] = this.player.upgradeValues[this.player.upgradeSlot][this.player.upgradeIndex[this.player.upgradeSlot]];
                                break;
                            case 2:
                                this.player.statValues[27] = this.player.upgradeValues[this.player.upgradeSlot][this.player.upgradeIndex[this.player.upgradeSlot]];
                        }

                        ++this.player.upgradeIndex[this.player.upgradeSlot];
                        this.player.upgradeProgress[this.player.upgradeSlot] = 0;
                        this.chargeTime = 0;
                        remaining = 0;
                        this.onKey(1000);
                        GameController.instance.gameData.showMessage = true;
                        GameController.instance.gameData.messageIndex = 2;
                    }
                }

                if (remaining > 0) {
                    --remaining;
                }
            }
        }
    }

    /**
     * Clears the screen to a color chosen by chapter (pure blue, 255, for chapters 1 and 3), then
     * draws the visible background tiles from layer 0, offset by the camera and the shake.
     */
    private void drawBackground() {
        if (GameController.instance.gameData.chapter != 1 && GameController.instance.gameData.chapter != 3) {
            this.graphics.setColor(986895);
        } else {
            this.graphics.setColor(255);
        }

        this.graphics.fillRect(0, 0, 176, 208);

        // The loop covers one tile beyond each edge of the 176x208 view. With mapY 100 it visits
        // rows 2 to 9 and skips rows outside the map.
        for (int y = this.player.mapY / 32 - 1; y < this.player.mapY / 32 + 6 + 2; ++y) {
            for (int x = this.player.mapX / 32 - 1; x < this.player.mapX / 32 + 5 + 2; ++x) {
                // Tile values that are negative or have no image are skipped rather than drawn.
                // Anchor 20 is TOP|LEFT.
                if (x > -1 && y > -1 && y < this.mapTiles[0].length && x < this.mapTiles[0][y].length && this.mapTiles[0][y][x] > -1 && this.mapTiles[0][y][x] < this.tileImages.length) {
                    this.graphics.drawImage(this.tileImages[this.mapTiles[0][y][x]], (x << 5) - this.player.mapX + this.offsetX, (y << 5) - this.player.mapY + this.offsetY, 20);
                }
            }
        }

    }

    /**
     * Shows a prompt above the player while any visible enemy in mode 6 overlaps the player's
     * fixed pick-up box, and records the result in enemyInRange.
     */
    private void drawEnemyHints() {
        this.enemyInRange = false;
        int i;
        if (this.monsters != null) {
            for (i = 0; i < this.monsters.length; ++i) {
                if (this.monsters[i].visibility == 0 && this.monsters[i].mode == 6 && checkPlayerHit(this.player.sprite.getX(), this.player.sprite.getY(), -30, 40, this.monsters[i].sprite, 40, 50)) {
                    this.enemyInRange = true;
                }
            }
        }

        if (this.hunters != null) {
            for (i = 0; i < this.hunters.length; ++i) {
                if (this.hunters[i].visibility == 0 && this.hunters[i].mode == 6 && checkPlayerHit(this.player.sprite.getX(), this.player.sprite.getY(), -30, 40, this.hunters[i].sprite, 40, 50)) {
                    this.enemyInRange = true;
                }
            }
        }

        if (this.enemyInRange) {
            this.graphics.setColor(16777215);
            this.graphics.drawString(">8<", this.player.sprite.getX(), this.player.sprite.getY() - 80, 17);
        }

    }

    /**
     * Runs each monster for one frame: on-screen culling, hit resolution against the player's
     * attack frames, pick-up, and its own update (only in free play). It then draws the monster
     * with its HP bar and hit effect in every state.
     */
    private void updateMonsters() {
        if (this.monsters != null && this.monsterCount > 0) {
            for (int i = 0; i < this.monsters.length; ++i) {
                if (this.gameState == 1) {
                    // Monsters more than 100 pixels outside the 176x208 view, or invisible, are
                    // skipped entirely this frame, including drawing.
                    if (this.monsters[i].visibility != 0 || this.monsters[i].posX - this.player.mapX <= -100 || this.monsters[i].posX - this.player.mapX >= 276 || this.monsters[i].posY - this.player.mapY <= -100 || this.monsters[i].posY - this.player.mapY >= 308) {
                        continue;
                    }

                    this.monsters[i].draw(this.player.mapX - this.offsetX, this.player.mapY - 12 - this.offsetY);
                    if (this.monsters[i].mode != 6 && this.monsters[i].mode != 9) {
                        // A hit needs the monster alive and not in modes 4 or 5. Attack type 0
                        // sets mode 3; types 1 and 2 set mode 4 with knockback 60/6 or 90/9.
                        if (this.monsters[i].hp > 0 && this.monsters[i].mode != 4 && this.monsters[i].mode != 5 && this.canAttackMonster(this.monsters[i].sprite, 40, 50)) {
                            if (this.player.getAttackType() == 0) {
                                this.monsters[i].mode = 3;
                            } else if (this.player.getAttackType() == 1) {
                                this.monsters[i].mode = 4;
                                this.monsters[i].knockbackTimer = 60;
                                this.monsters[i].knockbackStep = 6;
                            } else if (this.player.getAttackType() == 2) {
                                this.monsters[i].mode = 4;
                                this.monsters[i].knockbackTimer = 90;
                                this.monsters[i].knockbackStep = 9;
                            }

                            // A hit from behind, with the player on the side the monster faces
                            // away from, turns the monster round and doubles the damage.
                            int multiplier = 1;
                            if (this.monsters[i].facing == 3) {
                                if (this.player.sprite.getX() < this.monsters[i].sprite.getX()) {
                                    this.monsters[i].switchStance();
                                    multiplier = 2;
                                }
                            } else if (this.monsters[i].facing == 2 && this.player.sprite.getX() > this.monsters[i].sprite.getX()) {
                                this.monsters[i].switchStance();
                                multiplier = 2;
                            }

                            // Damage is the stats entry indexed by the player's current animation.
                            // A crit roll doubles it, and powered mode first adds a fifth
                            // (integer). With base 50, powered, crit and from behind: (50 + 10) <<
                            // 1 = 120, times 2 = 240. The shift applies to the whole sum because
                            // shift binds weaker than addition.
                            if (!this.player.powered) {
                                if (GameController.instance.gameData.nextRandom(100) < this.player.critChance) {
                                    hitTimer = 6;
                                    this.hitFlash = 2;
                                    GameController.instance.gameData.spawnItem(this.monsters[i].posX, this.monsters[i].posY - 40, (this.player.statValues[this.player.sprite.getAnim()] << 1) * multiplier, 1, this.player.facing);
                                    this.monsters[i].takeDamage((this.player.statValues[this.player.sprite.getAnim()] << 1) * multiplier);
                                } else {
                                    GameController.instance.gameData.spawnItem(this.monsters[i].posX, this.monsters[i].posY - 40, this.player.statValues[this.player.sprite.getAnim()] * multiplier, 0, this.player.facing);
                                    this.monsters[i].takeDamage(this.player.statValues[this.player.sprite.getAnim()] * multiplier);
                                }
                            } else if (GameController.instance.gameData.nextRandom(100) < this.player.critChance) {
                                hitTimer = 6;
                                this.hitFlash = 2;
                                GameController.instance.gameData.spawnItem(this.monsters[i].posX, this.monsters[i].posY - 40, (this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5 << 1) * multiplier, 1, this.player.facing);
                                this.monsters[i].takeDamage((this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5 << 1) * multiplier);
                            } else {
                                GameController.instance.gameData.spawnItem(this.monsters[i].posX, this.monsters[i].posY - 40, (this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5) * multiplier, 0, this.player.facing);
                                this.monsters[i].takeDamage((this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5) * multiplier);
                            }

                            // Each landed hit gives 5 energy, but only outside powered mode.
                            if (!this.player.powered) {
                                GameController.instance.gameData.addEnergy(5);
                            }
                        }
                    } else if (this.player.pickingUp) {
                        if (checkPlayerHit(this.player.sprite.getX(), this.player.sprite.getY(), -30, 40, this.monsters[i].sprite, 40, 50)) {
                            if (GameController.instance.gameData.selectedIndex == -1) {
                                GameController.instance.gameData.selectedIndex = i;
                                GameController.instance.gameData.hoverIndex = 1;
                            }

                            if (GameController.instance.gameData.hoverIndex == 1 && i == GameController.instance.gameData.selectedIndex) {
                                this.player.state = 16;
                                this.monsters[i].mode = 9;
                            }
                        }
                    } else {
                        // A monster in mode 6 or 9 is set back to 6 when the player is not picking
                        // up.
                        this.monsters[i].mode = 6;
                    }

                    if (!this.transitionActive) {
                        this.monsters[i].updateState(this.player.mapX);
                    }
                }

                BattleController m = this.monsters[i];
                Graphics g = this.graphics;
                // Drawing happens outside the state check, so monsters stay visible behind menus
                // and panels. Modes 6 and 9 show the shadow layer animation in place of the
                // sprite.
                if (m.visibility == 0) {
                    if (m.mode != 6 && m.mode != 9) {
                        m.sprite.draw(g);
                    } else if (m.choice > -1) {
                        m.shadow.setAnim(m.choice);
                        m.shadow.draw(g);
                        m.shadow.nextFrame();
                    }

                    if (m.hp > 0) {
                        g.drawImage(GameController.instance.gameData.hpBarImage, m.sprite.getX() - 24 - 4, m.sprite.getY() - 50 - 7 - 4, 20);
                        // type and level act as a trailing red bar. type holds the HP before the
                        // last hit, the red part is (type - level) * 40 / maxHp pixels wide, and
                        // after 31 frames type snaps to the current HP. Hit from 900 to 450 of
                        // 900, the green bar is 20 pixels and the red about 40.
                        if (m.type != m.hp) {
                            g.setColor(248, 17, 76);
                            g.fillRect(m.sprite.getX() - 25, m.sprite.getY() - 50 - 8, (m.type - m.level) * 40 / m.maxHp, 3);
                            ++m.level;
                            if (m.level > 30) {
                                m.type = m.hp;
                                m.level = 0;
                            }
                        }

                        g.setColor(156, 255, 0);
                        g.fillRect(m.sprite.getX() - 25, m.sprite.getY() - 50 - 8, m.hp * 40 / m.maxHp, 3);
                        // Draws maxHp to the right and current HP to the left of the divider
                        // image, digit image 10.
                        GameController.instance.gameData.drawNumberLeft(g, m.sprite.getX() + 1, m.sprite.getY() - 50 - 19, m.maxHp);
                        GameController.instance.gameData.drawNumberRight(g, m.sprite.getX() - 8, m.sprite.getY() - 50 - 19, m.hp);
                        g.drawImage(GameController.instance.gameData.digitImages[10], m.sprite.getX() - 7, m.sprite.getY() - 50 - 19, 20);
                    }

                    if (m.hitEffectShown) {
                        if (m.facing == 2) {
                            GameController.instance.gameData.drawEffect(g, m.sprite.getX(), m.sprite.getY() - 33);
                        } else if (m.facing == 3) {
                            GameController.instance.gameData.drawEffect(g, m.sprite.getX(), m.sprite.getY() - 33);
                        }

                        // The hit effect keeps being drawn until gameData.showBattle goes false.
                        if (!GameController.instance.gameData.showBattle) {
                            m.hitEffectShown = false;
                        }
                    }

                    // stepCount is held at zero outside mode 9, so it only accumulates while the
                    // monster is being picked up.
                    if (m.mode != 9) {
                        m.stepCount = 0;
                    }
                }
            }
        }

    }

    /**
     * Hunter counterpart of updateMonsters with different rules. Mode 4 does not block hits, and
     * every attack type only sets mode 3 with no knockback. A hit gives 10 energy, pick-up uses
     * hoverIndex 8, and the HP bar sits 60 pixels above the sprite.
     */
    private void updateHunters() {
        if (this.hunters != null && this.hunterCount > 0) {
            for (int i = 0; i < this.hunters.length; ++i) {
                if (this.gameState == 1) {
                    if (this.hunters[i].visibility != 0 || this.hunters[i].posX - this.player.mapX <= -100 || this.hunters[i].posX - this.player.mapX >= 276 || this.hunters[i].posY - this.player.mapY <= -100 || this.hunters[i].posY - this.player.mapY >= 308) {
                        continue;
                    }

                    this.hunters[i].draw(this.player.mapX - this.offsetX, this.player.mapY - 12 - this.offsetY);
                    if (this.hunters[i].mode != 6 && this.hunters[i].mode != 9) {
                        if (this.hunters[i].hp > 0 && this.hunters[i].mode != 5 && this.canAttackMonster(this.hunters[i].sprite, 40, 50)) {
                            if (this.player.getAttackType() == 0) {
                                this.hunters[i].mode = 3;
                            } else if (this.player.getAttackType() == 1) {
                                this.hunters[i].mode = 3;
                            } else if (this.player.getAttackType() == 2) {
                                this.hunters[i].mode = 3;
                            }

                            int multiplier = 1;
                            if (this.hunters[i].facing == 3) {
                                if (this.player.sprite.getX() < this.hunters[i].sprite.getX()) {
                                    this.hunters[i].turnAround();
                                    multiplier = 2;
                                }
                            } else if (this.hunters[i].facing == 2 && this.player.sprite.getX() > this.hunters[i].sprite.getX()) {
                                this.hunters[i].turnAround();
                                multiplier = 2;
                            }

                            if (!this.player.powered) {
                                if (GameController.instance.gameData.nextRandom(100) < this.player.critChance) {
                                    hitTimer = 6;
                                    this.hitFlash = 2;
                                    GameController.instance.gameData.spawnItem(this.hunters[i].posX, this.hunters[i].posY - 40, (this.player.statValues[this.player.sprite.getAnim()] << 1) * multiplier, 1, this.player.facing);
                                    this.hunters[i].takeDamage((this.player.statValues[this.player.sprite.getAnim()] << 1) * multiplier);
                                } else {
                                    GameController.instance.gameData.spawnItem(this.hunters[i].posX, this.hunters[i].posY - 40, this.player.statValues[this.player.sprite.getAnim()] * multiplier, 0, this.player.facing);
                                    this.hunters[i].takeDamage(this.player.statValues[this.player.sprite.getAnim()] * multiplier);
                                }
                            } else if (GameController.instance.gameData.nextRandom(100) < this.player.critChance) {
                                hitTimer = 6;
                                this.hitFlash = 2;
                                GameController.instance.gameData.spawnItem(this.hunters[i].posX, this.hunters[i].posY - 40, (this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5 << 1) * multiplier, 1, this.player.facing);
                                this.hunters[i].takeDamage((this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5 << 1) * multiplier);
                            } else {
                                GameController.instance.gameData.spawnItem(this.hunters[i].posX, this.hunters[i].posY - 40, (this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5) * multiplier, 0, this.player.facing);
                                this.hunters[i].takeDamage((this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5) * multiplier);
                            }

                            if (!this.player.powered) {
                                GameController.instance.gameData.addEnergy(10);
                            }
                        }
                    } else if (this.player.pickingUp) {
                        if (checkPlayerHit(this.player.sprite.getX(), this.player.sprite.getY(), -30, 40, this.hunters[i].sprite, 40, 50)) {
                            if (GameController.instance.gameData.selectedIndex == -1) {
                                GameController.instance.gameData.selectedIndex = i;
                                GameController.instance.gameData.hoverIndex = 8;
                            }

                            if (GameController.instance.gameData.hoverIndex == 8 && i == GameController.instance.gameData.selectedIndex) {
                                this.player.state = 16;
                                this.hunters[i].mode = 9;
                            }
                        }
                    } else {
                        this.hunters[i].mode = 6;
                    }

                    if (!this.transitionActive) {
                        this.hunters[i].update();
                    }
                }

                Hero h = this.hunters[i];
                Graphics g = this.graphics;
                if (h.visibility == 0) {
                    if (h.mode != 6 && h.mode != 9) {
                        h.sprite.draw(g);
                    } else if (h.choice > -1) {
                        h.shadow.setAnim(h.choice);
                        h.shadow.draw(g);
                        h.shadow.nextFrame();
                    }

                    if (h.hp > 0) {
                        g.drawImage(GameController.instance.gameData.hpBarImage, h.sprite.getX() - 24 - 4, h.sprite.getY() - 60 - 7 - 4, 20);
                        if (h.type != h.hp) {
                            g.setColor(248, 17, 76);
                            g.fillRect(h.sprite.getX() - 25, h.sprite.getY() - 60 - 8, (h.type - h.level) * 40 / h.maxHp, 3);
                            ++h.level;
                            if (h.level > 30) {
                                h.type = h.hp;
                                h.level = 0;
                            }
                        }

                        g.setColor(156, 255, 0);
                        g.fillRect(h.sprite.getX() - 25, h.sprite.getY() - 60 - 8, h.hp * 40 / h.maxHp, 3);
                        GameController.instance.gameData.drawNumberLeft(g, h.sprite.getX() + 1, h.sprite.getY() - 60 - 19, h.maxHp);
                        GameController.instance.gameData.drawNumberRight(g, h.sprite.getX() - 8, h.sprite.getY() - 60 - 19, h.hp);
                        g.drawImage(GameController.instance.gameData.digitImages[10], h.sprite.getX() - 7, h.sprite.getY() - 60 - 19, 20);
                    }

                    if (h.hitEffectShown) {
                        if (h.facing == 2) {
                            GameController.instance.gameData.drawEffect(g, h.sprite.getX(), h.sprite.getY() - 33);
                        } else if (h.facing == 3) {
                            GameController.instance.gameData.drawEffect(g, h.sprite.getX(), h.sprite.getY() - 33);
                        }

                        if (!GameController.instance.gameData.showBattle) {
                            h.hitEffectShown = false;
                        }
                    }

                    if (h.mode != 9) {
                        h.endCounter = 0;
                    }
                }
            }
        }

    }

    /**
     * Builds the monster array sized by the marker count from loadMap. Only the first monster
     * loads the sprite files; the others are built from it with the Layer copy constructor. The
     * count is then set to 0 so loadMap's placement pass can use it as an index, or to -1 when
     * there are no monsters.
     */
    private void loadMonsters() {
        if (this.monsterCount > 0) {
            this.monsters = new BattleController[this.monsterCount];
            this.monsters[0] = new BattleController();
            this.monsters[0].sprite = new Layer("/spx/diren1.sprite", "/spx/diren1.png");
            this.monsters[0].shadow = new Layer(this.itemSprite);
            this.monsters[0].mode = 0;
            this.monsters[0].facing = 3;
            this.monsters[0].hp = 900;
            this.monsters[0].maxHp = 900;

            int i;
            // Sets frame 0 on every animation of the first sprite before settling on animation 0,
            // so the copies made below start from that state.
            for (i = 0; i < this.monsters[0].sprite.getAnimCount(); ++i) {
                this.monsters[0].sprite.setAnim(i);
                this.monsters[0].sprite.setFrame(0);
            }

            this.monsters[0].sprite.setAnim(0);

            for (i = 1; i < this.monsterCount; ++i) {
                this.monsters[i] = new BattleController();
                this.monsters[i].sprite = new Layer(this.monsters[0].sprite);
                this.monsters[i].shadow = new Layer(this.itemSprite);
                this.monsters[i].mode = 0;
                this.monsters[i].facing = 3;
                this.monsters[i].hp = 900;
                this.monsters[i].maxHp = 900;
            }

            this.monsterCount = 0;
        } else {
            this.monsterCount = -1;
        }

    }

    /**
     * Same scheme as loadMonsters for hunters, with their own sprite and 1500 HP.
     */
    private void loadHunters() {
        if (this.hunterCount > 0) {
            this.hunters = new Hero[this.hunterCount];
            this.hunters[0] = new Hero();
            this.hunters[0].sprite = new Layer("/spx/hunhun5.sprite", "/spx/hunhun5.png");
            this.hunters[0].shadow = new Layer(this.itemSprite);
            this.hunters[0].mode = 0;
            this.hunters[0].facing = 3;
            this.hunters[0].hp = 1500;
            this.hunters[0].maxHp = 1500;

            int i;
            for (i = 0; i < this.hunters[0].sprite.getAnimCount(); ++i) {
                this.hunters[0].sprite.setAnim(i);
                this.hunters[0].sprite.setFrame(0);
            }

            this.hunters[0].sprite.setAnim(0);

            for (i = 1; i < this.hunterCount; ++i) {
                this.hunters[i] = new Hero();
                this.hunters[i].sprite = new Layer(this.hunters[0].sprite);
                this.hunters[i].shadow = new Layer(this.itemSprite);
                this.hunters[i].mode = 0;
                this.hunters[i].facing = 3;
                this.hunters[i].hp = 1500;
                this.hunters[i].maxHp = 1500;
            }

            this.hunterCount = 0;
        } else {
            this.hunterCount = -1;
        }

    }

    /**
     * Reports whether the player's attack reaches a target this frame. Hit boxes exist only on
     * particular animation and frame pairs: frame 0 of animation 3 in the air, or listed frames
     * while in state 8. The box side follows facing (3 to the right).
     */
    private boolean canAttackMonster(Layer targetSprite, int width, int height) {
        if (this.player.airborne && this.player.sprite.getAnim() == 3 && this.player.sprite.getFrame() == 0) {
            return this.player.facing == 3 ? checkHit(this.player.sprite.getX(), this.player.sprite.getY(), 10, 40, targetSprite, 40, 50) : checkHit(this.player.sprite.getX(), this.player.sprite.getY(), -30, 40, targetSprite, 40, 50);
        } else {
            if (this.player.state == 8) {
                // Animations 20 to 22 at frame 6 use the 60-pixel box, starting at the player for
                // facing 3 or 60 pixels to the left otherwise.
                if (this.player.sprite.getAnim() == 20 && this.player.sprite.getFrame() == 6 || this.player.sprite.getAnim() == 21 && this.player.sprite.getFrame() == 6 || this.player.sprite.getAnim() == 22 && this.player.sprite.getFrame() == 6) {
                    return this.player.facing == 3 ? checkBossHit(this.player.sprite.getX(), this.player.sprite.getY(), 0, 40, targetSprite, 40, 50) : checkBossHit(this.player.sprite.getX(), this.player.sprite.getY(), -60, 40, targetSprite, 40, 50);
                }

                if (this.player.sprite.getAnim() == 28 && this.player.sprite.getFrame() == 3 || this.player.sprite.getAnim() == 17 && this.player.sprite.getFrame() == 5 || this.player.sprite.getAnim() == 18 && this.player.sprite.getFrame() == 5 || this.player.sprite.getAnim() == 30 && this.player.sprite.getFrame() == 5 || this.player.sprite.getAnim() == 10 && this.player.sprite.getFrame() == 5 || this.player.sprite.getAnim() == 27 && this.player.sprite.getFrame() == 5 || this.player.sprite.getAnim() == 16 && this.player.sprite.getFrame() == 14) {
                    return this.player.facing == 3 ? checkHit(this.player.sprite.getX(), this.player.sprite.getY(), 10, 40, targetSprite, 40, 50) : checkHit(this.player.sprite.getX(), this.player.sprite.getY(), -30, 40, targetSprite, 40, 50);
                }

                // Animation 19 at frame 5 uses a 60-pixel box starting 30 pixels left of the
                // player, so it reaches both sides whatever the facing.
                if (this.player.sprite.getAnim() == 19 && this.player.sprite.getFrame() == 5) {
                    return checkBossHit(this.player.sprite.getX(), this.player.sprite.getY(), -30, 40, targetSprite, 40, 50);
                }
            }

            return false;
        }
    }

    /**
     * Tests a 20x40 box at x + dx, with its bottom at the player's feet, against a width x height
     * box centered on the target's x with its bottom at the target's y; dy is not used. Facing 3
     * at x 100 gives 110..130, which overlaps a 40-wide target at 140 (120..160). A hit also
     * starts a one-pass shake and sets hitEnemy on the player.
     */
    private boolean checkHit(int x, int y, int dx, int dy, Layer target, int width, int height) {
        if (GameScreen2.rectsOverlap(x + dx, y - 40, 20, 40, target.getX() - width / 2, target.getY() - height, width, height)) {
            hitTimer = 1;
            this.hitFlash = 1;
            this.player.hitEnemy = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as checkHit with a 60-pixel-wide player box.
     */
    private boolean checkBossHit(int x, int y, int dx, int dy, Layer target, int width, int height) {
        if (GameScreen2.rectsOverlap(x + dx, y - 40, 60, 40, target.getX() - width / 2, target.getY() - height, width, height)) {
            hitTimer = 1;
            this.hitFlash = 1;
            this.player.hitEnemy = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses fixed boxes whatever its offset and size arguments: 60x40 centered on the player and
     * 40x50 centered on the target, both with bottoms at their y.
     */
    private static boolean checkPlayerHit(int x, int y, int dx, int dy, Layer target, int width, int height) {
        if (GameScreen2.rectsOverlap(x - 30, y - 40, 60, 40, target.getX() - 20, target.getY() - 50, 40, 50)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts world pixels to a tile and reads the collision (last) layer. Outside the map, or
     * with no map loaded, it returns 0, the empty value. Java division truncates toward zero, so x
     * from -31 to -1 still lands in column 0. The width check uses row 0's length.
     */
    public final byte getTile(int x, int y) {
        byte tile = 0;
        int row = y / 32;
        int col = x / 32;
        if (this.mapTiles != null && row >= 0 && row < this.mapTiles[0].length && col >= 0 && col < this.mapTiles[0][0].length) {
            tile = this.mapTiles[this.mapTiles.length - 1][row][col];
        }

        return tile;
    }

    /**
     * Same lookup on the second-to-last layer, which holds doors and spawn markers.
     */
    private byte getObjectTile(int x, int y) {
        byte tile = 0;
        int row = y / 32;
        int col = x / 32;
        if (this.mapTiles != null && row >= 0 && row < this.mapTiles[0].length && col >= 0 && col < this.mapTiles[0][0].length) {
            tile = this.mapTiles[this.mapTiles.length - 2][row][col];
        }

        return tile;
    }

    /**
     * Draws one frame and, in the loading state, performs the loading steps. Drawing order:
     * background, flash, floating numbers, enemies and bosses, player, prompts, HUD, flying items,
     * banner, state panels, low-HP border, message, story, and the stripe wipe last.
     */
    public final void render(Graphics g) {
        this.graphics = g;
        this.graphics.setColor(66, 51, 49);
        this.graphics.fillRect(0, 0, 176, 208);
        if (this.gameState == 11) {
            GameController.instance.gameData.showLoading = true;
            GameController.instance.gameData.drawLoadingScreen(this.graphics, 0);

            try {
                // These steps run only on the frames where loadProgress equals exactly 30 or 34.
                // At 30 the item sprite is loaded before loadMap, because enemy shadows are built
                // from it. A pending save is applied first so chapter and mapIndex pick the right
                // file.
                if (GameController.instance.gameData.loadProgress == 30) {
                    this.player.init();
                    this.itemSprite = new Layer("/spx/daoju.sprite", "/spx/daoju.png");
                    if (GameController.instance.gameData.isLoading) {
                        GameController.instance.gameData.loadGame(GameController.instance.gameData.loadSlot);
                        GameController.instance.gameData.isLoading = false;
                        GameController.instance.gameData.loadSlot = 0;
                    }

                    // Chapters 0 and 2 use the map set "/map/1-N.map" and the other chapters
                    // "/map/2-N.map", where N is mapIndex + 1.
                    if (GameController.instance.gameData.chapter != 0 && GameController.instance.gameData.chapter != 2) {
                        this.loadMap("/map/2-" + (GameController.instance.gameData.mapIndex + 1) + ".map");
                    } else {
                        this.loadMap("/map/1-" + (GameController.instance.gameData.mapIndex + 1) + ".map");
                    }
                }

                if (GameController.instance.gameData.loadProgress == 34) {
                    int i;
                    if (GameController.instance.gameData.chapter != 0 && GameController.instance.gameData.chapter != 2) {
                        this.tileImages = new Image[6];

                        for (i = 0; i < this.tileImages.length; ++i) {
                            this.tileImages[i] = Image.createImage("/guanka4/xiagu_" + i + ".png");
                        }
                    } else {
                        this.tileImages = new Image[10];

                        for (i = 0; i < this.tileImages.length; ++i) {
                            this.tileImages[i] = Image.createImage("/guanka1/name-" + (i + 1) + ".png");
                        }
                    }

                    this.menuImage = Image.createImage("/kuaijie/caidan.png");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The player sprite is placed from its screen position plus the shake. The extra 12
            // pixels match the mapY - 12 camera used when enemies are drawn.
            this.player.sprite.setX(this.player.screenX + this.offsetX);
            this.player.sprite.setY(this.player.screenY + 12 + this.offsetY + this.player.jumpOffset);
            this.drawBackground();
            if (this.flashEnabled) {
                ++this.flashTick;
                if (this.flashTick % 2 == 0) {
                    this.graphics.setColor(16711680);
                } else {
                    this.graphics.setColor(16777215);
                }

                this.graphics.fillRect(0, 0, 176, 208);
            }

            GameScreen2 data = GameController.instance.gameData;
            // A floating number in world coordinates rises 2 pixels per frame for 5 frames, then
            // holds until frame 30.
            if (data.touchPending) {
                data.drawNumberLeft(this.graphics, data.pendingStartX - data.player.mapX, data.pendingStartY - data.player.mapY - 30, data.pendingStartZ);
                if (data.pendingTimer < 5) {
                    ++data.pendingTimer;
                    data.pendingStartY -= 2;
                } else if (data.pendingTimer < 30) {
                    ++data.pendingTimer;
                } else {
                    data.touchPending = false;
                    data.pendingTimer = 0;
                }
            }

            // A second floating number stays still for 15 frames, then clears itself and
            // critFrame.
            if (data.dragActive) {
                data.drawNumberLeft(this.graphics, data.dragX - data.player.mapX - 10, data.dragY - data.player.mapY - 40, data.dragZ);
                if (data.dragCounter < 15) {
                    ++data.dragCounter;
                } else {
                    data.dragActive = false;
                    data.dragCounter = 0;
                    data.critFrame = 0;
                }
            }

            // Enemies are drawn before the player so the player appears on top.
            this.updateMonsters();
            this.updateHunters();

            boss5Block:
            {
                // Boss5 is not culled by distance, unlike the other enemies, and is always drawn
                // with its sprite rather than a shadow.
                if (this.boss5 != null) {
                    if (this.gameState == 1) {
                        if (this.boss5.visibility != 0) {
                            break boss5Block;
                        }

                        this.boss5.draw(this.player.mapX - this.offsetX, this.player.mapY - 12 - this.offsetY);
                        if (this.boss5.hp > 0 && this.boss5.mode != 4 && this.boss5.mode != 5 && this.canAttackMonster(this.boss5.sprite, 40, 50)) {
                            if (this.player.getAttackType() == 0) {
                                // Against attack type 0, boss5 enters mode 8 whenever
                                // nextRandom(40) is below 20. In mode 8 the damage and the number
                                // are skipped, but the shake and the 10 energy still apply.
                                if (GameController.instance.gameData.nextRandom(40) < 20) {
                                    this.boss5.mode = 8;
                                } else {
                                    this.boss5.mode = 3;
                                }
                            } else if (this.player.getAttackType() == 1) {
                                // Attack types 1 and 2 set mode 4 with remaining 140, and step
                                // speed 7 or 11.
                                this.boss5.mode = 4;
                                this.boss5.remaining = 140;
                                this.boss5.stepSpeed = 7;
                            } else if (this.player.getAttackType() == 2) {
                                this.boss5.mode = 4;
                                this.boss5.remaining = 140;
                                this.boss5.stepSpeed = 11;
                            }

                            int multiplier = 1;
                            if (this.boss5.facing == 3) {
                                if (this.player.sprite.getX() < this.boss5.sprite.getX()) {
                                    this.boss5.turnAround();
                                    multiplier = 2;
                                }
                            } else if (this.boss5.facing == 2 && this.player.sprite.getX() > this.boss5.sprite.getX()) {
                                this.boss5.turnAround();
                                multiplier = 2;
                            }

                            if (!this.player.powered) {
                                if (GameController.instance.gameData.nextRandom(100) < this.player.critChance) {
                                    hitTimer = 6;
                                    this.hitFlash = 2;
                                    if (this.boss5.mode != 8) {
                                        GameController.instance.gameData.spawnItem(this.boss5.posX, this.boss5.posY - 40, (this.player.statValues[this.player.sprite.getAnim()] << 1) * multiplier, 1, this.player.facing);
                                        this.boss5.takeDamage((this.player.statValues[this.player.sprite.getAnim()] << 1) * multiplier);
                                    }
                                } else if (this.boss5.mode != 8) {
                                    GameController.instance.gameData.spawnItem(this.boss5.posX, this.boss5.posY - 40, this.player.statValues[this.player.sprite.getAnim()] * multiplier, 0, this.player.facing);
                                    this.boss5.takeDamage(this.player.statValues[this.player.sprite.getAnim()] * multiplier);
                                }
                            } else if (GameController.instance.gameData.nextRandom(100) < this.player.critChance) {
                                hitTimer = 6;
                                this.hitFlash = 2;
                                if (this.boss5.mode != 8) {
                                    GameController.instance.gameData.spawnItem(this.boss5.posX, this.boss5.posY - 40, (this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5 << 1) * multiplier, 1, this.player.facing);
                                    this.boss5.takeDamage((this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5 << 1) * multiplier);
                                }
                            } else if (this.boss5.mode != 8) {
                                GameController.instance.gameData.spawnItem(this.boss5.posX, this.boss5.posY - 40, (this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5) * multiplier, 0, this.player.facing);
                                this.boss5.takeDamage((this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5) * multiplier);
                            }

                            if (!this.player.powered) {
                                GameController.instance.gameData.addEnergy(10);
                            }
                        }

                        if (!this.transitionActive) {
                            this.boss5.update();
                        }
                    }

                    Shooter s = this.boss5;
                    Graphics bg = this.graphics;
                    if (s.visibility == 0) {
                        s.sprite.draw(bg);
                        if (s.hp > 0) {
                            bg.drawImage(GameController.instance.gameData.hpBarImage, s.sprite.getX() - 24 - 4, s.sprite.getY() - 60 - 7 - 4, 20);
                            if (s.type != s.hp) {
                                bg.setColor(248, 17, 76);
                                bg.fillRect(s.sprite.getX() - 25, s.sprite.getY() - 60 - 8, (s.type - s.level) * 40 / s.maxHp, 3);
                                ++s.level;
                                if (s.level > 30) {
                                    s.type = s.hp;
                                    s.level = 0;
                                }
                            }

                            bg.setColor(156, 255, 0);
                            bg.fillRect(s.sprite.getX() - 25, s.sprite.getY() - 60 - 8, s.hp * 40 / s.maxHp, 3);
                            GameController.instance.gameData.drawNumberLeft(bg, s.sprite.getX() + 1, s.sprite.getY() - 60 - 19, s.maxHp);
                            GameController.instance.gameData.drawNumberRight(bg, s.sprite.getX() - 8, s.sprite.getY() - 60 - 19, s.hp);
                            bg.drawImage(GameController.instance.gameData.digitImages[10], s.sprite.getX() - 7, s.sprite.getY() - 60 - 19, 20);
                        }

                        if (s.hitEffectShown) {
                            if (s.facing == 2) {
                                GameController.instance.gameData.drawEffect(bg, s.sprite.getX(), s.sprite.getY() - 45);
                            } else if (s.facing == 3) {
                                GameController.instance.gameData.drawEffect(bg, s.sprite.getX(), s.sprite.getY() - 45);
                            }

                            if (!GameController.instance.gameData.showBattle) {
                                s.hitEffectShown = false;
                            }
                        }

                        // In mode 9 a white bar fills to 40 pixels as counter reaches 60 (counter
                        // 30 gives 20 pixels); in any other mode the counter is held at 0.
                        if (s.mode == 9) {
                            bg.drawImage(GameController.instance.gameData.hpBarImage, s.sprite.getX() - 24 - 4, s.sprite.getY() - 60 - 7 - 4, 20);
                            bg.setColor(16777215);
                            bg.fillRect(s.sprite.getX() - 25, s.sprite.getY() - 60 - 8, s.counter * 40 / 60, 3);
                        } else {
                            s.counter = 0;
                        }
                    }
                }
            }

            boss1Block:
            {
                // boss1Count is positive only after loadMap placed the boss, and -1 when the map
                // had no marker.
                if (this.boss1 != null && this.boss1Count > 0) {
                    if (this.gameState == 1) {
                        if (this.boss1.visibility != 0 || this.boss1.posX - this.player.mapX <= -100 || this.boss1.posX - this.player.mapX >= 276 || this.boss1.posY - this.player.mapY <= -100 || this.boss1.posY - this.player.mapY >= 308) {
                            break boss1Block;
                        }

                        this.boss1.draw(this.player.mapX - this.offsetX, this.player.mapY - 12 - this.offsetY);
                        if (this.boss1.mode != 6 && this.boss1.mode != 9) {
                            if (this.boss1.hp > 0 && this.boss1.mode != 4 && this.boss1.mode != 5 && this.canAttackMonster(this.boss1.sprite, 40, 50)) {
                                if (this.player.getAttackType() == 0) {
                                    // Against attack type 0, boss1 enters mode 11 whenever
                                    // nextRandom(50) is below 20, and takes no damage from that
                                    // hit. Attack types 1 and 2 set mode 4 with knockback 70/7 or
                                    // 110/11.
                                    if (GameController.instance.gameData.nextRandom(50) < 20) {
                                        this.boss1.mode = 11;
                                    } else {
                                        this.boss1.mode = 3;
                                    }
                                } else if (this.player.getAttackType() == 1) {
                                    this.boss1.mode = 4;
                                    this.boss1.knockbackTimer = 70;
                                    this.boss1.knockbackStep = 7;
                                } else if (this.player.getAttackType() == 2) {
                                    this.boss1.mode = 4;
                                    this.boss1.knockbackTimer = 110;
                                    this.boss1.knockbackStep = 11;
                                }

                                int multiplier = 1;
                                if (this.boss1.facing == 3) {
                                    if (this.player.sprite.getX() < this.boss1.sprite.getX()) {
                                        this.boss1.turnAround();
                                        multiplier = 2;
                                    }
                                } else if (this.boss1.facing == 2 && this.player.sprite.getX() > this.boss1.sprite.getX()) {
                                    this.boss1.turnAround();
                                    multiplier = 2;
                                }

                                if (!this.player.powered) {
                                    if (GameController.instance.gameData.nextRandom(100) < this.player.critChance) {
                                        hitTimer = 6;
                                        this.hitFlash = 2;
                                        if (this.boss1.mode != 11) {
                                            GameController.instance.gameData.spawnItem(this.boss1.posX, this.boss1.posY - 40, (this.player.statValues[this.player.sprite.getAnim()] << 1) * multiplier, 1, this.player.facing);
                                            this.boss1.takeDamage((this.player.statValues[this.player.sprite.getAnim()] << 1) * multiplier);
                                        }
                                    } else if (this.boss1.mode != 11) {
                                        GameController.instance.gameData.spawnItem(this.boss1.posX, this.boss1.posY - 40, this.player.statValues[this.player.sprite.getAnim()] * multiplier, 0, this.player.facing);
                                        this.boss1.takeDamage(this.player.statValues[this.player.sprite.getAnim()] * multiplier);
                                    }
                                } else if (GameController.instance.gameData.nextRandom(100) < this.player.critChance) {
                                    hitTimer = 6;
                                    this.hitFlash = 2;
                                    if (this.boss1.mode != 11) {
                                        GameController.instance.gameData.spawnItem(this.boss1.posX, this.boss1.posY - 40, (this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5 << 1) * multiplier, 1, this.player.facing);
                                        this.boss1.takeDamage((this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5 << 1) * multiplier);
                                    }
                                } else if (this.boss1.mode != 11) {
                                    GameController.instance.gameData.spawnItem(this.boss1.posX, this.boss1.posY - 40, (this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5) * multiplier, 0, this.player.facing);
                                    this.boss1.takeDamage((this.player.statValues[this.player.sprite.getAnim()] + this.player.statValues[this.player.sprite.getAnim()] / 5) * multiplier);
                                }

                                if (!this.player.powered) {
                                    GameController.instance.gameData.addEnergy(10);
                                }
                            }
                        } else if (this.player.pickingUp) {
                            if (checkPlayerHit(this.player.sprite.getX(), this.player.sprite.getY(), -30, 40, this.boss1.sprite, 40, 50)) {
                                this.player.state = 16;
                                this.boss1.mode = 9;
                            }
                        } else {
                            this.boss1.mode = 6;
                        }

                        if (!this.transitionActive) {
                            this.boss1.update();
                        }
                    }

                    Boss1 b = this.boss1;
                    Graphics bg = this.graphics;
                    if (b.visibility == 0) {
                        b.sprite.draw(bg);
                        if (b.hp > 0) {
                            bg.drawImage(GameController.instance.gameData.hpBarImage, b.sprite.getX() - 24 - 4, b.sprite.getY() - 60 - 7 - 4, 20);
                            if (b.type != b.hp) {
                                bg.setColor(248, 17, 76);
                                bg.fillRect(b.sprite.getX() - 25, b.sprite.getY() - 60 - 8, (b.type - b.level) * 40 / b.maxHp, 3);
                                ++b.level;
                                if (b.level > 30) {
                                    b.type = b.hp;
                                    b.level = 0;
                                }
                            }

                            bg.setColor(156, 255, 0);
                            bg.fillRect(b.sprite.getX() - 25, b.sprite.getY() - 60 - 8, b.hp * 40 / b.maxHp, 3);
                            GameController.instance.gameData.drawNumberLeft(bg, b.sprite.getX() + 1, b.sprite.getY() - 60 - 19, b.maxHp);
                            GameController.instance.gameData.drawNumberRight(bg, b.sprite.getX() - 8, b.sprite.getY() - 60 - 19, b.hp);
                            bg.drawImage(GameController.instance.gameData.digitImages[10], b.sprite.getX() - 7, b.sprite.getY() - 60 - 19, 20);
                        }

                        if (b.hitEffectShown) {
                            if (b.facing == 2) {
                                GameController.instance.gameData.drawEffect(bg, b.sprite.getX(), b.sprite.getY() - 45);
                            } else if (b.facing == 3) {
                                GameController.instance.gameData.drawEffect(bg, b.sprite.getX(), b.sprite.getY() - 45);
                            }

                            if (!GameController.instance.gameData.showBattle) {
                                b.hitEffectShown = false;
                            }
                        }

                        if (b.mode == 9) {
                            bg.drawImage(GameController.instance.gameData.hpBarImage, b.sprite.getX() - 24 - 4, b.sprite.getY() - 60 - 7 - 4, 20);
                            bg.setColor(16777215);
                            // Same pick-up bar as boss5, driven by stepCount out of 60.
                            bg.fillRect(b.sprite.getX() - 25, b.sprite.getY() - 60 - 8, b.stepCount * 40 / 60, 3);
                        } else {
                            b.stepCount = 0;
                        }
                    }
                }
            }

            this.player.draw(this.graphics);
            this.drawEnemyHints();
            // The door prompt appears while doorState is 1, 80 pixels above the player's feet.
            if (this.doorState == 1) {
                this.graphics.setColor(16777215);
                this.graphics.drawString(">5<", this.player.sprite.getX(), this.player.sprite.getY() - 80, 17);
            }

            if (this.gameState == 1 || this.gameState == 2) {
                Graphics hud = this.graphics;
                // Three 100x5 outlined bars at the top left: energy, charge and HP. Energy is
                // scaled against 9999, so 5000 energy fills 49 pixels.
                hud.setColor(1084219);
                hud.drawRect(0, 0, 100, 5);
                hud.drawRect(0, 5, 100, 5);
                hud.drawRect(0, 10, 100, 5);
                hud.setColor(12045281);
                hud.fillRect(1, 1, data.player.energy * 99 / 9999, 4);
                if (!data.showHint) {
                    hud.setColor(12538396);
                } else {
                    // In powered mode the charge bar pulses: its green channel rises and falls by
                    // 25 per frame between 0 and 250, ten frames each way.
                    hud.setColor(255, data.hintX2, 0);
                    if (data.pulseState == 0) {
                        if (data.hintX2 < 250) {
                            data.hintX2 += 25;
                        } else {
                            data.pulseState = 1;
                        }
                    } else if (data.pulseState == 1) {
                        if (data.hintX2 > 0) {
                            data.hintX2 -= 25;
                        } else {
                            data.pulseState = 0;
                        }
                    }
                }

                // A full charge sends key code 48 to the player's own handler.
                if (data.player.charge >= data.player.chargeMax) {
                    data.player.handleKey(48);
                }

                hud.fillRect(1, 6, data.player.charge * 99 / data.player.chargeMax, 4);
                hud.setColor(5177088);
                hud.fillRect(1, 11, data.player.hp * 99 / data.player.maxHp, 4);
                // menuOpen stays true only while fadeTimer runs. menuTimer slides between -100 and
                // 0 in steps of 20.
                if (data.fadeTimer > 0) {
                    --data.fadeTimer;
                } else {
                    data.menuOpen = false;
                }

                if (data.menuOpen) {
                    if (data.menuTimer < 0) {
                        data.menuTimer += 20;
                    }
                } else if (data.menuTimer > -100) {
                    data.menuTimer -= 20;
                }

                // The menu icon and shop background are drawn only while the quick menu is fully
                // hidden. Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT.
                if (this.gameState == 1 && this.menuY == 140) {
                    this.graphics.drawImage(this.menuImage, 160, 66 + this.menuY, 40);
                    this.graphics.drawImage(GameController.instance.gameData.shopBackground, 1, 207, 36);
                }
            }

            GameController.instance.gameData.drawFlyingItems(this.graphics);
            Graphics ng = this.graphics;
            // A text banner slides in from the right edge 4 pixels per frame until its full width
            // plus 4 is showing. inputLength then counts 50 frames, and the banner slides back
            // out; at 0 it resets and hides.
            if (data.showStory) {
                ng.setColor(2631704);
                ng.fillRect(176 - data.inputCursor, 50, GameConfig.font.stringWidth(data.inputText) + 4, GameConfig.lineHeight + 4);
                ng.setColor(4210736);
                ng.fillRect(177 - data.inputCursor, 51, GameConfig.font.stringWidth(data.inputText) + 2, GameConfig.lineHeight + 2);
                ng.setColor(16777215);
                ng.drawString(data.inputText, 178 - data.inputCursor, 52, 20);
                if (data.inputMode == 0) {
                    if (data.inputCursor < GameConfig.font.stringWidth(data.inputText) + 4) {
                        data.inputCursor += 4;
                        if (data.inputCursor > GameConfig.font.stringWidth(data.inputText) + 4) {
                            data.inputCursor = GameConfig.font.stringWidth(data.inputText) + 4;
                        }
                    } else if (data.inputLength < 50) {
                        ++data.inputLength;
                    } else {
                        data.inputMode = 1;
                    }
                } else if (data.inputCursor > 0) {
                    data.inputCursor -= 4;
                    if (data.inputCursor <= 0) {
                        data.inputCursor = 0;
                        data.inputMode = 0;
                        data.inputLength = 0;
                        data.showStory = false;
                    }
                }
            }

            if (this.gameState == 5) {
                GameController.instance.gameData.drawUpgradePanel(this.graphics);
            }

            if (this.gameState == 3) {
                this.drawMenuScreen();
            }

            if (this.gameState == 9) {
                GameController.instance.gameData.drawSkillPanel(this.graphics);
            }

            if (this.gameState == 17) {
                Graphics sg = this.graphics;
                // Save panel: slot rows show their digit when empty, or the saved date when used.
                // The selected slot is drawn in white.
                if (data.showDialog) {
                    data.drawMenu(sg, 2);
                    GameScreen2.drawPanel(sg, 55 - data.xOffset, 35, 132, 100, 0, data.dialogY);
                    if (data.hintX == 0) {
                        sg.setColor(10520640);
                        sg.fillRect(63 - data.xOffset, 87 + data.dialogY, 116, 1);
                        if (!GameScreen2.slot1Saved) {
                            if (data.hintY == 0) {
                                sg.setColor(16777215);
                            } else {
                                sg.setColor(10520640);
                            }

                            sg.drawString("1", 88, 77 + data.dialogY, 33);
                        } else {
                            if (data.hintY == 0) {
                                sg.setColor(16777215);
                            } else {
                                sg.setColor(10520640);
                            }

                            data.drawNumberLeft(sg, 92 - data.xOffset, 78 + data.dialogY, data.slot1Year);
                            sg.drawImage(data.digitImages[10], 112 - data.xOffset, 78 + data.dialogY, 20);
                            // MONTH is zero-based, so 1 is added. Months up to index 8 get a
                            // leading zero: slot1Month 2 draws "0" then "3". Days below 10 are
                            // padded the same way.
                            if (data.slot1Month > 8) {
                                data.drawNumberLeft(sg, 119 - data.xOffset, 78 + data.dialogY, data.slot1Month + 1);
                            } else {
                                data.drawNumberRight(sg, 124 - data.xOffset, 78 + data.dialogY, 0);
                                data.drawNumberRight(sg, 129 - data.xOffset, 78 + data.dialogY, data.slot1Month + 1);
                            }

                            sg.drawImage(data.digitImages[10], 129 - data.xOffset, 78 + data.dialogY, 20);
                            if (data.slot1Day > 9) {
                                data.drawNumberLeft(sg, 136 - data.xOffset, 78 + data.dialogY, data.slot1Day);
                            } else {
                                data.drawNumberRight(sg, 141 - data.xOffset, 78 + data.dialogY, 0);
                                data.drawNumberRight(sg, 146 - data.xOffset, 78 + data.dialogY, data.slot1Day);
                            }
                        }

                        if (!GameScreen2.slot2Saved) {
                            if (data.hintY == 1) {
                                sg.setColor(16777215);
                            } else {
                                sg.setColor(10520640);
                            }

                            sg.drawString("2", 88, 97 + data.dialogY, 17);
                        } else {
                            if (data.hintY == 1) {
                                sg.setColor(16777215);
                            } else {
                                sg.setColor(10520640);
                            }

                            data.drawNumberLeft(sg, 92 - data.xOffset, 98 + GameConfig.lineHeight + data.dialogY, data.slot2Year);
                            sg.drawImage(data.digitImages[10], 112 - data.xOffset, 98 + GameConfig.lineHeight + data.dialogY, 20);
                            if (data.slot2Month > 8) {
                                data.drawNumberLeft(sg, 119 - data.xOffset, 98 + GameConfig.lineHeight + data.dialogY, data.slot2Month + 1);
                            } else {
                                data.drawNumberRight(sg, 124 - data.xOffset, 98 + GameConfig.lineHeight + data.dialogY, 0);
                                data.drawNumberRight(sg, 129 - data.xOffset, 98 + GameConfig.lineHeight + data.dialogY, data.slot2Month + 1);
                            }

                            sg.drawImage(data.digitImages[10], 129 - data.xOffset, 98 + GameConfig.lineHeight + data.dialogY, 20);
                            if (data.slot2Day > 9) {
                                data.drawNumberLeft(sg, 136 - data.xOffset, 98 + GameConfig.lineHeight + data.dialogY, data.slot2Day);
                            } else {
                                data.drawNumberRight(sg, 141 - data.xOffset, 98 + GameConfig.lineHeight + data.dialogY, 0);
                                data.drawNumberRight(sg, 146 - data.xOffset, 98 + GameConfig.lineHeight + data.dialogY, data.slot2Day);
                            }
                        }
                    } else if (data.hintX == 1) {
                        sg.setColor(16777215);
                        // saveProgress rises by 2 per frame, so the "saved" text and onKey's
                        // second confirm become available after 50 frames.
                        if (data.saveProgress < 100) {
                            sg.drawString("\u0110ang l\u01b0u", 88, 70 + data.dialogY, 33);
                        } else {
                            sg.drawString("\u0110\u00e3 l\u01b0u", 88, 70 + data.dialogY, 33);
                        }

                        if (data.saveProgress < 100) {
                            data.saveProgress += 2;
                        }
                    }

                    data.drawSoftKeys(sg, 0, -1, -data.panelY);
                    data.drawSoftKeys(sg, -1, 1, data.panelY);
                    // Opening: dialogY rises by 20 to 0 and panelY falls by 10 to 0. Closing:
                    // panelY rises to 50 while dialogY drops by 40 to -160. The panel then resets,
                    // and the stage screen's state is set to 3 to return to the quick menu.
                    if (!data.panelClosing && data.dialogY < 0) {
                        data.dialogY += 20;
                    }

                    if (!data.panelClosing && data.panelY > 0) {
                        data.panelY -= 10;
                    } else if (data.panelClosing && data.panelY < 50) {
                        data.panelY += 10;
                        if (data.dialogY > -160) {
                            data.dialogY -= 40;
                        }

                        if (data.panelY >= 50) {
                            data.panelClosing = false;
                            data.showDialog = false;
                            data.hintX = 0;
                            if (GameController.instance.stageScreen != null) {
                                GameController.instance.stageScreen.gameState = 3;
                            }
                        }
                    }
                }
            }

            if (this.gameState == 2) {
                // When the tip is already gone the state returns to play and the player receives
                // the cancel code.
                if (!GameController.instance.gameData.tipShowing) {
                    this.gameState = 1;
                    this.onKey(1000);
                } else {
                    Graphics dg = this.graphics;
                    if (data.tipShowing) {
                        // The dialog text is opened once per page; onKey clears Dialog.open to
                        // move to the next page.
                        if (!data.tipClosing && !Dialog.open) {
                            Dialog.open = true;
                            Dialog.show(136, 208 - (GameConfig.lineHeight << 1) - 15, 2, 1, data.tipTable[data.tipGroup][data.tipPage][0]);
                        }

                        if (data.shopIcon == null) {
                            try {
                                data.shopIcon = Image.createImage("/app/xyy.png");
                            } catch (Exception ignored) {
                            }
                        }

                        // The panel height shrinks by twice tipSlide, so it grows from its bottom
                        // position as tipSlide counts down.
                        GameScreen2.drawPanel(dg, 0, 208 - (GameConfig.lineHeight << 1) - 30 + data.tipSlide, 176, (GameConfig.lineHeight << 1) + 30 - (data.tipSlide << 1), 0, 0);
                        if (data.frame < 10000000) {
                            ++data.frame;
                        } else {
                            data.frame = 0;
                        }

                        // tipSlide falls by 2 per frame to 0 while opening. While closing it
                        // climbs to lineHeight - 1, and then the tip is dismissed.
                        if (data.tipSlide > 0 && !data.tipClosing) {
                            data.tipSlide -= 2;
                            if (data.tipSlide <= 0) {
                                data.tipSlide = 0;
                            }
                        } else if (data.tipClosing) {
                            if (data.tipSlide < GameConfig.lineHeight - 1) {
                                data.tipSlide += 2;
                            } else {
                                data.tipShowing = false;
                                data.tipClosing = false;
                            }
                        }

                        if (data.tipSlide <= 0) {
                            if (Dialog.layout == 2) {
                                dg.drawImage(data.shopIcon, 168, 198 - data.panelY2, 40);
                            }

                            // Every sixth frame the icon toggles between 0 and 2 pixels of lift.
                            if (data.frame % 6 == 0 && data.panelY2 == 0) {
                                data.panelY2 = 2;
                            } else if (data.frame % 6 == 0) {
                                data.panelY2 = 0;
                            }

                            // The dialog text is clipped to the two-line box, and the full-screen
                            // clip is restored afterwards.
                            dg.setClip(0, 208 - (GameConfig.lineHeight << 1) - 15, 176, (GameConfig.lineHeight << 1) + 4);
                            Dialog.paint(dg);
                            dg.setClip(0, 0, 176, 208);
                        }
                    }
                }
            }
        }

        if (this.gameState == 1) {
            // Below a fifth of maxHp, computed as (maxHp / 10) << 1 so maxHp 1000 gives 200, a
            // 2-pixel red border blinks 5 frames on and 5 off. It is not shown in state 13.
            if (this.player.state != 13 && this.player.hp < this.player.maxHp / 10 << 1) {
                ++this.flashCount;
                g.setColor(16711680);
                if (this.flashCount % 10 < 5) {
                    g.fillRect(0, 0, 176, 2);
                    g.fillRect(0, 206, 176, 2);
                    g.fillRect(0, 0, 2, 208);
                    g.fillRect(174, 0, 2, 208);
                }
            } else {
                this.flashCount = 0;
            }
        }

        GameController.instance.gameData.drawMessage(this.graphics);
        // The story screen and the stripe wipe are drawn last, over everything else. graphics is
        // cleared afterwards, so the drawing helpers only work inside render.
        if (this.gameState == 4) {
            this.drawStory();
        }

        this.drawStripes();
        this.graphics = null;
    }

    /**
     * Draws the black wipe. Phase 0 closes the stripes and, when it is done, resolves a door or a
     * restart; phase 1 reopens them. The player's jumpOffset is held at 0 during the wipe.
     */
    private void drawStripes() {
        int i;
        if (this.transitionActive) {
            this.player.jumpOffset = 0;
            this.graphics.setColor(0);
            if (this.transitionPhase == 0) {
                for (i = 0; i < this.stripeCount; ++i) {
                    // Stripe widths grow by 2 per frame up to 20, and each stripe starts once its
                    // left neighbor is wider than 4. Stripe i starts on frame 2i + 1, so the last
                    // of nine completes on frame 26. Widths change in steps of 2, so the equality
                    // test below is reached exactly.
                    if (i == 0) {
                        this.graphics.fillRect(i * this.stripeWidth, 0, this.stripeHeights[i], 208);
                        if (this.stripeHeights[i] < this.stripeWidth) {
                            this.stripeHeights[i] += 2;
                        }
                    } else {
                        this.graphics.fillRect(i * this.stripeWidth, 0, this.stripeHeights[i], 208);
                        if (this.stripeHeights[i - 1] > 4 && this.stripeHeights[i] < this.stripeWidth) {
                            this.stripeHeights[i] += 2;
                        }
                    }
                }

                if (this.stripeHeights[this.stripeCount - 1] == this.stripeWidth) {
                    this.transitionActive = false;
                    this.transitionPhase = 0;
                    // On a confirmed next-stage door the map index rises and direction 0 is used.
                    // Without levelPack1Unlocked the settings screen is opened with preset fields.
                    // A previous-stage door lowers the index and uses direction 1.
                    if (this.player.state != 13) {
                        if (this.player.objectTile != 9 && this.player.objectHeadTile != 9 || this.changingMap) {
                            if (this.player.objectTile != 9 && this.player.objectHeadTile != 9 && this.player.objectTile != 13 && this.player.objectHeadTile != 13) {
                                this.doorState = 0;
                            }
                        } else if (this.doorState == 2) {
                            this.onKey(1000);
                            this.changingMap = true;
                            this.mapDirection = 0;
                            ++GameController.instance.gameData.mapIndex;
                            this.doorState = 0;
                            if (!GameController.instance.gameData.levelPack1Unlocked) {
                                GameController.instance.switchScreen(13);
                                GameController.instance.settingsScreen.selected = 0;
                                GameController.instance.settingsScreen.subMode = 1;
                            }
                        }

                        if (this.player.objectTile != 13 && this.player.objectHeadTile != 13 || this.changingMap) {
                            if (this.player.objectTile != 9 && this.player.objectHeadTile != 9 && this.player.objectTile != 13 && this.player.objectHeadTile != 13) {
                                this.doorState = 0;
                            }
                        } else if (this.doorState == 2) {
                            this.onKey(1000);
                            this.changingMap = true;
                            this.mapDirection = 1;
                            --GameController.instance.gameData.mapIndex;
                            this.doorState = 0;
                        }
                    } else {
                        // The player was in state 13, so every saved player field is reset to its
                        // start value. The upgrade arrays and statValues are rebuilt from
                        // Player2's start tables, chapter and map go back to 0, and play resumes
                        // with music track 0.
                        Player2 p;
                        (p = this.player).powered = false;
                        p.screenX = 0;
                        p.screenY = 0;
                        p.jumpOffset = 0;
                        p.mapX = 0;
                        p.mapY = 0;
                        p.counter = 0;
                        p.attackTimer = 0;
                        p.hurtTimer = 0;
                        p.invincibleTimer = 0;
                        p.deathTimer = 0;
                        p.comboTimer = 0;
                        p.blinkTimer = 0;
                        p.fallSpeed = 0;
                        p.critChance = Player2.CRIT_CHANCE;
                        p.dashTimer = 0;
                        p.hp = 0;
                        p.shieldTimer = 0;
                        p.healTarget = 0;
                        p.recoil = 0;
                        p.maxHp = Player2.MAX_HP;
                        p.hp = p.maxHp;
                        p.weaponType = 0;
                        p.ammo = 0;
                        p.hunterMax = 0;
                        p.charge = 0;
                        p.chargeDuration = 0;
                        p.chargeMax = Player2.CHARGE_MAX;
                        p.energy = 0;
                        p.upgradeIndex = new int[Player2.START_LEVELS.length];

                        for (i = 0; i < Player2.START_LEVELS.length; ++i) {
                            p.upgradeIndex[i] = Player2.START_LEVELS[i];
                        }

                        p.upgradeProgress = new int[Player2.START_LEVELS.length];

                        for (i = 0; i < Player2.START_LEVELS.length; ++i) {
                            p.upgradeProgress[i] = Player2.START_LEVELS[i];
                        }

                        p.statValues = new int[Player2.START_STATS.length];

                        for (i = 0; i < Player2.START_STATS.length; ++i) {
                            p.statValues[i] = Player2.START_STATS[i];
                        }

                        GameController.instance.gameData.chapter = 0;
                        GameController.instance.gameData.mapIndex = 0;
                        GameController.instance.gameData.skillLevels = new int[1];

                        for (i = 0; i < GameController.instance.gameData.skillLevels.length; ++i) {
                            GameController.instance.gameData.skillLevels[i] = 0;
                        }

                        GameController.instance.gameData.itemCounts = new int[0];

                        for (i = 0; i < GameController.instance.gameData.itemCounts.length; ++i) {
                            GameController.instance.gameData.itemCounts[i] = 0;
                        }

                        GameController.instance.gameData.energyTipShown = false;
                        GameController.instance.gameData.showHint = false;
                        p.state = 5;
                        p.velX = 0;
                        p.velY = 0;
                        if (GameController.instance.stageScreen != null) {
                            p.setAnimation(0);
                            GameController.instance.stageScreen.gameState = 1;
                        }

                        GameController.instance.music.play(0);
                        GameController.instance.gameData.showMessage = false;
                    }

                    // A pending map change loads the new map while the screen is fully covered,
                    // then immediately starts the opening phase.
                    if (this.changingMap) {
                        if (GameController.instance.gameData.chapter != 0 && GameController.instance.gameData.chapter != 2) {
                            this.loadMap("/map/2-" + (GameController.instance.gameData.mapIndex + 1) + ".map");
                        } else {
                            this.loadMap("/map/1-" + (GameController.instance.gameData.mapIndex + 1) + ".map");
                        }

                        this.transitionActive = true;
                        this.transitionPhase = 1;
                        this.changingMap = false;
                        this.mapDirection = 0;
                        return;
                    }
                }
            } else if (this.transitionPhase == 1) {
                // Opening: each stripe loses 2 pixels of width and gains 2 pixels of offset per
                // frame, so its right edge stays put while it retracts. A stripe starts once its
                // left neighbor is narrower than 16.
                for (i = 0; i < this.stripeCount; ++i) {
                    if (i == 0) {
                        this.graphics.fillRect(i * this.stripeWidth + this.stripeOffsets[i], 0, this.stripeHeights[i], 208);
                        if (this.stripeHeights[i] > 0) {
                            this.stripeHeights[i] -= 2;
                            this.stripeOffsets[i] += 2;
                        }
                    } else {
                        this.graphics.fillRect(i * this.stripeWidth + this.stripeOffsets[i], 0, this.stripeHeights[i], 208);
                        if (this.stripeHeights[i - 1] < 16 && this.stripeHeights[i] > 0) {
                            this.stripeHeights[i] -= 2;
                            this.stripeOffsets[i] += 2;
                        }
                    }
                }

                // Once the last stripe is gone the offsets are replaced with zeros; the widths are
                // already 0.
                if (this.stripeHeights[this.stripeCount - 1] == 0) {
                    this.transitionActive = false;
                    this.stripeOffsets = new int[this.stripeCount];
                    this.transitionPhase = 0;
                }
            }
        }

    }

    /**
     * Draws the quick menu at its current slide offset, animates the arrows, and slides the panel.
     * When a slide-out finishes it carries out the chosen entry. The seven icons are loaded on the
     * first call; an IOException leaves the remaining entries null.
     */
    private void drawMenuScreen() {
        int i;
        if (this.menuIcons == null) {
            try {
                this.menuIcons = new Image[7];

                for (i = 0; i < this.menuIcons.length; ++i) {
                    this.menuIcons[i] = Image.createImage("/kuaijie/kuaijiecaidan_" + i + ".png");
                }
            } catch (IOException ignored) {
            }
        }

        GameScreen2.drawPanel(this.graphics, 76, 68, 100, 140, 0, this.menuY);
        this.graphics.setColor(68, 55, 38);
        // The highlight sits on row listSel, rows being 16 pixels apart.
        this.graphics.fillRect(84, 98 + (this.listSel << 4) + this.menuY, 84, 13);
        // The separator lines start at x 68, but the clip trims them to x 83..169.
        this.graphics.setClip(83, 0, 86, 320);

        for (i = 0; i < 6; ++i) {
            this.graphics.setColor(16777215);
            this.graphics.fillRect(68, 95 + (i << 4) + this.menuY, 116, 1);
        }

        this.graphics.setClip(0, 0, 176, 208);

        // Only icons listTop to listTop + 4 are drawn, so five rows are visible.
        for (i = this.listTop; i < this.menuIcons.length; ++i) {
            if (i - this.listTop < this.visibleItems) {
                this.graphics.drawImage(this.menuIcons[i], 126, 99 + (i - this.listTop << 4) + this.menuY, 17);
            }
        }

        this.graphics.drawImage(this.menuImage, 160, 65 + this.menuY, 40);
        // Shows the selection as "menuIndex + 1" before the divider image and the icon count after
        // it.
        GameController.instance.gameData.drawNumberRight(this.graphics, 97, 58 + this.menuY, this.menuIndex + 1);
        this.graphics.drawImage(GameController.instance.gameData.digitImages[10], 97, 58 + this.menuY, 20);
        GameController.instance.gameData.drawNumberLeft(this.graphics, 103, 58 + this.menuY, this.menuIcons.length);
        if (this.menuY == 0) {
            this.graphics.drawImage(GameController.instance.gameData.arrowImages[2], 126, 77 + this.bobOffset, 17);
            this.graphics.drawImage(GameController.instance.gameData.arrowImages[3], 126, 184 - this.bobOffset, 17);
        }

        if (this.bobStep == 0) {
            if (this.bobOffset < 4) {
                ++this.bobOffset;
            } else {
                this.bobStep = 1;
            }
        } else if (this.bobStep == 1) {
            if (this.bobOffset > 0) {
                --this.bobOffset;
            } else {
                this.bobStep = 0;
            }
        }

        // The panel moves 20 pixels per frame, so 140 to 0 takes seven frames. Returning early
        // keeps the action from running until the panel is fully hidden.
        if (this.panelScrollDir == 0) {
            if (this.menuY > 0) {
                this.menuY -= 20;
                return;
            }
        } else if (this.panelScrollDir == 1) {
            if (this.menuY < 140) {
                this.menuY += 20;
                return;
            }

            // Cancel returns to play and resets the selection; otherwise menuIndex picks the next
            // state or screen.
            if (this.menuPending == -1) {
                this.gameState = 1;
                this.menuPending = 0;
                this.menuIndex = 0;
                this.listSel = 0;
                this.listTop = 0;
            } else {
                switch (this.menuIndex) {
                    case 0:
                        this.gameState = 1;
                        this.menuPending = 0;
                        this.menuIndex = 0;
                        break;
                    case 1:
                        this.gameState = 5;
                        GameController.instance.gameData.showShop = true;
                        break;
                    case 2:
                        this.gameState = 9;
                        GameController.instance.gameData.showUpgrade = true;
                        break;
                    case 3:
                        this.gameState = 17;
                        GameController.instance.gameData.showDialog = true;
                        break;
                    case 4:
                        GameController.instance.switchScreen(6);
                        break;
                    case 5:
                        GameController.instance.switchScreen(4);
                        break;
                    case 6:
                        this.player.reset();
                        GameController.instance.switchScreen(3);
                }
            }

            // Resetting to slide-in makes the next opening animate from the hidden position.
            this.panelScrollDir = 0;
        }

    }

    /**
     * Replaces the current map. It releases every enemy sprite and reads the map resource: a
     * header of layer count minus 2, width, height and two skipped bytes, then every layer row by
     * row. It then creates enemies and bosses from the markers found and places them. On a read
     * error the remaining tiles stay 0.
     */
    private void loadMap(String path) {
        this.mapTiles = null;
        int layer;
        if (this.monsters != null) {
            for (layer = 0; layer < this.monsters.length; ++layer) {
                this.monsters[layer].sprite.unload();
                this.monsters[layer].sprite.dispose();
            }

            this.monsters = null;
        }

        if (this.hunters != null) {
            for (layer = 0; layer < this.hunters.length; ++layer) {
                this.hunters[layer].sprite.unload();
                this.hunters[layer].sprite.dispose();
            }

            this.hunters = null;
        }

        if (this.boss1 != null) {
            this.boss1.sprite.unload();
            this.boss1.sprite.dispose();
            this.boss1 = null;
        }

        if (this.boss5 != null) {
            this.boss5.sprite.unload();
            this.boss5.sprite.dispose();
            this.boss5 = null;
        }

        this.monsterCount = 0;
        this.hunterCount = 0;
        this.boss1Count = 0;
        this.boss5Count = 0;
        InputStream input = this.getClass().getResourceAsStream(path);
        DataInputStream mapData = new DataInputStream(input);

        try {
            // The stored layer count omits two layers, which are added here; with a stored 1 the
            // map has 3 layers.
            byte layers = (byte) (mapData.readByte() + 2);
            byte width = mapData.readByte();
            byte height = mapData.readByte();
            this.mapTiles = new byte[layers][height][width];
            mapData.readByte();
            mapData.readByte();
            // Map width in pixels, used by the rightward camera limit and the facing check at the
            // end.
            GameScreen2.mapWidth = width << 5;

            for (layer = 0; layer < this.mapTiles.length; ++layer) {
                for (int row = 0; row < height; ++row) {
                    for (int col = 0; col < width; ++col) {
                        this.mapTiles[layer][row][col] = mapData.readByte();
                        if (layer == this.mapTiles.length - 2) {
                            // Marker values in the object layer: 25 monster, 28 boss1, 31 hunter,
                            // 33 boss5. This pass only counts them.
                            switch (this.mapTiles[layer][row][col]) {
                                case 25:
                                    ++this.monsterCount;
                                    break;
                                case 28:
                                    ++this.boss1Count;
                                    break;
                                case 31:
                                    ++this.hunterCount;
                                    break;
                                case 33:
                                    ++this.boss5Count;
                            }

                            switch (this.mapDirection) {
                                case 0:
                                    // Direction 0 puts the marker 144 pixels (208 - 64) below the
                                    // top of the view, so screenY ends at 144.
                                    if (this.mapTiles[layer][row][col] == 1) {
                                        this.player.screenY = row << 5;
                                        this.player.screenX = col << 5;
                                        this.player.mapY = this.player.screenY - 208 + 64;
                                        this.player.mapX = this.player.screenX - 32;
                                        this.player.screenY -= this.player.mapY;
                                    }
                                    break;
                                case 1:
                                    // Direction 1 also puts the marker 144 pixels from the left
                                    // edge. A marker at column 20 (x 640) gives mapX 496 and
                                    // screenX 144.
                                    if (this.mapTiles[layer][row][col] == 3) {
                                        this.player.screenY = row << 5;
                                        this.player.screenX = col << 5;
                                        this.player.mapY = this.player.screenY - 208 + 64;
                                        this.player.mapX = this.player.screenX - 176 + 32;
                                        this.player.screenX -= this.player.mapX;
                                        this.player.screenY -= this.player.mapY;
                                    }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            input.close();
            mapData.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The load methods turn the counts into 0 (ready to index) or -1 (none), which the
        // placement pass below depends on.
        this.loadMonsters();
        this.loadHunters();
        if (this.boss1Count > 0) {
            this.boss1 = new Boss1();
            this.boss1.sprite = new Layer("/spx/boss1.sprite", "/spx/boss1.png");
            this.boss1.shadow = new Layer(this.itemSprite);
            this.boss1.mode = 0;
            this.boss1.facing = 3;
            this.boss1.hp = 3000;
            this.boss1.maxHp = 3000;
            this.boss1.turnAround();
            this.boss1.setAnimation(0);
            this.boss1Count = 0;
        } else {
            this.boss1Count = -1;
        }

        if (this.boss5Count > 0) {
            this.boss5 = new Shooter();
            this.boss5.sprite = new Layer("/spx/boss5.sprite", "/spx/boss5.png");
            this.boss5.shadow = new Layer(this.itemSprite);
            this.boss5.mode = 0;
            this.boss5.facing = 3;
            this.boss5.hp = 8000;
            this.boss5.maxHp = 8000;
            this.boss5.setAnimation(0);
            this.boss5Count = 0;
        } else {
            this.boss5Count = -1;
        }

        // Second pass: enemies are placed in row-major order of their markers, with the counts
        // used as indexes. A count of -1 skips that type.
        for (layer = 0; layer < this.mapTiles.length; ++layer) {
            for (int row = 0; row < this.mapTiles[0].length; ++row) {
                for (int col = 0; col < this.mapTiles[0][0].length; ++col) {
                    if (layer == this.mapTiles.length - 2) {
                        switch (this.mapTiles[layer][row][col]) {
                            case 25:
                                if (this.monsterCount >= 0) {
                                    this.monsters[this.monsterCount].posX = col << 5;
                                    this.monsters[this.monsterCount].posY = row << 5;
                                    ++this.monsterCount;
                                }
                                break;
                            case 28:
                                if (this.boss1Count >= 0) {
                                    this.boss1.posX = col << 5;
                                    this.boss1.posY = row << 5;
                                    ++this.boss1Count;
                                }
                                break;
                            case 31:
                                if (this.hunterCount >= 0) {
                                    this.hunters[this.hunterCount].posX = col << 5;
                                    this.hunters[this.hunterCount].posY = row << 5;
                                    ++this.hunterCount;
                                }
                                break;
                            case 33:
                                if (this.boss5Count >= 0) {
                                    this.boss5.posX = col << 5;
                                    this.boss5.posY = row << 5;
                                    ++this.boss5Count;
                                }
                        }
                    }
                }
            }
        }

        // After placement the player is turned to face the map's center: toward the right when in
        // the left half, toward the left otherwise.
        if (this.player.screenX + this.player.mapX < GameScreen2.mapWidth / 2) {
            if (this.player.facing == 2) {
                this.player.turnAround();
                this.player.setAnimation(0);
            }
        } else if (this.player.facing == 3) {
            this.player.turnAround();
            this.player.setAnimation(0);
        }

        this.cameraX = this.player.mapX;
        this.cameraY = this.player.mapY;
        this.playerX = this.player.screenX;
        this.playerY = this.player.screenY;
    }

    /**
     * Scrolls the wrapped chapter text up one pixel per frame over black. Once the last line has
     * left the top, it opens the wipe into play, or after the final chapter resets the player and
     * switches screens. With 20 lines of 16 pixels and a start at 187, that takes 507 frames.
     */
    private void drawStory() {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 176, 208);
        // The bottom strip stays unclipped for the skip label.
        this.graphics.setClip(0, 0, 176, 208 - GameConfig.lineHeight - 5);
        this.graphics.setColor(16777215);

        for (int i = 0; i < this.storyLines.size(); ++i) {
            this.graphics.drawString((String) this.storyLines.elementAt(i), 5, i * GameConfig.lineHeight + this.storyScrollY, 20);
        }

        if (this.storyLines.size() * GameConfig.lineHeight + this.storyScrollY > 0) {
            --this.storyScrollY;
        } else if (GameController.instance.gameData.chapter < 4) {
            this.transitionActive = true;
            this.transitionPhase = 1;
            this.gameState = 1;
            this.storyScrollY = 208 - GameConfig.lineHeight - 5;
        } else {
            this.player.reset();
            GameController.instance.switchScreen(3);
        }

        this.graphics.setClip(0, 0, 176, 208);
        // The skip label is shown only where onKey's skip key works, before chapter 4. Anchor 40
        // puts it in the bottom-right corner.
        if (GameController.instance.gameData.chapter < 4) {
            this.graphics.drawString("B\u1ecf qua", 176, 208, 40);
        }

    }
}
