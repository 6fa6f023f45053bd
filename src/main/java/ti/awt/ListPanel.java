package ti.awt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * This class implements a panel with a text field for entering the name of an
 * item to add to a list of items. Double-clicking an item in the list performs
 * the default action. Right clicking on an item in the list shows a popup with
 * actions that can be performed on the selected items.
 */

public abstract class ListPanel extends Panel
{
	private TextField textField;
	private List list;
	private PopupMenu popup;
	/**
	 * Default action run on double-click. null if none.
	 */
	private String defaultAction;

	public ListPanel() {
		this(new String[] {}, null, false);
	}

	public ListPanel(String[] items) {
		this(items, null, false);
	}

	public ListPanel(String[] items, boolean sorted) {
		this(items, null, sorted);
	}

	public ListPanel(GroupableMenuGroup group, boolean sorted) {
		this(new String[] {}, group, sorted);
	}

	private ListPanel(String[] items, GroupableMenuGroup group, boolean sorted) {
		// build the popup from the actions; the first one is the default action.
		String[] actions = getActions();
		// A leading null or "-" leaves no default action, so double-clicks do nothing.
		if (actions.length >= 1 && actions[0] != null
				&& !actions[0].equals("-"))
			defaultAction = actions[0];
		popup = new PopupMenu();
		// null entries are skipped.
		for (int i = 0; i < actions.length; i++)
			if (actions[i] != null)
				popup.add(actions[i]);
		popup.addActionListener(popupListener);
		add(popup);

		// General gui stuff
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridBag);

		// Entry field gui
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// weighty 0 keeps the field at preferred height while the list takes extra space.
		c.gridheight = GridBagConstraints.RELATIVE;
		c.weightx = 1.0;
		c.weighty = 0.0;
		textField = new TextField();
		textField.addActionListener(textFieldListener);
		gridBag.setConstraints(textField, c);
		add(textField);

		// List gui
		c.gridheight = GridBagConstraints.REMAINDER;
		c.weighty = 1.0;
		if (group != null)
			list = new GroupableList(group, sorted);
		else
			list = new EnhancedList(sorted);
		list.addMouseListener(listMouseListener);
		list.addActionListener(listActionListener);
		list.addItemListener(listItemListener);
		gridBag.setConstraints(list, c);
		add(list);

		// populate list
		for (int i = 0; i < items.length; i++)
			list.add(items[i]);
	}

	/**
	 * Methods for managing the list of items Sub classes will handle any action
	 * event on the item.
	 */
	protected void resetPrompt() {
		textField.setText("");
	}

	/**
	 * Adds the text field's contents, even when empty, then clears the field.
	 */
	protected void add(String item) {
		list.add(textField.getText());
		textField.setText("");
	}

	protected void remove(String item) {
		list.remove(item);
	}

	/**
	 * Only the first match is renamed. No match leaves the list unchanged.
	 */
	protected void rename(String oldName, String newName) {
		int cnt = list.getItemCount();
		for (int i = 0; i < cnt; i++) {
			if (oldName.equals(list.getItem(i))) {
				list.replaceItem(newName, i);
				return;
			}
		}
	}

	protected void selectItem(String item) {
	}

	protected abstract void performActionOnItem(String action, String item);

	protected abstract String[] getActions();

	/* ******************************** */
	/* Listeners */
	/* ******************************** */

	/**
	 * Prompt text field event listener.
	 */
	private ActionListener textFieldListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			add(textField.getText());
		}
	};

	/**
	 * Shows the action popup for the selected item.
	 */
	private MouseListener listMouseListener = new MouseListener() {
		public void mousePressed(MouseEvent e) {
			// The popup trigger comes on press or on release depending on the platform, so every
			// callback checks it. It shows only when an item is selected.
			if (e.isPopupTrigger() && list.getSelectedIndex() != -1)
				popup.show(ListPanel.this, e.getX(), e.getY());
		}

		public void mouseClicked(MouseEvent e) {
			mousePressed(e);
		}

		public void mouseReleased(MouseEvent e) {
			mousePressed(e);
		}

		public void mouseEntered(MouseEvent e) {
			mousePressed(e);
		}

		public void mouseExited(MouseEvent e) {
			mousePressed(e);
		}
	};

	/**
	 * Double-clicked actions.
	 */
	private ActionListener listActionListener = new ActionListener() {
		// AWT List fires action events on double-click or Enter.
		public void actionPerformed(ActionEvent e) {
			if (list.getSelectedIndex() != -1 && defaultAction != null)
				performActionOnItem(defaultAction, list.getSelectedItem());
		}
	};

	/**
	 * List selected items listener.
	 */
	private ItemListener listItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// Deselection is ignored.
			if (e.getStateChange() == ItemEvent.SELECTED
					&& list.getSelectedIndex() != -1)
				selectItem(list.getSelectedItem());
		}
	};

	/**
	 * Listen for a popup actions.
	 */
	private ActionListener popupListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (list.getSelectedIndex() != -1)
				performActionOnItem(e.getActionCommand(), list
						.getSelectedItem());
		}
	};
}
