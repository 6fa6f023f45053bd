/*
 * Callbacks a GroupableMenuGroup uses to keep each member menu's items in step with the group's
 * list.
 */
package ti.awt;

public interface GroupableMenu {
    public void addMenuItem(String item);
    public void removeMenuItem(String item);
    public void renameMenuItem(String oldName, String newName);
}
