package ti.st.img;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class is reponsible for drawing the actual line data to the states
 * and decisions (the spaghetti). In some sense it can be thought of as an
 * expando node.
 */
public class AutoRouter extends DiagramElement
{
    /**
     * One entry per node, in the order given, holding its horizontal centre.
     */
    private AutoRouterNode children[];
    private int connectSize;
    private int width;
    private int height;
    
    // Layout constants
    private static final int OFFSET  = 3;
    private static final int PADDING = OFFSET;
    private static final int BERS    = 10;
    private static final int ERS     = 20;
    private static final int AERS    = 20;
    private static final int HEIGHT  = 50; /* how tall */
    
    public AutoRouter (Node[] nodes, int connectSize)
    {
	// Stored halved: Decision passes 45 / 2 = 22, kept as 11.
	this.connectSize = connectSize / 2;
	children = new AutoRouterNode[nodes.length];
	
	// State machine
	final int
	    preState   = 0,
	    stateState = 1,
	    decState   = 2;
	// Records whether the previous child was a State or a Decision. The first child sees preState
	// and gets no adjustment.
	int state = preState;
	int flex = 0;
	width = 0;
	for(int i=0 ; i<children.length ; ++i)
	{
	    children[i] = new AutoRouterNode ();
	    children[i].node   = nodes[i];
	    
	    Rectangle r = children[i].node.getBounds();
	    r.width += OFFSET;
	    
	    // Make room for the result code label if it is wider than the node
	    int reasonWidth = stringWidth(children[i].node.getReason());
	    if (reasonWidth > r.width)
	    {
		r.width = reasonWidth;
	    }
	    
	    // Position node
	    children[i].offset = width + r.width / 2;
	    width += r.width;
	    
	    // Track the tallest child
	    height = Math.max(height, r.height);
	    
	    // State transition follows
	    switch (state)
	    {
	    case stateState:
		
		// Shift decision coming off a state by the width of the
		// state label.
		// 
		// This is a two step process as the flexing has to be undone
		// eventually (e.g. don't march to the right on every nested
		// spawnage of decisions kicking off of a state).
		if (children[i].node instanceof Decision)
		{
		    int lw = children[i].node.getLocalBounds().width;
		    // flex holds the widths of the preceding states. A decision after a state moves left
		    // by that much, but by no more than half the gap between its full width and its own
		    // shape.
		    int adj = Math.min(flex, r.width / 2 - lw / 2);
		    
		    children[i].offset -= adj;
		    width -= adj;
		    // A negative flex pulls the next State back left by the same amount, so the shift does
		    // not pile up.
		    flex = -r.width / 2 + lw / 2;
		}
		
		break;
		
	    case decState:
		
		// Pull a state back in flush with the decision it is coming
		// off of
		if (children[i].node instanceof State)
		{
		    int adj = -flex;
			
		    children[i].offset -= adj;
		    width -= adj;
		}
		
		break;
	    }
	    
	    // State transition propagates to the next child
	    if (children[i].node instanceof State)
	    {
		flex += r.width;
		state = stateState;
	    }
	    else
		state = decState;
	}
	
	// Trailing gap, then all centres move so the row is centred on x = 0. Width 103 shifts each
	// centre by 51.
	width += OFFSET;
	for(int i=0 ; i<children.length ; ++i)
	{
	    children[i].offset -= width / 2;
	}
    }
    
    public Rectangle getBounds()
    {
	// Determine our own bounds
	final int clen = children.length;
	Rectangle r = new Rectangle();
	r.width = 0;
	r.height = HEIGHT + stringHeight("foo");
	// Zero width, so this rectangle adds only the connector band height to the union.
	r.x = -r.width / 2;
	r.y = 0;
	
	// Determine bounds of the children
	Rectangle cr = new Rectangle();
	cr.width = width;
	cr.height = height;
	cr.x = -cr.width / 2;
	cr.y = 0;
	cr.translate(0, r.height);
	
	// Return the union of our own bounds and the children's bounds
	return r.union(cr);
    }
    
    public void  reset ()
    {
	for(int i=0 ; i<children.length ; ++i)
	{
	    children[i].node.reset();
	}
    }
    
    public Node getSelectedNode (Point p)
    {
	Node node = null;
	final int clen = children.length;
	
	// Look at all paths and return first hit
	for(int i=0 ; i<clen && node==null ; ++i)
	{
	    // Translate the point into the child's coordinate space
	    Point pp = new Point(p);
	    // Same origin the child is painted at: its centre, below the connector band and its label.
	    pp.translate(-children[i].offset,
			 -HEIGHT - stringHeight(children[i].node.getReason()));
	    node = children[i].node.getSelectedNode(pp);
	}
	
	return node;
    }
    
    public void paint(Graphics g)
    {
	final int clen = children.length;
	// Spacing of the drop points across connectSize. The guards avoid dividing by zero for one
	// child or none.
	final int cpcx = (clen == 1 ? 0 : connectSize / (clen - 1)); // padding
	final int cpcy = (clen == 0 ? 0 : ERS / clen);
	
	for(int i=0 ; i<clen ; ++i)
	{
	    String reason = children[i].node.getReason();
	    final int x0 = (clen == 1 ? 0 : -(connectSize / 2) + i * cpcx);
	    final int x1 = children[i].offset;
	    // Outer children turn sideways higher up. With 3 children and cpcy 6, y0 is 14, 20, 14.
	    // The int cast truncates, so with 2 children both get 20.
	    final int y0 = AERS -Math.abs((int)((float)i-((float)clen-1.0f)/2.0f)) * cpcy;
	    final int y1 = HEIGHT - AERS;
	    final int y2 = HEIGHT + stringHeight(reason);
	    
	    g.drawLine (x0, 0, x0, y0);
	    g.drawLine (x0, y0, x1, y0);
	    g.drawLine (x1, y0, x1, y2);
	    
	    final int tx = x1 - stringWidth(reason) / 2 - OFFSET;
	    final int ty = y2 - stringHeight(reason) - 3 * OFFSET;
	    final int tw = stringWidth(reason) + 2 * OFFSET;
	    final int th = stringHeight(reason) + 2 * OFFSET;
	    
	    // Draw the result code label over the line
	    Color c = g.getColor();
	    g.setColor(StateDiagram.bgColor);
	    g.fillRect(tx, ty, tw, th);
	    g.setColor(c);
	    g.drawString (reason,
			  tx + OFFSET,
			  ty + (stringHeight(reason) - OFFSET) + OFFSET);
	    
	    // Paint the child below its label
	    Graphics gg = g.create();
	    gg.translate(x1, HEIGHT + stringHeight(reason));
	    children[i].node.paint(gg);
	    gg.dispose();
	}
    }
    
    private class AutoRouterNode
    {
	Node node;
	int offset;
    }
}
