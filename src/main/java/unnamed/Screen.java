package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The off-screen image that the drawing ops draw on and that the game shows each frame. Mode 1
 * shows it moved by offsetX, offsetY; mode 0 in place.
 */
public class Screen {
    public Image image;
    public Graphics graphics;
    public int mode;
    public int offsetX;
    public int offsetY;

    public Screen() {
        this.image = Image.createImage(Config.screenWidth, Config.screenHeight);
        this.graphics = this.image.getGraphics();
    }

    /**
     * The graphics, with the clip opened to the whole screen again.
     */
    public Graphics getGraphics() {
        this.graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        return this.graphics;
    }

    public void setMode(byte mode, int x, int y) {
        this.mode = mode;
        this.offsetX = x;
        this.offsetY = y;
    }

    public void show(Graphics g) {
        if (this.mode == 1) {
            Drawing.fillRect(g, 0, 0, Config.screenWidth, Config.screenHeight, 0, true);
            g.drawImage(this.image, this.offsetX, this.offsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(this.mode);
        dos.writeInt(this.offsetX);
        dos.writeInt(this.offsetY);
    }

    public void load(DataInputStream dis) throws IOException {
        setMode((byte) dis.readInt(), dis.readInt(), dis.readInt());
    }
}
