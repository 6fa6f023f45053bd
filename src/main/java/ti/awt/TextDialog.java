package ti.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import ti.pub.Localizer;

/**
 * Modal dialog for editing a multi-line text, such as a comment. After show() returns, getText
 * gives the edited text, or the original text if the dialog was cancelled.
 */
public class TextDialog extends Dialog {

    private TextArea textArea;
    private String text;

    public TextDialog(Frame owner, String text) {
        super(owner, Localizer.staticLocalize("Comment"), true);
        this.text = text;

        textArea = new TextArea(text == null ? "" : text, 10, 50);
        add(textArea, BorderLayout.CENTER);

        Panel buttons = new Panel();
        Button okButton = new Button(Localizer.staticLocalize("Ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before hiding, because hiding releases the modal show call.
                TextDialog.this.text = textArea.getText();
                dispose();
            }
        });
        buttons.add(okButton);
        buttons.add(new CloseButton(Localizer.staticLocalize("Cancel"), this));
        add(buttons, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
    }

    public String getText() {
        return text;
    }
}
