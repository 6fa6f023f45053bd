/*
 * Shows a modal dialog that asks for a decision name and a result code picked from the data file's
 * result code group. The constructor lays out four rows with one GridBagLayout and fails early if
 * the group has no codes. Pressing OK copies the text field and the selected code into fields and
 * disposes the dialog. Callers show it and then read both values through the getters.
 */
package ti.st.img;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ti.awt.CloseButton;
import ti.awt.GroupableChoice;
import ti.pub.Localizer;
import ti.st.STDataFile;
import ti.st.STDataFileException;

class NewDecisionDialog extends Dialog {

  private TextField textField = null;
  private Choice choice = null;
  private String decisionName = null;
  private String resultCodeName = null;

  /**
   * Both values are read before dispose(), so they are set by the time the caller's blocking
   * show() returns.
   */
  private ActionListener okListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      decisionName = textField.getText();
      resultCodeName = choice.getSelectedItem();
      dispose();
    }
  };

  NewDecisionDialog(Frame owner, STDataFile datafile)
    throws STDataFileException {
    // Modal, so show() blocks the caller until the dialog is disposed.
    super(owner, true);
    GridBagLayout g = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(g);

    // row 1 -- label for the decision name
    c.fill = GridBagConstraints.BOTH;
    // REMAINDER makes each added component end its row, so every label, field and menu sits on its
    // own row.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 0.0;
    c.weighty = 0.0;
    Label l = new Label("Enter Decision Name:");
    g.setConstraints(l, c);
    add(l);

    // row 2 -- text field for one-line decision name
    c.weightx = 1.0;
    // Only the text field gets vertical weight, so it takes any extra height when the dialog
    // grows.
    c.weighty = 1.0;
    textField = new TextField();
    g.setConstraints(textField, c);
    add(textField);

    // row 3 -- menu for selecting result code
    c.weightx = 0.0;
    c.weighty = 0.0;
    l = new Label("Select Result Code:");
    g.setConstraints(l, c);
    add(l);

    // RELATIVE makes the menu the next-to-last row, leaving the last row to the button panel.
    c.gridheight = GridBagConstraints.RELATIVE;
    c.weightx = 0.0;
    c.weighty = 0.0;
    choice = new GroupableChoice(datafile.getResultCodeGroup());
    // With an empty group no code could be chosen, so the half-built dialog is released and the
    // caller gets an exception instead of a dialog.
    if (choice.getItemCount() == 0) {
      dispose();
      throw new STDataFileException("no result codes defined");
    }
    g.setConstraints(choice, c);
    add(choice);

    // row 4 -- buttons
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    c.weighty = 0.0;
    Panel p = new Panel();
    Button okButton = new Button(Localizer.staticLocalizer("Ok"));
    okButton.addActionListener(okListener);
    p.add(okButton);
    Button closeButton = new CloseButton(this);
    p.add(closeButton);
    g.setConstraints(p, c);
    add(p);

    pack();
  }

  /**
   * Both getters return null unless OK was pressed.
   */
  String getDecisionName() {
    return decisionName;
  }

  String getResultCodeName() {
    return resultCodeName;
  }

}
