/*
 * Simulates a monochrome LCD. The screen is a byte array with one row per pixel line and eight
 * horizontal pixels per byte, bit 0 being the leftmost. updateScreen copies a block of bytes in at
 * a byte-aligned position, drops the cached image and repaints; paint renders the whole screen
 * into an off-screen buffer and reuses it until the next update. Each pixel is drawn as a
 * PIXEL_SIZE square with PIXEL_SPACE gaps, lit pixels in onColor and unlit ones in offColor over
 * bgColor.
 */
package ti.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class LCDBitmapDisplay extends Canvas {

    /**
     * height rows of ceil(width/8) packed bytes; allocated by the first updateScreen call with
     * non-null data.
     */
    private byte screen[][];
    private Image buffer = null;
    private int width, height;

    private static final int PIXEL_SIZE = 2;
    private static final int PIXEL_SPACE = 1;

    private static final Color onColor = Color.black;
    private static final Color offColor = new Color(0, 223, 0);
    private static final Color bgColor = new Color(0, 255, 0);

    public LCDBitmapDisplay(int width, int height) {
        this.width = width;
        this.height = height;
        // Bytes per row rounded up: e.g. width 100 needs 12 full bytes plus one for the last 4
        // pixels, giving 13.
        int dw = width / 8 + (width % 8 == 0 ? 0 : 1);
        byte data[][] = new byte[height][dw];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                data[i][j] = 0;
            }
        }
        // Pushing a blank block through updateScreen allocates the screen with every pixel off.
        updateScreen(0, 0, data);
    }

    /**
     * x is in pixels and must be a multiple of 8 because whole bytes are copied; y is a row index.
     * Rows and bytes past the bottom or right edge are dropped: a 3-byte-wide block at x=96 on a
     * 100-pixel screen copies only one byte per row. Null data does nothing.
     */
    public void updateScreen(int x, int y, byte[][] data) {

        if (data != null) {

            if (x % 8 != 0) {
                throw new IllegalArgumentException("x-coord must be 8 pixel aligned");
            }

            if (screen == null) {
                int sw = width / 8 + (width % 8 == 0 ? 0 : 1);
                screen = new byte[height][sw];
            }

            int xt = x / 8;
            for (int i = 0; i < data.length && y + i < screen.length; i++) {
                for (int j = 0; j < data[i].length && (xt + j) < screen[y + i].length; j++) {
                    screen[y + i][xt + j] = data[i][j];
                }
            }

            // Clearing the buffer makes the next paint render from the new screen contents.
            buffer = null;
            repaint();

        }

    }

    public Dimension getPreferredSize() {
        return getSize();
    }

    public Dimension getMinimumSize() {
        return getSize();
    }

    public Dimension getMaximumSize() {
        return getSize();
    }

    public Dimension getSize() {
        // e.g. width 128 gives 128 * 3 + 1 = 385: each pixel takes 2 plus a 1 gap, and a final gap
        // closes the edge.
        int x = width * (PIXEL_SIZE + PIXEL_SPACE) + PIXEL_SPACE;
        int y = height * (PIXEL_SIZE + PIXEL_SPACE) + PIXEL_SPACE;
        return new Dimension(x, y);
    }

    public void paint(Graphics g) {
        if (buffer == null) {
            Dimension d = getSize();
            // createImage returns null while the canvas is not displayable; nothing is drawn then,
            // and the buffer is built on a later paint.
            buffer = createImage(d.width, d.height);
            if (buffer != null) {
                Graphics bg = buffer.getGraphics();
                render(bg);
                bg.dispose();
            }
        }
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, this);
        }
    }

    private void render(Graphics g) {

        Dimension d = getSize();
        g.setColor(bgColor);
        g.fillRect(0, 0, d.width, d.height);

        // One byte covers 8 pixels, so each byte moves x by 8 * 3 = 24.
        int xinc = 8 * (PIXEL_SIZE + PIXEL_SPACE);
        int yinc = (PIXEL_SIZE + PIXEL_SPACE);
        int i, j, k, x, y, xx;

        for (i = 0, y = PIXEL_SPACE; i < screen.length; i++, y += yinc) {
            for (j = 0, x = PIXEL_SPACE; j < screen[i].length; j++, x += xinc) {
                int xxinc = (PIXEL_SIZE + PIXEL_SPACE);
                // Bits are read from the low end, shifting right after each, so e.g. a byte of
                // 0x05 lights pixels 0 and 2 of its group.
                byte pixelGroup = screen[i][j];
                for (k = 0, xx = x; k < 8 && j + k < width; k++, xx += xxinc) {
                    if ((pixelGroup & 0x01) == 0) {
                        g.setColor(offColor);
                    } else {
                        g.setColor(onColor);
                    }
                    g.fillRect(xx, y, PIXEL_SIZE, PIXEL_SIZE);
                    pixelGroup >>= 1;
                }
            }
        }

    }

}
