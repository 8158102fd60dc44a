package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// .sprite: u8 frame width, u8 frame height, u8 animation count, then per animation a u8 frame count and one u8 per frame: the cell of the .png (left to right, top to bottom).
public final class Layer {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int[][] anims;
    private int[] flips;
    private int anim;
    private int frame;
    private int x;
    private int y;

    public Layer(String spritePath, String imagePath) {
        try {
            // Any failure is only logged: anims or image stays null and draw shows nothing.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(spritePath));
            frameWidth = in.readUnsignedByte();
            frameHeight = in.readUnsignedByte();
            anims = new int[in.readUnsignedByte()][];
            for (int i = 0; i < anims.length; i++) {
                anims[i] = new int[in.readUnsignedByte()];
                for (int j = 0; j < anims[i].length; j++) {
                    anims[i][j] = in.readUnsignedByte();
                }
            }
            in.close();
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One transform per animation, none when loading failed.
        flips = new int[anims == null ? 0 : anims.length];
    }

    // A copy that shares the image and the animations, with its own position, animation and mirroring.
    public Layer(Layer other) {
        image = other.image;
        frameWidth = other.frameWidth;
        frameHeight = other.frameHeight;
        anims = other.anims;
        flips = new int[other.flips.length];
        System.arraycopy(other.flips, 0, flips, 0, flips.length);
    }

    // Places the sprite: (x, y) is the bottom centre of the frame.
    public final void draw(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void draw(Graphics g) {
        if (image == null || anims == null) {
            return;
        }
        int cell = anims[anim][frame];
        // Cells run left to right, then down. With 3 columns, cell 7 is column 1, row 2.
        int columns = image.getWidth() / frameWidth;
        // Transform 2 is Sprite.TRANS_MIRROR, 0 TRANS_NONE.
        g.drawRegion(image, cell % columns * frameWidth, cell / columns * frameHeight, frameWidth, frameHeight,
                flips[anim], x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getAnim() {
        return anim;
    }

    // Starts animation a from its first frame.
    public final void setAnim(int a) {
        // The frame restarts even when a is already the current animation; setAnimation in the
        // callers avoids that.
        anim = a;
        frame = 0;
    }

    public final int getAnimCount() {
        return anims.length;
    }

    public final int getFrame() {
        return frame;
    }

    public final void setFrame(int f) {
        frame = f;
    }

    public final int getFrameCount() {
        return anims[anim].length;
    }

    // One step of the animation; after the last frame it starts again.
    public final void nextFrame() {
        // A one-frame animation stays on frame 0.
        frame = (frame + 1) % anims[anim].length;
    }

    // Mirrors the current animation: 0 as drawn, 2 mirrored left to right.
    public final void setFlip(int transform) {
        // Only the current animation changes, so callers loop over every animation to turn the
        // whole sprite.
        flips[anim] = transform;
    }

    public final void unload() {
        // Copies keep their own reference to the image.
        image = null;
    }

    public final void dispose() {
        anims = null;
    }
}
