/*
 * A List with the same optional alphabetical ordering as EnhancedChoice. With sorting on, add goes
 * through an AlphabeticalSortingVisitor, any index passed to add is ignored, and replaceItem
 * re-sorts afterwards; the Sortable methods let the sorter read and rebuild the items.
 */
package ti.awt;

import java.awt.List;

import ti.pub.AlphabeticalSortingVisitor;
import ti.pub.Sortable;
import ti.pub.SortingVisitor;

public class EnhancedList extends List implements Sortable {

    private SortingVisitor sorter;

    public EnhancedList(boolean sorted, int rows, boolean multiple) {
        super(rows, multiple);
        internalInit(sorted);
    }

    public EnhancedList(boolean sorted, int rows) {
        super(rows);
        internalInit(sorted);
    }

    public EnhancedList(boolean sorted) {
        internalInit(sorted);
    }

    private void internalInit(boolean sorted) {
        if (sorted) {
            sorter = new AlphabeticalSortingVisitor();
        }
    }

    public void add(String item) {
        if (sorter != null) {
            sorter.insert(this, item);
        } else {
            super.add(item);
        }
    }

    /**
     * When sorted, the requested index is dropped because the sorter chooses the position.
     */
    public void add(String item, int index) {
        if (sorter != null) {
            add(item);
        } else {
            super.add(item, index);
        }
    }

    /**
     * New text may break the order, so the whole list is sorted again after the replacement.
     */
    public void replaceItem(String item, int index) {
        super.replaceItem(item, index);
        if (sorter != null) {
            sorter.sort(this);
        }
    }

    public int getElementCount() {
        return getItemCount();
    }

    public Object[] getElements() {
        return getItems();
    }

    public void removeAllElements() {
        removeAll();
    }

    /**
     * Uses List.add with an index directly, skipping the overridden add so an indexed insert is
     * not rerouted through the sorter.
     */
    public void addElement(Object element, int idx) {
        super.add((String) element, idx);
    }

}
