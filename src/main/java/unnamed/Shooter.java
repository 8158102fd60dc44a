/*
 * Runs one enemy's behaviour as a per-update state machine keyed on the inherited mode field. The
 * modes are idle, patrol, a melee combo that damages the player, hit reactions, knock-back and
 * fall, a death sequence that ends the chapter, and an item drop. Movement decisions read six tile
 * codes around the body, which sampleGround refreshes from the stage. Damage arrives through
 * takeDamage, and the hp thresholds later steer which mode follows.
 */
package unnamed;

import J2ME.Entity;


import javax.microedition.lcdui.Image;

public final class Shooter extends Entity {

	/**
	 * Budget for a diagonal slide: 2 per update from 64 gives 32 updates of 2 px on each axis.
	 */
	private int swayTimer = 64;
	public boolean hitEffectShown;
	public int counter;
	private int timer = 400;
	/**
	 * Step budget for patrolling one way: 3 per step, so 201 allows 67 steps before the enemy
	 * turns.
	 */
	private int ammo = 201;
	public int stepSpeed;
	public int remaining;
	private int variant;
	private boolean visible = true;
	private int hitFlag;
	private int targetX;
	private int targetY;
	private int cooldown;
	private int slide;
	/**
	 * Tile codes from sampleGround: A and C sit 24 px up at -32 and +32 on x, B and D sit at body
	 * height at -32 and +32, and E and F both sit at the body's own position.
	 */
	private byte checkA;
	private byte checkB;
	private byte checkC;
	private byte checkD;
	private byte checkE;
	private byte checkF;

	public Shooter() {
		hp = 1200;
		maxHp = 1200;
		delay = 0;
		try {
			Image image = Image.createImage("/app/jiqiangzidan.png");
		} catch (Exception ex) {
		}
	}

