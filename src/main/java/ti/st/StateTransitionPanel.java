/*
 * Draws a list of result-code-to-next-state pairs as aligned text rows on a canvas and tracks one
 * selected row. Rows are kept in insertion order in transitionList. Each row is LINE_HEIGHT plus
 * VSPACE (17) pixels tall, a pitch that both paint and processMouseEvent use to map between rows
 * and y positions. Column widths come from the widest result code and the widest next state in the
 * current font. Mouse events move the selection, and a double click notifies the registered
 * ActionListeners, which read the chosen result code through getSelectedItem.
 */
package ti.st;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

/**
 * A simple list of result code to next state transitions, drawn on a
 * Canvas so that the selected row can be highlighted.
 */
class StateTransitionPanel extends Canvas
{
    private LinkedList transitionList = new LinkedList();
    private ActionListener actionListener = null;
    /**
     * Index into transitionList; it starts at 0, so the first row is selected as soon as one
     * exists.
     */
    private int selected = 0;
    private final static int HSPACE = 30;
    private final static int VSPACE = 2;
    private final static int LINE_HEIGHT = 15;
    
    StateTransitionPanel()
    {
	this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }
    
    public Dimension getPreferredSize()
    {
	int w = 0, h = 0;
	
	w = getResultCodeWidth() + HSPACE + getNextStateWidth();
	// Height grows by 17 per row, so three transitions give 51 and an empty list gives 0.
	h = (LINE_HEIGHT + VSPACE) * transitionList.size();
	return new Dimension(w, h);
    }
    
    public Dimension getMinimumSize()
    {
	// Minimum and maximum both equal the preferred size, so layouts keep the panel at its content
	// size.
	return getPreferredSize();
    }
    
    public Dimension getMaximumSize()
    {
	return getPreferredSize();
    }
    
    private int getResultCodeWidth()
    {
	final FontMetrics fm = getFontMetrics(getFont());
	int w = 0;
	
	// Without font metrics the column falls back to a fixed width of 25.
	if (fm != null)
	{
	    Object arr[] = transitionList.toArray();
	    
	    for(int i=0 ; i<arr.length ; ++i)
	    {
		StateTransition transition = (StateTransition)arr[i];
		w = Math.max(w, fm.stringWidth(transition.getResultCode()));
	    }
	    
	    return w;
	}
	
	return 25;
    }
    
    private int getNextStateWidth()
    {
	final FontMetrics fm = getFontMetrics(getFont());
	int w = 0;
	
	if (fm != null)
	{
	    Object arr[] = transitionList.toArray();
	    
	    for(int i=0 ; i<arr.length ; ++i)
	    {
		StateTransition transition = (StateTransition)arr[i];
		w = Math.max(w, fm.stringWidth(transition.getNextState()));
	    }
	    
	    return w;
	}
	
	return 25;
    }
    
    public void addActionListener(ActionListener listener)
    {
	// AWTEventMulticaster chains the listeners so that one actionPerformed call reaches all of
	// them.
	actionListener = AWTEventMulticaster.add(actionListener, listener);
    }
    
    public void removeActionListener(ActionListener listener)
    {
	actionListener = AWTEventMulticaster.remove(actionListener, listener);
    }
    
    protected void processMouseEvent(MouseEvent e)
    {
	// Update the selection
	int selected = e.getY() / (LINE_HEIGHT + VSPACE);
	if (selected != this.selected && 0 <= selected &&
	    selected < transitionList.size())
	{
	    this.selected = selected;
	    repaint();
	}
	
	// Fired after the selection update, so listeners reading getSelectedItem get the clicked row.
	// Only the click fires; the press and release of a double click carry its count too.
	if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() >= 2 && actionListener != null)
	{
	    final ActionEvent event =
		new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				"doubleClick");
	    actionListener.actionPerformed(event);
	}
    }
    
    public void addTransition (String rc, String state)
    {
	transitionList.add(new StateTransition(rc, state));
	repaint();
    }
    
    public void removeTransition (String rc)
    {
	// Only the first transition with a matching result code is removed, and rc must not be null.
	// The selected index is left as it is, so it may point past the end, in which case
	// getSelectedItem returns null.
	Object arr[] = transitionList.toArray();
	
	for(int i=0 ; i<arr.length ; ++i)
	{
	    StateTransition transition = (StateTransition)arr[i];
	    if (rc.equals(transition.getResultCode()))
	    {
		transitionList.remove(transition);
		repaint();
		return;
	    }
	}
    }
    
    public String getSelectedItem ()
    {
	Object arr[] = transitionList.toArray();
	// An empty list, or a selection past the end, yields null rather than an exception.
	StateTransition transition = (selected < arr.length) ? (StateTransition)arr[selected] : null;
	if (transition != null)
	{
	    return transition.getResultCode();
	}
	else
	    return null;
    }
    
    public void paint(Graphics g)
    {
	Object arr[] = transitionList.toArray();
	final int x1 = 2;
	final int x2 = x1 + getResultCodeWidth();
	final int x3 = x2 + HSPACE;
	final int desc;
	int y;
	final int w;
	
	desc = 3;
	// y is the text baseline; row 0 has its baseline at 12, which leaves 3 pixels below it for
	// descenders inside the 15-pixel row.
	y = LINE_HEIGHT - desc;
	w = this.getSize().width;
	for(int i=0 ; i<arr.length ; ++i)
	{
	    StateTransition transition = (StateTransition)arr[i];
	    Color color = null;
	    
	    // Highlight the background of the selected region
	    if (i == selected)
	    {
		int yy = y + desc;
		
		color = g.getColor();
		// The row band is filled from yy - 15 to yy (for example 0 to 15 for row 0) in the current
		// colour, and the row text is then drawn in gray over it.
		g.fillRect(0, yy - LINE_HEIGHT, w, LINE_HEIGHT);
		g.setColor(Color.gray);
	    }
	    
	    g.drawString(transition.getResultCode(), x1, y);
	    g.drawString(" -> ", x2, y);
	    g.drawString(transition.getNextState(), x3, y);
	    
	    // Moves the baseline down one row pitch of 17 pixels, matching the division in
	    // processMouseEvent.
	    y += (LINE_HEIGHT + VSPACE);
	    
	    // Restore the original color after drawing the selected row
	    if (i == selected)
	    {
		g.setColor(color);
	    }
	}
    }
    
    private class StateTransition
    {
	private String rc;
	private String state;
	
	private StateTransition (String rc, String state)
	{
	    this.rc = rc;
	    this.state = state;
	}
	
	private String getResultCode()
	{
	    return rc;
	}
	
	private String getNextState()
	{
	    return state;
	}
    }
}
