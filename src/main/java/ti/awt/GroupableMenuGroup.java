/*
 * Holds one shared list of item names and a list of member menus, pushing each add, remove and
 * rename to all members so they show the same items. Every change locks on menuList, so changes to
 * membership and to items are applied one at a time.
 */
package ti.awt;

import java.util.LinkedList;

public class GroupableMenuGroup {

    private LinkedList menuList = new LinkedList();
    private LinkedList menuItems = new LinkedList();

    /**
     * A menu that joins late is first given every existing item, in the order they were added.
     */
    public void addGroupableMenu(GroupableMenu menu) {
        synchronized (menuList) {
            menuList.add(menu);
            Object arr[] = menuItems.toArray();
            for (int i = 0; i < arr.length; i++) {
                menu.addMenuItem((String) arr[i]);
            }
        }
    }

    /**
     * A name already in the group is ignored, so adding the same item twice reaches the menus only
     * once.
     */
    public void add(String menuItem) {
        synchronized (menuList) {
            Object items[] = menuItems.toArray();
            for (int i = 0; i < items.length; i++) {
                if (menuItem.equals((String) items[i])) {
                    return;
                }
            }
            menuItems.add(menuItem);
            Object arr[] = menuList.toArray();
            for (int i = 0; i < arr.length; i++) {
                ((GroupableMenu) arr[i]).addMenuItem(menuItem);
            }
        }
    }

    /**
     * Removes the first matching name from the shared list; members are told to remove it even
     * when the group did not hold it.
     */
    public void remove(String menuItem) {
        synchronized (menuList) {
            menuItems.remove(menuItem);
            Object arr[] = menuList.toArray();
            for (int i = 0; i < arr.length; i++) {
                ((GroupableMenu) arr[i]).removeMenuItem(menuItem);
            }
        }
    }

    /**
     * The new name is appended to the end of the shared list without the duplicate check that add
     * performs.
     */
    public void rename(String oldName, String newName) {
        synchronized (menuList) {
            menuItems.remove(oldName);
            menuItems.add(newName);
            Object arr[] = menuList.toArray();
            for (int i = 0; i < arr.length; i++) {
                ((GroupableMenu) arr[i]).renameMenuItem(oldName, newName);
            }
        }
    }

}
