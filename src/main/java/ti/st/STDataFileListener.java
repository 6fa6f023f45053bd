/*
 * Callback interface with one method, datafileChanged, that takes no arguments.
 */
package ti.st;

public interface STDataFileListener {

    public void datafileChanged();
}
