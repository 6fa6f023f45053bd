/*
 * Unchecked, so record constructors may throw it without declaring it.
 */
package ti.apprec;

public class RecordException extends RuntimeException {
    public RecordException(String msg) {
        super(msg);
    }
}
