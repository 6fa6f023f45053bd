/*
 * A Choice that joins a GroupableMenuGroup when built, receiving the group's current items, and
 * then applies the group's adds, removes and renames to itself. A rename is a remove followed by
 * an add.
 */
package ti.awt;

public class GroupableChoice extends EnhancedChoice implements GroupableMenu {

    private GroupableMenuGroup group;

    public GroupableChoice(GroupableMenuGroup group) {
        this(group, false);
    }

    public GroupableChoice(GroupableMenuGroup group, boolean sorted) {
        super(sorted);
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

}
