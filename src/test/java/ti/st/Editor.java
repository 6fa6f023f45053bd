package ti.st;

import java.awt.Frame;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import ti.Gui;
import ti.Run;
import ti.awt.ListPanel;
import ti.st.img.Node;
import ti.st.img.StateDiagram;

/**
 * The state machine editor as a user drives it: opened by ti.st.Main on a copy of the example,
 * with its tabs, list popups, menus and Graphical View nodes.
 */
class Editor {
    final Main main;
    final Frame frame;

    private Editor(Main main) {
        this.main = main;
        this.frame = Main.mainFrame;
    }

    /** Opens a copy of the example traffic.st in dir. */
    static Editor open(File dir, String... extra) throws Exception {
        File st = new File(dir, "traffic.st");
        if (!st.exists())
            Files.copy(Run.example("traffic.st").toPath(), st.toPath());
        ArrayList<String> args = new ArrayList<String>(Arrays.asList(st.getPath(), "--app", Run.example("app.conf").getPath()));
        args.addAll(Arrays.asList(extra));
        return new Editor(new Main(args.toArray(new String[0])));
    }

    STDataFile data() {
        return main.datafile;
    }

    void close() {
        frame.dispose();
    }

    <T extends java.awt.Component> T tab(String title, Class<T> page) {
        Gui.click(frame, title);
        return Gui.find(frame, page, null);
    }

    void menu(String label) {
        Menu file = frame.getMenuBar().getMenu(0);
        for (int i = 0; i < file.getItemCount(); i++)
            if (file.getItem(i).getLabel().equals(label)) {
                Gui.click(file.getItem(i));
                return;
            }
        throw new AssertionError("no menu item " + label);
    }

    /** Types a name into a list page's prompt and presses Enter. */
    static void type(ListPanel page, String text) {
        TextField field = Gui.find(page, TextField.class, null);
        field.setText(text);
        field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
    }

    /** Selects item in a list page, as a click does. */
    static void select(ListPanel page, String item) {
        List list = Gui.find(page, List.class, null);
        list.select(Arrays.asList(list.getItems()).indexOf(item));
        list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    /** Double-clicks item in a list page. */
    static void open(ListPanel page, String item) {
        select(page, item);
        List list = Gui.find(page, List.class, null);
        list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, item));
    }

    /** Chooses action from the right-click menu of item in a list page. */
    static void act(ListPanel page, String item, String action) throws Exception {
        select(page, item);
        Field f = ListPanel.class.getDeclaredField("popup");
        f.setAccessible(true);
        choose((PopupMenu) f.get(page), action);
    }

    static void choose(PopupMenu popup, String action) {
        for (int i = 0; i < popup.getItemCount(); i++) {
            MenuItem item = popup.getItem(i);
            if (item.getLabel().equals(action)) {
                Gui.click(item);
                return;
            }
        }
        throw new AssertionError("no action " + action);
    }

    static StateDiagram diagram() {
        return Gui.find(StatesList.gv, StateDiagram.class, null);
    }

    /**
     * The node of the Graphical View that a right-click finds: the shown state for a null reason,
     * else the first node of the type reached through that result code or event.
     */
    static Node node(Class<? extends Node> type, String reason) throws Exception {
        Field f = StateDiagram.class.getDeclaredField("state");
        f.setAccessible(true);
        Node root = (Node) f.get(diagram());
        if (reason == null)
            return root;
        Rectangle r = root.getBounds();
        for (int y = r.y; y < r.y + r.height; y++)
            for (int x = r.x; x < r.x + r.width; x++) {
                root.reset();
                Node n = root.getSelectedNode(new Point(x, y));
                if (type.isInstance(n) && reason.equals(n.getReason()))
                    return n;
            }
        throw new AssertionError("no node " + reason);
    }
}
