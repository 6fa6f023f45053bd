/*
 * Base for diagram nodes that draw a box and may carry a subgraph (the autorouter) stacked
 * directly below it. Bounds, painting and hit testing all treat the subgraph the same way: shifted
 * down by the height of the node's own box. Selection runs in two steps: reset() clears nodeState
 * across the tree, then getSelectedNode marks the first node hit. Each node lazily builds a popup
 * whose items call back into the subclass's performAction.
 */
package ti.st.img;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class Node extends DiagramElement {

  /**
   * May be null, as for the root state that StateDiagram builds.
   */
  private String reason;
  private PopupMenu popup;
  // The subgraph for this node
  protected AutoRouter autorouter;

  public Node(String reason) {
    this.reason = reason;
  }

  public String getReason() {
    return reason;
  }

//..............................................................................

  public PopupMenu getActionsPopup() {
    // Built once and cached, so getActions() is only consulted on the first call.
    if (popup == null) {
      popup = new PopupMenu();
      String[] actions = getActions();
      for (int i = 0; i < actions.length; i++)
        popup.add(actions[i]);
      ActionListener popupListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // A menu item added by label uses that label as its action command, so subclasses
          // compare against the same strings they returned from getActions().
          performAction(e.getActionCommand());
        }
      };
      popup.addActionListener(popupListener);
    }
    return popup;
  }

  protected abstract String[] getActions();
  protected abstract void performAction(String action);

//..............................................................................

  abstract Rectangle getLocalBounds();

  public Rectangle getBounds() {
    Rectangle r = getLocalBounds();
    if (autorouter != null) {
      Rectangle ar = autorouter.getBounds();
      // Subgraph bounds are relative to the bottom of this box; shifting by the box height puts
      // them in node coordinates, e.g. box height 16 moves a subgraph top at y=0 to y=16.
      ar.translate(0, r.height);
      r = r.union(ar);
    }
    return r;
  }

  protected abstract void paintLocal(Graphics g);

  public void paint(Graphics g) {
    paintLocal(g);
    // XXX: Make a distinction between recurse and nonrecurse on state, decision
    if (autorouter != null) {
      // move back down before drawing subgraph
      Rectangle r = getLocalBounds();
      // Moves the origin to the bottom of the box so the subgraph paints in its own coordinates.
      g.translate(0, r.height);
      autorouter.paint(g);
    }
  }

//..............................................................................

  // Used for maintaining intermediate state during painting and event handling
  protected int nodeState;
  /**
   * Values index StateDiagram's colour arrays, as State.paintLocal does with stateColor.
   */
  protected static final int UNSELECTED = 0;
  protected static final int SELECTED = 1;

  public void reset() {
    nodeState = UNSELECTED;
    if (autorouter != null)
      autorouter.reset();
  }

  /**
   * The node's own box is tested first; on a miss, p is shifted up by the box height and the
   * subgraph is searched. The shift changes the caller's Point, so callers pass a copy.
   */
  public Node getSelectedNode(Point p) {
    Node node = null;
    if (selected(p)) {
      nodeState = SELECTED;
      node = this;
    }
    else if (autorouter != null) {
      // move back down before trying autorouter
      Rectangle r = getLocalBounds();
      p.translate(0, -r.height);
      node = autorouter.getSelectedNode(p);
    }
    return node;
  }

  /**
   * p is in this node's coordinates, with the shifts applied by enclosing nodes.
   */
  protected abstract boolean selected(Point p);

}
