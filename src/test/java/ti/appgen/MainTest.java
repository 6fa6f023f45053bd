/*
 * Tests ti.appgen.Main by running it as a separate process. generate runs it once on the shipped
 * app.conf and stores app.h and app.c for the tests that only inspect text. Other tests run it
 * again in fresh folders, passing an edited copy of app.conf on standard input with "-". They then
 * check the output, the exit code, and which files were or were not written.
 */
package ti.appgen;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ti.Run;

/**
 * Runs ti.appgen.Main on the shipped app.conf, which names all five plug-ins.
 */
public class MainTest {
    /**
     * One temporary folder for the whole class; each test makes its own subfolder so that outputs
     * do not mix.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static File dir;
    private static String h, c;

    private static String read(File d, String name) throws Exception {
        return new String(Files.readAllBytes(new File(d, name).toPath()), "UTF-8");
    }

    /**
     * The raw text of the shipped config, used as the base that tests edit with string
     * replacements before sending it through standard input.
     */
    private static String conf() throws Exception {
        return read(Run.example("."), "app.conf");
    }

    @BeforeClass
    public static void generate() throws Exception {
        dir = tmp.newFolder("app");
        Run r = Run.main(dir, null, "ti.appgen.Main", Run.example("app.conf").getPath());
        // r.out is the failure message, so a failed run shows what the program printed.
        assertEquals(r.out, 0, r.exitCode);
        // The output lands in dir because that is the working directory of the child process.
        h = read(dir, "app.h");
        c = read(dir, "app.c");
    }

    @Test
    public void headerAndSourceOfTheApplication() {
        assertTrue(h.contains("    MAX_EH_ID = 8,\n    FOO_EH_ID = 1,\n    QUEUE_DEPTH = 16,\n"));
        assertTrue(h.contains("    NOS_TABLE,\n    MM_TABLE,\n    MENU_TABLE,\n    LOG_PRIM_TABLE,\n    OBSERVABLES,\n"));
        assertTrue(h.contains("#define foo_START_REQ (Puf_PrimHdr_PrimId)0xa0000201\n"));
        assertTrue(h.contains("#define foo_START_CNF (Puf_PrimHdr_PrimId)0xa0000301\n"));
        assertTrue(h.contains("#define bar_STOP_REQ (Puf_PrimHdr_PrimId)0xa0000402\n"));
        assertTrue(c.contains("PUF_GR_EVENT_HANDLER_ENTRY(&foo_primReceiver,foo_init,foo_main,1,TRUE,\"foo\");"));
        assertTrue(c.contains("ehs[] = {\n    NULL, /* Poor use of a directly-looked-up EhId!!! */\n    &foo_eventHandler,\n    &bar_eventHandler,\n    &dsp_eventHandler,\n};"));
        assertTrue(c.contains("(Puf_PrimHdr_PrimId)0xa0000601,       /* dsp_DATA_REQ */"));
        // (?s) lets .* span newlines; the queue ids may be any digits, but the depths must be 16
        // and then 4.
        assertTrue(c.matches("(?s).*PUF_GR_QUEUE_ENTRY\\(\\d+,16\\),\n    PUF_GR_QUEUE_ENTRY\\(\\d+,4\\),.*"));
        assertTrue(c.contains("#define main_task PUF_GR_TASK_ENTRY(\"main\",4096,10,main_task,2,main_queues,2,main_eventHandlers)"));
        assertTrue(c.contains("    { OBSERVABLES, (void *)OBSERVABLES_data },\n};"));
        assertTrue(c.contains("    {  appSpecificData, 5 },\n    PUF_GLOBAL_REGISTRY(4,ehs,queueIds,8,1,tasks)\n"));
    }

    @Test
    public void configFromStandardInput() throws Exception {
        File d = tmp.newFolder("stdin");
        // Given "-", the config is read from standard input and the output is named stdin; --name
        // replaces that name.
        Run.main(d, conf(), "ti.appgen.Main", "-");
        assertTrue(read(d, "stdin.h").contains("#ifndef __STDIN_H__"));
        assertTrue(new File(d, "stdin.c").exists());
        Run.main(d, conf(), "ti.appgen.Main", "--name", "named", "-");
        assertTrue(read(d, "named.c").contains("#include \"named.h\""));
    }

    @Test
    public void nosPlugin() throws Exception {
        assertTrue(h.contains("void main_task_wrapper_main(void);"));
        assertTrue(c.contains("    { MAIN_TASK, \"main\", NULL, NULL },"));
        assertTrue(read(dir, "main_os.h").contains("task( MAIN_TASK, 4096 * STACK_MULTIPLY, main_task_wrapper_main, 10, 16, 0, 0 )"));
    }

