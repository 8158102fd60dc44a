/*
 * Shows a menu of paid items, opens a scrolling description for the chosen one, sends a purchase
 * SMS through SmsSender on a PurchaseThread, then shows the result. The screen byte holds the
 * state: 1 is the list or description (subMode 0 or 1), 0 is sending, 29 is cancelled, 2 and 27
 * are errors, and 30 is the page after a successful send. applySelection maps sendSms results 0, 1
 * and 2 to screens 30, 29 and 27. On success it bumps a purchase counter, applies the item's
 * effect to GameController's game data and saves counters and flags to storage record 3. selected
 * indexes the filtered arrays and also codes, tags and spawnCount, which agree only while
 * available keeps every entry.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import J2ME.Scene;
import javax.microedition.lcdui.Graphics;

public final class UnlockMenu implements Scene {

    private SmsSender state = new SmsSender();
    /**
     * Starts at 1 so the scene opens on the item list.
     */
    private byte screen = 1;
    private int width;
    private int height;
    private Vector lines;
    /**
     * A 1 keeps the item at that index in the menu; filterItems compacts the kept items into
     * types, titles and descriptions.
     */
    private static int[] available = { 1, 1, 1, 1, 1, 1, 1, 1 };
    private static final String[] allTitles = { "Mở khóa các cấp độ", "M? kh\ufffd\ufffda c?p ??", "M? kh\ufffd\ufffda c?p ??",
            "Phục hồi sinh mệnh", "Điểm kỹ năng", "Tổng điểm kỹ năng", "Giận giữ", "Mở khóa HP lên tối đa" };
    private static final String[] allDescriptions = {
            "Phí mở khóa cấp độ này là 15000 đồng",
            "B?n ph?i tr? 10000 ??ng ?? m? kh\ufffd\ufffda c?p ?? ti?p theo",
            "B?n ph?i tr? 10000 ??ng ?? m? kh\ufffd\ufffda to\ufffd\ufffdn b? tr\ufffd\ufffd ch?i",
            "Phục hồi sinh mệnh cho nhân vật của bạn ngay lập tức. Giá: 5000 đồng",
            "Nhận 1000 điểm kỹ năng để nâng cấp kỹ năng. Giá: 5000 đồng",
            "Tăng mức kỹ năng của bạn lên tối đa: giá: 10000 đồng",
            "Giữ cho nhân vật ở trạng thái giận giữ và đánh máu hơn, mạnh hơn. Giá: 5000 đồng ",
            "Tăng máu lên tối đa 500 HP. Giá: 5000 đồng" };
    /**
     * SMS parameters per original item index, passed as the two arguments of SmsSender.sendSms;
     * indexes 1 and 2 are empty.
     */
    private String[] codes = { "ASM", "", "", "ASMU", "ASMU", "ASMS", "ASMU", "ASMU" };
    private String[] tags = { "6711", "", "", "6511", "6511", "6611", "6511", "6511" };
    /**
     * Starts at 4, and the up key stops at 4, so entries 0 to 3 cannot be reached from the list;
     * the page indicator subtracts 4 to match.
     */
    public int selected = 4;
    public int subMode;
    /**
     * Original item index for each filtered position; the key and purchase logic switch on these
     * values, not on the position.
     */
    private static int[] types;
    private static String[] titles;
    private static String[] descriptions;
    public int cursorRow;
    /**
     * Index of the first listed row, kept in step with selected: it starts at 4 while cursorRow
     * starts at 0.
     */
    public int firstItem = 4;
    /**
     * Capped to the item count in filterItems, so the cursor cannot pass the last row.
     */
    private int visibleRows = 10;
    /**
     * Amount added to the selected item's spawnCount on each successful send.
     */
    private int step = 1;
    private static final String[] messages = { "Gửi tin nhắn" };
    /**
     * Number of wrapped description lines, cached together with lines.
     */
    private int lineCount;
    /**
     * Vertical offset of the description text; it is zero or negative while auto-scrolling.
     */
    private int scrollY = 0;
    private boolean scrollDown;
    /**
     * Frames counted since the last scroll pause; scrolling moves only after 150 frames.
     */
    private int scrollTimer;

    public UnlockMenu() {
        // Fixed layout size; the list's x of 88 is half of this width.
        width = 176;
        height = 208;
        filterItems();
    }

    /**
     * Counts kept items, then copies them in order. With all 8 kept, count is 8 and visibleRows
     * drops from 10 to 8. The arrays are static, so each construction rebuilds them for every
     * instance.
     */
    private void filterItems() {
        int count = 0;
        for (int i = 0; i < available.length; i++)
            if (available[i] == 1)
                count++;
        if (visibleRows > count)
            visibleRows = count;
        types = new int[count];
        titles = new String[count];
        descriptions = new String[count];
        int index = 0;
        for (int i = 0; i < available.length; i++)
            if (available[i] == 1) {
                types[index] = i;
                titles[index] = allTitles[i];
                descriptions[index] = allDescriptions[i];
                index++;
            }
    }

    /**
     * Clears the screen, draws the current state, then always draws the game-data message last so
     * it sits on top.
     */
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(GameConfig.font);
        int i;
        switch (screen) {
            case 0:
                g.setColor(16777215);
                g.drawString("Đang gửi tin", width / 2, height / 2 - GameConfig.lineHeight, Graphics.HCENTER | Graphics.TOP);
                break;
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                // paint soft keys
                g.setColor(68, 69, 71);
                g.fillRect(0, height - 30, width, 15);
                g.setColor(24, 25, 27);
                g.fillRect(0, height - 15, width, 15);
                g.setColor(255, 255, 255);
                g.drawString("có", 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("Quay lại", width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
                if (subMode == 0) {
                    // Draws at most visibleRows rows from firstItem at y = 30 + row × (lineHeight
                    // + 5), centred at x 88 (anchor 17 is HCENTER|TOP). For example, row 2 with
                    // lineHeight 12 lands at y 64. The cursor row is red and the others are white.
                    for (i = firstItem; i < titles.length; i++) {
                        if (i - firstItem < visibleRows)
                            if (cursorRow == i - firstItem) {
                                g.setColor(16711680);
                                g.drawString(titles[i], 88, 30 + (i - firstItem) * (GameConfig.lineHeight + 5), 17);
                            } else {
                                g.setColor(-1);
                                g.drawString(titles[i], 88, 30 + (i - firstItem) * (GameConfig.lineHeight + 5), 17);
                            }
                    }
                    // Dropping the wrapped text here makes the next description rewrap for
                    // whatever item is then selected.
                    lines = null;
                } else {
                    if (lines == null) {
                        // Wrapped once to width − 10 and cached until lines is cleared, so
                        // wrapping does not run on every frame.
                        lines = TextWrapper.wrap(descriptions[selected], GameConfig.font, width - 10, "~");
                        lineCount = lines.size();
                    }
                    // Clips the text above the bottom 40 pixels so it does not cover the soft-key
                    // bars.
                    g.setClip(0, 0, width, height - 40);
                    for (i = 0; i < lineCount; i++)
                        g.drawString((String) lines.elementAt(i), 5, i * (GameConfig.lineHeight + 1) + 5 + scrollY, Graphics.TOP | Graphics.LEFT);
                    // Auto-scroll: after a 150-frame pause the text moves up one pixel per frame
                    // until the last line's bottom fits within height − 40. It pauses again, then
                    // moves down to 0. For example, with lineHeight 20 and 10 lines, the bottom is
                    // 10 × 21 + 5 = 215 against 168, so scrollY stops at −47.
                    scrollTimer++;
                    if (scrollTimer > 150) {
                        if (scrollDown) {
                            if (scrollY < 0)
                                scrollY += 1;
                            else {
                                scrollDown = false;
                                scrollTimer = 0;
                            }
                        } else if (lineCount * (GameConfig.lineHeight + 1) + 5 + scrollY > height - 40)
                            scrollY -= 1;
                        else {
                            scrollDown = true;
                            scrollTimer = 0;
                        }
                    }
                }
                if (subMode < 1) {
                    // paint page indicator
                    g.setColor(255, 255, 255);
                    // Right-aligns the position just left of centre, then draws "/" and the total
                    // after it. For example, selected 5 with 8 titles shows 2/4.
                    g.drawString((selected + 1 - 4) + "", width / 2, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawString("/", width / 2, height - 5, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString((titles.length - 4) + "", width / 2 + GameConfig.font.stringWidth("/"), height - 5, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            case 2:
                g.setColor(16777215);
                g.drawString("Lỗi", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                // paint softkey
                g.drawString("có", width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 27:
                g.setColor(16777215);
                g.drawString("Lỗi", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                g.drawString("có", width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 29:
                g.setColor(16777215);
                g.drawString("Đã hủy", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                // paint softkey
                g.drawString("có", width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 30:
                paintDescription(g);
                break;
        }
        GameController.instance.gameData.drawMessage(g);
    }

    public final void onKey(int key) {
        // While the message is shown, only fire (-5) or '5' does anything, and it only dismisses
        // the message.
        if (GameController.instance.gameData.showMessage) {
            if (key == -5 || key == '5') {
                GameController.instance.gameData.showMessage = false;
            }
        } else {
            switch (screen) {
                case 1:
                    switch (key) {
                        // Back (the key under "Quay lại"): a level pack (types 0–2) that is not
                        // unlocked resets the player and switches to screen 3, and type 3 switches
                        // to 7. Otherwise the description returns to the list, and the list leaves
                        // for 7.
                        case -7:
                            lines = null;
                            screen = 1;
                            if ((types[selected] == 0 && !GameController.instance.gameData.levelPack1Unlocked)
                                    || (types[selected] == 1 && !GameController.instance.gameData.levelPack2Unlocked)
                                    || (types[selected] == 2 && !GameController.instance.gameData.levelPack3Unlocked)) {
                                GameController.instance.gameData.player.reset();
                                GameController.instance.switchScreen(3);
                                subMode = 0;
                                break;
                            } else if (types[selected] == 3) {
                                GameController.instance.switchScreen(7);
                                subMode = 0;
                                break;
                            }
                            if (subMode == 1)
                                subMode = 0;
                            else
                                GameController.instance.switchScreen(7);
                            break;
                        // Confirm: on the list it opens the description, except that type 5 with
                        // skills already maxed or type 6 with the gameOver flag set shows message
                        // 52 instead. On the description it enters the sending state and starts a
                        // PurchaseThread.
                        case -6:
                        case '5':
                        case -5:
                            if (subMode == 0)
                                switch (types[selected]) {
                                    case 0:
                                        subMode = 1;
                                        break;
                                    case 1:
                                        subMode = 1;
                                        break;
                                    case 2:
                                        subMode = 1;
                                        break;
                                    case 3:
                                        subMode = 1;
                                        break;
                                    case 4:
                                        subMode = 1;
                                        break;
                                    case 5:
                                        if (!GameController.instance.gameData.skillsMaxed)
                                            subMode = 1;
                                        else {
                                            GameController.instance.gameData.showMessage = true;
                                            GameController.instance.gameData.messageIndex = 52;
                                        }
                                        break;
                                    case 6:
                                        if (!GameController.instance.gameData.gameOver)
                                            subMode = 1;
                                        else {
                                            GameController.instance.gameData.showMessage = true;
                                            GameController.instance.gameData.messageIndex = 52;
                                        }
                                        break;
                                    case 7:
                                        subMode = 1;
                                        break;
                                    default:
                                        subMode = 1;
                                        break;
                                }
                            else {
                                screen = 0;
                                new PurchaseThread(this).start();
                            }
                            break;
                        // Up stops at selected 4. The cursor moves inside the window while it can;
                        // otherwise the window shifts up by lowering firstItem.
                        case -1:
                        case '2':
                            if (subMode == 0 && selected > 4) {
                                selected -= 1;
                                if (cursorRow > 0)
                                    cursorRow -= 1;
                                else
                                    firstItem -= 1;
                            }
                            break;
                        // Down: with 8 titles and visibleRows 8, selected goes from 4 to 7 while
                        // cursorRow only reaches 3, so firstItem never changes.
                        case -2:
                        case '8':
                            if (subMode == 0 && selected < titles.length - 1) {
                                selected += 1;
                                if (cursorRow < visibleRows - 1)
                                    cursorRow += 1;
                                else
                                    firstItem += 1;
                            }
                            break;
                    }
                    break;
                // Screens 2, 29 and 27 accept only back, which restores list state and leaves the
                // same way as the list's back key. Types above 3 just stay in this scene's list.
                case 2:
                    if (key == -7) {
                        screen = 1;
                        if (types[selected] < 3) {
                            GameController.instance.gameData.player.reset();
                            GameController.instance.switchScreen(3);
                        } else if (types[selected] == 3)
                            GameController.instance.switchScreen(7);
                        subMode = 0;
                    }
                    break;
                case 29:
                    if (key == -7) {
                        screen = 1;
                        if (types[selected] < 3) {
                            GameController.instance.gameData.player.reset();
                            GameController.instance.switchScreen(3);
                        } else if (types[selected] == 3)
                            GameController.instance.switchScreen(7);
                        subMode = 0;
                    }
                    break;
                case 27:
                    if (key == -7) {
                        screen = 1;
                        if (types[selected] < 3) {
                            GameController.instance.gameData.player.reset();
                            GameController.instance.switchScreen(3);
                        } else if (types[selected] == 3)
                            GameController.instance.switchScreen(7);
                        subMode = 0;
                    }
                    break;
                // On the result page, the left key buys again only when isUnlocked(selected)
                // holds, matching the "có" label that paintDescription shows only in that case.
                case 30:
                    if (key == -6) {
                        if (GameController.instance.gameData.isUnlocked(selected)) {
                            screen = 0;
                            new PurchaseThread(this).start();
                            lines = null;
                        }
                    }
                    // Back while not unlocked leaves for screen 7 and zeroes that item's counter;
                    // the zeroed value is saved only by the next successful purchase.
                    if (key == -7) {
                        lines = null;
                        if (GameController.instance.gameData.isUnlocked(selected)) {
                            screen = 1;
                            if (types[selected] < 3) {
                                GameController.instance.gameData.player.reset();
                                GameController.instance.switchScreen(3);
                            } else if (types[selected] == 3)
                                GameController.instance.switchScreen(7);
                            subMode = 0;
                        } else {
                            screen = 1;
                            GameController.instance.switchScreen(7);
                            GameController.instance.gameData.spawnCount[selected] = 0;
                            subMode = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Same layout and auto-scroll as the list's description view. The text is the item description
     * when isUnlocked(selected) holds, otherwise the send/thanks text; scrollY restarts at 0
     * whenever the text is rewrapped.
     */
    private void paintDescription(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        // paint soft key
        g.setColor(68, 69, 71);
        g.fillRect(0, height - 30, width, 15);
        g.setColor(24, 25, 27);
        g.fillRect(0, height - 15, width, 15);
        g.setColor(255, 255, 255);
        if (lines == null) {
            if (GameController.instance.gameData.isUnlocked(selected))
                lines = TextWrapper.wrap(descriptions[selected], GameConfig.font, width - 10, "~");
            else
                lines = TextWrapper.wrap(messages[0] + " Cảm ơn bạn! Hy vọng bạn sẽ thích trò chơi này", GameConfig.font, width - 10, "~");
            scrollY = 0;
            lineCount = lines.size();
        }
        if (GameController.instance.gameData.isUnlocked(selected))
            g.drawString("có", 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Quay lại", width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
        g.setClip(0, 0, width, height - 40);
        for (int i = 0; i < lineCount; i++)
            g.drawString((String) lines.elementAt(i), 5, i * (GameConfig.lineHeight + 1) + 5 + scrollY, Graphics.TOP | Graphics.LEFT);
        // Same pause-and-scroll cycle as in render, sharing scrollTimer, scrollY and scrollDown.
        scrollTimer++;
        if (scrollTimer > 150) {
            if (scrollDown) {
                if (scrollY < 0)
                    scrollY += 1;
                else {
                    scrollDown = false;
                    scrollTimer = 0;
                }
            } else if (lineCount * (GameConfig.lineHeight + 1) + 5 + scrollY > height - 40)
                scrollY -= 1;
            else {
                scrollDown = true;
                scrollTimer = 0;
            }
        }
    }

    /**
     * Empty; scrolling advances inside render, so its speed follows the frame rate.
     */
    public final void update() {
    }

    /**
     * Sets the sending screen before the blocking sendSms call, so render shows the sending
     * message while it waits. A result other than 0, 1 or 2 leaves the screen at 0.
     */
    static void applySelection(UnlockMenu unlock) {
        UnlockMenu g = unlock;
        g.screen = 0;
        switch (SmsSender.sendSms(g.codes[g.selected], g.tags[g.selected])) {
            case 0:
                g.screen = 30;
                // The counter is raised before the isUnlocked check, so that check sees the count
                // including this purchase.
                GameController.instance.gameData.spawnCount[g.selected] += g.step;

                if (!GameController.instance.gameData.isUnlocked(g.selected)) {
                    switch (types[g.selected]) {
                        case 0:
                            GameController.instance.gameData.levelPack1Unlocked = true;
                            break;

                        case 1:
                            GameController.instance.gameData.levelPack2Unlocked = true;
                            break;

                        case 2:
                            GameController.instance.gameData.levelPack3Unlocked = true;
                            break;

                        // Refills HP and sets state 5 with animation 0. If the player's screenY is
                        // below 208 pixels, the player's map and screen positions are reset from
                        // the stage screen's camera and player fields.
                        case 3: // restore life
                            GameController.instance.gameData.player.hp = GameController.instance.gameData.player.maxHp;
                            GameController.instance.gameData.player.state = 5;
                            GameController.instance.gameData.player.setAnimation(0);

                            if (GameController.instance.gameData.player.screenY > 208) {
                                GameController.instance.gameData.player.mapX = GameController.instance.stageScreen.cameraX;
                                GameController.instance.gameData.player.mapY = GameController.instance.stageScreen.cameraY;
                                GameController.instance.gameData.player.screenX = GameController.instance.stageScreen.playerX;
                                GameController.instance.gameData.player.screenY = GameController.instance.stageScreen.playerY;
                            }
                            break;

                        case 4: // 1000 skill points
                            GameController.instance.gameData.player.energy += 1000;
                            break;

                        case 5: // max out all skills
                            GameController.instance.gameData.skillsMaxed = true;
                            // Sets every upgrade index to 5 and copies column 4 of upgradeValues
                            // rows 0–10 into eleven fixed statValues slots, one slot per row.
                            for (int i = 0; i < GameController.instance.gameData.player.upgradeIndex.length; i++) {
                                GameController.instance.gameData.player.upgradeIndex[i] = 5;
                            }

                            GameController.instance.gameData.player.statValues[28] = GameController.instance.gameData.player.upgradeValues[0][4];
                            GameController.instance.gameData.player.statValues[18] = GameController.instance.gameData.player.upgradeValues[1][4];
                            GameController.instance.gameData.player.statValues[17] = GameController.instance.gameData.player.upgradeValues[2][4];
                            GameController.instance.gameData.player.statValues[30] = GameController.instance.gameData.player.upgradeValues[3][4];
                            GameController.instance.gameData.player.statValues[10] = GameController.instance.gameData.player.upgradeValues[4][4];
                            GameController.instance.gameData.player.statValues[27] = GameController.instance.gameData.player.upgradeValues[5][4];
                            GameController.instance.gameData.player.statValues[3] = GameController.instance.gameData.player.upgradeValues[6][4];
                            GameController.instance.gameData.player.statValues[19] = GameController.instance.gameData.player.upgradeValues[7][4];
                            GameController.instance.gameData.player.statValues[29] = GameController.instance.gameData.player.upgradeValues[8][4];
                            GameController.instance.gameData.player.statValues[31] = GameController.instance.gameData.player.upgradeValues[9][4];
                            GameController.instance.gameData.player.statValues[16] = GameController.instance.gameData.player.upgradeValues[10][4];

                            break;

                        case 6: // keep rage state
                            // onKey checks this flag to refuse buying item 6 again.
                            GameController.instance.gameData.gameOver = true;

                            // Charge is set to chargeMax and then to chargeMax − 1, so the final
                            // value is one below the maximum.
                            GameController.instance.gameData.player.charge = GameController.instance.gameData.player.chargeMax;
                            GameController.instance.gameData.player.powered = true;
                            GameController.instance.gameData.showHint = true;
                            GameController.instance.gameData.player.charge = GameController.instance.gameData.player.chargeMax - 1;

                            break;

                        case 7: // +500 max HP
                            GameController.instance.gameData.player.maxHp += 500;
                            break;
                    }
                }

                // save game data
                try {
                    // Record layout: one int per spawnCount entry, then five booleans in the order
                    // written. Readers must use the same order. With 8 counters the record is 8 ×
                    // 4 + 5 = 37 bytes. DataOutputStream writes straight through, so toByteArray
                    // before close already holds every byte.
                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos2);
                    for (int i = 0; i < GameController.instance.gameData.spawnCount.length; i++)
                    {
                        dos.writeInt(GameController.instance.gameData.spawnCount[i]);

                    }
                    dos.writeBoolean(GameController.instance.gameData.levelPack1Unlocked);
                    dos.writeBoolean(GameController.instance.gameData.levelPack2Unlocked);
                    dos.writeBoolean(GameController.instance.gameData.levelPack3Unlocked);
                    dos.writeBoolean(GameController.instance.gameData.skillsMaxed);
                    dos.writeBoolean(GameController.instance.gameData.gameOver);

                    byte b[] = baos2.toByteArray();
                    GameController.instance.storage.write(3, b, 0, b.length);
                    dos.close();
                    baos2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared so paintDescription rewraps the text for the new state on screen 30.
                g.lines = null;
                if (types[g.selected] > 1) return;
                break;
            // Result 1 shows the cancelled screen and 2 shows the error screen; no game data
            // changes.
            case 1:
                g.lines = null;
                g.screen = 29;
                break;
            case 2:
                g.lines = null;
                g.screen = 27;
                break;
        }
    }
}
