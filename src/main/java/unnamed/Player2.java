/*
 * Holds the player's state machine and stats. handleKey() records the held direction and starts
 * jumps, attacks, pickup and power mode. Each frame updateState() turns the state and timers into
 * velX/velY, and updateAnimation() picks the sprite animation and chains attack blows. Enemies
 * call takeHit() and heal(). The Layer's mirroring is kept per animation, and every animation is
 * set whenever facing changes. reset() sets a new game's values, and init() must run before
 * anything that uses sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The player. GameScreen moves it by velX/velY, pixel by pixel, and keeps the tiles around its feet up to date.
// States: 0 standing, 1 falling, 2 walking, 3 jumping, 5 landing, 6 hurt, 8 attacking, 13 dead,
// 14 knocked down, 16 picking up. Facing: 3 right, 2 left.
public final class Player2 {
    /**
     * maxHp starts at MAX_HP. A charge of at least CHARGE_MAX lets the 0 key switch power mode on.
     */
    public static final int MAX_HP = 1000;
    public static final int CHARGE_MAX = 128;
    public static final int CRIT_CHANCE = 10;
    /**
     * reset() copies these tables, so changing a game's arrays leaves the constants untouched.
     */
    public static final int[] START_LEVELS = {0, 0, 0};
    // damage of each attack animation
    public static final int[] START_STATS = {0, 0, 0, 80, 0, 0, 0, 0, 0, 0,
            100, 0, 0, 0, 0, 0, 150, 70, 80, 130,
            120, 130, 150, 0, 0, 0, 0, 120, 60, 90,
            90, 100};
    /**
     * The attack animations in chain order; comboTimer indexes them, so the first press plays 28,
     * a chained blow plays 17, and so on through eight blows. In power mode the three of
     * RAGE_COMBO are used.
     */
    private static final int[] COMBO = {28, 17, 18, 30, 10, 27, 19, 16};
    private static final int[] RAGE_COMBO = {20, 21, 22};
    /**
     * Horizontal pixels per frame, also used as the climb per frame up a slope.
     */
    private static final int SPEED = 4;

    public Layer sprite;
    public int facing = 3;
    public int state;
    public boolean airborne;
    public boolean dead;
    public boolean powered;
    public boolean hitEnemy;
    public boolean pickingUp;
    public int visibility;
    public int velX;
    public int velY;
    public int jumpTimer;
    public int deathCount;
    public byte centerTile;
    public byte headTile;
    public byte upLeftTile;
    public byte upRightTile;
    public byte leftTile;
    public byte rightTile;
    public byte objectTile;
    public byte objectHeadTile;

    public int screenX;
    public int screenY;
    public int jumpOffset;
    public int mapX;
    public int mapY;
    public int counter;
    public int attackTimer;
    public int hurtTimer;
    public int invincibleTimer;
    public int deathTimer;
    public int comboTimer;
    public int blinkTimer;
    public int fallSpeed;
    public int critChance;
    public int dashTimer;
    public int hp;
    public int shieldTimer;
    public int healTarget;
    public int recoil;
    public int maxHp;
    public int weaponType;
    public int ammo;
    public int hunterMax;
    public int charge;
    public int chargeDuration;
    public int chargeMax;
    public int energy;
    public int[] upgradeIndex;
    public int[] upgradeProgress;
    public int[] statValues;
    public int upgradeSlot;
    public int[][] upgradeCosts = {{100, 200, 400, 800, 1600}, {100, 200, 400, 800, 1600}, {100, 200, 400, 800, 1600}};
    public int[][] upgradeValues = {{72, 84, 96, 108, 120}, {90, 100, 110, 120, 140}, {140, 160, 180, 200, 240},
            {105, 120, 135, 150, 180}, {120, 140, 160, 180, 200}, {140, 160, 180, 200, 240}, {95, 110, 125, 140, 160},
            {150, 170, 190, 210, 260}, {105, 120, 135, 150, 180}, {120, 140, 160, 180, 200}, {175, 200, 225, 250, 300}};
    /**
     * Direction whose key is down: 0 for none, or 2 or 3 as in facing.
     */
    private int heldDir;

    public Player2() {
        reset();
    }

    // A new game's values.
    public final void reset() {
        state = 0;
        dead = false;
        powered = false;
        deathCount = 0;
        screenX = screenY = jumpOffset = mapX = mapY = 0;
        counter = attackTimer = hurtTimer = invincibleTimer = deathTimer = comboTimer = blinkTimer = 0;
        fallSpeed = dashTimer = shieldTimer = recoil = weaponType = ammo = hunterMax = 0;
        critChance = CRIT_CHANCE;
        maxHp = MAX_HP;
        hp = maxHp;
        healTarget = 0;
        charge = chargeDuration = 0;
        chargeMax = CHARGE_MAX;
        energy = 0;
        // Fresh copies for each game.
        upgradeIndex = copy(START_LEVELS);
        upgradeProgress = copy(START_LEVELS);
        statValues = copy(START_STATS);
        upgradeSlot = 0;
    }

    // Loads the sprite and puts the player down to start a map.
    public final void init() {
        // The sprite is loaded once and reused on later maps.
        if (sprite == null) {
            sprite = new Layer("/spx/zhujue.sprite", "/spx/zhujue.png");
        }
        // Mirroring is stored per animation, so each one is set before going back to animation 0.
        for (int i = 0; i < sprite.getAnimCount(); i++) {
            sprite.setAnim(i);
            sprite.setFlip(facing == 3 ? 0 : 2);
        }
        sprite.setAnim(0);
        // Starting in landing zeroes the fall speed and then stands or walks after four frames.
        state = 5;
        velX = velY = 0;
        airborne = false;
        pickingUp = false;
        heldDir = 0;
    }

    public final void handleKey(int k) {
        switch (k) {
            // Each action has two codes, a negative key code and a digit key ('4' is 52): left 2,
            // right 3, 2 to jump, 5 to attack, 8 to pick up, and 0 for power mode.
            case -3:
            case 52:
                move(2);
                break;
            case -4:
            case 54:
                move(3);
                break;
            case -1:
            case 50:
                if (state == 0 || state == 2) {
                    state = 3;
                    airborne = true;
                    jumpTimer = 16;
                    setAnimation(2);
                }
                break;
            case -5:
            case 53:
                // In the air, 5 only swaps to the air attack animation 3, which updateAnimation
                // leaves alone while jumping or falling.
                if (airborne) {
                    setAnimation(3);
                } else if (state == 0 || state == 2) {
                    state = 8;
                    comboTimer = 0;
                    attackTimer = 0;
                    hitEnemy = false;
                    setAnimation(combo()[0]);
                } else if (state == 8) {
                    // A 5 pressed during an attack is remembered here, and updateAnimation chains
                    // the next blow on it.
                    attackTimer = 1;
                }
                break;
            case -2:
            case 56:
                pickingUp = true;
                break;
            case 48:
                // Power mode needs a full charge and switches on only once.
                if (charge >= chargeMax && !powered) {
                    powered = true;
                    GameController.instance.gameData.showHint = true;
                }
                break;
            case 1000:
                // Releasing any key clears both the direction and the pickup, and walking stops.
                heldDir = 0;
                pickingUp = false;
                if (state == 2) {
                    state = 0;
                }
                break;
        }
    }

    private void move(int dir) {
        heldDir = dir;
        // Attacks, hurt and pickup ignore turning. In the air (states 1 and 3) the key only steers
        // through heldDir and the state stays.
        if (state == 0 || state == 2 || state == 5 || state == 1 || state == 3) {
            if (facing != dir) {
                turnAround();
            }
            if (state == 0 || state == 5) {
                state = 2;
            }
        }
    }

    public final void updateState() {
        if (hp > 0) {
            dead = false;
        }
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        // The player blinks two frames hidden and two shown. Example: after a hit, 19 and 18 hide
        // it, 17 and 16 show it, and at 0 it stays visible.
        visibility = invincibleTimer % 4 < 2 ? 0 : 1;
        int step = heldDir == 0 ? 0 : (heldDir == 3 ? SPEED : -SPEED);
        switch (state) {
            case 0:
                velX = velY = 0;
                fall();
                break;
            case 1:
                velX = step;
                // The fall speeds up by one pixel a frame up to 8.
                if (fallSpeed < 8) {
                    fallSpeed++;
                }
                velY = fallSpeed;
                break;
            case 2:
                velX = step;
                // up a slope: 3 and 5 rise to the right, 6 and 8 to the left
                if (facing == 3 && (centerTile == 3 || centerTile == 5) || facing == 2 && (centerTile == 6 || centerTile == 8)) {
                    velY = -SPEED;
                } else {
                    velY = 0;
                }
                break;
            case 3:
                velX = step;
                // jumpTimer 16 gives velY -8, -7, -7 ... -1, 0 over 16 frames, a rise of 64 px,
                // before falling.
                velY = -(jumpTimer >> 1);
                if (--jumpTimer <= 0) {
                    state = 1;
                }
                break;
            case 5:
                velX = velY = fallSpeed = 0;
                // Landing lasts four frames, then standing or walking by the held key. fall() can
                // still switch to falling.
                if (++counter > 3) {
                    counter = 0;
                    state = heldDir == 0 ? 0 : 2;
                }
                fall();
                break;
            case 6:
                velX = velY = 0;
                // Hurt lasts hurtTimer frames, which takeHit sets to 10.
                if (--hurtTimer <= 0) {
                    state = 0;
                }
                break;
            case 8:
            case 16:
                velX = velY = 0;
                break;
            case 13:
                // dead: a direction held into death is forgotten, its release may never come
                velX = velY = heldDir = 0;
                GameScreen stage = GameController.instance.stageScreen;
                // Coming from state 14 the deathTimer is 0, so the message is raised on the first
                // dead frame only.
                if (deathTimer == 0) {
                    deathTimer = 1;
                    GameController.instance.gameData.showMessage = true;
                    GameController.instance.gameData.messageIndex = 1;
                } else if (!GameController.instance.gameData.showMessage && !stage.transitionActive) {
                    // the curtain closes, GameScreen starts the game again from the first map
                    stage.transitionActive = true;
                    stage.changingMap = true;
                    stage.mapDirection = 0;
                }
                break;
            case 14:
                velX = velY = 0;
                deathTimer++;
                // A hop while knocked down: t=1 gives -3, t=4 the peak of -8, and from t=8 on it
                // is 0.
                jumpOffset = deathTimer < 8 ? -deathTimer * (8 - deathTimer) / 2 : 0;
                // After 30 frames a dead player stays dead, and any other gets up with 30 frames
                // of blinking.
                if (deathTimer >= 30) {
                    deathTimer = 0;
                    state = dead ? 13 : 5;
                    invincibleTimer = 30;
                }
                break;
        }
    }

    private void fall() {
        // A centre tile of 0 leaves nothing under the feet.
        if (centerTile == 0) {
            state = 1;
            airborne = true;
        }
    }

    public final void updateAnimation() {
        switch (state) {
            case 0:
                setAnimation(0);
                break;
            case 1:
            case 3:
                // The air attack animation 3 is kept. Otherwise jumping shows 2 and falling shows
                // 4.
                if (sprite.getAnim() != 3) {
                    setAnimation(state == 3 ? 2 : 4);
                }
                break;
            case 2:
                setAnimation(1);
                break;
            case 6:
                setAnimation(5);
                break;
            case 8:
                if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                    // a hit that touched an enemy chains into the next blow when 5 was pressed again
                    int[] blows = combo();
                    // Chaining stops at the last blow. With COMBO, comboTimer can reach 7.
                    if (attackTimer > 0 && hitEnemy && comboTimer < blows.length - 1) {
                        comboTimer++;
                        attackTimer = 0;
                        hitEnemy = false;
                        setAnimation(blows[comboTimer]);
                    } else {
                        state = 0;
                        setAnimation(0);
                    }
                }
                break;
            case 13:
            case 14:
                // The dead player lies in animation 9, and a knocked-down one shows 6.
                setAnimation(dead ? 9 : 6);
                break;
            case 16:
                setAnimation(8);
                break;
        }
    }

    private int[] combo() {
        return powered ? RAGE_COMBO : COMBO;
    }

    // 0 hurts the enemy, 1 knocks it back, 2 knocks it far back.
    public final int getAttackType() {
        int anim = sprite.getAnim();
        // 16 is a COMBO blow, 22 a RAGE_COMBO blow and 27 a COMBO blow.
        if (anim == 16 || anim == 22) {
            return 2;
        }
        return anim == 27 ? 1 : 0;
    }

    // An enemy's blow.
    public final void takeHit(int damage) {
        // Hits are ignored while dead, down or blinking after an earlier hit.
        if (dead || state == 13 || state == 14 || invincibleTimer > 0) {
            return;
        }
        hp -= damage;
        velX = velY = 0;
        if (hp <= 0) {
            hp = 0;
            dead = true;
            // A lethal hit knocks the player down first; state 14 turns into 13 after 30 frames.
            state = 14;
            deathTimer = 0;
        } else {
            state = 6;
            hurtTimer = 10;
            // Invincibility outlasts the 10 hurt frames, leaving 10 frames of blinking after
            // recovery.
            invincibleTimer = 20;
        }
    }

    // Heals by amount, a few points a frame (GameScreen raises hp toward healTarget).
    public final void heal(int amount) {
        // Only the target is set here, capped at maxHp. Example: hp 700 healed by 600 aims at
        // 1000.
        healTarget = Math.min(hp + amount, maxHp);
    }

    public final void turnAround() {
        facing = facing == 3 ? 2 : 3;
        int anim = sprite.getAnim();
        int frame = sprite.getFrame();
        // setAnim resets the frame, so the current animation and frame are restored after every
        // mirroring is set, and a turn doesn't restart the pose.
        for (int i = 0; i < sprite.getAnimCount(); i++) {
            sprite.setAnim(i);
            sprite.setFlip(facing == 3 ? 0 : 2);
        }
        sprite.setAnim(anim);
        sprite.setFrame(frame);
    }

    public final void setAnimation(int anim) {
        // Calling this each frame doesn't restart a running animation.
        if (sprite.getAnim() != anim) {
            sprite.setAnim(anim);
        }
    }

    public final void draw(Graphics g) {
        if (visibility == 0) {
            sprite.draw(g);
        }
    }

    private static int[] copy(int[] values) {
        int[] result = new int[values.length];
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }
}
