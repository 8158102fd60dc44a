/*
 * Drives one enemy fighter, one tick at a time. updateState is called once per tick with the
 * camera X and runs a state machine on the inherited mode field, reading the player's sprite
 * position and state from GameController.instance.gameData. Mode 0 waits and then picks walking
 * (1) or attacking (2); an attack ends in a back-off (8) that returns to 0. Mode 3 plays one of
 * two reaction animations, mode 4 pushes the fighter back, mode 5 ends in 0 or 6, mode 6 drops an
 * item and mode 9 runs a scripted ending. A slope slide started through attackMode replaces the
 * state machine until it finishes, and sampleTiles must run before a branch reads the cached tile
 * bytes.
 */
package unnamed;


import J2ME.Entity;

public final class BattleController extends Entity {
    /**
     * Damage passed to player.takeHit in mode 2: 58 at start, set to 40 or 20 by the low-HP check
     * in updateState.
     */
    private int attackDamage;
    /**
     * Attack passes allowed at or below 10 percent HP before mode 2 gives way to mode 8; it is
     * reset to 3 when it runs out.
     */
    private int retryCount;
    /**
     * Ticks of the 40-damage tier at low HP: each low-HP tick uses one, and at 0 the damage drops
     * to 20. Mode 3 refills it to 400.
     */
    private int reserveEnergy;
    /**
     * Walking budget for mode 1: each 2 px step costs 2, so 150 gives 75 steps (150 px) before a
     * turn. Turns reset it to 150, and each mode 8 step adds 2.
     */
    private int energy;
    /**
     * Extra budget added to energy in the walk test: 80 while the player is 40 to 120 px ahead,
     * cleared on a turn. With it the walk goes on until energy reaches -78, which is 115 steps
     * from 150.
     */
    private int extraRange;
    /**
     * Back-off length for mode 8, reduced by 2 per tick: 30 gives 15 ticks of 2 px movement.
     */
    private int healTicks;
    /**
     * Remaining knockback. Mode 4 subtracts knockbackStep from it each tick and moves the fighter
     * by knockbackStep while it is above 0.
     */
    public int knockbackTimer;
    public int knockbackStep;
    /**
     * Set in modes 3 and 4 together with gameData.showBattle; nothing in this class clears it.
     */
    public boolean hitEffectShown;
    /**
     * Tick counter for mode 9: the first pass raises it from 0 to 1, and the next pass runs the
     * ending.
     */
    public int stepCount;
    /**
     * Result of the mode 3 roll. -1 means not rolled yet, so a single roll covers a whole reaction
     * animation.
     */
    private int pendingState;
    /**
     * 0 when no slide runs; 1 to 4 choose the diagonal handled at the top of updateState (1
     * up-right, 2 down-right, 3 down-left, 4 up-left, with Y growing downward).
     */
    private int attackMode;
    /**
     * Gates all of updateState; this class only ever sets it to true.
     */
    private boolean active;
    /**
     * Player sprite position, copied in modes 0, 1, 2 and 8 for the range checks.
     */
    private int targetX;
    private int targetY;
    /**
     * Slide length: it falls by 2 per tick from 64, so a slide lasts 32 ticks and moves 64 px on
     * each axis.
     */
    private int animFrames;
    /**
     * Level steps taken on tile 7 or 8 while facing 3: it rises by 2 per step up to 20, after
     * which slide 2 starts. It is cleared when a slide ends.
     */
    private int comboCount;
    /**
     * Tile values cached by sampleTiles; the sample points are listed there.
     */
    private byte leftTile;
    private byte rightTile;
    private byte upperLeftTile;
    private byte upperRightTile;
    private byte centerTile;
    private byte standTile;

    /**
     * With 900 HP, the low-HP threshold in updateState comes to 270 and the retreat threshold in
     * mode 2 to 90. delay 0 makes mode 0 wait its full 30 ticks first.
     */
    public BattleController() {
        this.attackDamage = 58;
        this.retryCount = 3;
        this.reserveEnergy = 400;
        this.energy = 150;
        this.extraRange = 0;
        this.healTicks = 30;
        this.pendingState = -1;
        this.active = true;
        this.animFrames = 64;
        this.hp = 900;
        this.maxHp = 900;
        this.delay = 0;
    }

