/*
 * Actor driven once per frame by update, a state machine over mode that stalks, strikes and dies
 * relative to gameData.player. Mode 0 idles, turns toward a nearby player and picks walking (1) or
 * attacking (2). Mode 1 patrols on a step budget and reads map tiles to start 2-pixel diagonal
 * dashes. Mode 2 deals damage on one attack frame, and modes 3, 5, 6 and 9 handle being hit,
 * dying, dropping an item and a one-off reward. Most proximity tests need the player on the same
 * sprite row.
 */
package unnamed;


import J2ME.Entity;

public final class Hero extends Entity {
	/**
	 * Damage per landed strike. update lowers it to 40, and to 20 once stamina runs out, after hp
	 * falls under 30% of maxHp.
	 */
	private int attackDamage = 58;
	private boolean active = true;
	private int targetX;
	private int targetY;
	/**
	 * Pixels left to walk before turning. Each 2-pixel step costs 2, so 150 gives 75 steps;
	 * extraBudget adds 80 more while chasing.
	 */
	private int moveBudget = 150;
	private int extraBudget = 0;
	/**
	 * A dash moves 2 px per axis per frame and costs 2, so 64 lasts 32 frames and shifts 64 px on
	 * each axis before the counters reset.
	 */
	private int dashTime = 64;
	private int stamina = 400;
	private int dashDir;
	private int dashCount = 0;
	private byte tileLeft;
	private byte tileRight;
	private byte tileUpLeft;
	private byte tileUpRight;
	private byte tileCenter;
	private byte tileUnder;
	public boolean hitEffectShown;
	public int endCounter;
	
	public Hero() {
		this.hp = (this.maxHp = 500 * 3);
		this.delay = 0;
	}
	
