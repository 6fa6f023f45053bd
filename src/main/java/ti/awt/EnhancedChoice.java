/*
 * A Choice that can keep its items in alphabetical order: when built with sorted true, add hands
 * each item to an AlphabeticalSortingVisitor, which works through the Sortable methods here.
 * Without sorting, add appends as a plain Choice does.
 */
package ti.awt;

import java.awt.Choice;

import ti.pub.AlphabeticalSortingVisitor;
import ti.pub.Sortable;
import ti.pub.SortingVisitor;

public class EnhancedChoice extends Choice implements Sortable {

    private SortingVisitor sorter;

    public EnhancedChoice(boolean sorted) {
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

    public int getElementCount() {
        return getItemCount();
    }

    public Object[] getElements() {
        Object[] elements = new Object[getItemCount()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = getItem(i);
        }
        return elements;
    }

    public void removeAllElements() {
        removeAll();
    }

    /**
     * Calls Choice.insert directly rather than the overridden add, so an insert at a given
     * position never goes back through the sorter.
     */
    public void addElement(Object element, int idx) {
        super.insert((String) element, idx);
    }

}