    /**
     * Advances the fighter by one tick. cameraX is used only in mode 4, to stop knockback and
     * falls near the map edges.
     */
    public final void updateState(int cameraX) {
        if (this.active) {
            // Catches HP at or below 0 in any mode other than 3, 4, 5, 6 and 9, so those modes
            // finish first and reach mode 6 their own way. Setting visibility to 1 here also keeps
            // mode 6 from rolling its choice.
            if (this.hp <= 0 && this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 6 && this.mode != 9) {
                this.mode = 6;
                this.visibility = 1;
            }

            // Integer division runs before the multiply, so 900 gives 90 * 3 = 270, and 905 also
            // gives 270.
            if (this.hp < this.maxHp / 10 * 3) {
                if (this.reserveEnergy > 0) {
                    --this.reserveEnergy;
                    this.attackDamage = 40;
                } else {
                    this.attackDamage = 20;
                }
            }

            // The animation advances every tick, during slides and in every mode.
            this.sprite.nextFrame();
            // A running slide takes the whole tick: mode is left as it was and its branch resumes
            // once the slide ends.
            if (this.attackMode > 0) {
                // diagonal slide over a slope tile until animFrames runs out
                if (this.attackMode == 1) {
                    this.posX += 2;
                    this.posY -= 2;
                    this.animFrames -= 2;
                } else if (this.attackMode == 2) {
                    this.posX += 2;
                    this.posY += 2;
                    this.animFrames -= 2;
                } else if (this.attackMode == 3) {
                    this.posX -= 2;
                    this.posY += 2;
                    this.animFrames -= 2;
                } else if (this.attackMode == 4) {
                    this.posX -= 2;
                    this.posY -= 2;
                    this.animFrames -= 2;
                }

                // Exactly 0 is reached because animFrames starts at 64 and falls by 2. The
                // counters are then reset for the next slope.
                if (this.animFrames == 0) {
                    this.attackMode = 0;
                    this.animFrames = 64;
                    this.comboCount = 0;
                }
            } else {
                switch(this.mode) {
                    case 0:
                        // Idles with action 0 for 30 ticks before looking at the player; delay
                        // goes back to 0 once a choice is made.
                        if (this.delay < 30) {
                            ++this.delay;
                            this.setAction(0);
                            return;
                        }

                        // Facing 2 moves toward smaller X and facing 3 toward larger X, as in mode
                        // 1. These two checks turn the fighter when the player is on the same row
                        // within 80 px behind it. Player state 13 makes every check in this mode
                        // ignore the player.
                        this.targetX = GameController.instance.gameData.player.sprite.getX();
                        this.targetY = GameController.instance.gameData.player.sprite.getY();
                        if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY && this.sprite.getX() > this.targetX - 80 && this.sprite.getX() < this.targetX && this.facing == 2) {
                            this.switchStance();
                            this.setAction(0);
                        }

                        if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY && this.sprite.getX() < this.targetX + 80 && this.sprite.getX() > this.targetX && this.facing == 3) {
                            this.switchStance();
                            this.setAction(0);
                        }

                        // Runs after the turns, so it sees the new facing. Example: fighter at x
                        // 100, player at 130, facing 2. The first check turns it to 3, and this
                        // test (90 < 100 < 130, facing 3) then goes straight to mode 2.
                        if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY && (this.sprite.getX() > this.targetX - 40 && this.sprite.getX() < this.targetX && this.facing == 3 || this.sprite.getX() < this.targetX + 40 && this.sprite.getX() > this.targetX && this.facing == 2)) {
                            this.mode = 2;
                        } else {
                            this.mode = 1;
                            this.setAction(1);
                        }

                        this.delay = 0;
                        break;
                    case 1:
                        // Tiles are refreshed before the walk tests below read them.
                        this.sampleTiles();
                        this.targetX = GameController.instance.gameData.player.sprite.getX();
                        this.targetY = GameController.instance.gameData.player.sprite.getY();
                        // Player within 40 px ahead on the same row: switch to attacking with no
                        // move this tick.
                        if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY && (this.sprite.getX() > this.targetX - 40 && this.sprite.getX() < this.targetX && this.facing == 3 || this.sprite.getX() < this.targetX + 40 && this.sprite.getX() > this.targetX && this.facing == 2)) {
                            this.mode = 2;
                            return;
                        }

