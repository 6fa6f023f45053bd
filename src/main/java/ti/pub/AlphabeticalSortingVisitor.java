package ti.pub;

import java.util.Arrays;

/**
 * Sorting visitor implementation for inserting strings.
 * <p>
 * By arranging the table in alphabetical (String.compareTo) order
 * insert positions are found by bisection.
 */
public class AlphabeticalSortingVisitor
	implements SortingVisitor
{
	/**
	 * Add a string in its alphabetical sort position, after any equal ones.
	 * @param sortable Sortable collection to insert element into.
	 * @param eachString String to insert into proper position.
	 */
    public void insert (final Sortable sortable, final Object eachString) {
        final String value = (String) eachString;
        final Object [] elements = sortable.getElements ();
        int min = 0;
        int max = elements.length;
        while (min < max) {
            final int mid = (min + max) / 2;
            if (value.compareTo ((String) elements [mid]) < 0) {
                max = mid;
            }
            else {
                min = mid + 1;
            }
        }
        sortable.addElement (eachString, min);
    }

    /**
     * Sort elements of the list alphabetically.
     * @param sortable Sortable collection to sort.
     */
    public void sort (final Sortable sortable) {
        final Object [] elements = sortable.getElements ();
        Arrays.sort (elements);
        sortable.removeAllElements ();
        for (int i = 0; i < elements.length; ++i) {
            sortable.addElement (elements [i], i);
        }
    }
}
