package ti.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import ti.pub.Localizer;

/**
 * Modal dialog that asks for one line of text. After show() returns, getText gives the entered
 * text, or null if the dialog was cancelled.
 */
public class TextInputDialog extends Dialog {

    private TextField textField;
    private String text = null;

    public TextInputDialog(Frame owner, String prompt, String initialText) {
        super(owner, true);

        add(new Label(prompt), BorderLayout.NORTH);
        textField = new TextField(initialText, 30);
        add(textField, BorderLayout.CENTER);

        ActionListener ok = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before hiding, because hiding releases the modal show call.
                text = textField.getText();
                dispose();
            }
        };
        // Enter in the text field is the same as Ok.
        textField.addActionListener(ok);
        Panel buttons = new Panel();
        Button okButton = new Button(Localizer.staticLocalize("Ok"));
        okButton.addActionListener(ok);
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
