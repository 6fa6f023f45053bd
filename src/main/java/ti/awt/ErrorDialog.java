/*
 * A modal dialog that stacks an "Error:" label, the given text in a read-only scrolling area and a
 * CloseButton in one GridBagLayout column. Only the text area has vertical weight, so resizing the
 * dialog grows the text area while the label and button keep their height.
 */
package ti.awt;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextArea;

import ti.pub.Localizer;

public class ErrorDialog extends Dialog {

    public ErrorDialog(Frame owner, String text) {
        super(owner, true);

        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(g);

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        Label label = new Label(Localizer.staticLocalize("Error:"));
        g.setConstraints(label, c);
        add(label);

        c.weightx = 1;
        c.weighty = 1;
        // RELATIVE marks the text area as next-to-last in its column, leaving the final row for
        // the close button.
        c.gridheight = GridBagConstraints.RELATIVE;
        TextArea textArea = new TextArea(text, 10, 40, TextArea.SCROLLBARS_BOTH);
        textArea.setEditable(false);
        g.setConstraints(textArea, c);
        add(textArea);

        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 0;
        Button closeButton = new CloseButton(this);
        g.setConstraints(closeButton, c);
        add(closeButton);

        // The constructor only lays out and sizes the dialog; the caller must make it visible.
        pack();
    }

}
