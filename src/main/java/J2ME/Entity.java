/*
 * Base for on-screen actors. Its public fields hold position, health, facing and timers that
 * subclasses drive each frame. draw paints the sprite and then the optional shadow, shifted by the
 * camera offset, and only while visibility is 0.
 */
package J2ME;

import unnamed.Layer;

public abstract class Entity {
    public int facing = 2;
    public int mode;
    public Layer sprite;
    public Layer shadow;
    public int visibility;
    public int posX;
    public int posY;
    public int hp;
    public int maxHp;
    public int type;
    public int level;
    public int delay;
    public int waitTimer;
    public int timer;
    public int choice = -1;

    public final void draw(int x, int y) {
        if (this.visibility == 0) {
            this.sprite.draw(posX-x, posY-y);
            if (shadow!=null) {
                this.shadow.draw(posX-x, posY-y);
            }
        }
    }
}
