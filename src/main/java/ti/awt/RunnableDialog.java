package ti.awt;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;

/**
 * Non-modal dialog that stands on screen while its work runs: show it, then start a thread on
 * it. run() does the work of doRun and then closes the dialog.
 */
public abstract class RunnableDialog extends Dialog implements Runnable {

    public RunnableDialog(Frame owner, String title) {
        super(owner, title, false);
        add(new Label(title + "..."));
        pack();
    }

    protected abstract void doRun();

    public void run() {
        try {
            doRun();
        } finally {
            setVisible(false);
            dispose();
        }
    }
}
