package ti.pub;

/**
 * List where elements can be added, deleted and sorted.
 */
public interface Sortable
{
	/**
	 * Get number of elements in list to sort.
	 * @return Element count.
	 */
	public abstract int getElementCount ();


	/**
	 * Get all elements in list as an array.
	 * @return Elements as an array.
	 */
	public abstract Object [] getElements ();


	/**
	 * Remove all elements from sortable list
	 */
	public abstract void removeAllElements ();


	/**
	 * Add an element at an index in a sortable list.
	 * @param element Element to add.
	 * @param index Index to add element at.
	 */
	public abstract void addElement (Object element, int index);

}
