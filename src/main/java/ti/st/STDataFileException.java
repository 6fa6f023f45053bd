/*
 * Checked exception carrying a message that the list panels show to the user.
 */
package ti.st;

public class STDataFileException extends Exception {

    public STDataFileException(String msg) {
        super(msg);
    }
}
