/*
 * Runs ti.st.Main through Run.main in a temporary folder and checks its exit code, output and the
 * files it leaves behind. The tests cover the help text, validation and code generation with
 * --nogui, building a machine from a C source with --import-ssm, and crash.txt on a failed start.
 * read and copy are also used by the editor tests.
 */
package ti.st;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ti.Run;

/**
 * ti.st.Main's command line, run as its users start it.
 */
public class MainTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static File copy(String example, File dir, String name) throws Exception {
        File f = new File(dir, name);
        Files.copy(Run.example(example).toPath(), f.toPath());
        return f;
    }

    private Run st(String... args) throws Exception {
        return Run.main(tmp.getRoot(), null, "ti.st.Main", args);
    }

    @Test
    public void helpPrintsTheUsage() throws Exception {
        Run r = st("--help");
        // Only the start of the usage text is checked.
        assertTrue(r.out.startsWith("usage: <datafile.st> [--nogui][--import-ssm <src-filename> <default-result-code>]"));
        assertEquals(0, r.exitCode);
    }

    @Test
    public void noguiValidatesAndWritesTheCode() throws Exception {
        copy("traffic.st", tmp.getRoot(), "traffic.st");
        Run r = st("traffic.st", "--nogui", "--app", Run.example("app.conf").getPath());
        assertEquals(r.out, 0, r.exitCode);
        String h = read(new File(tmp.getRoot(), "traffic.h"));
        // States get consecutive numbers from 0, here idle, running, ready.
        assertTrue(h.contains("#define idle    (Puf_SM_State)0\n#define running    (Puf_SM_State)1\n#define ready    (Puf_SM_State)2\n"));
        assertTrue(h.contains("#define TIMEOUT    (Puf_PrimHdr_PrimId)0xa1000000"));
        assertTrue(h.contains("Puf_StateMachine * traffic_init( int i );"));
        String c = read(new File(tmp.getRoot(), "traffic.c"));
        assertTrue(c.contains("{ foo_START_REQ, { 1, 0 } },"));
        assertTrue(c.contains("Puf_SM_ResultCode onStart( Foo_StartReq *prim, void *arg );"));
        // No skeleton file is written in --nogui mode.
        assertFalse(new File(tmp.getRoot(), "skel.c").exists());
    }

    @Test
    public void noguiRefusesAnInvalidFile() throws Exception {
        // One transition is sent to a state that does not exist, so validation must fail.
        String text = read(Run.example("traffic.st")).replace("OK = idle; }; };", "OK = nowhere; }; };");
        Files.write(new File(tmp.getRoot(), "bad.st").toPath(), text.getBytes("UTF-8"));
        Run r = st("bad.st", "--nogui", "--app", Run.example("app.conf").getPath());
        assertEquals(1, r.exitCode);
        // The error ends the output and names the bad state, the result code and the owning state,
        // and no C file is produced.
        assertTrue(r.out.endsWith("Invalid state: \"nowhere\" for the \"OK\" result-code in the \"running\" state\n"));
        assertFalse(new File(tmp.getRoot(), "bad.c").exists());
    }

    @Test
    public void importSsmBuildsTheMachineFromTheTables() throws Exception {
        // The importer needs a file named th_prim_info in the working directory, supplied as a
        // copy of app.conf.
        copy("app.conf", tmp.getRoot(), "th_prim_info");
        copy("lamp_ssm.c", tmp.getRoot(), "lamp_ssm.c");
        Run r = st("lamp.st", "--import-ssm", "lamp_ssm.c", "LAMP_RC_OK", "--nogui");
        assertEquals(r.out, 0, r.exitCode);
        String h = read(new File(tmp.getRoot(), "lamp.h"));
        assertTrue(h.contains("#define LAMP_RC_OK    (Puf_SM_ResultCode)0\n#define LAMP_RC_DONE    (Puf_SM_ResultCode)1\n#define LAMP_RC_FAILED    (Puf_SM_ResultCode)2\n"));
        String c = read(new File(tmp.getRoot(), "lamp.c"));
        assertTrue(c.contains("{ LAMP_RC_DONE, LAMP_ON },\n    { LAMP_RC_FAILED, LAMP_OFF },"));
        assertTrue(c.contains("{ LAMP_RC_OK, LAMP_OFF },"));
        assertTrue(c.contains("{ foo_STOP_REQ, "));
        assertTrue(c.contains("      &tables,\n      LAMP_OFF,\n"));
        // a source that ends early is refused
        String text = read(Run.example("lamp_ssm.c"));
        // The source is cut just before the LAMP_RC_FAILED entry, so the input ends inside a
        // table.
        Files.write(new File(tmp.getRoot(), "cut_ssm.c").toPath(), text.substring(0, text.indexOf("{ LAMP_RC_FAILED")).getBytes("UTF-8"));
        r = st("cut.st", "--import-ssm", "cut_ssm.c", "LAMP_RC_OK", "--nogui");
        assertEquals(1, r.exitCode);
        // The failure is recorded in crash.txt, and no C file is written.
        assertTrue(read(new File(tmp.getRoot(), "crash.txt")).contains("unexpected end of cut_ssm.c"));
        assertFalse(new File(tmp.getRoot(), "cut.c").exists());
    }

    @Test
    public void startupFailureWritesCrashTxt() throws Exception {
        copy("traffic.st", tmp.getRoot(), "traffic.st");
        Run r = st("traffic.st", "--app", "missing.conf");
        assertEquals(1, r.exitCode);
        // A missing --app file ends the start with exit code 1 and puts the exception first in
        // crash.txt.
        assertTrue(read(new File(tmp.getRoot(), "crash.txt")).startsWith("java.io.FileNotFoundException: missing.conf"));
    }
}
