/*
 * Drives the AWT widgets in a live toolkit: tab pages, the console, grouped and sorted lists and
 * choices, ListPanel actions, the ladder view, the LCD display, ImageLabel and the help browser.
 * Tests that need a real window show a Frame or dialog and dispose it in finally. Clicks and
 * lookups go through the Gui helper, and events are dispatched straight to components.
 */
package ti.awt;

import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ti.Gui;
import ti.awt.help.HelpBrowser;

public class ComponentsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tabBookShowsOnePageAtATime() throws Exception {
        Frame f = new Frame();
        TabBook book = new TabBook();
        Label one = new Label("one"), two = new Label("two");
        book.addPage(one, "One");
        book.addPage(two, "Two");
        f.add(book);
        f.pack();
        f.setVisible(true);
        try {
            assertTrue(one.isVisible());
            assertFalse(two.isVisible());
            Gui.click(book, "Two");
            assertFalse(one.isVisible());
            assertTrue(two.isVisible());
            // Each page sits three containers below the frame that holds the book.
            assertSame(f, two.getParent().getParent().getParent());
        } finally {
            f.dispose();
        }
    }

    @Test
    public void consoleShowsWhatIsWrittenAndReadsTypedLines() throws Exception {
        Console c = new Console();
        try {
            // autoflush is on, so println reaches the console's text area at once.
            PrintWriter w = new PrintWriter(c.getWriter(), true);
            w.println("hello");
            final ConsoleTextArea area = Gui.find(c, ConsoleTextArea.class, null);
            assertEquals("hello\n", area.getText());
            // The typed newline runs on the event thread, as key handling there expects. The line
            // that was appended before it comes out of the console's reader without its line
            // terminator.
            Gui.onEventThread(() -> {
                area.append("ls -l\n");
                area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
            });
            assertEquals("ls -l", new BufferedReader(c.getReader()).readLine());
        } finally {
            c.dispose();
        }
    }

    @Test
    public void sortedGroupedMenusStayInStepAndInOrder() {
        // "zeta" is added before the list and choices exist, yet all three show it. The second
        // "beta" is dropped as a duplicate. Sorted views come out alphabetical, while the unsorted
        // choice keeps insertion order: zeta, beta, alpha.
        GroupableMenuGroup group = new GroupableMenuGroup();
        group.add("zeta");
        GroupableList list = new GroupableList(group, true);
        GroupableChoice choice = new GroupableChoice(group, true);
        GroupableChoice unsorted = new GroupableChoice(group);
        group.add("beta");
        group.add("alpha");
        group.add("beta");
        assertEquals(Arrays.asList("alpha", "beta", "zeta"), Arrays.asList(list.getItems()));
        assertEquals(Arrays.asList("alpha", "beta", "zeta"), Arrays.asList(choice.getElements()));
        assertEquals(Arrays.asList("zeta", "beta", "alpha"), Arrays.asList(unsorted.getElements()));
        // A rename and a remove on the group reach every member, and the sorted order is kept, so
        // omega now follows alpha's old place after the re-sort.
        group.rename("alpha", "omega");
        group.remove("beta");
        assertEquals(Arrays.asList("omega", "zeta"), Arrays.asList(list.getItems()));
        assertEquals(Arrays.asList("omega", "zeta"), Arrays.asList(choice.getElements()));
        // In a sorted list the index passed to add is not kept: "c" added at 0 still ends up after
        // "b". replaceItem at 0 swaps out "a", the first item after sorting, and the list is
        // sorted again, giving b, c, d.
        EnhancedList sorted = new EnhancedList(true);
        sorted.add("b");
        sorted.add("c", 0);
        sorted.add("a");
        sorted.replaceItem("d", 0);
        assertEquals(Arrays.asList("b", "c", "d"), Arrays.asList(sorted.getItems()));
    }

    /**
     * A ListPanel that starts with the single item "b" and records the last action and item it was
     * asked to run.
     */
    static class Items extends ListPanel {
        String done;
        Items() { super(new String[] { "b" }, true); }
        protected String[] getActions() { return new String[] { "Open", "-", "Remove" }; }
        protected void performActionOnItem(String action, String item) { done = action + " " + item; }
    }

    @Test
    public void listPanelAddsTypedItemsAndDoubleClickRunsTheFirstAction() {
        Items items = new Items();
        TextField field = Gui.find(items, TextField.class, null);
        field.setText("a");
        // Pressing Enter in the field adds its text to the list, sorted ahead of "b", and clears
        // the field.
        field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "a"));
        List list = Gui.find(items, List.class, null);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(list.getItems()));
        assertEquals("", field.getText());
        list.select(1);
        // An ActionEvent on an AWT List is what a double click produces. It runs "Open", the first
        // action, on the selected item.
        list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "b"));
        assertEquals("Open b", items.done);
    }

    static class Ladder extends LadderView {
        Ladder() {
            super(new String[] { "foo", "bar", "dsp" });
            // Two rungs between the three entities, set up directly on the history field.
            // updateVirtualSize must run afterwards so the scrolled area covers them.
            history = new Rung[] { new Rung(1, 0, "REQ"), new Rung(2, 1, "IND") };
            updateVirtualSize();
        }
    }

    @Test(timeout = 20000)
    public void displaysLadderLcdAndImage() {
        Ladder ladder = new Ladder();
        // y = 20 is above the first rung, so no rung is hit.
        assertEquals(-1, ladder.getRungIdx(new Point(50, 20)));
        // The test expects horizontal scrollbars to step by 10 and vertical ones by 2.
        for (Scrollbar bar : Gui.all(ladder, Scrollbar.class))
            assertEquals(bar.getOrientation() == Scrollbar.HORIZONTAL ? 10 : 2, bar.getUnitIncrement());
        // rung 1 lies at y = 15 + 16 - 2 + 20 = 49, between entities 1 and 2
        assertEquals(1, ladder.getRungIdx(new Point(150, 49)));
        // x = 50 is left of the span between entities 1 and 2, so rung 1 is missed at its own
        // height.
        assertEquals(-1, ladder.getRungIdx(new Point(50, 49)));
        // Rung 0 lies 20 above rung 1, at y = 29, and spans entities 0 and 1, which x = 50 falls
        // within.
        assertEquals(0, ladder.getRungIdx(new Point(50, 29)));
        // y = 39 falls between the two rungs.
        assertEquals(-1, ladder.getRungIdx(new Point(50, 39)));

        LCDBitmapDisplay lcd = new LCDBitmapDisplay(20, 10);
        // An update at x = 8 is accepted, while the one at x = 4 below is rejected with
        // IllegalArgumentException.
        lcd.updateScreen(8, 2, new byte[][] { { (byte) 0xff, 1, 2 } });
        try {
            lcd.updateScreen(4, 0, new byte[][] { { 1 } });
            fail();
        } catch (IllegalArgumentException e) {
        }
        ImageLabel image = new ImageLabel(new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB));
        assertEquals(12, image.getPreferredSize().width);
        assertEquals(7, image.getPreferredSize().height);
        // A header-only image must not make the constructor throw.
        new ImageLabel(Toolkit.getDefaultToolkit().createImage(new byte[] { 'G', 'I', 'F', '8', '9', 'a' }));
    }

    @Test
    public void helpBrowserGoesBackAndForward() throws Exception {
        // The target page is written first so the link in one.html points at an existing file.
        File two = tmp.newFile("two.html");
        FileWriter w = new FileWriter(two);
        w.write("<html><body>two</body></html>");
        w.close();
        File one = tmp.newFile("one.html");
        w = new FileWriter(one);
        w.write("<html><body><a href=\"two.html\">two</a></body></html>");
        w.close();
        HelpBrowser b = new HelpBrowser(one.toURI().toURL());
        try {
            java.awt.Button back = Gui.find(b, java.awt.Button.class, "Back");
            java.awt.Button fwd = Gui.find(b, java.awt.Button.class, "Forward");
            assertFalse(back.isEnabled());
            // Loading a second page enables Back. Going back enables Forward, and going forward
            // again leaves nothing ahead, so Forward is disabled.
            b.load(two.toURI().toURL());
            assertTrue(back.isEnabled());
            Gui.click(b, "Back");
            assertFalse(back.isEnabled());
            assertTrue(fwd.isEnabled());
            b.forward();
            assertFalse(fwd.isEnabled());
        } finally {
            b.dispose();
        }
    }
}
