package ti;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

/**
 * Drives AWT windows in tests: answers a modal window from another thread, finds components and
 * presses buttons and menu items the way AWT delivers a click.
 */
public class Gui {
    /**
     * Once a window of the type shows, runs answer on it on the event thread. A window that does
     * not show within 10 s gets nothing, and any showing window of the type is then closed, so a
     * test never hangs on a modal dialog.
     */
    public static <T extends Window> Thread answer(final Class<T> type, final Consumer<T> answer) {
        Thread t = new Thread() {
            public void run() {
                for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                    for (final Window w : Window.getWindows())
                        if (type.isInstance(w) && w.isShowing()) {
                            pause(200);
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    answer.accept(type.cast(w));
                                }
                            });
                            return;
                        }
                    pause(50);
                }
                for (Window w : Window.getWindows())
                    if (type.isInstance(w))
                        w.dispose();
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** The first component of the type (with the label, for buttons and labels) under c. */
    public static <T extends Component> T find(Container c, Class<T> type, String label) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (label == null || label.equals(labelOf(child))))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static String labelOf(Component c) {
        if (c instanceof Button)
            return ((Button) c).getLabel();
        if (c instanceof Label)
            return ((Label) c).getText();
        return null;
    }

    public static void click(Container c, String label) {
        Button b = find(c, Button.class, label);
        if (b == null)
            throw new AssertionError("no button " + label);
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    }

    public static void click(MenuItem item) {
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
    }

    /** Runs r on the event thread and waits for it. */
    public static void onEventThread(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }
}
