/*
 * Shows a canvas that draws a state with its decisions, lets the user select nodes and open their
 * popup menus, and can export the drawing as a GIF. The root is a recursive State, so the diagram
 * shows the state's box with its Decision subgraph below it. Painting goes through an off-screen
 * buffer that is kept until refreshDiagram discards it. Mouse clicks are mapped into node
 * coordinates, clear the old selection and mark the hit node. With no node hit, or no root, the
 * canvas's own menu offers only creating a new state.
 */
package ti.st.img;

import Acme.JPM.Encoders.GifEncoder;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import ti.awt.ErrorDialog;
import ti.awt.TextInputDialog;
import ti.st.Main;
import ti.st.STDataFile;
import ti.st.STDataFileException;
import ti.st.STState;
import ti.st.StateDialog;
import ti.st.StatesList;

public class StateDiagram extends Canvas {

  private State state;

  /**
   * Margin kept around the drawing on every side.
   */
  private static final int PADDING = 3;

  /**
   * Small font used for all node text; the shared fm metrics are taken from it.
   */
  private static final Font font = new Font("SansSerif", Font.PLAIN, 8);

  // shared font metrics, initialized by the first diagram created
  static FontMetrics fm = null;

  // popup menu shown when no node is selected, created on first use
  private static final String NEW_STATE = "New State";
  /**
   * Labels double as the commands matched in performAction.
   */
  private String[] ACTIONS =
    {NEW_STATE};
  private PopupMenu popup;

  private STDataFile datafile;

//..............................................................................

  private Image buffer = null;

  static final Color bgColor = Color.white;
  static final Color fgColor = Color.black;
  /**
   * Indexed by Node.nodeState: 0 is unselected, 1 is selected.
   */
  static final Color[] stateColor = {
    Color.black, // UNSELECTED
    new Color(0, 0, 175), // SELECTED
  };
  static final Color[] decisionColor = {
    Color.black,
    new Color(0, 175, 0),
  };

//..............................................................................

  public StateDiagram(STState state) {
    // The first diagram built sets the static metrics, and later ones reuse them.
    if (fm == null)
      fm = getFontMetrics(font);

    // Enabling mouse events makes AWT call processMouseEvent without any listener being added.
    long events = MouseEvent.MOUSE_EVENT_MASK;
    enableEvents(events);

    // With a null state the diagram is empty with no datafile. If the name is not a known state,
    // no root is built but datafile is still kept for New State.
    if (state !=  null) {
      if (state.getDatafile().isState(state.getName()))
	this.state = new State(state, null, new Hashtable(), true);

      datafile = state.getDatafile();
    }
  }

  protected void processMouseEvent(MouseEvent e) {
    int m = e.getModifiers();
    // Only events whose modifiers share a bit with VALID_MOUSE_EVENTS are handled.
    if ((m & VALID_MOUSE_EVENTS) != 0) {
      if (state != null) {
        Rectangle r = state.getBounds();
        Point p = e.getPoint();

        Point pp = new Point(p);
        // Maps the canvas point into root coordinates, where x=0 is the box centre: with bounds
        // width 100 and PADDING 3, canvas (53, 3) becomes (0, 0).
        pp.translate(-r.width/2 - PADDING, -PADDING);
        // The old selection is cleared before the new hit test marks a node.
        state.reset();
        Node node = state.getSelectedNode(pp);
        if (node != null) refreshDiagram();

        if (e.isPopupTrigger()) {
          PopupMenu popup;
          if (node != null)
	    popup = node.getActionsPopup();
          else
            popup = getActionsPopup();
          // The popup needs a parent component before show() can place it.
          add(popup);
          popup.show(this, p.x, p.y);
        }
      }

      else if (e.isPopupTrigger()) {
        PopupMenu popup = getActionsPopup();

        Point p = e.getPoint();
        add(popup);
        popup.show(this, p.x, p.y);
      }
    }
  }

  private static final int VALID_MOUSE_EVENTS = 503;

//..............................................................................

  public Dimension getMinimumSize() {
    // Minimum and maximum equal the preferred size, so layouts keep the diagram at its natural
    // size.
    return getPreferredSize();
  }

  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  public Dimension getPreferredSize() {
    // Tree bounds plus padding on both sides, e.g. 100x60 becomes 106x66.
    if (state != null) {
      Rectangle r = state.getBounds();
      Dimension d = r.getSize();
      d.width += 2*PADDING;
      d.height += 2*PADDING;
      return d;
    }
    else
      return new Dimension(100, 100);
  }

