package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A sprite, read from the resource "/sprites/" + id: a short image (Drawing's bank), a byte
 * layer (0-2, -1: the middle list), a short count of frames (one at least), each four shorts (x,
 * y, width, height: its area relative to the role's position) and a short tile of the image;
 * then a short count of animations, each a short length and that many short frame numbers.
 * Animations 0-3 are the four directions a role faces.
 */
public class Sprite {
    public int imageId;
    public Image image;
    public byte layer;
    public SlotArray frames;
    public int[][] animations;
    public int animation;
    public int step;
    public boolean loop;

    public Sprite(int id) throws IOException {
        DataInputStream dis = StreamUtils.openResource("/sprites/" + id);
        try {
            this.imageId = dis.readShort();
            this.layer = dis.readByte();
            this.frames = new SlotArray(dis.readShort());
            for (int i = 0; i < this.frames.size; i++) {
                this.frames.setCell(i, dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
                this.frames.setImage(i, this.imageId, dis.readShort());
            }
            this.animations = new int[dis.readShort()][];
            for (int i = 0; i < this.animations.length; i++) {
                this.animations[i] = new int[dis.readShort()];
                for (int j = 0; j < this.animations[i].length; j++) {
                    this.animations[i][j] = dis.readShort();
                }
            }
        } finally {
            StreamUtils.closeQuietly(dis);
        }
    }

    public void load() {
        this.image = Drawing.loadImage(this.imageId);
    }

    /**
     * The frame shown now: the current step of the animation played, or frame 0.
     */
    public int currentFrame() {
        if (this.animation < this.animations.length && this.animations[this.animation].length > 0) {
            return this.animations[this.animation][this.step];
        }
        return 0;
    }

    /**
     * The sprite's area with the role at x, y, as a new rectangle.
     */
    public Rect getBounds(int x, int y) {
        Rect r = copyBounds(new Rect());
        r.x += x;
        r.y += y;
        return r;
    }

    public Rect copyBounds(Rect r) {
        return this.frames.copyCell(currentFrame(), r);
    }

    /**
     * Starts animation i from its first step; an animation the sprite lacks is ignored.
     */
    public void playFrame(int i, boolean loop) {
        if (i >= 0 && i < this.animations.length) {
            this.animation = i;
            this.step = 0;
            this.loop = loop;
        }
    }

    /**
     * Goes on to the next step; at the end a looping animation starts again, another keeps its
     * last frame.
     */
    public void advance() {
        if (this.animation < this.animations.length && this.step + 1 < this.animations[this.animation].length) {
            this.step++;
        } else if (this.loop) {
            this.step = 0;
        }
    }
}
