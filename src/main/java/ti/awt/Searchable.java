package ti.awt;

/**
 * Something that FindDialog can search. Search flags are bits: 1 reverse, 2 case insensitive,
 * 4 regular expression.
 */
public interface Searchable {

    /**
     * The flags this searchable supports; FindDialog disables the other options.
     */
    int getSupportedSearchFlags();

    /**
     * Starts a search for text. Returns true if it was found.
     */
    boolean find(String text, int flags);

    /**
     * Looks for the next match of the last search. Returns true if one was found.
     */
    boolean findAgain();
}
