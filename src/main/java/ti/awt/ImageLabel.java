/*
 * A canvas that shows one image at its natural size. Both constructors start loading through
 * prepareImage and, if the image is not yet ready, call down on a Semaphore created with count 0,
 * which imageUpdate signals with up once loading completes or fails. The size is read once from
 * the image and cached for all size queries.
 */
package ti.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import ti.pub.Semaphore;

public class ImageLabel extends Canvas {
    private Image img;
    private Dimension d = null;
    private Semaphore s = new Semaphore( 0);
    public ImageLabel( Image img) {
	this.img = img;
	if (!prepareImage(img, this)) {
	    s.down();
	}
    }
    public ImageLabel( String filename) {
	// The name is resolved as a system class-loader resource, so it is a classpath path rather
	// than a file-system path.
	URL url = ClassLoader.getSystemResource(filename);
	img = this.getToolkit().getImage(url);
	if (!prepareImage(img, this)) {
	    s.down();
	}
    }
    public boolean imageUpdate(Image img,int infoflags,int x,int y,int width,int height)
    {
	boolean rc = super.imageUpdate( img, infoflags, x, y, width, height);
	// Release once all bits have arrived and no further updates are wanted, or once loading failed.
	if ( ((infoflags & ALLBITS) != 0 && !rc) || (infoflags & (ERROR|ABORT)) != 0) {
	    s.up();
	}
	return( rc);
    }
    public void paint( Graphics g) {
	// Busy-waits until the image is complete or has failed.
	while ((checkImage(img, this) & (ALLBITS|ERROR|ABORT))==0) { 
	    Thread.yield();
	}
	g.drawImage( img, 0, 0, this);
    }
    /**
     * Skips the default background clear and paints the image directly.
     */
    public void update( Graphics g) {
	this.paint( g);
    }
    /**
     * Image.getWidth and getHeight return -1 while the size is unknown, and whatever is read on
     * the first call stays cached.
     */
    public Dimension getSize() {
	if (d==null) {
	    int w = img.getWidth( this);
	    int h = img.getHeight( this);
	    d = new Dimension( w, h);
	}
	return( d);
    }
    public Dimension getPreferredSize() {
	return( this.getSize());
    }
    public Dimension getMinimumSize() {
	return( this.getSize());
    }
    public Dimension getMaximumSize() {
	return( this.getSize());
    }
}
