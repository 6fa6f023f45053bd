/*
 * Drives the state-machine editor, opened fresh on a temporary folder for each test, by working
 * the AWT components of its tabs and dialogs, then checks the shared STDataFile model that the
 * tabs edit. Some helpers fire the AWT events that a user's action would fire (choose, check,
 * row). Others register an answer through Gui.answer for the next dialog of a given type (input,
 * comment, error, transition), so each answer must be registered before the click or typing that
 * opens its dialog. Dialogs opened from inside a dialog get their answers registered inside the
 * outer answer.
 */
package ti.st;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ti.Gui;
import ti.awt.ErrorDialog;
import ti.awt.TextDialog;
import ti.awt.TextInputDialog;

/**
 * The editor's tabs and dialogs driven through the components that the editor builds, under Xvfb.
 */
public class TabsTest {
    /**
     * The editor is opened on this folder's root, and JUnit removes the folder after each test, so
     * no test sees another's files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Editor editor;
    private STDataFile data;

    @Before
    public void open() throws Exception {
        editor = Editor.open(tmp.getRoot(), "--advanced");
        // Tests assert on this model; a change made directly on it also shows in the tab, as the
        // last step of globalTab checks.
        data = editor.data();
    }

    @After
    public void close() {
        // Closed after every test, so the next test's open starts with new windows.
        editor.close();
    }

    /**
     * AWT does not fire item events for a programmatic select, so the ItemEvent is dispatched by
     * hand to reach the listeners the editor installed; a List is selected by the item's index in
     * its current items.
     */
    static void choose(java.awt.ItemSelectable c, String item) {
        if (c instanceof Choice)
            ((Choice) c).select(item);
        else
            ((List) c).select(Arrays.asList(((List) c).getItems()).indexOf(item));
        ((java.awt.Component) c).dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    static void check(Checkbox c, boolean state) {
        // setState alone fires no ItemEvent either; the event's state follows the flag, SELECTED
        // for true and DESELECTED for false.
        c.setState(state);
        c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    /** Answers the next text input dialog with text, or cancels it for null. */
    static void input(final String text) {
        Gui.answer(TextInputDialog.class, d -> {
            // For null the field still gets some text and Cancel is pressed, which lets a test
            // check that a canceled input leaves the data unchanged.
            Gui.find(d, TextField.class, null).setText(text == null ? "ignored" : text);
            Gui.click(d, text == null ? "Cancel" : "Ok");
        });
    }

    /**
     * Answers the next comment dialog by putting text into its text area and pressing Ok.
     */
    static void comment(final String text) {
        Gui.answer(TextDialog.class, d -> {
            Gui.find(d, TextArea.class, null).setText(text);
            Gui.click(d, "Ok");
        });
    }

    /** Answers the next error dialog, keeping its text in message[0]. */
    static String[] error() {
        // A one-element array lets the answer hand the dialog's text back; the caller reads
        // message[0] only after the action that raised the error has run.
        final String[] message = { null };
        Gui.answer(ErrorDialog.class, d -> {
            message[0] = Gui.find(d, TextArea.class, null).getText();
            Gui.click(d, "Close");
        });
        return message;
    }

    /** Answers the next transition dialog with a result code and a next state. */
    static void transition(final String rc, final String next) {
        Gui.answer(DecisionDialog.TransitionDialog.class, d -> {
            // The first Choice holds the result code and the second the next state, so these
            // indexes follow the order of the Choices in the dialog.
            java.util.List<Choice> c = Gui.all(d, Choice.class);
            c.get(0).select(rc);
            c.get(1).select(next);
            Gui.click(d, "Ok");
        });
    }

    /** Selects a row of a decision dialog's transition list, as a click does. */
    static void row(StateTransitionPanel panel, int row) {
        // Rows are taken as 17 pixels high and clicked 5 pixels in, so row 0 is hit at y 5 and row
        // 1 at y 22, with a click count of 1.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 17 * row + 5, 1, false));
    }

    /** Opens every row of a decision dialog and cancels it, listing what each transition dialog shows. */
    static java.util.List<String> rows(DecisionDialog d) {
        StateTransitionPanel panel = Gui.find(d, StateTransitionPanel.class, null);
        java.util.List<String> shown = new java.util.ArrayList<String>();
        // The row count comes from the panel's preferred height: a height of 34 gives 34 / 17 = 2
        // rows, numbered 0 and 1.
        for (int i = 0; i < panel.getPreferredSize().height / 17; i++) {
            row(panel, i);
            // Registered after the row is selected and before Open, so the dialog that Open shows
            // belongs to that row; Cancel leaves the transition as it was.
            Gui.answer(DecisionDialog.TransitionDialog.class, t -> {
                java.util.List<Choice> c = Gui.all(t, Choice.class);
                shown.add(c.get(0).getSelectedItem() + " -> " + c.get(1).getSelectedItem());
                Gui.click(t, "Cancel");
            });
            Gui.click(d, "Open");
        }
        return shown;
    }

    @Test
    public void globalTab() throws Exception {
        GlobalPropertiesPanel g = editor.tab("Global", GlobalPropertiesPanel.class);
        // Choosing a state in the Choice sets the model's initial state straight away, without any
        // Gui.sync.
        choose(Gui.find(g, Choice.class, null), "running");
        assertEquals("running", data.getInitialState());
        java.util.List<TextField> fields = Gui.all(g, TextField.class);
        // Fields are used by position: 0 the constructor, 1 the error handler, 2 the instance
        // count.
        fields.get(0).setText("traffic_create");
        fields.get(1).setText("traffic_fault");
        Gui.sync();
        assertEquals("traffic_create", data.getConstructor());
        assertEquals("traffic_fault", data.getErrorHandler());
        fields.get(2).setText("0x10");
        Gui.sync();
        assertEquals("0x10", data.getInstanceCount());
        // A count that is not a number is refused: the model keeps 0x10 and the field is set back
        // to 0x10.
        fields.get(2).setText("many");
        Gui.sync();
        assertEquals("0x10", data.getInstanceCount());
        assertEquals("0x10", fields.get(2).getText());
        java.util.List<Checkbox> boxes = Gui.all(g, Checkbox.class);
        check(boxes.get(0), false);
        assertFalse(data.getDumpLwPrimIds());
        check(boxes.get(1), false);
        assertFalse(data.isErrorCheckingEnabled());
        check(boxes.get(1), true);
        assertTrue(data.isErrorCheckingEnabled());
        // Any of the edits above marks the file as needing a save.
        assertTrue(data.needsSave());
        // after edits here, a change made elsewhere still shows
        fields.get(0).setText("traffic_start");
        Gui.sync();
        // Set on the model directly after a tab edit, to check that the tab's Choice still follows
        // the model.
        data.setInitialState("idle");
        assertEquals("idle", Gui.find(g, Choice.class, null).getSelectedItem());
    }

    @Test
    public void resultsAndLwPrimsTabs() throws Exception {
        ResultCodesList rcs = editor.tab("Results", ResultCodesList.class);
        Editor.type(rcs, "LATER");
        assertTrue(Arrays.asList(data.getResultCodes()).contains("LATER"));
        // Registered before Rename, since Rename asks for the new name through a text input
        // dialog; LATER becomes AFTER.
        input("AFTER");
        Editor.act(rcs, "LATER", "Rename");
        // A canceled rename leaves AFTER in place, as the next assertion shows.
        input(null);
        Editor.act(rcs, "AFTER", "Rename");
        // The model keeps codes in the order they were added, while the tab's list (checked below)
        // shows them sorted.
        assertEquals(Arrays.asList("OK", "FAIL", "RETRY", "AFTER"), Arrays.asList(data.getResultCodes()));
        Editor.act(rcs, "AFTER", "Remove");
        assertEquals(Arrays.asList("OK", "FAIL", "RETRY"), Arrays.asList(data.getResultCodes()));
        assertEquals(Arrays.asList("FAIL", "OK", "RETRY"), Arrays.asList(Gui.find(rcs, List.class, null).getItems()));

        LwPrimitivesList lw = editor.tab("Lw-Prims", LwPrimitivesList.class);
        Editor.type(lw, "TICK");
        input("EXPIRED");
        // Renaming a lightweight primitive also renames it in the handled events of the states
        // that use it, here running.
        Editor.act(lw, "TIMEOUT", "Rename");
        assertEquals(Arrays.asList("foo_STOP_REQ", "EXPIRED"), Arrays.asList(data.getState("running").getHandledEvents()));
        Editor.act(lw, "TICK", "Remove");
        // Once TICK is removed only EXPIRED is left, so TIMEOUT and TICK were the only ones
        // before.
        assertEquals(Arrays.asList("EXPIRED"), Arrays.asList(data.getLwPrimitives()));
        assertTrue(data.needsSave());
    }

    @Test
    public void handlersTab() throws Exception {
        HandlersList handlers = editor.tab("Handlers", HandlersList.class);
        // Typing a new handler name opens a HandlerDialog, so its answer comes first; the event
        // name keeps its leading space as the editor lists it.
        Gui.answer(HandlerDialog.class, d -> {
            choose(Gui.find(d, List.class, null), " ANY_DECISION");
            // Registered before the Comment click that opens the comment dialog.
            comment("Decides again.");
            Gui.click(d, "Comment");
            Gui.click(d, "Ok");
        });
        Editor.type(handlers, "decideAgain");
        assertEquals(" ANY_DECISION", data.getHandler("decideAgain").getEvent());
        assertEquals("Decides again.", data.getHandler("decideAgain").getComment());

        Gui.answer(HandlerDialog.class, d -> {
            comment("Stops the unit.");
            Gui.click(d, "Comment");
            Gui.click(d, "Ok");
        });
        // Opening an existing handler and setting only its comment leaves its event as it was.
        Editor.open(handlers, "onStop");
        assertEquals("Stops the unit.", data.getHandler("onStop").getComment());
        assertEquals("foo_STOP_REQ", data.getHandler("onStop").getEvent());

        input("begin");
        Editor.act(handlers, "onStart", "Rename");
        // Renaming a handler also updates the idle state's decision that calls it.
        assertEquals("begin", data.getState("idle").getDecision("foo_START_REQ").getHandlerFxn());
        Editor.act(handlers, "decideAgain", "Remove");
        assertFalse(Arrays.asList(data.getHandlers()).contains("decideAgain"));
        // The error answer is set before Remove, because onStop is still in use and its removal is
        // refused with an error dialog; the handler stays.
        String[] refused = error();
        Editor.act(handlers, "onStop", "Remove");
        assertTrue(refused[0], refused[0].contains("Unknown handler function \"onStop\""));
        assertTrue(Arrays.asList(data.getHandlers()).contains("onStop"));
    }

    @Test
    public void statesTab() throws Exception {
        StatesList states = editor.tab("States", StatesList.class);
        // The static state graph window shows while the States tab is active, and the last step
        // checks it is hidden once Decisions is chosen.
        assertTrue(StatesList.gv.isShowing());
        Gui.answer(StateDialog.class, d -> {
            // Registered inside the state dialog's answer, ready for the decision dialog that the
            // state dialog's steps open; it adds an OK -> idle transition.
            Gui.answer(DecisionDialog.class, dd -> {
                transition("OK", "idle");
                Gui.click(dd, "Add");
                Gui.click(dd, "Ok");
            });
            // The first list holds the events not yet handled; "->" moves the chosen one into the
            // handled list.
            choose(Gui.all(d, List.class).get(0), "foo_STOP_REQ");
            Gui.click(d, "->");
            Gui.find(d, TextField.class, null).setText("onEnterParked");
            comment("Parked.");
            Gui.click(d, "Comment");
            Gui.click(d, "Ok");
        });
        Editor.type(states, "parked");
        STState parked = data.getState("parked");
        assertEquals("onEnterParked", parked.getStateTransitionHandler());
        assertEquals("Parked.", parked.getComment());
        // The decision for foo_STOP_REQ gets onStop although the test never chose a handler.
        assertEquals("onStop", parked.getDecision("foo_STOP_REQ").getHandlerFxn());
        assertEquals("idle", parked.getDecision("foo_STOP_REQ").getTransition("OK"));

        Gui.answer(StateDialog.class, d -> {
            choose(Gui.all(d, List.class).get(1), "foo_STOP_REQ");
            Gui.click(d, "<-");
            // An empty transition handler field clears it, so the model then holds null.
            Gui.find(d, TextField.class, null).setText("");
            Gui.click(d, "Ok");
        });
        Editor.open(states, "parked");
        assertEquals(0, data.getState("parked").getHandledEvents().length);
        assertNull(data.getState("parked").getStateTransitionHandler());

        String[] refused = error();
        // running cannot go, because the decision ready still has a transition to it; the error
        // text names both.
        Editor.act(states, "running", "Remove");
        assertTrue(refused[0], refused[0].contains("Invalid state: \"running\" for the \"ready\" decision"));
        Editor.act(states, "parked", "Remove");
        assertFalse(data.isState("parked"));

        input("stopped");
        Editor.act(states, "idle", "Rename");
        // Renaming a state updates decision transitions to it and the initial state.
        assertEquals("stopped", data.getDecision("ready").getTransition("FAIL"));
        assertEquals("stopped", data.getInitialState());

        Editor.select(states, "running");
        assertEquals("running", StatesList.gv.getTitle());
        editor.tab("Decisions", DecisionsList.class);
        assertFalse(StatesList.gv.isVisible());
    }

    @Test
    public void decisionsTab() throws Exception {
        DecisionsList decisions = editor.tab("Decisions", DecisionsList.class);
        Gui.answer(DecisionDialog.class, d -> {
            // The two input answers are used in order: first by Add Result Code, then by Add
            // Handler Function.
            input("MAYBE");
            Gui.click(d, "Add Result Code");
            input("decideMore");
            Gui.click(d, "Add Handler Function");
            transition("MAYBE", "idle");
            Gui.click(d, "Add");
            comment("Second opinion.");
            Gui.click(d, "Comment");
            Gui.click(d, "Ok");
        });
        Editor.type(decisions, "second");
        STDecision second = data.getDecision("second");
        assertEquals("decideMore", second.getHandlerFxn());
        // A handler added from a decision dialog handles " ANY_DECISION".
        assertEquals(" ANY_DECISION", data.getHandler("decideMore").getEvent());
        assertEquals("idle", second.getTransition("MAYBE"));
        assertEquals("Second opinion.", second.getComment());

        // change the first transition's result code, open it again on its new row, then remove it
        final boolean[] reopened = { false };
        Gui.answer(DecisionDialog.class, d -> {
            // Answers the Open below, changing the first row to RETRY -> running, which then sits
            // on row 1.
            transition("RETRY", "running");
            Gui.click(d, "Open");
            row(Gui.find(d, StateTransitionPanel.class, null), 1);
            Gui.answer(DecisionDialog.TransitionDialog.class, t -> {
                reopened[0] = true;
                Gui.click(t, "Cancel");
            });
            Gui.click(d, "Open");
            // Removes the selected row, the one changed to RETRY, leaving only FAIL.
            Gui.click(d, "Remove");
            Gui.click(d, "Ok");
        });
        Editor.open(decisions, "ready");
        assertTrue(reopened[0]);
        assertEquals(Arrays.asList("FAIL"), Arrays.asList(data.getDecision("ready").getTransitions()));

        input("third");
        Editor.act(decisions, "second", "Rename");
        assertEquals("idle", data.getDecision("third").getTransition("MAYBE"));
        Editor.act(decisions, "third", "Remove");
        assertFalse(data.isDecision("third"));
        assertTrue(data.needsSave());
    }

    @Test
    public void decisionDialogRowsFollowTheDecision() throws Exception {
        DecisionsList decisions = editor.tab("Decisions", DecisionsList.class);
        final java.util.List<java.util.List<String>> rows = new java.util.ArrayList<>();
        // One slot for each of the two refused changes below.
        final String[][] refused = new String[2][];
        Gui.answer(DecisionDialog.class, d -> {
            // an Add with a result code that the decision has is refused, and every row still opens
            transition("OK", "idle");
            refused[0] = error();
            Gui.click(d, "Add");
            rows.add(rows(d));
            // the FAIL row was just opened and canceled: Ok in its dialog now changes it
            transition("FAIL", "running");
            Gui.click(d, "Open");
            rows.add(rows(d));
            // changing the OK row to a result code that the decision has drops it, as from the decision
            row(Gui.find(d, StateTransitionPanel.class, null), 0);
            // Row 0 (OK) is turned into FAIL, which the decision has: the change is refused and
            // the OK row is dropped, leaving FAIL -> running.
            transition("FAIL", "idle");
            refused[1] = error();
            Gui.click(d, "Open");
            rows.add(rows(d));
            Gui.click(d, "Ok");
        });
        Editor.open(decisions, "ready");
        assertEquals(Arrays.asList(Arrays.asList("OK -> running", "FAIL -> idle"), Arrays.asList("OK -> running", "FAIL -> running"),
            Arrays.asList("FAIL -> running")), rows);
        assertTrue(refused[0][0], refused[0][0].contains("transition already exists for resultCode \"OK\""));
        assertTrue(refused[1][0], refused[1][0].contains("transition already exists for resultCode \"FAIL\""));
        assertEquals(Arrays.asList("FAIL"), Arrays.asList(data.getDecision("ready").getTransitions()));
        assertEquals("running", data.getDecision("ready").getTransition("FAIL"));
    }

    @Test
    public void doubleClickOnATransitionOpensItOnce() {
        StateTransitionPanel panel = new StateTransitionPanel();
        panel.addTransition("OK", "idle");
        final int[] opened = { 0 };
        panel.addActionListener(e -> opened[0]++);
        // A press, release and click with click count 2 at (5, 5), row 0 of a panel that holds one
        // transition.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, 5, 5, 2, false));
        // The whole double-click fires the action listener exactly once.
        assertEquals(1, opened[0]);
    }

    @Test
    public void handlerAddedInALwPrimitiveDecisionHandlesAnyLwPrimitive() throws Exception {
        StatesList states = editor.tab("States", StatesList.class);
        final String[] chosen = { null };
        Gui.answer(StateDialog.class, d -> {
            Gui.answer(DecisionDialog.class, dd -> {
                // Registered before Add Handler Function, which asks for the handler's name.
                input("onAlarm");
                Gui.click(dd, "Add Handler Function");
                // After the add, the decision dialog's handler Choice shows the new handler.
                chosen[0] = Gui.find(dd, Choice.class, null).getSelectedItem();
                Gui.click(dd, "Ok");
            });
            // The second list holds the handled events; choosing TIMEOUT and firing an ActionEvent
            // on the list opens its decision dialog.
            List handled = Gui.all(d, List.class).get(1);
            choose(handled, "TIMEOUT");
            handled.dispatchEvent(new ActionEvent(handled, ActionEvent.ACTION_PERFORMED, "TIMEOUT"));
            Gui.click(d, "Ok");
        });
        Editor.open(states, "running");
        assertEquals("onAlarm", chosen[0]);
        // TIMEOUT is a lightweight primitive, so the handler added from its decision handles
        // ANY_LWPRIM and not one event.
        assertEquals(STDataFile.ANY_LWPRIM, data.getHandler("onAlarm").getEvent());
        assertEquals("onAlarm", data.getState("running").getDecision("TIMEOUT").getHandlerFxn());
        // The model must pass validation after these edits; a failure throws.
        data.validate();
    }
}
