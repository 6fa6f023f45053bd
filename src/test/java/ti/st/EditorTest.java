/*
 * Drives the state machine editor through the Editor helper. Each test opens the editor on a copy
 * of traffic.st in a temporary folder, and the After method disposes its frame. The tests cover
 * the title and tabs, opening without a file name, saving, C and HTML generation, and the
 * unsaved-changes prompt on Exit. Gui.answer is called before the action that shows the dialog it
 * handles.
 */
package ti.st;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.FileDialog;
import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ti.Gui;
import ti.Run;
import ti.awt.PromptDialog;
import ti.awt.RunnableDialog;
import ti.pub.Hashstore;

/**
 * The editor's start and its File menu, under Xvfb. The generated files land in the working
 * directory, as they do for a user.
 */
public class EditorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Editor editor;

    @After
    public void close() {
        // editor stays null in the test that builds Main directly and disposes its own frame.
        if (editor != null)
            editor.close();
    }

    @Test
    public void opensOnTheFileWithItsTabsAndGraphicalView() throws Exception {
        editor = Editor.open(tmp.getRoot());
        assertEquals("StateMachine Tool (" + new File(tmp.getRoot(), "traffic.st") + ")", editor.frame.getTitle());
        for (String tab : new String[] { "Global", "Results", "Handlers", "Lw-Prims", "States", "Decisions" })
            assertNotNull(tab, Gui.find(editor.frame, Button.class, tab));
        editor.tab("States", StatesList.class);
        // Showing the States tab brings up the Graphical View, titled with the initial state idle.
        assertTrue(StatesList.gv.isShowing());
        assertEquals("idle", StatesList.gv.getTitle());
        // without --advanced the Global tab has no error checking switch
        assertEquals(1, Gui.all(editor.tab("Global", GlobalPropertiesPanel.class), java.awt.Checkbox.class).size());
        // Leaving the States tab hides the Graphical View again.
        assertFalse(StatesList.gv.isVisible());
    }

    @Test
    public void withoutAFileNameAFileDialogAsksForOne() throws Exception {
        MainTest.copy("traffic.st", tmp.getRoot(), "traffic.st");
        // the editor is first built around an empty data file, whose initial state is refused
        Gui.answer(ti.awt.ErrorDialog.class, d -> Gui.click(d, "Close"));
        Gui.answer(FileDialog.class, d -> {
            d.setDirectory(tmp.getRoot().getPath());
            d.setFile("traffic.st");
            d.setVisible(false);
        });
        // With no data file argument, Main asks through the FileDialog answered above, which
        // points at the copied traffic.st.
        Main main = new Main(new String[] { "--app", Run.example("app.conf").getPath() });
        // Main is built without Editor here, so the finally block disposes the frame instead of
        // close.
        editor = null;
        try {
            assertEquals("traffic", main.subsystemName);
            assertTrue(main.datafile.isState("running"));
            // the Graphical View follows the data file that the rebuilt editor edits
            main.datafile.renameState("idle", "stopped");
            assertEquals("stopped", StatesList.gv.getTitle());
        } finally {
            Main.mainFrame.dispose();
        }
    }

    @Test
    public void saveWritesTheFileThatReadsBackTheSame() throws Exception {
        editor = Editor.open(tmp.getRoot());
        editor.data().addResultCode("LATER");
        assertTrue(editor.data().needsSave());
        editor.menu("Save");
        assertFalse(editor.data().needsSave());
        // The saved file is compared as parsed Hashstore data rather than text, against the
        // example with LATER appended to its resultCodes list.
        Hashstore saved = new Hashstore(new File(tmp.getRoot(), "traffic.st").getPath());
        Hashstore original = new Hashstore(Run.example("traffic.st").getPath());
        original.getList("resultCodes").add("LATER");
        assertEquals(original, saved);
        // Loading the saved file through STDataFile with the same app.conf must give the same
        // result codes in the same order.
        STDataFile again = new STDataFile(new File(tmp.getRoot(), "traffic.st").getPath(), Run.example("app.conf").getPath());
        assertArrayEquals(editor.data().getResultCodes(), again.getResultCodes());
    }

    @Test
    public void generateCodeWritesSourceHeaderAndSkeleton() throws Exception {
        editor = Editor.open(tmp.getRoot());
        // Generated files go to the working directory, so old copies are deleted first and cannot
        // pass the checks.
        for (String f : new String[] { "traffic.c", "traffic.h", "skel.c" })
            new File(f).delete();
        editor.menu("Generate \"C\" Code");
        assertTrue(MainTest.read(new File("traffic.c")).contains("Puf_StateMachine * traffic_init( int i )"));
        assertTrue(MainTest.read(new File("traffic.h")).contains("#define RETRY    (Puf_SM_ResultCode)2"));
        assertTrue(MainTest.read(new File("skel.c")).contains("onStart"));
    }

    @Test
    public void generateHtmlWritesAPageAndAPictureOfEachState() throws Exception {
        editor = Editor.open(tmp.getRoot());
        File page = new File("traffic/index.html");
        page.delete();
        editor.menu("Generate HTML page");
        // Generation runs behind a RunnableDialog; the loop polls up to 100 times at 100 ms, about
        // ten seconds, until the frame has a Button and no such dialog shows.
        for (int i = 0; i < 100 && (Gui.find(editor.frame, Button.class, null) == null || showing(RunnableDialog.class)); i++)
            Gui.pause(100);
        assertFalse(showing(RunnableDialog.class));
        String html = MainTest.read(page);
        assertTrue(html.contains("idle.gif"));
        for (String state : new String[] { "idle", "running" }) {
            byte[] gif = java.nio.file.Files.readAllBytes(new File("traffic/" + state + ".gif").toPath());
            // Each state's picture must start with the GIF signature.
            assertEquals("GIF8", new String(gif, 0, 4, "US-ASCII"));
        }
    }

    /**
     * True when any window of the given type is showing; used to wait until the RunnableDialog has
     * gone.
     */
    private static boolean showing(Class<?> type) {
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return true;
        return false;
    }

    @Test
    public void exitAsksFirstWhenThereAreChanges() throws Exception {
        editor = Editor.open(tmp.getRoot());
        // Changing the constructor name leaves unsaved changes, which makes Exit ask first.
        editor.data().setConstructor("other_init");
        final String[] question = { null };
        Gui.answer(PromptDialog.class, d -> {
            question[0] = ((java.awt.TextArea) Gui.find(d, java.awt.TextArea.class, null)).getText();
            Gui.click(d, "Cancel");
        });
        editor.menu("Exit");
        assertEquals("The state machine has changed since last save.  Save now?", question[0]);
        // Cancel leaves the window open.
        assertTrue(editor.frame.isDisplayable());
        // Yes with a save that fails keeps the window and its changes
        File st = new File(tmp.getRoot(), "traffic.st");
        // A directory in the file's place makes the save fail.
        assertTrue(st.delete() && st.mkdir());
        Gui.answer(PromptDialog.class, d -> Gui.click(d, "Yes"));
        Gui.answer(ti.awt.ErrorDialog.class, d -> Gui.click(d, "Close"));
        editor.menu("Exit");
        assertTrue(editor.frame.isDisplayable());
        assertTrue(editor.data().needsSave());
    }
}