	public final void update() {
		if (!this.active) {
			return;
		}
		// Integer math: 1500 / 10 * 3 = 450. Below 450 hp, 400 stamina frames at 40 damage begin,
		// then damage drops to 20.
		if (this.hp < this.maxHp / 10 * 3) {
			if (this.stamina > 0) {
				this.stamina--;
				this.attackDamage = 40;
			} else {
				this.attackDamage = 20;
			}
		}
		this.sprite.nextFrame();
		// a diagonal dash runs until dashTime is used up
		if (this.dashDir > 0) {
			if (this.dashDir == 1) {
				this.posX += 2;
				this.posY -= 2;
				this.dashTime -= 2;
			} else if (this.dashDir == 2) {
				this.posX += 2;
				this.posY += 2;
				this.dashTime -= 2;
			} else if (this.dashDir == 3) {
				this.posX -= 2;
				this.posY += 2;
				this.dashTime -= 2;
			} else if (this.dashDir == 4) {
				this.posX -= 2;
				this.posY -= 2;
				this.dashTime -= 2;
			}
			if (this.dashTime == 0) {
				this.dashDir = 0;
				this.dashTime = 64;
				this.dashCount = 0;
			}
		} else {
			switch (this.mode) {
			case 0:
				// Waits 25 frames in animation 0 before reacting. delay is reset on each exit, so
				// every idle spell waits again.
				if (this.delay < 25) {
					this.delay++;
					this.setAnim(0);
					return;
				}
				this.targetX = GameController.instance.gameData.player.sprite.getX();
				this.targetY = GameController.instance.gameData.player.sprite.getY();
				// Facing 3 looks toward larger x and facing 2 toward smaller x, as the 40 px
				// attack tests show. These two tests turn the actor toward a player up to 80 px
				// behind it.
				if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY
						&& this.sprite.getX() > this.targetX - 80 && this.sprite.getX() < this.targetX
						&& this.facing == 2) {
					this.turnAround();
					this.setAnim(0);
				}
				if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY
						&& this.sprite.getX() < this.targetX + 80 && this.sprite.getX() > this.targetX
						&& this.facing == 3) {
					this.turnAround();
					this.setAnim(0);
				}
				// Uses the facing just updated above, so a player who was behind can be attacked
				// in the same frame.
				if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY
						&& (this.sprite.getX() > this.targetX - 40 && this.sprite.getX() < this.targetX
								&& this.facing == 3
								|| this.sprite.getX() < this.targetX + 40 && this.sprite.getX() > this.targetX
										&& this.facing == 2)) {
					this.mode = 2;
				} else {
					this.mode = 1;
					this.setAnim(1);
				}
				this.delay = 0;
				return;
			case 1:
				if (GameController.instance.stageScreen != null) {
					// Samples the map 32 px left and right, and 32 px aside plus 24 px up;
					// tileCenter and tileUnder read the same point.
					this.tileLeft = GameController.instance.stageScreen.getTile(this.posX - 32, this.posY);
					this.tileRight = GameController.instance.stageScreen.getTile(this.posX + 32, this.posY);
					this.tileCenter = GameController.instance.stageScreen.getTile(this.posX, this.posY);
					this.tileUnder = GameController.instance.stageScreen.getTile(this.posX, this.posY);
					this.tileUpLeft = GameController.instance.stageScreen.getTile(this.posX - 32, this.posY - 24);
					this.tileUpRight = GameController.instance.stageScreen.getTile(this.posX + 32, this.posY - 24);
				}
				this.targetX = GameController.instance.gameData.player.sprite.getX();
				this.targetY = GameController.instance.gameData.player.sprite.getY();
				// True unless the player is within 40 px in front on the same row; in that case
				// the path below switches to attack.
				if (GameController.instance.gameData.player.state == 13 || this.sprite.getY() != this.targetY
						|| (this.sprite.getX() <= this.targetX - 40 || this.sprite.getX() >= this.targetX
								|| this.facing != 3)
								&& (this.sprite.getX() >= this.targetX + 40 || this.sprite.getX() <= this.targetX
										|| this.facing != 2)) {
					// A player within 120 px behind turns the actor and refills the budget, a
					// wider range than the 80 px used in mode 0.
					if (GameController.instance.gameData.player.state != 13 && this.sprite.getY() == this.targetY
							&& this.sprite.getX() > this.targetX - 120 && this.sprite.getX() < this.targetX
							&& this.facing == 2) {
						this.turnAround();
						this.setAnim(1);
						this.moveBudget = 150;
					} else if (GameController.instance.gameData.player.state != 13
							&& this.sprite.getY() == this.targetY && this.sprite.getX() < this.targetX + 120
							&& this.sprite.getX() > this.targetX && this.facing == 3) {
						this.turnAround();
						this.setAnim(1);
						this.moveBudget = 150;
					} else {
						if (GameController.instance.gameData.player.state != 13
								&& this.sprite.getY() == this.targetY
								&& (this.sprite.getX() > this.targetX - 120 && this.sprite.getX() < this.targetX
										&& this.facing == 3
										|| this.sprite.getX() < this.targetX + 120 && this.sprite.getX() > this.targetX
												&& this.facing == 2)) {
							// Chasing a player within 120 px in front stretches the walk by 80 px.
							// The later copy of the walk leaves extraBudget unchanged, so it keeps
							// its value until the next turn.
							this.extraBudget = 80;
							if (this.facing == 3) {
								// Facing 3 checks tileUnder: 3 or 5 starts an up-right dash at
								// once; 7 or 8 first steps right for 10 frames (dashCount 0 to 20)
								// and then dashes down-right. Otherwise the walk ends on an empty
								// budget, a tileUpRight of 1 or more, or a tileRight of 0 or less.
								if (this.tileUnder == 3 || this.tileUnder == 5) {
									this.dashDir = 1;
								} else if ((this.tileUnder == 7 || this.tileUnder == 8) && this.dashCount == 20) {
									this.dashDir = 2;
								} else if ((this.tileUnder == 7 || this.tileUnder == 8) && this.dashCount < 20) {
									this.dashCount += 2;
									this.posX += 2;
								} else if (this.moveBudget + this.extraBudget <= 0 || this.tileUpRight >= 1
										|| this.tileRight <= 0) {
									this.turnAround();
									this.moveBudget = 150;
									this.extraBudget = 0;
									this.setAnim(1);
								} else {
									this.posX += 2;
									this.moveBudget -= 2;
								}
							}
							// No return follows the facing 3 block, so an actor that has just
							// turned to 2 runs this block in the same frame and may step left at
							// once.
							if (this.facing == 2) {
								// Facing 2 checks tileCenter instead: 4 or 5 dashes down-left, 6
								// or 8 dashes up-left.
								if (this.tileCenter == 4 || this.tileCenter == 5) {
									this.dashDir = 3;
									return;
								} else {
									if (this.tileCenter == 6 || this.tileCenter == 8) {
										this.dashDir = 4;
									} else {
										if (this.moveBudget + this.extraBudget <= 0 || this.tileUpLeft >= 1
												|| this.tileLeft <= 0) {
											this.turnAround();
											this.moveBudget = 150;
											this.extraBudget = 0;
											this.setAnim(1);
											return;
										}
										this.posX -= 2;
										this.moveBudget -= 2;
									}
									return;
								}
							}
							return;
						}
						if (this.facing == 3) {
							if (this.tileUnder == 3 || this.tileUnder == 5) {
								this.dashDir = 1;
							} else if ((this.tileUnder == 7 || this.tileUnder == 8) && this.dashCount == 20) {
								this.dashDir = 2;
							} else if ((this.tileUnder == 7 || this.tileUnder == 8) && this.dashCount < 20) {
								this.dashCount += 2;
								this.posX += 2;
							} else if (this.moveBudget + this.extraBudget <= 0 || this.tileUpRight >= 1
									|| this.tileRight <= 0) {
								this.turnAround();
								this.moveBudget = 150;
								this.extraBudget = 0;
								this.setAnim(1);
							} else {
								this.posX += 2;
								this.moveBudget -= 2;
							}
						}
						if (this.facing == 2) {
							if (this.tileCenter == 4 || this.tileCenter == 5) {
								this.dashDir = 3;
								return;
							} else {
								if (this.tileCenter == 6 || this.tileCenter == 8) {
									this.dashDir = 4;
								} else {
									if (this.moveBudget + this.extraBudget <= 0 || this.tileUpLeft >= 1
											|| this.tileLeft <= 0) {
										this.turnAround();
										this.moveBudget = 150;
										this.extraBudget = 0;
										this.setAnim(1);
										return;
									}
									this.posX -= 2;
									this.moveBudget -= 2;
								}
								return;
							}
						}
						return;
					}
					return;
				}
				this.mode = 2;
				return;
			case 2:
				this.setAnim(2);
				this.targetX = GameController.instance.gameData.player.sprite.getX();
				this.targetY = GameController.instance.gameData.player.sprite.getY();
				// Damage lands only while the sprite shows frame 3 and the player is within 40 px
				// in front. A player facing the same way as the actor is turned around first.
				if (this.sprite.getY() == this.targetY && (this.sprite.getX() > this.targetX - 40
						&& this.sprite.getX() < this.targetX && this.facing == 3
						|| this.sprite.getX() < this.targetX + 40 && this.sprite.getX() > this.targetX
								&& this.facing == 2)
						&& this.sprite.getFrame() == 3) {
					if (this.facing == 3 && GameController.instance.gameData.player.facing == 3
							|| this.facing == 2 && GameController.instance.gameData.player.facing == 2) {
						GameController.instance.gameData.player.turnAround();
					}
					GameController.instance.gameData.player.takeHit(this.attackDamage);
				}
				if (this.sprite.getFrame() < this.sprite.getFrameCount() - 1) {
					return;
				}
				this.mode = 0;
				return;
			case 3:
				GameController.instance.gameData.showBattle = true;
				this.hitEffectShown = true;
				if (this.hp > 0) {
					this.mode = 0;
					return;
				}
				this.mode = 5;
				return;
			case 4:
				return;
			case 5:
				// Death plays animation 6 to its last frame, holds animation 7 for 30 more frames,
				// then counts the death once on the player.
				if (this.sprite.getAnim() != 6 && this.sprite.getAnim() != 7) {
					this.setAnim(6);
					return;
				}
				if (this.sprite.getAnim() == 6 && this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
					this.setAnim(7);
					return;
				}
				if (this.waitTimer < 30) {
					this.waitTimer++;
					return;
				}
				this.waitTimer = 0;
				this.mode = 6;
				GameController.instance.gameData.player.deathCount++;
				return;
			case 6:
				this.setAnim(7);
				// timer 0 marks the first frame, so the item spawns only once. The roll
				// (nextRandom(100) under 25) either records choice 0 and keeps the actor drawn
				// until timer reaches 250, or hides it at once.
				if (this.timer == 0) {
					GameController.instance.gameData.spawnItem(1, this.posX, this.posY, 10);
					GameController.instance.gameData.flyingActive = true;
					this.timer = 1;
					if (this.choice == -1 && this.visibility == 0) {
						int rnd;
						if ((rnd = GameController.instance.gameData.nextRandom(100)) < 25) {
							this.choice = 0;
						} else {
							this.visibility = 1;
						}
					}
				}
				if (this.timer < 250) {
					this.timer++;
				} else {
					this.visibility = 1;
				}
				return;
			case 7:
				return;
			case 8:
				return;
			case 9:
				// endCounter adds a one-frame delay before the story text, the player state change
				// and, for choice 0, the 600 heal.
				if (this.endCounter < 1) {
					this.endCounter++;
					return;
				}
				this.mode = 6;
				this.visibility = 1;
				GameController.instance.gameData.selectedIndex = -1;
				GameController.instance.gameData.hoverIndex = -1;
				GameController.instance.gameData.player.state = 5;
				GameController.instance.gameData.resetTextState();
				GameController.instance.gameData.showStory = true;
				if (this.choice == 0) {
					GameController.instance.gameData.inputText = "Có được thuốc trị thương";
					GameController.instance.gameData.player.heal(600);
				}
				return;
			default:
				return;
			}
		}
	}
	
	public final void takeDamage(int d) {
		this.hp -= d;
	}
	
	public final void turnAround() {
		// Every animation gets the new flip, so whichever one is set later is already mirrored.
		// The loop leaves the last animation index current, so callers set the wanted animation
		// straight after.
		if (this.facing == 2) {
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
	
	/**
	 * Skips sprite.setAnim when the animation is already current, so calling this every frame
	 * passes nothing to the sprite until the index changes.
	 */
	private void setAnim(int a) {
		if (a != this.sprite.getAnim()) {
			this.sprite.setAnim(a);
		}
	}
}