  public void paint(Graphics g) {
    // Render into off-screen buffer first
    if (buffer == null) {
      Dimension d = getSize();
      buffer = createImage(d.width, d.height);
      if (buffer != null) {
	Graphics bg = buffer.getGraphics();
	render(bg);
	bg.dispose();
      }
    }
    // Paint the buffer on-screen
    if (buffer != null)
      g.drawImage(buffer, 0, 0, this);
  }

  /**
   * Calls paint directly, skipping the default clear of the area before painting.
   */
  public void update(Graphics g) {
    paint(g);
  }

  // Actually render into an arbitrary graphics, obtained elsewhere
  private void render(Graphics g) {
    if (state != null) {
      // The background is filled over the preferred size, then the origin is moved so the bounds'
      // top-left corner lands at (PADDING, PADDING).
      Rectangle r = state.getBounds();
      Dimension d = getPreferredSize();
      g.setFont(font);
      g.setColor(bgColor);
      g.fillRect(0, 0, d.width, d.height);
      g.setColor(fgColor);
      g.translate(- r.x + PADDING, - r.y + PADDING);
      state.paint(g);
    }
  }

  // getActionsPopup is used for null selections only
  public PopupMenu getActionsPopup() {
    // Built once and cached for clicks that select no node.
    if (popup == null) {
      popup = new PopupMenu();
      String[] actions = ACTIONS;
      for (int i = 0; i < actions.length; i++)
        popup.add(actions[i]);
      ActionListener popupListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          performAction(e.getActionCommand());
        }
      };
      popup.addActionListener(popupListener);
    }
    return popup;
  }

  protected void performAction(String action) {
    // A null name means the dialog was cancelled. A name already used by a state or decision is
    // rejected before any dialog opens.
    if (action.equals(NEW_STATE)) {
      TextInputDialog textInputDialog =
        new TextInputDialog(Main.getFrame(this),
          "Enter name for new state",
          "");
      textInputDialog.show();
      String name = textInputDialog.getText();

      if (name != null) {
        if (datafile.isState(name)
          ||
          datafile.isDecision(name)) {
          String errStr =
            new StringBuffer()
            .append("\"")
            .append(name)
            .append("\" is an existing state or decision").toString();
          ErrorDialog ed = new ErrorDialog(Main.getFrame(this),
            errStr);
          ed.show();
        } else {
          StateDialog dialog =
            new StateDialog(Main.getFrame(this),
              datafile.getState(name));
          dialog.show();

          try {
            // The state from the dialog is added and made current; a data file failure is shown to
            // the user instead.
            datafile.addState(name, dialog.getState());
            StatesList.gv.setCurrentState(dialog.getState());
          } catch(STDataFileException e) {
	    String errStr = new StringBuffer()
	      .append("The requested action could not be performed "
		      + "because: \n\n")
		.append(e.getMessage()).toString();
            ErrorDialog ed = new ErrorDialog(Main.getFrame(this),
                                             errStr);
            ed.show();
	  }
	}
      }
    }
    else {
      System.err.println(new StringBuffer()
		     .append("State (Node): performAction: unknown_action, ")
		     .append(action).toString());
    }
  }

  /**
   * Dropping the buffer makes the next paint render the tree again.
   */
  public void refreshDiagram() {
    if (buffer != null) {
      buffer.flush();
      buffer = null;
    }
    repaint();
  }

  /**
   * Renders into a new image sized to the preferred size, separate from the on-screen buffer, and
   * encodes it as a GIF into os without closing the stream.
   */
  public void writeAsGIF(OutputStream os) throws IOException {
    validate();
    Dimension d = getPreferredSize();
    Image img = Main.mainFrame.createImage(d.width, d.height);
    Graphics g = img.getGraphics();
    render(g);
    g.dispose();
    GifEncoder encoder = new GifEncoder(img, os);
    encoder.encode();
    img.flush();
  }

  /**
   * After the root is dropped, the canvas draws nothing, and clicks can only bring up the New
   * State menu.
   */
  public void flush() {
    state = null;
    System.gc();
  }

}