    @Test
    public void mmTablePluginOrdersHandlersAfterTheirDependencies() {
        assertTrue(h.contains("    MM_MMEH_ACTIVATION_MODE_normal = 0,\n    MM_MMEH_ACTIVATION_MODE_service = 1,\n    MM_MMEH_ACTIVATION_MODE_base = 2\n"));
        // foo depends on bar in mode normal and on dsp in any other mode; service holds the group base
        assertTrue(c.contains(" *   normal mode: bar foo dsp\n *   service mode: idle dsp foo\n *   base mode: dsp foo\n"));
        assertTrue(c.contains("{ &normal_mode_states[1], &normal_mode_present[1], 1, 1, FOO_EH_ID, MM_DATA_RESPONSE_REQUIRED, MM_DATA_RESPONSE_REQUIRED  },"));
        assertTrue(c.contains("    { service_mode_table, 3 },"));
    }

    @Test
    public void menuTablePlugin() {
        assertTrue(c.contains("#define _menu_table_0   {\"start\", \"start foo\", \"<mode>\", \"%d\", \"foo_cmdStart\", 0, NULL }"));
        assertTrue(c.contains("#define _menu_table_1_0   {\"level\", \"set the log level\", \"<level>\", \"%u\", \"foo_cmdLevel\", 0, NULL }"));
        assertTrue(c.contains("#define _menu_table_1  {\"debug\", NULL, NULL, NULL, NULL, 1, _menu_table_1_arr }"));
        assertTrue(c.contains("#define MENU_TABLE_data &menu_table"));
    }

    @Test
    public void logPrimTablePlugin() {
        assertTrue(c.contains("{ 0, -1 },\n{ 1, 0 },  // foo\n{ 2, 5 },  // bar\n{ 3, 12 },  // dsp\n};"));
        assertTrue(c.contains("log_Control_Prim_BitOffset_Table[3];"));
        assertTrue(c.contains("    { 4 , 8 , 16 , 3 , log_Control_Prim_BitOffset_Table  , primLogInfo },"));
    }

    @Test
    public void observablePlugin() {
        assertTrue(h.contains("#define FOO_STATS_INIT(logicalId) foo_stats[logicalId] = obsd_Observable_init(\"FooStats\",sizeof(Foo_Stats),FALSE,TRUE,logicalId,NULL,NULL,0)"));
        assertTrue(h.contains("#define FOO_LEVEL_INIT() \n"));
        assertTrue(h.contains("#define FOO_MODE_NOTIFY() \n"));
        assertTrue(c.contains("Obsd_ObservableId foo_stats[2] = {OBSD_OBSERVABLE_ID_NULL,OBSD_OBSERVABLE_ID_NULL};"));
    }

    @Test
    public void pluginThatIsNoJavaClassGoesToTheScriptInterpreter() throws Exception {
        File d = tmp.newFolder("bad");
        // Swaps one plug-in class name for a name that is not a class; the run must report it,
        // exit non-zero and write no source file.
        Run r = Run.main(d, conf().replace("ti.appgen.MenuTablePlugin", "menuScript"), "ti.appgen.Main", "-");
        assertTrue(r.out, r.out.contains("java.lang.RuntimeException: unable to load plugin: menuScript"));
        assertNotEquals(0, r.exitCode);
        assertFalse(new File(d, "stdin.c").exists());
    }

    @Test
    public void duplicateEhIdKeepsTheFirstHandler() throws Exception {
        File d = tmp.newFolder("dup");
        // Changing "ehId = 3;" to "ehId = 2;" gives dsp the same id as bar; the assertions below
        // expect dsp to be dropped from the handler list and from the log table.
        String conf = conf().replace("ehId = 3;", "ehId = 2;");
        Run r = Run.main(d, conf, "ti.appgen.Main", "-");
        assertTrue(r.out.contains("error: dsp: ignoring because of duplicate event handler id"));
        String src = read(d, "stdin.c");
        assertTrue(src.contains("ehs[] = {\n    NULL, /* Poor use of a directly-looked-up EhId!!! */\n    &foo_eventHandler,\n    &bar_eventHandler,\n};"));
        assertTrue(src.contains("{ 2, 5 },  // bar\n};"));
    }

    @Test
    public void failedGenerationExitsWithAnError() throws Exception {
        File d = tmp.newFolder("fail");
        // A config file that does not exist in the working directory must give a non-zero exit
        // code.
        assertNotEquals(0, Run.main(d, null, "ti.appgen.Main", "missing.conf").exitCode);
        String conf = conf();
        int modes = conf.indexOf("modes = {");
        // Removes the text from "modes = {" through the next "};" (the + 2 skips those two
        // characters), so the config no longer has that block.
        Run r = Run.main(d, conf.substring(0, modes) + conf.substring(conf.indexOf("};", modes) + 2),
                         "ti.appgen.Main", "-");
        assertTrue(r.out, r.out.contains("at ti.appgen.MmTablePlugin.<init>"));
        assertNotEquals(0, r.exitCode);
        // The header must not be written when generation fails.
        assertFalse(new File(d, "stdin.h").exists());
        File nos = tmp.newFolder("nos");
        // A directory named main_os.h blocks that file from being written, which makes the run
        // fail before stdin.c is written.
        assertTrue(new File(nos, "main_os.h").mkdir());
        assertNotEquals(0, Run.main(nos, conf, "ti.appgen.Main", "-").exitCode);
        assertFalse(new File(nos, "stdin.c").exists());
    }
}
