/*
 * Wraps one image that is drawn whole or one frame at a time, each frame a rectangle of the image
 * with an anchor point. drawFrame clips to the frame's rectangle at the spot where the anchor
 * lands on x, y. It then draws the whole image offset so that only that rectangle shows through.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public Image image;
    public FrameTable frames;

    public Sprite() {
    }

    public void draw(Graphics g) {
        drawAt(g, 0, 0);
    }

    public void drawAt(Graphics g, int x, int y) {
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Take a frame with anchor 8, 24, size 16 by 24 and image offset 32, 0, drawn at 100, 100: the
     * clip is 92, 76 and the image is placed at 60, 76, so image column 32 appears at 92. The
     * caller's clip is replaced, not narrowed, while the frame draws, and is restored afterwards.
     */
    public void drawFrame(Graphics g, int x, int y, int frame) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        Frame f = frames.frameAt(frame);
        int left = x - f.anchorX;
        int top = y - f.anchorY;
        g.setClip(left, top, f.width, f.height);
        g.drawImage(image, left - f.imageX, top - f.imageY, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The name is read from the resource root. Returns null when the image can't be created. The
     * frame table is made only when frameCount > 0, and its entries stay null until addFrame is
     * called.
     */
    public static Sprite load(String name, int frameCount) {
        Sprite sprite = new Sprite();

        try {
            sprite.image = Image.createImage(new StringBuffer().append("/").append(name).toString());
        }
        catch (Exception e) {
            return null;
        }

        if (frameCount > 0) {
            sprite.frames = new FrameTable(frameCount);
        }

        return sprite;
    }

    public static class FrameTable {
        public Frame[] frameList;
        private int count;

        public FrameTable(int size) {
            count = 0;
            frameList = new Frame[size];
            count = size;
        }

        /**
         * index must lie below the table size. Slots can be filled in any order.
         */
        public void addFrame(int imageX, int imageY, int width, int height, int anchorX, int anchorY, int index) {
            frameList[index] = new Frame(imageX, imageY, width, height, anchorX, anchorY);
        }

        /**
         * A frame whose anchor is its top-left corner, so drawFrame puts that corner at x, y.
         */
        public void addCell(int imageX, int imageY, int width, int height, int index) {
            addFrame(imageX, imageY, width, height, 0, 0, index);
        }

        public Frame frameAt(int index) {
            return frameList[index];
        }
    }

    public static class Frame {
        public int imageX;
        public int imageY;
        public int width;
        public int height;
        public int anchorX;
        public int anchorY;

        public Frame(int imageX, int imageY, int width, int height, int anchorX, int anchorY) {
            this.imageX = imageX;
            this.imageY = imageY;
            this.width = width;
            this.height = height;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
