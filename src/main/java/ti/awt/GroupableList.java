/*
 * A List counterpart of GroupableChoice: it registers with a GroupableMenuGroup when built,
 * receives the group's existing items, and mirrors later adds, removes and renames. A rename is
 * remove plus add, so the renamed item moves to the end unless sorting is on.
 */
package ti.awt;

public class GroupableList extends EnhancedList implements GroupableMenu {

    private GroupableMenuGroup group;

    public GroupableList(GroupableMenuGroup group) {
        this(group, false);
    }

    public GroupableList(GroupableMenuGroup group, boolean sorted) {
        super(sorted);
        this.group = group;
        group.addGroupableMenu(this);
    }

    public GroupableList(GroupableMenuGroup group, boolean sorted, int rows) {
        super(sorted, rows);
        this.group = group;
        group.addGroupableMenu(this);
    }

    public void addMenuItem(String item) {
        add(item);
    }

    public void removeMenuItem(String item) {
        remove(item);
    }

    public void renameMenuItem(String oldName, String newName) {
        remove(oldName);
        add(newName);
    }

    /**
     * Selects the first item whose text equals the argument; if none matches, the selection is
     * left unchanged. A null argument throws NullPointerException.
     */
    public void select(String item) {
        String strs[] = getItems();
        for (int i = 0; i < strs.length; i++) {
            if (item.equals(strs[i])) {
                select(i);
                return;
            }
        }
    }

}
