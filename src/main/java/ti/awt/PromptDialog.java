package ti.awt;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class displays text in a box with one or more options. When the user
 * chooses an option, method getChoice can be used to find it. If no option
 * was chosen, getChoice returns null.
 */

public class PromptDialog extends Dialog
{
	/**
	 * Stays null unless a button is clicked.
	 */
	private String choice = null;

	public PromptDialog(Frame owner, String text, String[] choices)
	{
		// Modal: setVisible(true) blocks until a button hides the dialog, after which getChoice is
		// valid.
		super(owner, true);

		// Set constraints
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(g);

		// layout text
		int cols = 20;
		// Integer division happens before scaling. Example: 50 chars gives (50/20+1)*1.5 = 4.5,
		// truncated to 4 rows.
		int rows = (int) ((text.length() / cols + 1) * 1.5);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Text takes the next-to-last row and the button panel the last.
		c.gridheight = GridBagConstraints.RELATIVE;
		TextArea textArea = new TextArea(text, rows, cols,
				TextArea.SCROLLBARS_NONE);
		textArea.setEditable(false);
		g.setConstraints(textArea, c);
		add(textArea);

		// layout choices in button panel
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		// Buttons keep their preferred height; the text area takes extra space.
		c.weighty = 0.0;
		Panel p = new Panel();
		// choices must be non-null.
		for (int i = 0; i < choices.length; i++)
			addButton(p, choices[i]);
		g.setConstraints(p, c);
		add(p);

		pack();
	}

	private void addButton(Panel p, String choice)
	{
		Button b = new Button(choice);
		b.addActionListener(new PromptDialogActionListener(choice));
		p.add(b);
	}

	/**
	 * Action listener for button panel.
	 */
	private class PromptDialogActionListener implements ActionListener
	{
		private String choice = null;

		PromptDialogActionListener(String choice)
		{
			this.choice = choice;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Set before hiding, because hiding releases the modal setVisible call.
			PromptDialog.this.choice = choice;
			PromptDialog.this.setVisible(false);
		}
	}

	/**
	 * Get prompt dialog result. This is the choice the user made, i.e. the text
	 * on the label of the clicked button. A null means no button was clicked.
	 */
	public String getChoice()
	{
		return this.choice;
	}
}