	public final void update() {
		if (!visible)
			return;
		{
			// Integer maths: with maxHp 1200 the threshold is 120*3 = 360, so timer counts down
			// only while hp is below 360.
			if (hp < (maxHp / 10) * 3) {
				if (timer > 0)
					timer--;
			}
			this.sprite.nextFrame();
			// A slide in progress overrides every mode until swayTimer reaches 0; if hp is at or
			// below 0 the slide is cancelled at once.
			if (slide > 0 && hp > 0) {
				if (slide == 1) {
					this.posX += 2;
					this.posY -= 2;
					swayTimer -= 2;
				} else if (slide == 2) {
					this.posX += 2;
					this.posY += 2;
					swayTimer -= 2;
				} else if (slide == 3) {
					this.posX -= 2;
					this.posY += 2;
					swayTimer -= 2;
				} else if (slide == 4) {
					this.posX -= 2;
					this.posY -= 2;
					swayTimer -= 2;
				}
				if (swayTimer == 0) {
					slide = 0;
					swayTimer = 64;
				}
			} else if (slide > 0 && hp <= 0) {
				slide = 0;
				swayTimer = 64;
			} else {
				switch (mode) {
				case 0:
					// Idle lasts 10 updates before the enemy either attacks or starts patrolling.
					if (delay < 10) {
						delay++;
						this.setAnimation(0);
					} else {
						this.targetX = GameController.instance.gameData.player.sprite
								.getX();
						this.targetY = GameController.instance.gameData.player.sprite
								.getY();
						// Attack range: same y as the player, who is not in state 13, and within
						// 40 px ahead. Facing 3 looks right and facing 2 looks left. For example,
						// x 100 with the player at 130 and facing 3 gives 90 < 100 < 130, so the
						// attack starts.
						if (GameController.instance.gameData.player.state != 13
								&& this.sprite.getY() == targetY
								&& ((this.sprite.getX() > targetX - 40
										&& this.sprite.getX() < targetX && facing == 3) || (this.sprite
										.getX() < targetX + 40
										&& this.sprite.getX() > targetX && facing == 2))) {
							this.mode = 2;
							this.variant = GameController.instance.gameData
									.nextRandom(5);
						} else {
							this.mode = 1;
							this.setAnimation(1);
						}
						delay = 0;
					}
					break;
				case 1:
					sampleGround();
					this.targetX = GameController.instance.gameData.player.sprite
							.getX();
					this.targetY = GameController.instance.gameData.player.sprite
							.getY();
					if (GameController.instance.gameData.player.state != 13
							&& this.sprite.getY() == targetY
							&& ((this.sprite.getX() > targetX - 40
									&& this.sprite.getX() < targetX && facing == 3) || (this.sprite
									.getX() < targetX + 40
									&& this.sprite.getX() > targetX && facing == 2))) {
						this.mode = 2;
						this.variant = GameController.instance.gameData
								.nextRandom(5);
					} else {
						// cooldown only advances once something else has made it positive, and it
						// wraps to 0 after passing 100.
						if (cooldown > 0) {
							cooldown++;
							if (cooldown > 100)
								cooldown = 0;
						}
						if (facing == 3) {
							if ((checkF == 3)
									|| (checkF == 5)) {
								slide = 1;
							} else if ((checkF == 7)
									|| (checkF == 8)) {
								slide = 2;
							} else {
								// Walks right only when the head-height tile ahead (C) is 0 or
								// less and the floor tile ahead (D) is positive; otherwise it
								// turns and refills the budget.
								if (ammo > 0 && checkC < 1
										&& (checkD > 0)) {
									this.posX += 3;
									ammo -= 3;
								} else {
									turnAround();
									ammo = 200;
									this.setAnimation(1);
								}
							}
						}
						// Not an else: after a turn in the block above, the new facing is checked
						// and may step again in the same update.
						if (facing == 2) {
							if ((checkE == 4)
									|| (checkE == 5)) {
								slide = 3;
							} else if ((checkE == 6)
									|| (checkE == 8)) {
								slide = 4;
							} else {
								if (ammo > 0 && checkA < 1
										&& (checkB > 0)) {
									this.posX -= 3;
									ammo -= 3;
								} else {
									turnAround();
									ammo = 200;
									this.setAnimation(1);
								}
							}
						}
					}
					break;
				case 2:
					// Variants 0 to 3 play one strike, animations 3 to 6. Any other variant starts
					// at 3 and chains 3, 4, 5, 6 at each last frame below.
					if (variant == 0) {
						this.setAnimation(3);
					} else if (variant == 1) {
						this.setAnimation(4);
					} else if (variant == 2) {
						this.setAnimation(5);
					} else if (variant == 3) {
						this.setAnimation(6);
					} else {
						if ((this.sprite.getAnim() != 3)
								&& (this.sprite.getAnim() != 4)
								&& (this.sprite.getAnim() != 5)
								&& (this.sprite.getAnim() != 6))
							this.setAnimation(3);
					}
					this.targetX = GameController.instance.gameData.player.sprite
							.getX();
					this.targetY = GameController.instance.gameData.player.sprite
							.getY();
					// Damage lands on the strike frame of each animation while the player is still
					// in range: animation 3 frame 2 deals 130, 4 frame 4 deals 149, 5 frame 4
					// deals 99, and 6 frame 2 deals 258.
					if ((this.sprite.getY() == targetY
							&& (((this.sprite.getX() > targetX - 40
									&& this.sprite.getX() < targetX && facing == 3) || (this.sprite
									.getX() < targetX + 40
									&& this.sprite.getX() > targetX && facing == 2)))

							&& (((this.sprite.getAnim() == 3) && (this.sprite
									.getFrame() == 2))
									|| ((this.sprite.getAnim() == 4) && (this.sprite
											.getFrame() == 4))
									|| ((this.sprite.getAnim() == 5) && (this.sprite
											.getFrame() == 4)) || ((this.sprite
									.getAnim() == 6) && (this.sprite
									.getFrame() == 2)))))
					{
						// The player is turned to face the enemy before the hit is applied.
						if ((facing == 3 && GameController.instance.gameData.player.facing == 3)
								|| (facing == 2 && GameController.instance.gameData.player.facing == 2))
							GameController.instance.gameData.player
									.turnAround();
						if (this.sprite.getAnim() == 6) {
							GameController.instance.gameData.player
									.takeHit(258);
							if (!GameController.instance.gameData.player.dead) {
								GameController.instance.gameData.player.state = 14;
								GameController.instance.gameData.player.visibility = 0;
								GameController.instance.gameData.player.deathTimer = 0;
							}
						}
						if (this.sprite.getAnim() == 3)
							GameController.instance.gameData.player
									.takeHit(130);
						if (this.sprite.getAnim() == 4)
							GameController.instance.gameData.player
									.takeHit(149);
						if (this.sprite.getAnim() == 5)
							GameController.instance.gameData.player
									.takeHit(99);
					}
					if (this.sprite.getFrame() == this.sprite
							.getFrameCount() - 1) {
						if (variant == 4) {
							if (this.sprite.getAnim() == 3) {
								this.setAnimation(4);
							} else if (this.sprite.getAnim() == 4) {
								this.setAnimation(5);
							} else if (this.sprite.getAnim() == 5) {
								this.setAnimation(6);
							} else {
								this.mode = 0;
								this.setAnimation(0);
							}
						} else
						{
							this.mode = 0;
							this.setAnimation(0);
						}
					}
					break;
				case 3:
					hitFlag = 0;
					GameController.instance.gameData.showBattle = true;
					hitEffectShown = true;
					timer = 400;
					delay = 0;
					this.setAnimation(2);
					// The hit animation must finish first; the enemy then goes back to idle, or
					// with no hp left starts the knock-back in mode 4, 50 px at 5 px per update.
					if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
						if (hp > 0)
							this.mode = 0;
						else {
							GameConfig.frameDelay = 150;
                            GameController.instance.stageScreen.flashEnabled = true;
                            mode = 4;
                            remaining = 50;
                            stepSpeed = 5;
                            return;
                        }
					}
					break;
				case 4:
					sampleGround();
					if (this.sprite.getAnim() != 8) {
						GameController.instance.gameData.showBattle = true;
						hitEffectShown = true;
					}
					delay = 0;
					this.setAnimation(8);
					if (remaining > 0) {
						remaining -= stepSpeed;
						if (checkA < 1 && checkC < 1) {
							// Knock-back moves away from the facing direction and only while both
							// head-height tiles are clear and the floor tile on that side is 1.
							if (this.facing == 2
									&& this.checkD == 1) {
								if (this.sprite.getX() < 144
										|| this.posX < GameScreen2.mapWidth - 32) {
									this.posX += stepSpeed;
								}
							} else if (this.facing == 3
									&& this.checkB == 1) {
								if (this.sprite.getX() > 32 || this.posX > 32) {
									this.posX -= stepSpeed;
								}
							}
						}
					} else if (facing == 3
							&& this.checkB == 0 && this.posX > 32) {
						this.posX -= 8;
						this.posY += 8;
						if (checkB > 0) {
							mode = 5;
						}
					} else if (facing == 2
							&& this.checkD == 0
							&& this.posX < GameScreen2.mapWidth - 32) {
						this.posX += 8;
						this.posY += 8;
						if (checkD > 0) {
							mode = 5;
						}
					} else {
						remaining = 0;
						stepSpeed = 0;
						mode = 5;
					}
					if (hp < 0) {
						GameConfig.frameDelay = 150;
                        GameController.instance.stageScreen.flashEnabled = true;
                        return;
                    }
					break;
				case 5:
					sampleGround();
					if (this.sprite.getAnim() != 9
							&& this.sprite.getAnim() != 10)
						this.setAnimation(9);
					else {
						if (this.sprite.getAnim() == 9) {
							if (this.sprite.getFrame() == this.sprite
									.getFrameCount() - 1) {
								this.setAnimation(10);
								// A defeated enemy advances the chapter at the end of animation 9.
								// For example, chapter 2 becomes 3 and the stage goes to state 11,
								// while chapter 3 becomes 4 and shows story text 4 in state 4.
								if (hp <= 0) {
									GameConfig.frameDelay = 40;
                                    GameController.instance.gameData.chapter++;
                                    GameController.instance.gameData.mapIndex = 0;
                                    GameController.instance.stageScreen.flashEnabled = false;
                                    if (GameController.instance.gameData.chapter < 4) {
                                        GameController.instance.stageScreen.gameState = 11;
                                    } else {
                                        GameController.instance.stageScreen.storyLines = TextWrapper.wrap(
                                                GameController.instance.stageScreen.storyTexts[4],
                                                GameConfig.font, 166, "~");
                                        GameController.instance.stageScreen.gameState = 4;
                                    }
                                    return;
                                }
							}
						} else {
							if (this.sprite.getAnim() == 10) {
								// Animation 10 is held for 15 extra updates before idling again
								// or, with no hp, moving to mode 6 and counting a death.
								if (this.waitTimer < 15) {
									this.waitTimer++;
								} else {
									this.waitTimer = 0;
									if (hp > 0)
										this.mode = 0;
									else {
										this.mode = 6;
										GameController.instance.gameData.player.deathCount++;
									}
								}
							}
						}
					}
					break;
				case 6:
					this.setAnimation(10);
					// super.timer is the inherited Entity field, separate from this class's own
					// timer. It is 0 only on the first update of this mode, so the item spawns
					// once, and it then counts up to 250 and stops.
					if (super.timer == 0) {
						GameController.instance.gameData.spawnItem(1, this.posX, this.posY, 10);
						GameController.instance.gameData.flyingActive = true;
						super.timer = 1;
						if (choice == -1 && visibility == 0) {
							// When nextRandom(100) is below 15, choice becomes 0; otherwise the
							// enemy is only made invisible.
							if (GameController.instance.gameData.nextRandom(100) < 15) {
								choice = 0;
							} else {
								visibility = 1;
							}
						}
					}
					if (super.timer < 250) {
						super.timer++;
					}
					break;
				case 8:
					sampleGround();
					hitFlag = 1;
					this.setAnimation(2);
					GameController.instance.gameData.showBattle = true;
					hitEffectShown = true;
					// Same clear-head and solid-floor test as patrol, but the enemy moves 4 px
					// against its facing direction while animation 2 plays.
					if (this.facing == 2
							&& this.checkC < 1 && this.checkD > 0) {
						if (this.sprite.getX() < 144
								|| this.posX < GameScreen2.mapWidth - 32) {
							this.posX += 4;
						}
					} else if (this.facing == 3
							&& this.checkA < 1 && this.checkB > 0) {
						if (this.sprite.getX() > 32 || this.posX > 32) {
							this.posX -= 4;
						}
					}
					if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
						// When nextRandom(3) is below 2, the enemy idles; otherwise it
						// counter-attacks straight away in mode 2.
						if (GameController.instance.gameData
								.nextRandom(3) < 2) {
							this.mode = 0;
						} else {
							this.mode = 2;
						}
					}
					break;
				case 9:
					// Waits one update, then shows the story text box, and heals the player 600
					// when choice is 0.
					if (this.counter < 1) {
						this.counter++;
					} else {
						this.mode = 6;
						this.visibility = 1;
						GameController.instance.gameData.selectedIndex = -1;
						GameController.instance.gameData.hoverIndex = -1;
						GameController.instance.gameData.player.state = 5;
						GameController.instance.gameData.resetTextState();
						GameController.instance.gameData.showStory = true;
						if (this.choice == 0) {
							GameController.instance.gameData.inputText = "Có được thuốc trị thương";
							GameController.instance.gameData.player
									.heal(600);
						}
					}
					break;
				}
			}
		}
	}

	public final void takeDamage(int damage) {
		// No clamping: hp can go below zero, which the hp < 0 check in mode 4 relies on.
		this.hp -= damage;
	}

	public final void turnAround() {
		// Facing 2 maps to flip 2 and facing 3 to flip 0. Every animation index is flipped, which
		// leaves the sprite on the last one, so callers set the wanted animation afterwards.
		if (facing == 2) {
			this.facing = 3;
			for (int i = 0; i < this.sprite.getAnimCount(); i++) {
				this.sprite.setAnim(i);
				this.sprite.setFlip(0);
			}
		} else {
			this.facing = 2;
			for (int i = 0; i < this.sprite.getAnimCount(); i++) {
				this.sprite.setAnim(i);
				this.sprite.setFlip(2);
			}
		}
	}

	public final void setAnimation(int index) {
		// Skipping the call when the index is already current lets modes call this every update
		// without touching the running animation.
		if (index != this.sprite.getAnim()) {
			this.sprite.setAnim(index);
		}
	}

	private void sampleGround() {
		// Without a stage screen the tile codes keep their previous values.
		if (GameController.instance.stageScreen != null) {
			this.checkB = GameController.instance.stageScreen.getTile(
					this.posX - 32, this.posY);
			this.checkD = GameController.instance.stageScreen.getTile(
					this.posX + 32, this.posY);
			this.checkE = GameController.instance.stageScreen.getTile(this.posX,
					this.posY);
			this.checkF = GameController.instance.stageScreen.getTile(this.posX,
					this.posY);
			this.checkA = GameController.instance.stageScreen.getTile(
					this.posX - 32, this.posY - 24);
			this.checkC = GameController.instance.stageScreen.getTile(
					this.posX + 32, this.posY - 24);
		}
	}
}
