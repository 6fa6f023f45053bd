package ti.awt.help;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Provides support for basic help functionality within a JAR file.
 **/
public class HelpBrowser extends Frame {

  private static final String BACK_STRING = "Back";
  private static final String FWD_STRING = "Forward";
  private static final String INDEX_STRING = "Index";
  private static final String CLOSE_STRING = "Close";

  private JEditorPane helpViewer;
  private ScrollPane scrollPane;
  /**
   * Dispatches on the button label, so each button's label must match one of the string constants
   * above.
   */
  private ActionListener buttonListener = new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();
      if (cmd.equals(BACK_STRING)) {
        back();
      } else if (cmd.equals(FWD_STRING)) {
        forward();
      } else if (cmd.equals(INDEX_STRING)) {
        // If the index page fails to load, the click is ignored and the current page stays.
        try {
          load(indexPage);
        } catch (IOException ioe) { }
      } else if (cmd.equals(CLOSE_STRING)) {
        dispose();
      } else {
        System.err.println("Unknown cmd = " + cmd);
      }
    }
  };

  private HyperlinkListener hyperlinkListener = new HyperlinkListener() {
    public void hyperlinkUpdate(HyperlinkEvent evt) {
      // Only follow a link when it is clicked, not when hovered over
      if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
        return;
      // Any failure to load a clicked link is ignored, and the viewer and history stay unchanged.
      try {
        load(evt.getURL());
      } catch (Exception e) { }
    }
  };

  private URL indexPage = null;
  /**
   * Current position in the history list; null until the first page loads.
   */
  private HelpNode currentNode = null;
  private Button backButton;
  private Button fwdButton;


  /**
   * Creates a new HelpBrowser using the given indexPage as the entry point.
   * @param indexPage URL address to index page
   **/
  public HelpBrowser(String indexPage) throws IOException {
    // getSystemResource gives null for a missing resource, which leaves the viewer empty and the
    // Index button with nothing to load.
    this(ClassLoader.getSystemResource(indexPage));
  }

  /**
   * Creates a new HelpBrowser using the given indexPage as the entry point.
   * @param indexPage URL address to index page
   **/
  public HelpBrowser(URL indexPage) throws IOException {
    super("Help Browser");
    helpViewer = new JEditorPane();
    helpViewer.setEditable(false);
    helpViewer.addHyperlinkListener(hyperlinkListener);

    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;

    setLayout(gridBag);
    // The button row keeps its height (weighty 0) while the scroll pane below, with weighty 1,
    // takes all extra height.
    c.gridheight = GridBagConstraints.RELATIVE;
    c.weighty = 0.0;
    Panel buttonPane = new Panel();
    backButton = new Button(BACK_STRING);
    backButton.setEnabled(false);
    backButton.addActionListener(buttonListener);
    buttonPane.add(backButton);
    fwdButton = new Button(FWD_STRING);
    fwdButton.setEnabled(false);
    fwdButton.addActionListener(buttonListener);
    buttonPane.add(fwdButton);
    Button indexButton = new Button(INDEX_STRING);
    indexButton.addActionListener(buttonListener);
    buttonPane.add(indexButton);
    Button closeButton = new Button(CLOSE_STRING);
    closeButton.addActionListener(buttonListener);
    buttonPane.add(closeButton);
    gridBag.setConstraints(buttonPane, c);
    add(buttonPane);
    c.gridheight = GridBagConstraints.REMAINDER;
    c.weighty = 1.0;
    scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
    scrollPane.add(helpViewer);
    add(scrollPane);
    gridBag.setConstraints(scrollPane, c);
    scrollPane.setSize(300,400);
    pack();

    // Load initial indexPage
    this.indexPage = indexPage;
    load(indexPage);
  }

  /**
   * Loads the given help page into the viewer.
   * @param helpPage Address of page to load
   **/
  public void load(String helpPage) throws IOException {
    load(ClassLoader.getSystemResource(helpPage));
  }

  /**
   * Loads the given help page into the viewer.
   * @param helpPage Address of page to load
   **/
  public void load(URL helpPage) throws IOException {
    // A null URL, such as one from a missing resource, is ignored: no page change and no history
    // entry.
    if (helpPage != null) {
      helpViewer.setPage(helpPage);
      scrollPane.doLayout();

      // Add the new page to end of linked list
      HelpNode newNode = new HelpNode();
      newNode.helpURL = helpPage;
      newNode.next = null;
      // Appending after the current node drops any forward entries left from going back, as a
      // browser does.
      newNode.prev = currentNode;
      if (currentNode != null)
        currentNode.next = newNode;
      currentNode = newNode;
      updateButtonState();
    }
  }

  /**
   * Displays the help page preceding the current help page.
   **/
  public void back() {
    if (currentNode != null && currentNode.prev != null) {
      // Back and forward call setPage directly rather than load, so moving through history never
      // adds entries.
      currentNode = currentNode.prev;
      updateButtonState();

      try {
        helpViewer.setPage(currentNode.helpURL);
        scrollPane.doLayout();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Displays the help page following the current help page.
   **/
  public void forward() {
    if (currentNode != null && currentNode.next != null) {
      currentNode = currentNode.next;
      updateButtonState();
      try {
        helpViewer.setPage(currentNode.helpURL);
        scrollPane.doLayout();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * Requires currentNode to be set; it is only called after a page has been recorded.
   */
  private void updateButtonState() {
      if (currentNode.next != null)
          fwdButton.setEnabled(true);
      else
          fwdButton.setEnabled(false);
      if (currentNode.prev != null)
          backButton.setEnabled(true);
      else
          backButton.setEnabled(false);
  }

  // private data structures
  private class HelpNode {
    URL helpURL;
    HelpNode next;
    HelpNode prev;
  }

}
