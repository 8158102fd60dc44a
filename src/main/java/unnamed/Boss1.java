/*
 * Runs one boss enemy as a state machine that update() steps once a frame: it first advances the
 * sprite's frame, then acts on the current mode. It finds the player through
 * GameController.instance.gameData and reads the map through stageScreen. sampleTiles() caches
 * four tile bytes that the walking and knock-back checks read, so it runs before those checks in
 * the same frame. update itself never enters modes 3, 4, 9 or 11; it only leaves them, choosing
 * the next mode by hp.
 */
package unnamed;

import J2ME.Entity;

// The boss of "/spx/boss1.sprite". Modes: 0 looking, 1 walking, 2 attacking, 3 hurt, 4 knocked back,
// 5 down, 6 dead, 9 its drop picked up, 11 guarding. Facing: 3 right, 2 left.
public final class Boss1 extends Entity {
    /**
     * Pixels of push left in mode 4, reduced by knockbackStep each frame; both are zeroed when the
     * push ends.
     */
    public int knockbackTimer;
    public int knockbackStep;
    public boolean hitEffectShown;
    /**
     * Frames already waited in mode 9; it is never reset here.
     */
    public int stepCount;
    /**
     * Pixels left to walk before a turn; each step costs 2, so 150 gives 75 steps.
     */
    private int walkBudget = 150;
    /**
     * Tiles sampled 32 px to each side at the feet and 24 px above the feet; the checks below
     * treat a foot tile of 0 or less as an edge and an upper tile of 1 or more as a wall.
     */
    private byte leftTile;
    private byte rightTile;
    private byte upperLeftTile;
    private byte upperRightTile;

    public Boss1() {
        this.hp = 3000;
        this.maxHp = 3000;
    }

