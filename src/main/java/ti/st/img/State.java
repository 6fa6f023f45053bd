/*
 * Draws one state as a box around its name, and in recursive mode also builds a subgraph with one
 * Decision node per event the state handles. The popup offers different actions depending on the
 * mode. Each action changes the data file through the state's datafile: replacing, removing,
 * renaming or marking it initial, or switching the current state. Any STDataFileException from
 * these is reported in an error dialog instead of being passed to the caller.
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
import ti.st.Main;
import ti.st.STDataFileException;
import ti.st.STDecision;
import ti.st.STState;
import ti.st.StateDialog;
import ti.st.StatesList;

public class State extends Node {

  /**
   * Pixel gap between the box border and the name.
   */
  private static final int OFFSET = 3;

  private STState state;
  private boolean recurse;

//..............................................................................

  private static final String GO = "Go";
  private static final String OPEN = "Open";
  private static final String COMMENT = "Comment";
  private static final String REMOVE = "Remove";
  private static final String RENAME = "Rename";
  private static final String INITIAL = "Make Initial State";

  /**
   * Row 0 is used for a non-recursive node and row 1 for a recursive one; the labels double as the
   * commands matched in performAction.
   */
  private String[][] ACTIONS = {
    // non-recursive case:
    { GO, COMMENT, REMOVE, RENAME },
    // recursive case:
    { OPEN, COMMENT, REMOVE, RENAME, INITIAL }
  };

  /**
   * Builds a plain box with no subgraph.
   */
  public State(STState state, String reason, Hashtable dtable) {
    this(state, reason, dtable, false);
  }

  public State(STState state, String reason, Hashtable dtable,
	       boolean recurse) {
    super(reason);
    this.state = state;
    this.recurse = recurse;

    // calculate autorouter here => known after state font size
    if (recurse) {
      // One Decision child per handled event, in the order getHandledEvents returns them, all
      // sharing dtable.
      String[] prims = state.getHandledEvents();
      Node[] children = new Node[prims.length];
      for (int i = 0; i < children.length; i++) {
	STDecision decision = state.getDecision(prims[i]);
	children[i] = new Decision(decision, prims[i], dtable);
      }
      // Half the box width, the same as the box's extent on each side of x=0, is passed to
      // AutoRouter.
      Rectangle r = getLocalBounds();
      autorouter = new AutoRouter(children, r.width/2);
    }
  }

  // give the size bounds of this Node except for it's autorouter subgraph
  Rectangle getLocalBounds() {
    // The box is centred on x=0 with its top at y=0; e.g. a name 40 wide and 10 high gives width
    // 46, height 16, x=-23.
    Rectangle r = new Rectangle();
    r.width = stringWidth(state.getName()) + 2*OFFSET;
    r.height = stringHeight(state.getName()) + 2*OFFSET;
    r.y = 0;
    r.x = -r.width/2;
    return r;
  }

  protected void paintLocal(Graphics g) { // draw everything but this subgraph
    Rectangle r = getLocalBounds();
    Color c = g.getColor();
    // nodeState, set by getSelectedNode, picks black or the selected blue.
    g.setColor(StateDiagram.stateColor[nodeState]);
    g.drawRect(r.x, r.y, r.width, r.height);
    // The baseline sits OFFSET plus 3 more pixels above the bottom edge.
    g.drawString(state.getName(), r.x + OFFSET, r.y + r.height - OFFSET - 3);
    g.setColor(c);
  }

//..............................................................................

  protected boolean selected(Point p) {
    Rectangle r = getLocalBounds();
    // Right and bottom edges are excluded: with x=-23 and width 46, hits run from -23 to 22.
    if (r.x <= p.x && p.x < r.x + r.width && r.y <= p.y && p.y < r.y + r.height)
      return true;
    return false;
  }

  protected String[] getActions() {
    return ACTIONS[recurse ? 1 : 0];
  }

  protected void performAction(String action) {
    try {
      // The state is edited in a modal dialog and then written back under its current name.
      if (action.equals(OPEN)) {
	StateDialog dialog = new StateDialog(Main.getFrame(Main.mainFrame), state);
	dialog.show();
	state.getDatafile().replaceState(state.getName(), state);
      } else if (action.equals(GO)) {
	StatesList.gv.setCurrentState(state);
      }
      else if (action.equals(REMOVE)) {
        state.getDatafile().removeState(state.getName());
      }
      else if (action.equals(COMMENT)) {
	// After the modal text dialog closes, its text becomes the comment and the state is written
	// back so the change is stored.
	TextDialog textDialog = new TextDialog(Main.getFrame(Main.mainFrame), state.getComment());
	textDialog.show();
        state.putComment(textDialog.getText());
        state.getDatafile().replaceState(state.getName(), state);

      } else if (action.equals(RENAME)) {
        TextInputDialog dialog =
          new TextInputDialog(Main.getFrame(Main.mainFrame),
            new StringBuffer()
            .append("Enter new name for state \"")
            .append(state.getName())
            .append("\"").toString(),
            state.getName());

        dialog.show();
        String newName = dialog.getText();
        // A null result means no rename is made.
        if (newName != null)
          state.getDatafile().renameState(state.getName(), newName);
      } else if (action.equals(INITIAL)) {
	state.getDatafile().setInitialState(state.getName());
      } else {
	// Any unlisted command is only logged.
	System.err.println(new StringBuffer()
			   .append("State (Node): performAction: unknown_action, ")
			   .append(action).toString());
      }
    } catch(STDataFileException e) {
      // The stack trace is printed only in debug mode; the user always gets the message.
      if (Main.DEBUG) {
        e.printStackTrace();
      }
      String errStr = new StringBuffer()
        .append("The requested action could not be performed "
          + "because: \n\n")
        .append(e.getMessage()).toString();
      ErrorDialog ed = new ErrorDialog(Main.getFrame(Main.mainFrame),
        errStr);
      ed.show();
    }

  }

}
