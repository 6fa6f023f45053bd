/*
 * Builds the diagram node for one decision, drawn as a triangle with its apex at the origin, and
 * offers a popup of edit actions on it. The constructor walks the decision's transitions and
 * creates a State or Decision child for each result code, then hands the children to an
 * AutoRouter. The shared dtable records every decision already placed, so a decision reached again
 * is shown without its own subtree. performAction runs dialogs that change the decision and then
 * writes it back to the data file, either directly or through the state that owns it.
 */
package ti.st.img;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

import ti.awt.ErrorDialog;
import ti.awt.TextDialog;
import ti.awt.TextInputDialog;
import ti.st.DecisionDialog;
import ti.st.Main;
import ti.st.STDataFileException;
import ti.st.STDecision;
import ti.st.STState;

public class Decision extends Node
{
    private STDecision decision;
    /**
     * Label drawn inside the triangle; it stays null when the incoming result code already equals
     * the decision name, so the same text is not shown twice.
     */
    private String     name = null;
    private static final int OFFSET = 3;
    private static final int HEIGHT = 35;
    private static final int WIDTH  = 45;
    /**
     * Triangle outline: the apex at (0,0), base corners at (22,35) and (-22,35), then back to the
     * apex; WIDTH / 2 is 22 by integer division.
     */
    private static final int xpts[] = {0, WIDTH / 2, -WIDTH / 2, 0};
    private static final int ypts[] = {0, HEIGHT, HEIGHT, 0};
    
    private static final String OPEN = "Open";
    private static final String COMMENT  = "Comment";
    private static final String REMOVE  = "Remove";
    private static final String RENAME  = "Rename";
    private static final String NEW_DECISION  = "New Decision";
    /**
     * Row 0 is for decisions with no owning state and adds Remove and Rename; row 1 is for
     * decisions held by a state.
     */
    private String[][] ACTIONS =
    {
	{
	    OPEN,
	    COMMENT,
	    REMOVE, 
	    RENAME, 
	    NEW_DECISION
	},
	{
	    OPEN,
	    COMMENT,
	    NEW_DECISION
	}
    };
    
    public Decision (STDecision decision, String reason, Hashtable dtable)
    {
	this(decision, reason, dtable, true);
    }

    public Decision (STDecision decision, String reason, Hashtable dtable,
		     boolean recurse)
    {
	super(reason);
	this.decision = decision;
	// Marks this decision as placed before its children are built, so a transition that loops back
	// here finds it in dtable; only the presence of the key is checked.
	dtable.put(decision.getName(), new Boolean(true));
	if (! getReason().equals(decision.getName()))
	{
	    name = decision.getName();
	}
	
	if (recurse)
	{
	    String transitions[] = decision.getTransitions();
	    Node children[] = new Node[transitions.length];
	    
	    for(int i=0 ; i<transitions.length ; ++i)
	    {
		String nextState = decision.getTransition(transitions[i]);
		if (decision.getDatafile().isState(nextState))
		{
		    children[i] = new State(decision.getDatafile().getState(nextState), transitions[i], dtable);
		}
		else if (dtable.get(nextState) == null)
		{
		    children[i] = new Decision(decision.getDatafile().getDecision(nextState), transitions[i], dtable);
		}
		else
		{
		    // A decision already in dtable is drawn again without recursion, which ends cycles and
		    // repeated branches.
		    children[i] = new Decision(decision.getDatafile().getDecision(nextState), transitions[i], dtable, false);
		}
	    }
	    // AutoRouter halves the 22 passed here, so the child lines fan out across a span of about
	    // 11 pixels.
	    autorouter = new AutoRouter(children, WIDTH / 2);
	}
    }
    
    Rectangle getLocalBounds()
    {
	Rectangle r = new Rectangle();
	if (name != null)
	{
	    // The box grows to fit the name plus 3 pixels on each side; for example, a 60-pixel name
	    // gives width 66 and x = -33. Otherwise the plain 45 by 35 triangle size is used.
	    r.width = Math.max(WIDTH, stringWidth(name) + 2 * OFFSET);
	    r.height = Math.max(HEIGHT, stringHeight(name) + 2 * OFFSET);
	}
	else
	{
	    r.width = WIDTH;
	    r.height = HEIGHT;
	}
	r.x = -r.width / 2;
	r.y = 0;
	
	return r;
    }

    protected void paintLocal (Graphics g)
    {
	Color c = g.getColor();
	g.setColor(StateDiagram.decisionColor[nodeState]);
	g.drawPolyline(xpts, ypts, 4);
	
	// Place enclosed string
	if (name != null)
	{
	    // paint rect & text
	    Rectangle r = getLocalBounds();
	    final int x = -(stringWidth(name) / 2) - OFFSET;
	    // Centres the name box vertically in the local bounds; with text height 15 and height 35,
	    // y = -21 / 2 + 17 = 7, and the baseline lands at 7 + 15 = 22.
	    final int y = -(stringHeight(name) + 2 * OFFSET) / 2 +
		r.height/2;
	    
	    // Clear the background behind the name
	    g.setColor(StateDiagram.bgColor);
	    g.fillRect(x,
		       y,
		       stringWidth(name) + 2 * OFFSET,
		       stringHeight(name) + 2 * OFFSET);

	    // Print string
	    g.setColor(StateDiagram.decisionColor[nodeState]);
	    g.drawString(name, x + OFFSET, y + (stringHeight(name) - OFFSET) + OFFSET);
	}
	
	g.setColor(c);
    }

