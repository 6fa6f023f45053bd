/*
 * Drives the Graphical View through its "<-", "->" and Initial State buttons and the popup menus
 * of its nodes, checking each action against the STDataFile the editor edits. Before opens
 * traffic.st on the States tab, so each test starts with idle shown. Editor.node picks a node by
 * the result code or event leading to it, or the shown state for null. Dialogs are answered by
 * Gui.answer and the TabsTest helpers, set up before the menu choice that opens them.
 */
package ti.st;

import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ti.Gui;
import ti.st.img.Decision;
import ti.st.img.State;

/**
 * The Graphical View window: its buttons and the right-click menus of its diagram, under Xvfb.
 */
public class GraphicalViewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Editor editor;
    private STDataFile data;

    @Before
    public void open() throws Exception {
        editor = Editor.open(tmp.getRoot());
        data = editor.data();
        editor.tab("States", StatesList.class);
    }

    @After
    public void close() {
        editor.close();
    }

    /**
     * The window title names the state currently shown.
     */
    private static String shown() {
        return StatesList.gv.getTitle();
    }

    @Test
    public void buttonsAndStateMenus() throws Exception {
        assertEquals("idle", shown());
        // running, reached through ready's OK: another state's menu
        Editor.choose(Editor.node(State.class, "OK").getActionsPopup(), "Go");
        assertEquals("running", shown());
        Gui.click(StatesList.gv, "<-");
        assertEquals("idle", shown());
        Gui.click(StatesList.gv, "->");
        assertEquals("running", shown());
        Gui.click(StatesList.gv, "Initial State");
        assertEquals("idle", shown());

        // the shown state's menu
        Gui.answer(StateDialog.class, d -> {
            Gui.find(d, TextField.class, null).setText("onEnterIdle");
            Gui.click(d, "Ok");
        });
        Editor.choose(Editor.node(State.class, null).getActionsPopup(), "Open");
        // The dialog's text field sets idle's state transition handler.
        assertEquals("onEnterIdle", data.getState("idle").getStateTransitionHandler());
        TabsTest.comment("Waiting.");
        Editor.choose(Editor.node(State.class, null).getActionsPopup(), "Comment");
        assertEquals("Waiting.", data.getState("idle").getComment());
        TabsTest.input("stopped");
        Editor.choose(Editor.node(State.class, null).getActionsPopup(), "Rename");
        // Renaming the shown initial state renames the initial-state entry and retitles the view.
        assertEquals("stopped", data.getInitialState());
        assertEquals("stopped", shown());
        Editor.choose(Editor.node(State.class, "OK").getActionsPopup(), "Go");
        // Going to running first makes it the shown state, so Make Initial State applies to it.
        Editor.choose(Editor.node(State.class, null).getActionsPopup(), "Make Initial State");
        assertEquals("running", data.getInitialState());

        // another state's menu, from running: stopped through foo_STOP_REQ's OK
        TabsTest.comment("Stopped.");
        // Comment, Rename and Remove here act on the node's state, not the shown one.
        Editor.choose(Editor.node(State.class, "OK").getActionsPopup(), "Comment");
        assertEquals("Stopped.", data.getState("stopped").getComment());
        TabsTest.input("off");
        Editor.choose(Editor.node(State.class, "OK").getActionsPopup(), "Rename");
        assertTrue(data.isState("off"));
        String[] refused = TabsTest.error();
        // Removal is refused because a transition still names off; TabsTest.error captures the
        // error dialog's text and the state remains.
        Editor.choose(Editor.node(State.class, "OK").getActionsPopup(), "Remove");
        assertTrue(refused[0], refused[0].contains("Invalid state: \"off\""));
        assertTrue(data.isState("off"));

        // empty space: New State
        TabsTest.input("parked");
        Gui.answer(StateDialog.class, d -> Gui.click(d, "Ok"));
        // New State from the diagram's own popup creates the typed name and shows it at once.
        Editor.choose(Editor.diagram().getActionsPopup(), "New State");
        assertTrue(data.isState("parked"));
        assertEquals("parked", shown());
        Editor.choose(Editor.node(State.class, null).getActionsPopup(), "Remove");
        assertFalse(data.isState("parked"));
        // The add and remove cancel out, yet the data still counts as changed.
        assertTrue(data.needsSave());
    }

    @Test
    public void decisionMenus() throws Exception {
        // the decision of idle's foo_START_REQ, owned by the state
        Gui.answer(DecisionDialog.class, d -> {
            // The decision dialog gets a RETRY transition back to idle before Ok.
            TabsTest.transition("RETRY", "idle");
            Gui.click(d, "Add");
            Gui.click(d, "Ok");
        });
        Editor.choose(Editor.node(Decision.class, "foo_START_REQ").getActionsPopup(), "Open");
        assertEquals("idle", data.getState("idle").getDecision("foo_START_REQ").getTransition("RETRY"));
        TabsTest.comment("Start it.");
        Editor.choose(Editor.node(Decision.class, "foo_START_REQ").getActionsPopup(), "Comment");
        assertEquals("Start it.", data.getState("idle").getDecision("foo_START_REQ").getComment());
        // NewDecisionDialog is looked up by name and given a name and the RETRY result code; the
        // nested answer fills the new decision's own dialog.
        Gui.answer(Class.forName("ti.st.img.NewDecisionDialog").asSubclass(java.awt.Dialog.class), d -> {
            Gui.find(d, TextField.class, null).setText("recheck");
            Gui.find(d, Choice.class, null).select("RETRY");
            Gui.answer(DecisionDialog.class, dd -> {
                TabsTest.transition("OK", "running");
                Gui.click(dd, "Add");
                Gui.click(dd, "Ok");
            });
            Gui.click(d, "Ok");
        });
        // New Decision under the stand-alone decision ready
        Editor.choose(Editor.node(Decision.class, "OK").getActionsPopup(), "New Decision");
        // The new decision hangs off ready's RETRY and leads to running on OK.
        assertEquals("recheck", data.getDecision("ready").getTransition("RETRY"));
        assertEquals("running", data.getDecision("recheck").getTransition("OK"));

        TabsTest.input("ready2");
        // Renaming the stand-alone decision updates the transition to it from idle's
        // foo_START_REQ.
        Editor.choose(Editor.node(Decision.class, "OK").getActionsPopup(), "Rename");
        assertEquals("ready2", data.getState("idle").getDecision("foo_START_REQ").getTransition("OK"));
        String[] refused = TabsTest.error();
        Editor.choose(Editor.node(Decision.class, "OK").getActionsPopup(), "Remove");
        // Removal is refused while idle still leads to ready2, so the decision remains.
        assertTrue(refused[0], refused[0].contains("Invalid state: \"ready2\""));
        assertTrue(data.isDecision("ready2"));
    }
}
