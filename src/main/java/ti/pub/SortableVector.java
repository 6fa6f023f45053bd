package ti.pub;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Vector collection with extracted sorting algorithm.
 * <p>
 * Elements are inserted by a sorting visitor, wrapping a
 * <b>java.util.Vector</b>.
 */
public class SortableVector
	implements Sortable
{
    /**
     * addElement(Object) calls the sorter, so a null sorter makes it throw NullPointerException.
     * The other methods do not use the sorter.
     */
    public SortableVector (final SortingVisitor sorter) {
        this.sorter = sorter;
    }


    /**
     * Copy elements from this vector to a destination array.
     * @param dest Destination array to write vector contents into.
     * @see java.util.Vector#copyInto
     */
    public void copyInto (final Object [] dest) {
        // dest must hold at least size() elements, or Vector throws IndexOutOfBoundsException.
        vector.copyInto (dest);
    }


    /**
     * Remove all surplus capacity, making actual size of vector equal its contents.
     * @see java.util.Vector#trimToSize
     */
    public void trimToSize () {
        vector.trimToSize ();
    }


    /**
     * Get number of elements in vector.
     * @return Number of elements added to this vector.
     * @see java.util.Vector#size
     */
    public int size () {
        return vector.size ();
    }


    /**
     * Is this <b>SortableVector</b> empty?
     * @return true if list of elements is empty, else false.
     * @see java.util.Vector#isEmpty
     */
    public boolean isEmpty () {
        return vector.isEmpty ();
    }


    /**
     * Get enumeration of elements.
     * @return Elements.
     */
    public Enumeration elements () {
        return vector.elements ();
    }


    /**
     * Could this <b>SortableVector</b> contain the specified element?
     * <p>
     * Do simple element contains test.
     * @param target Element to check existence for.
     * @return true if exists, else false.
     * @see java.util.Vector#contains
     */
    public boolean contains (final Object target) {
        // This is a linear scan using equals that ignores the sort order.
        return vector.contains (target);
    }


    /**
     * Get element of index.
     * @param index Index, hopefully within range.
     * @return Element.
     * @see java.util.Vector#elementAt
     */
    public Object elementAt (final int index) {
        // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
        return vector.elementAt (index);
    }


    /**
     * Append element by using the sorting visitor.
     * <p>
     * Note that indexOf and other methods requesting location
     * of arbitrary element are not sensible on a sorted vector.
     * @param element Element to add.
     * @see java.util.Vector#addElement
     */
    public void addElement (final Object element) {
        // The sorter reads getElements and calls back addElement(Object, int) with the chosen
        // position. Order is kept only for elements added through this method.
        sorter.insert (this, element);
    }


    /**
     * Remove element from vector.
     * @param element Element to remove.
     */
    public void removeElement (final Object element) {
        // Removes the first element equal to the argument. The rest keep their order, so a sorted
        // vector stays sorted.
        vector.removeElement (element);
    }


    /**
     * Remove all elements from vector.
     * @see java.util.Vector#removeAllElements
     */
    public void removeAllElements () {
        vector.removeAllElements ();
    }


    /**
     * Get element count.
     * @return Number of elements in vector.
     * @see java.util.Vector#size
     */
    public int getElementCount () {
        return size ();
    }


    /**
     * Get all elements as an array.
     * @return All elements as an array.
     */
    public Object [] getElements () {
        // Each call returns a fresh array, so reordering it leaves the vector untouched. This lets
        // the sorter sort a copy and then re-add it.
        final Object [] arr = new Object [size ()];
        copyInto (arr);
        return arr;
    }

    /**
     * Add element at specific vector position <b>index</b>, no
     * collision is checked.
     * @param eachElement Element to add to vector.
     * @param index Location by index to which element is 
     * 		to be added.  No check for reasonable number is done.
     */
    public void addElement (final Object eachElement, final int index) {
        // index must lie in 0..size(). Later elements shift right, and anything outside that range
        // throws ArrayIndexOutOfBoundsException.
        vector.insertElementAt (eachElement, index);
    }


    /**
     * Vector for array-based storing of elements.
     */
    private Vector vector = new Vector ();

    /**
     * Sorting class for arranging elements on insertion.
     */
    private SortingVisitor sorter;

}
