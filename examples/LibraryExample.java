/*
 * Builds one frame that shows several ti.awt controls side by side, and then opens a console and a
 * find dialog beside it. main lays out a ladder, an LCD filled with a banded pattern, and a text
 * area with a Find button. It then writes two lines to a Console window and shows a FindDialog.
 * Both find dialogs search the text area through a single TextAreaSearchable, which keeps the last
 * pattern and direction so that findAgain can continue the search from the current selection.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ti.awt.CloseButton;
import ti.awt.Console;
import ti.awt.FindDialog;
import ti.awt.LCDBitmapDisplay;
import ti.awt.LadderView;
import ti.awt.Searchable;

/**
 * One window that puts the ti.awt display controls to use: a ladder view of a primitive exchange,
 * an LCD with a pattern, a console that is written to, and a find dialog over a text area.
 * Run: java -cp target/classes examples/LibraryExample.java
 */
public class LibraryExample {
    public static void main(String[] args) {
        Frame frame = new Frame("ti.awt library example");
        // One row of three cells, filled left to right in the order the components are added
        // below.
        frame.setLayout(new GridLayout(1, 3));

        frame.add(new PrimitiveLadder());

        LCDBitmapDisplay lcd = new LCDBitmapDisplay(64, 32);
        // Each of the 32 rows gets 8 bytes, and the value switches every four rows: rows 0 to 3
        // get 0xf0, rows 4 to 7 get 0x0f, and so on.
        byte[][] checkers = new byte[32][8];
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 8; x++)
                checkers[y][x] = (byte) (((y / 4) % 2 == 0) ? 0xf0 : 0x0f);
        lcd.updateScreen(0, 0, checkers);
        frame.add(lcd);

        final TextArea text = new TextArea("foo_START_REQ\nbar_RESET_REQ\nfoo_START_CNF\n", 6, 30);
        final Searchable searchable = new TextAreaSearchable(text);
        final Frame owner = frame;
        Panel right = new Panel(new BorderLayout());
        right.add(text, BorderLayout.CENTER);
        Button find = new Button("Find...");
        find.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each press opens a new dialog, but all of them search through the same
                // searchable.
                new FindDialog(owner, searchable).setVisible(true);
            }
        });
        right.add(find, BorderLayout.NORTH);
        right.add(new CloseButton(frame), BorderLayout.SOUTH);
        frame.add(right);
        frame.setSize(900, 300);
        frame.setVisible(true);

        Console window = new Console();
        window.setBounds(0, 320, 600, 200);
        // Autoflush is on, so each println reaches the console's writer at once.
        PrintWriter console = new PrintWriter(window.getWriter(), true);
        console.println("foo sent START_REQ to bar");
        console.println("bar answered START_CNF");

        // A second dialog opens at once, placed below the frame next to the console.
        FindDialog dialog = new FindDialog(frame, searchable);
        dialog.setLocation(620, 320);
        dialog.setVisible(true);
    }
}

/** foo and bar exchanging primitives. */
class PrimitiveLadder extends LadderView {
    PrimitiveLadder() {
        super(new String[] { "foo", "bar", "dsp" });
        history = new Rung[] {
            new Rung(1, 0, "START_REQ"),
            new Rung(2, 1, "DATA_REQ", Color.blue, false),
            new Rung(1, 2, "DATA_IND", Color.blue, false),
            new Rung(0, 1, "START_CNF", Color.red, true),
        };
        updateVirtualSize();
    }
}

/** Finds text in a text area and selects it. */
class TextAreaSearchable implements Searchable {
    private TextArea area;
    private Pattern pattern;
    private boolean reverse;

    TextAreaSearchable(TextArea area) {
        this.area = area;
    }

    public int getSupportedSearchFlags() {
        // All three Searchable flags: reverse, case insensitive and regular expression.
        return 1 | 2 | 4;
    }

    public boolean find(String text, int flags) {
        reverse = (flags & 1) != 0;
        // Without the regular-expression flag the text is quoted, so characters such as '.' or '*'
        // match only themselves.
        pattern = Pattern.compile((flags & 4) != 0 ? text : Pattern.quote(text),
                                  (flags & 2) != 0 ? Pattern.CASE_INSENSITIVE : 0);
        // Puts the caret at the end for a reverse search or at the start for a forward one, so the
        // first findAgain covers the whole text.
        area.select(reverse ? area.getText().length() : 0, reverse ? area.getText().length() : 0);
        return findAgain();
    }

    public boolean findAgain() {
        Matcher m = pattern.matcher(area.getText());
        int start = -1, end = -1;
        if (reverse) {
            // Walks the matches from the start and keeps the last one that begins before the
            // selection. For example, "ab" in "abab" with the caret at 4 finds 0 and 2 and selects
            // 2–4; the next call then stops at 0.
            for (int from = 0; m.find(from) && m.start() < area.getSelectionStart(); from = m.start() + 1) {
                start = m.start();
                end = m.end();
            }
        } else if (m.find(area.getSelectionEnd())) {
            start = m.start();
            end = m.end();
        }
        if (start < 0)
            return false;
        area.select(start, end);
        return true;
    }
}
