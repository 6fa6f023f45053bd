/*
 * A modal search dialog that drives a Searchable through a text field, three option checkboxes and
 * Find, Find Again and Close buttons. Find builds a flag word from the checkboxes and calls find;
 * a match enables Find Again, which calls findAgain until that reports no further match. Editing
 * the text or toggling any checkbox disables Find Again through the shared Disabler, so a changed
 * query always leads to a new find call. Checkboxes whose flag the Searchable does not report as
 * supported are disabled at construction.
 */
package ti.awt;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import ti.pub.Localizer;

public class FindDialog extends Dialog {

    /**
     * Target of every search; set once in the constructor.
     */
    private Searchable searchable;

    private TextField textField;
    private Button findAgainButton;
    private Checkbox nocaseCheckbox;
    private Checkbox reverseCheckbox;
    private Checkbox regexpCheckbox;

    /**
     * Pressing Find while Find Again is enabled repeats the previous search instead of issuing a
     * new find call with the current text.
     */
    private ActionListener finder
            = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (findAgainButton.isEnabled()) {
                        findAgainer.actionPerformed(e);
                    } else {
                        // Flag bits: 1 reverse, 2 case insensitive, 4 regular expression; e.g.
                        // case insensitive plus reverse gives 3. The constructor tests the same
                        // bits against getSupportedSearchFlags.
                        int flags = 0;
                        if (nocaseCheckbox.getState()) {
                            flags |= 2; // case insensitive
                        }
                        if (reverseCheckbox.getState()) {
                            flags |= 1; // reverse
                        }
                        if (regexpCheckbox.getState()) {
                            flags |= 4; // regular expression
                        }
                        String str = textField.getText();
                        // If find reports no match, Find Again stays disabled, so the next Find
                        // press calls find again.
                        if (searchable.find(str, flags)) {
                            findAgainButton.setEnabled(true);
                        }
                    }
                }
            };

    /**
     * Once findAgain returns false, Find Again is disabled and the next Find press starts a new
     * search with the current text and flags.
     */
    private ActionListener findAgainer
            = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!searchable.findAgain()) {
                        findAgainButton.setEnabled(false);
                    }
                }
            };

    /**
     * Close only disposes the dialog; no call is made on the Searchable.
     */
    private ActionListener closer
            = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            };

    /**
     * One listener serves both text edits and checkbox changes. Because findAgain takes neither a
     * query nor flags, it could not pick up a change, so any change disables Find Again.
     */
    private class Disabler implements TextListener, ItemListener {
        public void textValueChanged(TextEvent e) {
            findAgainButton.setEnabled(false);
        }

        public void itemStateChanged(ItemEvent e) {
            findAgainButton.setEnabled(false);
        }
    };

    private Disabler disabler = new Disabler();

    public FindDialog(Frame owner, Searchable searchable) {
        super(owner, Localizer.staticLocalize("Find"), true);

        this.searchable = searchable;
        int flags = searchable.getSupportedSearchFlags();

        // Three equal rows: query field, option checkboxes, buttons.
        setLayout(new GridLayout(3, 1));

        Panel topPanel = new Panel();
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.BOTH;

        topPanel.setLayout(gridBag);
        Label label
                = new Label(Localizer.staticLocalize("Find") + ":", Label.RIGHT);
        // The label gets no weight and the text field all of it, so widening the dialog widens
        // only the field.
        c.weightx = 0;
        c.weighty = 0;
        gridBag.setConstraints(label, c);
        topPanel.add(label);
        textField = new TextField();
        textField.addTextListener(disabler);
        c.weightx = 1;
        c.weighty = 1;
        gridBag.setConstraints(textField, c);
        topPanel.add(textField);
        add(topPanel);

        Panel midPanel = new Panel();
        nocaseCheckbox
                = new Checkbox(Localizer.staticLocalize("Case Insensitive"));
        nocaseCheckbox.addItemListener(disabler);
        // e.g. supported flags 5 (reverse and regexp) disables only the case-insensitive box.
        if ((flags & 2) == 0) {
            nocaseCheckbox.setEnabled(false);
        }
        midPanel.add(nocaseCheckbox);
        reverseCheckbox
                = new Checkbox(Localizer.staticLocalize("Reverse"));
        reverseCheckbox.addItemListener(disabler);
        if ((flags & 1) == 0) {
            reverseCheckbox.setEnabled(false);
        }
        midPanel.add(reverseCheckbox);
        regexpCheckbox
                = new Checkbox(Localizer.staticLocalize("RegExp"));
        regexpCheckbox.addItemListener(disabler);
        if ((flags & 4) == 0) {
            regexpCheckbox.setEnabled(false);
        }
        midPanel.add(regexpCheckbox);
        add(midPanel);

        Panel bottomPanel = new Panel();
        Button findButton = new Button(Localizer.staticLocalize("Find"));
        findButton.addActionListener(finder);
        bottomPanel.add(findButton);
        findAgainButton = new Button(Localizer.staticLocalize("Find Again"));
        findAgainButton.addActionListener(findAgainer);
        // Find Again starts disabled and becomes usable only after a successful find.
        findAgainButton.setEnabled(false);
        bottomPanel.add(findAgainButton);
        Button closeButton = new Button(Localizer.staticLocalize("Close"));
        closeButton.addActionListener(closer);
        bottomPanel.add(closeButton);
        add(bottomPanel);

        pack();
    }

}