    protected boolean selected (Point p)
    {
	// Hit test for the triangle: the point must lie within the 35-pixel height and inside the half
	// width at its depth. For example, at y = 20 the limit is 20/35*22 ≈ 12.6, so x = 5 hits and x
	// = 15 misses.
	if (0<=p.y && p.y<HEIGHT && Math.abs(p.x)<Math.abs((float)p.y/(float)HEIGHT*(float)(WIDTH / 2)))
	    return true;
	else
	    return false;
    }

    protected String[] getActions ()
    {
	// A decision with no owning state uses row 0.
	return ACTIONS [decision.getState()==null ? 0 : 1];
    }
    
    protected void performAction (String action)
    {
	try
	{
	    if (action.equals(OPEN))
	    {
		DecisionDialog dialog =
		    new DecisionDialog(Main.getFrame(Main.mainFrame), decision);
		dialog.show();
		
		// A stand-alone decision is replaced in the data file directly; one owned by a state is
		// put back into that state, and the state is then replaced so the change reaches the data
		// file.
		if (decision.getState() == null)
		{
		    decision.getDatafile().replaceDecision(decision.getName(), decision);
		}
		else
		{
		    STState state = decision.getState();
		    state.putDecision(decision.getName(), decision);
		    state.getDatafile().replaceState(state.getName(), state);
		}
	    }
	    else if (action.equals(COMMENT))
	    {
		TextDialog textDialog =
		    new TextDialog(Main.getFrame(Main.mainFrame),
				   decision.getComment());
		textDialog.show();
		decision.putComment(textDialog.getText());
		
		if (decision.getState() == null)
		{
		    decision.getDatafile().replaceDecision(decision.getName(), decision);
		}
		else
		{
		    STState state = decision.getState();
		    state.putDecision(decision.getName(), decision);
		    state.getDatafile().replaceState(state.getName(), state);
		}
	    }
	    else if (action.equals(REMOVE))
	    {
		decision.getDatafile().removeDecision(decision.getName());
	    }
	    else if (action.equals(RENAME))
	    {
		TextInputDialog dialog =
		    new TextInputDialog(Main.getFrame(Main.mainFrame),
					"Enter new name for decision \""
					+ decision.getName() + "\"",
					decision.getName());
		String str;
	    
		dialog.show();
		str = dialog.getText();
		if (str != null)
		{
		    decision.getDatafile().renameDecision(decision.getName(),
							  str);
		}
	    }
	    else if (action.equals(NEW_DECISION))
	    {
		NewDecisionDialog newDecisionDialog =
		    new NewDecisionDialog(Main.getFrame(Main.mainFrame),
					  decision.getDatafile());
		newDecisionDialog.show();
		String decisionName = newDecisionDialog.getDecisionName();
		String resultCodeName =newDecisionDialog.getResultCodeName();
		
		if (decisionName != null && resultCodeName != null)
		{
		    // The new decision name must not clash with any state or decision, and the result code
		    // must be new for this decision; either failure shows an error and changes nothing.
		    if (decision.getDatafile()
			.isState(decisionName) ||
			decision.getDatafile()
			.isDecision(decisionName))
		    {
			String errStr = "\"" + decisionName +
			    "\" is an existing state or decision";
			
			ErrorDialog ed=new ErrorDialog(Main.getFrame(Main.mainFrame),
						       errStr);
			ed.show();
		    }
		    else if (decision.getTransition(resultCodeName) != null)
		    {
			String errStr = "\"" + decision.getName() +
			    "\" already has a result code \"" +
			    resultCodeName + "\"";
			ErrorDialog ed=new ErrorDialog(Main.getFrame(Main.mainFrame),
						       errStr);
			ed.show();
		    }
		    else
		    {
			// The new decision is fetched from the data file by name, edited, then added, and only
			// afterwards linked to this decision through the new result code.
			STDecision newDecision =
			    decision.getDatafile().getDecision(decisionName);
			DecisionDialog dialog =
			    new DecisionDialog(Main.getFrame(Main.mainFrame),
					       newDecision);
			dialog.show();
			decision.getDatafile().addDecision(decisionName,
							   newDecision);
			decision.addTransition(resultCodeName, decisionName);

			// Writes this decision back after adding the transition, by the same two routes as
			// Open.
			if (decision.getState() == null)
			{
			    decision.getDatafile()
				.replaceDecision(decision.getName(), decision);
			}
			else
			{
			    STState state = decision.getState();
			    state.putDecision(decision.getName(), decision);
			    state.getDatafile()
				.replaceState(state.getName(), state);
			}
		    }
		}
	    }
	    else
	    {
		System.err.println("Decision (Node): performAction: unknown_action, "+action);
	    }
	} catch (STDataFileException e) {
	    if (Main.DEBUG)
		e.printStackTrace();
	    String errStr = "The requested action could not be performed because: \n\n" + e.getMessage();
	    ErrorDialog ed = new ErrorDialog(Main.getFrame(Main.mainFrame), errStr);
	    ed.show();
	}
    }
}