                        // Player within 120 px behind: turn around and start a fresh walking
                        // budget.
                        if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY && this.sprite.getX() > this.targetX - 120 && this.sprite.getX() < this.targetX && this.facing == 2) {
                            this.switchStance();
                            this.setAction(1);
                            this.energy = 150;
                            return;
                        }

                        if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY && this.sprite.getX() < this.targetX + 120 && this.sprite.getX() > this.targetX && this.facing == 3) {
                            this.switchStance();
                            this.setAction(1);
                            this.energy = 150;
                            return;
                        }

                        // Player 40 to 120 px ahead: extraRange enlarges the budget, then the same
                        // walk as the path for an unseen player runs.
                        if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY && (this.sprite.getX() > this.targetX - 120 && this.sprite.getX() < this.targetX && this.facing == 3 || this.sprite.getX() < this.targetX + 120 && this.sprite.getX() > this.targetX && this.facing == 2)) {
                            this.extraRange = 80;
                            // Facing 3: slope tile 3 or 5 underfoot starts slide 1. On tile 7 or 8
                            // the fighter takes ten 2 px steps (comboCount up to 20) before slide
                            // 2. Otherwise it walks while the budget lasts, the tile 32 px ahead
                            // is non-zero and the tile 24 px above that is below 1; when any of
                            // these fails it turns.
                            if (this.facing == 3) {
                                if (this.standTile != 3 && this.standTile != 5) {
                                    if ((this.standTile == 7 || this.standTile == 8) && this.comboCount == 20) {
                                        this.attackMode = 2;
                                    } else if ((this.standTile == 7 || this.standTile == 8) && this.comboCount < 20) {
                                        this.comboCount += 2;
                                        this.posX += 2;
                                    } else if (this.energy + this.extraRange > 0 && this.upperRightTile < 1 && this.rightTile > 0) {
                                        this.posX += 2;
                                        this.energy -= 2;
                                    } else {
                                        this.switchStance();
                                        this.energy = 150;
                                        this.extraRange = 0;
                                        this.setAction(1);
                                    }
                                } else {
                                    this.attackMode = 1;
                                }
                            }

                            // Not an else: if the facing 3 path has just turned the fighter, this
                            // facing 2 path also runs in the same tick.
                            if (this.facing == 2) {
                                // Facing 2: centre tile 4 or 5 starts slide 3 and tile 6 or 8
                                // starts slide 4. Otherwise the fighter walks left under the same
                                // budget and tile tests as facing 3, using the left-side tiles.
                                if (this.centerTile != 4 && this.centerTile != 5) {
                                    if (this.centerTile == 6 || this.centerTile == 8) {
                                        this.attackMode = 4;
                                        return;
                                    }

                                    if (this.energy + this.extraRange > 0 && this.upperLeftTile < 1 && this.leftTile > 0) {
                                        this.posX -= 2;
                                        this.energy -= 2;
                                        return;
                                    }

                                    this.switchStance();
                                    this.energy = 150;
                                    this.extraRange = 0;
                                    this.setAction(1);
                                    return;
                                }

                                this.attackMode = 3;
                                return;
                            }
                            break;
                        }

                        // Player not seen ahead: the same walk runs, and extraRange keeps whatever
                        // value it last had, since only turns set it to 0.
                        if (this.facing == 3) {
                            if (this.standTile != 3 && this.standTile != 5) {
                                if ((this.standTile == 7 || this.standTile == 8) && this.comboCount == 20) {
                                    this.attackMode = 2;
                                } else if ((this.standTile == 7 || this.standTile == 8) && this.comboCount < 20) {
                                    this.comboCount += 2;
                                    this.posX += 2;
                                } else if (this.energy + this.extraRange > 0 && this.upperRightTile < 1 && this.rightTile > 0) {
                                    this.posX += 2;
                                    this.energy -= 2;
                                } else {
                                    this.switchStance();
                                    this.energy = 150;
                                    this.extraRange = 0;
                                    this.setAction(1);
                                }
                            } else {
                                this.attackMode = 1;
                            }
                        }

                        if (this.facing == 2) {
                            if (this.centerTile != 4 && this.centerTile != 5) {
                                if (this.centerTile == 6 || this.centerTile == 8) {
                                    this.attackMode = 4;
                                    return;
                                }

                                if (this.energy + this.extraRange > 0 && this.upperLeftTile < 1 && this.leftTile > 0) {
                                    this.posX -= 2;
                                    this.energy -= 2;
                                    return;
                                }

                                this.switchStance();
                                this.energy = 150;
                                this.extraRange = 0;
                                this.setAction(1);
                                return;
                            }

                            this.attackMode = 3;
                            return;
                        }
                        break;
                    case 2:
                        // The hit lands only while the sprite shows frame 3 and the player is
                        // still within 40 px ahead on the same row; player state 13 is not checked
                        // in this mode.
                        this.setAction(2);
                        this.targetX = GameController.instance.gameData.player.sprite.getX();
                        this.targetY = GameController.instance.gameData.player.sprite.getY();
                        if (this.sprite.getY() == this.targetY && (this.sprite.getX() > this.targetX - 40 && this.sprite.getX() < this.targetX && this.facing == 3 || this.sprite.getX() < this.targetX + 40 && this.sprite.getX() > this.targetX && this.facing == 2) && this.sprite.getFrame() == 3) {
                            // a player facing away from the attacker is turned around before being hit
                            if (this.facing == 3 && GameController.instance.gameData.player.facing == 3 || this.facing == 2 && GameController.instance.gameData.player.facing == 2) {
                                GameController.instance.gameData.player.turnAround();
                            }

                            GameController.instance.gameData.player.takeHit(this.attackDamage);
                        }

                        // At the last frame, above 10 percent HP (90 of 900) the fighter goes to
                        // mode 8. At or below that, retryCount allows three passes in a row: 3 to
                        // 2 and 2 to 1 stay in mode 2, and 1 to 0 goes to mode 8 and refills the
                        // count to 3.
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            if (this.hp > this.maxHp / 10) {
                                this.mode = 8;
                                this.setAction(1);
                                return;
                            }

                            --this.retryCount;
                            if (this.retryCount <= 0) {
                                this.mode = 8;
                                this.setAction(1);
                                this.retryCount = 3;
                                return;
                            }
                        }
                        break;
                    case 3:
                        // The roll is kept until the animation ends, so a single reaction action
                        // (pendingState + 3) plays through.
                        if (this.pendingState == -1) {
                            this.pendingState = GameController.instance.gameData.nextRandom(2);
                        }

                        GameController.instance.gameData.showBattle = true;
                        this.hitEffectShown = true;
                        // Each reaction refills reserveEnergy, restarting the 40-damage tier, and
                        // resets delay so mode 0 waits its full time again.
                        this.reserveEnergy = 400;
                        this.delay = 0;
                        this.setAction(this.pendingState + 3);
                        // At the last frame the fighter returns to mode 0, or goes to mode 5 if HP
                        // is gone. Clearing pendingState lets the next reaction roll again.
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            if (this.hp > 0) {
                                this.mode = 0;
                            } else {
                                this.mode = 5;
                            }

                            this.pendingState = -1;
                        }
                        break;
                    case 4:
                        this.sampleTiles();
                        // Only the first tick sets the battle flags, because action 5 is selected
                        // right after.
                        if (this.sprite.getAnim() != 5) {
                            GameController.instance.gameData.showBattle = true;
                            this.hitEffectShown = true;
                        }

                        this.delay = 0;
                        this.setAction(5);
                        // While knockbackTimer is positive the fighter is pushed against its
                        // facing by knockbackStep, and only if both tiles 24 px above are below 1.
                        // Near the edges the push stops: facing 2 needs screen x below 144 or the
                        // camera short of mapWidth - 176 - 32 (176 is the screen width used by the
                        // screens' fillRect), and facing 3 needs screen x or camera above 32.
                        if (this.knockbackTimer > 0) {
                            this.knockbackTimer -= this.knockbackStep;
                            if (this.upperLeftTile < 1 && this.upperRightTile < 1) {
                                if (this.facing == 2) {
                                    if (this.sprite.getX() < 144 || cameraX < GameScreen2.mapWidth - 176 - 32) {
                                        this.posX += this.knockbackStep;
                                        return;
                                    }

                                    return;
                                }

                                if (this.facing == 3 && (this.sprite.getX() > 32 || cameraX > 32)) {
                                    this.posX -= this.knockbackStep;
                                    return;
                                }

                                return;
                            }

                            return;
                        }

                        // no ground beside: fall diagonally
                        if (this.facing == 3 && this.leftTile == 0 && cameraX > 32) {
                            this.posX -= 8;
                            this.posY += 8;
                            if (this.leftTile > 0) {
                                this.mode = 5;
                                return;
                            }
                            break;
                        }

                        // Falls 8 px per axis per tick in the knockback direction, within the same
                        // camera limits as the push.
                        if (this.facing == 2 && this.rightTile == 0 && cameraX < GameScreen2.mapWidth - 176 - 32) {
                            this.posX += 8;
                            this.posY += 8;
                            if (this.rightTile > 0) {
                                this.mode = 5;
                                return;
                            }
                            break;
                        }

                        // Knockback is spent and no fall applies, so the knockback fields are
                        // cleared and the fighter moves to mode 5.
                        this.knockbackTimer = 0;
                        this.knockbackStep = 0;
                        this.mode = 5;
                        break;
                    case 5:
                        this.sampleTiles();
                        // Slides 3 px per tick against its facing while both side tiles are
                        // non-zero and both head tiles are below 1, but not once action 7 is
                        // showing.
                        if (this.sprite.getAnim() != 7 && this.leftTile > 0 && this.rightTile > 0 && this.upperLeftTile < 1 && this.upperRightTile < 1) {
                            if (this.facing == 2) {
                                this.posX += 3;
                            } else {
                                this.posX -= 3;
                            }
                        }

                        // Actions 5 and 6 each hold for three ticks (waitTimer 0, 1, 2, then the
                        // switch), then 7 holds for 31 ticks until waitTimer reaches 30. A fighter
                        // arriving with any other action is set to 5 first.
                        if (this.sprite.getAnim() == 5 || this.sprite.getAnim() == 6 || this.sprite.getAnim() == 7) {
                            if (this.sprite.getAnim() == 5 && this.waitTimer == 2) {
                                this.setAction(6);
                                this.waitTimer = 0;
                                return;
                            }

                            if (this.sprite.getAnim() == 6 && this.waitTimer == 2) {
                                this.setAction(7);
                                this.waitTimer = 0;
                                return;
                            }

                            if (this.waitTimer < 30) {
                                ++this.waitTimer;
                                return;
                            }

                            this.waitTimer = 0;
                            // With HP left the fighter returns to mode 0; otherwise it enters mode
                            // 6 without touching visibility, and the player's deathCount is
                            // raised.
                            if (this.hp > 0) {
                                this.mode = 0;
                                return;
                            }

                            this.mode = 6;
                            ++GameController.instance.gameData.player.deathCount;
                        } else {
                            this.setAction(5);
                        }
                        break;
                    case 6:
                        // On the first tick (timer 0) item 1 is spawned at the fighter's position.
                        // If no choice has been made and visibility is still 0, nextRandom(100) is
                        // rolled: below 25 sets choice 0, which mode 9 checks before healing the
                        // player, and any other value sets visibility to 1.
                        this.setAction(7);
                        if (this.timer == 0) {
                            GameController.instance.gameData.spawnItem(1, this.posX, this.posY, 10);
                            GameController.instance.gameData.flyingActive = true;
                            this.timer = 1;
                            if (this.choice == -1 && this.visibility == 0) {
                                int roll;
                                if ((roll = GameController.instance.gameData.nextRandom(100)) < 25) {
                                    this.choice = 0;
                                } else {
                                    this.visibility = 1;
                                }
                            }
                        }

                        // timer then counts on to 250, after which visibility is set to 1.
                        if (this.timer < 250) {
                            ++this.timer;
                            return;
                        }

                        this.visibility = 1;
                        break;
                    case 8:
                        this.sampleTiles();
                        this.targetX = GameController.instance.gameData.player.sprite.getX();
                        this.targetY = GameController.instance.gameData.player.sprite.getY();
                        // Backs away 2 px per tick against its facing and adds 2 to energy per
                        // step, for 15 ticks (healTicks 30 down to 0) or until the tiles block it.
                        // It then idles in mode 0 with healTicks reset.
                        if (this.healTicks > 0 && this.upperLeftTile < 1 && this.upperRightTile < 1 && this.leftTile > 0 && this.rightTile > 0) {
                            if (this.facing == 2) {
                                this.posX += 2;
                            } else if (this.facing == 3) {
                                this.posX -= 2;
                            }

                            this.energy += 2;
                            this.healTicks -= 2;
                        } else {
                            this.mode = 0;
                            this.healTicks = 30;
                            this.setAction(0);
                        }
                        break;
                    case 9:
                        // Waits one tick, then enters mode 6 with visibility 1, so no choice roll
                        // happens there. It clears the gameData selection indexes, sets player
                        // state 5 and shows the story; the message and the 600 HP heal follow only
                        // when choice is 0.
                        if (this.stepCount < 1) {
                            ++this.stepCount;
                        } else {
                            this.mode = 6;
                            this.visibility = 1;
                            GameController.instance.gameData.selectedIndex = -1;
                            GameController.instance.gameData.hoverIndex = -1;
                            GameController.instance.gameData.player.state = 5;
                            GameController.instance.gameData.resetTextState();
                            GameController.instance.gameData.showStory = true;
                            if (this.choice != 0) {
                                return;
                            }

                            GameController.instance.gameData.inputText = "Có được thuốc trị thương";
                            GameController.instance.gameData.player.heal(600);
                        }
                }

            }
        }
    }

    /**
     * Subtracts with no clamping, so HP may go below 0; the checks in updateState treat that the
     * same as 0.
     */
    public final void takeDamage(int amount) {
        this.hp -= amount;
    }

    /**
     * Toggles facing between 2 and 3 and sets the matching flip (0 for 3, 2 for 2) on every
     * animation. This leaves the sprite on its last animation index, so each caller in this class
     * selects an action right afterwards.
     */
    public final void switchStance() {
        int i;
        if (this.facing == 2) {
            this.facing = 3;

            for(i = 0; i < this.sprite.getAnimCount(); ++i) {
                this.sprite.setAnim(i);
                this.sprite.setFlip(0);
            }
        } else {
            this.facing = 2;

            for(i = 0; i < this.sprite.getAnimCount(); ++i) {
                this.sprite.setAnim(i);
                this.sprite.setFlip(2);
            }
        }

    }

    /**
     * Calls setAnim only when the action changes, so the repeated per-tick calls in updateState do
     * not reselect the animation already running.
     */
    private void setAction(int action) {
        if (action != this.sprite.getAnim()) {
            this.sprite.setAnim(action);
        }

    }

    /**
     * Caches six tiles around posX, posY: 32 px left and right at the same height, the same two
     * points 24 px higher, and the tile at the position itself, stored in both centerTile and
     * standTile. Without a stageScreen the previous values are kept.
     */
    private void sampleTiles() {
        if (GameController.instance.stageScreen != null) {
            this.leftTile = GameController.instance.stageScreen.getTile(this.posX - 32, this.posY);
            this.rightTile = GameController.instance.stageScreen.getTile(this.posX + 32, this.posY);
            this.centerTile = GameController.instance.stageScreen.getTile(this.posX, this.posY);
            this.standTile = GameController.instance.stageScreen.getTile(this.posX, this.posY);
            this.upperLeftTile = GameController.instance.stageScreen.getTile(this.posX - 32, this.posY - 24);
            this.upperRightTile = GameController.instance.stageScreen.getTile(this.posX + 32, this.posY - 24);
        }

    }
}
