/*
 * Stand-in for Acme.JPM.Encoders.GifEncoder, an outside GIF encoder that no package registry
 * serves. It hands the work on to javax.imageio's GIF writer.
 */
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GifEncoder
{
    private Image image;
    private OutputStream out;

    public GifEncoder(Image image, OutputStream out)
    {
        this.image = image;
        this.out = out;
    }

    /**
     * Writes the image to the stream as a GIF.
     */
    public void encode() throws IOException
    {
        BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null),
                                              BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        if (!ImageIO.write(rgb, "gif", out))
            throw new IOException("no GIF writer");
    }
}
