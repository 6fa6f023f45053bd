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
     * not show within 10 s gets nothing, and any showing window of the type is then closed; an
     * answer that throws closes its window too, so a test never hangs on a modal dialog.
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
                                    try {
                                        answer.accept(type.cast(w));
                                    } catch (RuntimeException e) {
                                        // a failed answer closes its window, so the test goes on to fail
                                        e.printStackTrace();
                                        w.dispose();
                                    }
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

    /** Every component of the type under c, in layout order. */
    public static <T extends Component> java.util.List<T> all(Container c, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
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

    /** Waits until the events posted so far are handled. */
    public static void sync() throws Exception {
        onEventThread(() -> { });
        onEventThread(() -> { });
    }

    /** Runs r on the event thread and waits for it. */
    public static void onEventThread(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }
}
