/*
 * Tests STDataFile, loaded from text with the example app.conf. Edits are checked as they are
 * made, and a refused edit leaves the data unchanged. Renames follow every reference, older
 * layouts are converted and newer ones refused, and error checking can be switched off. CodeDumper
 * output is also checked. refused expects a RuntimeException whose cause carries the reason; edit
 * supplies that wrapping.
 */
package ti.st;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ti.Run;
import ti.pub.Hashstore;

public class STDataFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * STDataFile reads from a path, so the text is written to a fresh temporary file first.
     */
    private STDataFile load(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return new STDataFile(f.getPath(), Run.example("app.conf").getPath());
    }

    private STDataFile traffic() throws Exception {
        return load(MainTest.read(Run.example("traffic.st")));
    }

    /**
     * The reason is matched in the cause's message, so the edit must throw its checked exception
     * through edit; a bare RuntimeException has no cause to read.
     */
    private static void refused(String reason, Runnable edit) {
        try {
            edit.run();
            fail(reason);
        } catch (RuntimeException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(reason));
        }
    }

    private interface Edit { void run() throws Exception; }

    /**
     * Wraps a checked exception thrown by the edit as the cause of a RuntimeException, which
     * refused unwraps.
     */
    private static Runnable edit(Edit e) {
        return () -> {
            try {
                e.run();
            } catch (Exception x) {
                throw new RuntimeException(x);
            }
        };
    }

    @Test
    public void editsThatBreakTheRulesAreRefusedAndUndone() throws Exception {
        STDataFile f = traffic();
        refused("Invalid handler: \"onStart\" for the \"ready\" decision", edit(() -> {
            // The changed decision is only checked when handed back to replaceDecision; after the
            // refusal the stored handler is still checkReady.
            STDecision d = f.getDecision("ready");
            d.putHandlerFxn("onStart");
            f.replaceDecision("ready", d);
        }));
        assertEquals("checkReady", f.getDecision("ready").getHandlerFxn());
        // onStop handles foo_STOP_REQ, so it may not handle foo_START_REQ.
        refused("Handler function type mismatch: \"onStop\" handles \"foo_STOP_REQ\", not \"foo_START_REQ\"", edit(() -> {
            STState s = f.getState("idle");
            STDecision d = s.getDecision("foo_START_REQ");
            d.putHandlerFxn("onStop");
            s.putDecision("foo_START_REQ", d);
            f.replaceState("idle", s);
        }));
        refused("Unknown primitive or event \"NOPE\" in the \"idle\" state", edit(() -> {
            STState s = f.getState("idle");
            // getDecision gives a decision to fill even for an event the state lacks; replaceState
            // then refuses the unknown event.
            STDecision d = s.getDecision("NOPE");
            d.putHandlerFxn("onTimeout");
            s.putDecision("NOPE", d);
            f.replaceState("idle", s);
        }));
        // running cannot go while the ready decision still leads to it.
        refused("Invalid state: \"running\" for the \"ready\" decision", edit(() -> f.removeState("running")));
        assertTrue(f.isState("running"));
        refused("Invalid result-code: \"RETRY\"", edit(() -> f.removeResultCode("RETRY")));
        refused("Unknown handler function \"onStop\"", edit(() -> f.removeHandler("onStop")));
        refused("\"9lives\" is not a valid identifier", edit(() -> f.addResultCode("9lives")));
        refused("\"\" is not a valid identifier", edit(() -> f.renameState("idle", "")));
        assertTrue(f.isState("idle"));
        // States and decisions share one namespace: renaming a state to ready's name is refused
        // with a message calling ready a decision.
        refused("state \"ready\" already exists".replace("state", "decision"), edit(() -> f.renameState("idle", "ready")));
        // After all the refusals the data still validates, with its result codes and handlers as
        // before.
        f.validate();
        assertEquals(Arrays.asList("OK", "FAIL", "RETRY"), Arrays.asList(f.getResultCodes()));
        assertEquals("onStop", f.getState("running").getDecision("foo_STOP_REQ").getHandlerFxn());
    }

    @Test
    public void renamesFollowEveryReference() throws Exception {
        STDataFile f = traffic();
        // Renaming idle changes the initial state and every transition to it, in stand-alone
        // decisions and in state decisions alike.
        f.renameState("idle", "stopped");
        assertEquals("stopped", f.getInitialState());
        assertEquals("stopped", f.getDecision("ready").getTransition("FAIL"));
        assertEquals("stopped", f.getState("running").getDecision("foo_STOP_REQ").getTransition("OK"));
        f.renameDecision("ready", "check");
        assertEquals("check", f.getState("stopped").getDecision("foo_START_REQ").getTransition("OK"));
        // Renaming a result code renames the transition key, leaving nothing under FAIL.
        f.renameResultCode("FAIL", "ERROR");
        assertEquals("stopped", f.getDecision("check").getTransition("ERROR"));
        assertNull(f.getDecision("check").getTransition("FAIL"));
        f.renameHandler("onStart", "begin");
        assertEquals("begin", f.getState("stopped").getDecision("foo_START_REQ").getHandlerFxn());
        f.renameLwPrimitive("TIMEOUT", "EXPIRED");
        // The renamed Lw primitive keeps its place after foo_STOP_REQ.
        assertEquals(Arrays.asList("foo_STOP_REQ", "EXPIRED"), Arrays.asList(f.getState("running").getHandledEvents()));
        f.validate();
    }

    @Test
    public void olderVersionsAreConvertedAndNewerRefused() throws Exception {
        // A file without a version, with an events list and " ANY_EVENT", is converted: events
        // become Lw primitives, " ANY_EVENT" becomes " ANY_LWPRIM" in handlers and states, and the
        // only state a becomes initial.
        STDataFile f = load(
            "events = [ TICK ];\n" +
            "resultCodes = [ OK ];\n" +
            "handlers = { onTick = \" ANY_EVENT\"; onStart = foo_START_REQ; };\n" +
            "states = { a = { handlers = { \" ANY_EVENT\" = { handler = onTick; nextState = { OK = a; }; }; }; }; };\n");
        assertEquals(Arrays.asList("TICK"), Arrays.asList(f.getLwPrimitives()));
        assertEquals(" ANY_LWPRIM", f.getHandler("onTick").getEvent());
        assertEquals("foo_START_REQ", f.getHandler("onStart").getEvent());
        assertEquals(Arrays.asList(" ANY_LWPRIM"), Arrays.asList(f.getState("a").getHandledEvents()));
        assertEquals("a", f.getInitialState());
        f.validate();
        try {
            // A version above 2 is refused with an STDataFileException.
            load("version = 3;\n");
            fail();
        } catch (STDataFileException e) {
            assertTrue(e.getMessage().contains("newer than 2"));
        }
    }

    @Test
    public void errorCheckingOffLetsInvalidEditsStandUntilItIsOn() throws Exception {
        STDataFile f = traffic();
        f.setErrorCheckingEnabled(false);
        // With checking off, running is removed although a transition still names it.
        f.removeState("running");
        try {
            f.setErrorCheckingEnabled(true);
            fail();
        } catch (STDataFileException e) {
            // Turning checking on validates first, and on failure it throws and leaves checking
            // off.
            assertFalse(f.isErrorCheckingEnabled());
        }
        try {
            // Save refuses invalid data even with checking off.
            f.save();
            fail();
        } catch (STDataFileException e) {
        }
    }

    @Test
    public void codeDumperSharesEqualTransitionTables() throws Exception {
        STDataFile f = traffic();
        // again is not yet a decision; getDecision still gives one to fill in.
        STDecision again = f.getDecision("again");
        again.putHandlerFxn("checkReady");
        again.addTransition("OK", "running");
        again.addTransition("FAIL", "idle");
        f.addDecision("again", again);
        // The assertions below pair these settings: a count of 1 goes with traffic_init(void), and
        // with ids not dumped the header lacks TIMEOUT's id value.
        f.setInstanceCount("1");
        f.setDumpLwPrimIds(false);
        StringWriter c = new StringWriter(), h = new StringWriter(), skel = new StringWriter();
        new CodeDumper(f, "traffic").dump(c, h, skel);
        // ready and again have the same handler and transitions, so their table rows must be the
        // same.
        assertTrue(c.toString().contains("{ 2, 3 },  /* ready */\n    { 2, 3 },  /* again */"));
        assertTrue(c.toString().contains("Puf_StateMachine * traffic_init(void)"));
        assertFalse(h.toString().contains("0xa1000000"));
        // The skeleton has a stub for each handler, onTimeout taking an Lw primitive id.
        assertTrue(skel.toString().contains("Puf_SM_ResultCode onTimeout( Puf_PrimHdr_PrimId lwPrim, void *arg )"));
    }
}