    public final void update() {
        Player2 player = GameController.instance.gameData.player;
        // Advancing first means the frame checks below see this frame's new frame.
        this.sprite.nextFrame();
        switch (this.mode) {
            case 0:
                this.setAnimation(0);
                // The delay climbs from 0 to 20, so the boss waits 20 frames and decides on the
                // 21st.
                if (this.delay < 20) {
                    this.delay++;
                    return;
                }
                this.delay = 0;
                // A player behind within 80 px makes it turn. Because facing has changed, the next
                // test then sees a player 30 px behind as 30 px ahead and attacks at once.
                if (this.playerWithin(player, 80, false)) {
                    this.turnAround();
                }
                this.mode = this.playerWithin(player, 40, true) ? 2 : 1;
                return;
            case 1:
                this.sampleTiles();
                this.setAnimation(1);
                // The attack test comes first. A player behind within 120 px (wider than mode 0's
                // 80) turns it and restarts the walk.
                if (this.playerWithin(player, 40, true)) {
                    this.mode = 2;
                } else if (this.playerWithin(player, 120, false)) {
                    this.turnAround();
                    this.walkBudget = 150;
                } else if (this.walkBudget <= 0 || (this.facing == 3 ? this.upperRightTile >= 1 || this.rightTile <= 0
                        : this.upperLeftTile >= 1 || this.leftTile <= 0)) {
                    // an edge or a wall ahead, or walked far enough: turn
                    this.turnAround();
                    this.walkBudget = 150;
                } else {
                    this.posX += this.facing == 3 ? 2 : -2;
                    this.walkBudget -= 2;
                }
                return;
            case 2:
                this.setAnimation(2);
                // Frame 3 lands the blow, once per pass of the animation. A player who faces the
                // same way as the boss has its back to it and is turned around before taking 80
                // damage.
                if (this.sprite.getFrame() == 3 && this.playerWithin(player, 40, true)) {
                    if (player.facing == this.facing) {
                        player.turnAround();
                    }
                    player.takeHit(80);
                }
                // On the last frame the attack ends and the boss goes back to looking.
                if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                    this.mode = 0;
                }
                return;
            case 3:
            case 11:
                GameController.instance.gameData.showBattle = true;
                this.hitEffectShown = true;
                this.setAnimation(this.mode == 3 ? 3 : 4);
                if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                    // Both hurt and guarding end in looking while hp is left, or in going down
                    // otherwise.
                    this.mode = this.hp > 0 ? 0 : 5;
                }
                return;
            case 4:
                this.sampleTiles();
                // Testing the animation starts the knock-back animation and the hit effect once,
                // on the first frame of mode 4.
                if (this.sprite.getAnim() != 5) {
                    GameController.instance.gameData.showBattle = true;
                    this.hitEffectShown = true;
                    this.setAnimation(5);
                }
                // pushed away from the player until the push runs out or a wall or an edge is behind
                boolean open = this.facing == 3 ? this.upperLeftTile < 1 && this.leftTile > 0
                        : this.upperRightTile < 1 && this.rightTile > 0;
                // When facing right it is pushed left, so the left tiles decide. Example: timer 40
                // and step 8 give five frames of 8 px.
                if (this.knockbackTimer > 0 && open) {
                    this.knockbackTimer -= this.knockbackStep;
                    this.posX += this.facing == 3 ? -this.knockbackStep : this.knockbackStep;
                } else {
                    // A push that runs out or is blocked ends lying down.
                    this.knockbackTimer = 0;
                    this.knockbackStep = 0;
                    this.mode = 5;
                }
                return;
            case 5:
                this.setAnimation(6);
                // It lies down for 30 frames before getting up or dying.
                if (this.waitTimer < 30) {
                    this.waitTimer++;
                    return;
                }
                this.waitTimer = 0;
                if (this.hp > 0) {
                    this.mode = 0;
                    return;
                }
                // The boss reaches mode 6 only from here, so the player's deathCount grows once
                // per boss killed.
                this.mode = 6;
                player.deathCount++;
                return;
            case 6:
                this.setAnimation(7);
                // A timer of 0 marks the first dead frame: the item spawns once. With choice -1
                // and the boss visible, a roll below 25 keeps the body as a drop (choice 0); for
                // example 24 keeps it, while 25 hides it.
                if (this.timer == 0) {
                    GameController.instance.gameData.spawnItem(1, this.posX, this.posY, 10);
                    GameController.instance.gameData.flyingActive = true;
                    this.timer = 1;
                    if (this.choice == -1 && this.visibility == 0) {
                        if (GameController.instance.gameData.nextRandom(100) < 25) {
                            this.choice = 0;
                        } else {
                            this.visibility = 1;
                        }
                    }
                }
                // Otherwise the body stays for 250 frames before it is hidden.
                if (this.timer < 250) {
                    this.timer++;
                } else {
                    this.visibility = 1;
                }
                return;
            case 9:
                // One frame passes before the pickup takes effect. Going back to mode 6 with the
                // timer already past 0 spawns no second item.
                if (this.stepCount < 1) {
                    this.stepCount++;
                    return;
                }
                this.mode = 6;
                this.visibility = 1;
                player.state = 5;
                GameController.instance.gameData.resetTextState();
                GameController.instance.gameData.showStory = true;
                // Only a body left by the drop roll (choice 0) heals the player by 600.
                if (this.choice == 0) {
                    GameController.instance.gameData.inputText = "Có được thuốc trị thương";
                    player.heal(600);
                }
                return;
        }
    }

    // The player stands on the boss's floor within range, in front of it (ahead) or behind it.
    private boolean playerWithin(Player2 player, int range, boolean ahead) {
        int x = player.sprite.getX();
        // The player's x must lie strictly between the boss's x and the boss's x plus or minus
        // range. Example: boss at 100 with range 40 counts 101 to 139 on the right side.
        boolean onRight = this.sprite.getX() < x && this.sprite.getX() > x - range;
        boolean onLeft = this.sprite.getX() > x && this.sprite.getX() < x + range;
        // A dead player (state 13) or one at another height never counts. Facing right with ahead
        // true selects the right side, and ahead false selects the other side.
        return player.state != 13 && this.sprite.getY() == player.sprite.getY()
                && ((this.facing == 3) == ahead ? onRight : onLeft);
    }

    public final void takeDamage(int damage) {
        // hp can go below zero; update only asks whether it is above zero.
        this.hp -= damage;
    }

    public final void turnAround() {
        // The mirroring is kept per animation, so every animation is set. This leaves the sprite
        // on the last animation at frame 0 until the mode's next setAnimation.
        this.facing = this.facing == 2 ? 3 : 2;
        for (int i = 0; i < this.sprite.getAnimCount(); i++) {
            this.sprite.setAnim(i);
            this.sprite.setFlip(this.facing == 3 ? 0 : 2);
        }
    }

    public final void setAnimation(int anim) {
        // Calling this each frame doesn't restart a running animation from frame 0.
        if (anim != this.sprite.getAnim()) {
            this.sprite.setAnim(anim);
        }
    }

    private void sampleTiles() {
        GameScreen stage = GameController.instance.stageScreen;
        // Without a stage the previous samples remain; they start at 0, which the walking test
        // reads as edges.
        if (stage != null) {
            this.leftTile = stage.getTile(this.posX - 32, this.posY);
            this.rightTile = stage.getTile(this.posX + 32, this.posY);
            this.upperLeftTile = stage.getTile(this.posX - 32, this.posY - 24);
            this.upperRightTile = stage.getTile(this.posX + 32, this.posY - 24);
        }
    }
}
