/*
 * Shows help topics one at a time. Navigation keys step through helpTopics, the select key toggles
 * between the topic title and its wrapped text, and the back key first closes an open text and
 * then requests a return. update performs the return, to screen 7 or 3 depending on the
 * GameController mode; render draws the current view and slides in the soft keys.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import J2ME.Scene;

public final class HelpScreen implements Scene {
    /**
     * helpTopics and helpTexts are paired by index, and selectedIndex stays within 0 to
     * helpTopics.length - 1.
     */
    private String[] helpTopics = new String[]{"Cơ bản", "Chiến đấu", "kỹ năng Mana", "Cấp độ của nhân vật"};
    private String[] helpTexts = new String[]{"Phím 4 & 6 để di chuyển trái và phải, phím 2 để nhảy, phím 8 để lấy đồ vật", "Bấm phím 5 để tấn công, sau khi chạm vào đối thủ, bạn có thể thực hiện các cú đánh liên hoàn", "Khi thanh năng lượng đầy, bạn sẽ có thể tấn công xa, lực đánh của bạn cũng tăng lên", "Mỗi khi bạn tiêu diệt quân địch, bạn sẽ có điểm kinh nghiệm, hãy chọn RSK để mở menu và nâng cấp level cho nhân vật"};
    private int selectedIndex;
    private boolean showingDetail;
    private boolean returnPending;
    private Vector wrappedLines;
    private int slideX = 50;

    public HelpScreen() {
        GameController.instance.gameData.showLoading = true;
    }

    public final void onKey(int keyCode) {
        switch(keyCode) {
            case -5:
                this.showingDetail = !this.showingDetail;
                if (this.showingDetail) {
                    // The text is wrapped at 156 px each time it opens, for the topic selected at
                    // that moment.
                    this.wrappedLines = TextWrapper.wrap(this.helpTexts[this.selectedIndex], GameConfig.font, 156, "~");
                } else {
                    this.wrappedLines = null;
                }
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                // Topic changes are ignored while a text is open, so the wrapped lines always
                // belong to selectedIndex.
                if (!this.showingDetail && this.selectedIndex < this.helpTopics.length - 1) {
                    ++this.selectedIndex;
                }
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                if (!this.showingDetail && this.selectedIndex > 0) {
                    --this.selectedIndex;
                }
                break;
            case -7:
                if (this.showingDetail) {
                    this.showingDetail = false;
                    return;
                }

                // Back from the topic list only marks the return; update carries it out.
                this.returnPending = true;
        }
    }

    public final void update() {
        if (this.returnPending) {
            // Mode 1 needs a stageScreen for the switch; without one, returnPending stays set and
            // the check repeats every tick.
            if (GameController.instance.mode == 1) {
                if (GameController.instance.stageScreen != null) {
                    GameController.instance.switchScreen(7);
                }
            } else if (GameController.instance.mode == 0) {
                GameController.instance.switchScreen(3);
            }
        }

    }

    public final void render(Graphics graphics) {
        graphics.setColor(1315085);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16777215);
        if (!this.showingDetail) {
            graphics.drawString(this.helpTopics[this.selectedIndex], 88, 104, 33);
        } else {
            // wrappedLines is non-null here, because it is rebuilt whenever key -5 makes
            // showingDetail true.
            for(int i = 0; i < this.wrappedLines.size(); ++i) {
                graphics.drawString((String)this.wrappedLines.elementAt(i), 10, 10 + i * GameConfig.lineHeight, 20);
            }
        }

        GameController.instance.gameData.drawSoftKeys(graphics, -1, 1, this.slideX);
        // Soft keys slide in by 10 per frame from 50 and stop moving once a return is pending.
        if (!this.returnPending && this.slideX > 0) {
            this.slideX -= 10;
        }

    }
}
