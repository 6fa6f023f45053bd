/*
 * Opens each small dialog against a fresh owner Frame and checks what it gives back once its
 * buttons are pressed. Gui.answer is registered before the dialog is shown so the scripted clicks
 * run while it is up. The runnable dialog instead does its work on a separate thread.
 */
package ti.awt;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ti.Gui;

public class DialogsTest {
    /**
     * Created before and disposed after every test, so no dialog outlives its test.
     */
    private Frame owner;

    @Before
    public void open() {
        owner = new Frame("owner");
    }

    @After
    public void close() {
        owner.dispose();
    }

    @Test
    public void textInputDialogGivesTheTextOrNullWhenCancelled() {
        TextInputDialog d = new TextInputDialog(owner, "Enter new name", "old");
        Gui.answer(TextInputDialog.class, w -> {
            Gui.find(w, TextField.class, null).setText("new");
            Gui.click(w, "Ok");
        });
        d.show();
        assertEquals("new", d.getText());

        d = new TextInputDialog(owner, "Enter new name", "old");
        Gui.answer(TextInputDialog.class, w -> {
            Gui.find(w, TextField.class, null).setText("new");
            Gui.click(w, "Cancel");
        });
        d.show();
        // Cancel gives null even though new text was typed.
        assertNull(d.getText());
    }

    @Test
    public void textDialogGivesTheEditOrTheOriginalWhenCancelled() {
        TextDialog d = new TextDialog(owner, "a comment");
        Gui.answer(TextDialog.class, w -> {
            Gui.find(w, TextArea.class, null).setText("line 1\nline 2");
            Gui.click(w, "Ok");
        });
        d.show();
        assertEquals("line 1\nline 2", d.getText());

        d = new TextDialog(owner, "a comment");
        Gui.answer(TextDialog.class, w -> {
            Gui.find(w, TextArea.class, null).setText("changed");
            Gui.click(w, "Cancel");
        });
        d.show();
        // Cancel gives back the original text, not the edit.
        assertEquals("a comment", d.getText());
    }

    @Test
    public void promptAndErrorDialogsCloseThroughTheirButtons() {
        PromptDialog p = new PromptDialog(owner, "Save now?", new String[] { "Yes", "No", "Cancel" });
        Gui.answer(PromptDialog.class, w -> Gui.click(w, "No"));
        p.setVisible(true);
        // getChoice returns the label of the button that closed the dialog.
        assertEquals("No", p.getChoice());

        ErrorDialog e = new ErrorDialog(owner, "it failed");
        Gui.answer(ErrorDialog.class, w -> Gui.click(w, "Close"));
        e.setVisible(true);
        // Pressing Close leaves the dialog no longer displayable.
        assertFalse(e.isDisplayable());
    }

    @Test
    public void runnableDialogRunsItsWorkAndCloses() throws Exception {
        // One-element arrays let the anonymous classes and lambdas record results.
        final boolean[] ran = { false };
        RunnableDialog d = new RunnableDialog(owner, "Working") {
            protected void doRun() {
                // Records whether the dialog is on screen while its work runs.
                ran[0] = isShowing();
            }
        };
        d.setVisible(true);
        Thread t = new Thread(d);
        t.start();
        // A 5 second bound keeps a hung dialog from stalling the test. Once the work is done the
        // dialog must already be gone.
        t.join(5000);
        assertTrue(ran[0]);
        assertFalse(d.isDisplayable());
    }

    @Test
    public void findDialogSearchesWithTheChosenOptions() {
        final int[] flags = { -1 };
        final int[] again = { 0 };
        Searchable s = new Searchable() {
            // Only flags 2 and 4 are offered.
            public int getSupportedSearchFlags() { return 2 | 4; }
            public boolean find(String text, int f) { flags[0] = f; return text.equals("x"); }
            public boolean findAgain() { again[0]++; return again[0] < 2; }
        };
        FindDialog d = new FindDialog(owner, s);
        final boolean[] state = new boolean[4];
        Gui.answer(FindDialog.class, w -> {
            // The test expects the Reverse box, the second in the checkbox row, to be disabled.
            state[3] = Gui.find(w, Checkbox.class, null).getParent().getComponent(1).isEnabled(); // Reverse
            Gui.find(w, TextField.class, null).setText("x");
            ((Checkbox) Gui.find(w, Checkbox.class, null).getParent().getComponent(0)).setState(true);
            ((Checkbox) Gui.find(w, Checkbox.class, null).getParent().getComponent(2)).setState(true);
            // find("x") succeeds, so Find Again is enabled afterwards.
            Gui.click(w, "Find");
            state[0] = Gui.find(w, java.awt.Button.class, "Find Again").isEnabled();
            // The first findAgain returns true (count 1 < 2), which keeps the button enabled. The
            // second returns false (2 < 2 fails), which disables it.
            Gui.click(w, "Find Again");
            state[1] = Gui.find(w, java.awt.Button.class, "Find Again").isEnabled();
            Gui.click(w, "Find Again");
            state[2] = Gui.find(w, java.awt.Button.class, "Find Again").isEnabled();
            Gui.click(w, "Close");
        });
        d.setVisible(true);
        // Checking the first and third boxes passes the flags 2 | 4 = 6 to find.
        assertEquals(6, flags[0]);
        assertTrue(state[0]);
        assertTrue(state[1]);
        assertFalse(state[2]);
        assertFalse(state[3]);
    }
}
