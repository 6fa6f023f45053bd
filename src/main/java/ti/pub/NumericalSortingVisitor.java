package ti.pub;

/**
 * Sorting visitor implementation for inserting numbers.
 * <p>
 * By arranging the table from the least to the greatest value
 * insert positions are found by bisection.
 * <p>
 * Sorting itself is done by merge-sort.
 */
public class NumericalSortingVisitor
	implements SortingVisitor
{
	/**
	 * Add an element in its sort position according to its
	 * numerical value.
	 * @param sortable Sortable collection to insert element into. 
	 * @param element Number to insert into proper position.
	 */
    public void insert (final Sortable sortable, final Object element) {
    	/*
    	 * Extract value of object to use as a search criteria
    	 * as well as the elements arrayed
    	 */
        final Number eachNum = (Number) element;
        // Values are compared as doubles, so every element must be a Number, and longs above 2^53
        // can compare as equal.
        final double value = eachNum.doubleValue ();
        // Bisection is only correct if the existing elements are already ascending, as sort and
        // insert leave them.
        final Object [] elements = sortable.getElements ();
        /*
         * Bisection index
         */
        int min = 0;
        // The bound is exclusive. An empty list skips the loop and inserts at 0.
        int max = elements.length;
        int mid = 0;
        /*
         * Decide if item index should be to the left or the right
         * depending on its value
         */
        while (min < max) {
            mid = (min + max) / 2;

            final double other =
                ( (Number) elements [mid]).doubleValue ();
            if (value > other) {
            	min = mid + 1;
            }
            else if (value < other) {
            	max = mid;
            }
            else {
            	// On an equal value (or NaN, which is neither greater nor less) min and max stay
            	// unchanged. The recomputation below then yields this same mid, so the new element
            	// goes before the equal one.
            	break;
            }
        }
        // When the loop ends with min == max, this is the first index whose value is not less than
        // the new one. Example: inserting 4 into [1, 3, 5] ends with min = max = 2, giving [1, 3,
        // 4, 5].
        mid = (min + max) / 2;
        /*
         *	Add element at the position found by bisection
         */
        sortable.addElement (eachNum, mid);
    }

    /**
     * Sort elements of the list according to their numerical value.
     * @param sortable Sortable collection to sort.
     */
    public void sort (final Sortable sortable) {
    	/*
    	 * Brute-force method - convert into array, sort
    	 * and add back elements sequentially
    	 */
        final Object [] elements = sortable.getElements ();
        inPlaceSort (elements);
        // Once the list is cleared, the sorted copy holds the only elements. Adding them at
        // increasing indices appends them in order.
        sortable.removeAllElements ();
        for (int i = 0; i < elements.length; ++i) {
            sortable.addElement (elements [i], i);
        }
    }

    /**
     * Sort array of numbers from the smallest to the largest value
     * by merge sort.
     */
    private static void inPlaceSort (final Object [] arr) {
        // temp has the same size as arr, so a range [min, maxExclusive) uses the same indices in
        // both arrays and one buffer serves every recursion level.
        final Number [] temp = new Number [arr.length];
        inPlaceSort (arr, temp, 0, arr.length);
    }
    /**
     * Do the sort recursively by the use of a temp array.
     * @param arr Array to sort in place, from input to output.
     * @param temp Temporary array for copying values.
     * @param min Start index to sort.
     * @param maxExclusive Last index contributing to sort, not inclusive.
     */
    private static void inPlaceSort (final Object [] arr, 
    	final Number [] temp,
    	final int min, 
    	final int maxExclusive)
    {
    	/*
    	 * Ranges of length 1 or less are already sorted
    	 */
        if (maxExclusive - min <= 1) {
        	return;
        }
        /*
         * Split and merge indices 
         */
        final int mid = (maxExclusive + min) / 2;
        inPlaceSort (arr, temp, min, mid);
        inPlaceSort (arr, temp, mid, maxExclusive);
        /*
         * Left / right as increment indices 
         */
        int left = min;
        int right = mid;
        int index = min;
        while (left < mid && right < maxExclusive) {
            // Using <= takes the left element on ties, which keeps equal values in their prior
            // order.
            if (((Number) arr [left]).doubleValue () <= 
            	((Number) arr [right]).doubleValue ())
            {
                temp [index++] = (Number) arr [left++];
            }
            else {
                temp [index++] = (Number) arr [right++];
            }
        }
        while (left < mid) {
        	temp [index++] = (Number) arr [left++];
        }
        while (right < maxExclusive) {
        	temp [index++] = (Number) arr [right++];
        }
        // Only this range is copied back; temp outside it may still hold values from other merges.
        for (int i = min; i < maxExclusive; ++i) {
        	arr [i] = temp [i];
        }
    }
}
