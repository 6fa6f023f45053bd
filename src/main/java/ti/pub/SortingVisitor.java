package ti.pub;

/**
 * Interface mandating sorting behavior as applied to a list class that by
 * nature is unsorted.
 */
public interface SortingVisitor
{
    /**
     * Add a number into a <b>Sortable</b> in its sort position.
     * @param eachNum Object to add to list.
     * @param sortable Sortable to add into.
     * @see ti.pub.Sortable
     */
    public abstract void insert (Sortable sortable, Object eachNum);


    /**
     * Sort elements in a sortable list object into right order.
     * @param sortable Sortable collection to sort.
     * @see ti.pub.Sortable
     */
    public abstract void sort (Sortable sortable);

}
