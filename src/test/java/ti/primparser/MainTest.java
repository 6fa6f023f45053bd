/*
 * Runs the primitive parser as a separate process over the example header and configs, then reads
 * the Java and C sources it generates. One full run in runAllJobs fills the shared gen folder that
 * most tests inspect. The others make their own runs to cover stdin input, -P, skipping and
 * deleting, altered input and errors.
 */
package ti.primparser;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ti.Run;

/**
 * Runs ti.primparser.Main on the shipped example header and configs.
 */
public class MainTest {
    /**
     * A class rule, so the folder and the full run's output last across every test.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static File gen;
    private static Run full;

    private static String read(File dir, String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
    }

    private static Run run(String input, String... args) throws Exception {
        // The process runs in the examples folder so names like x.i and parser.conf resolve.
        // input, when given, is fed to standard input.
        return Run.main(Run.example("."), input, "ti.primparser.Main", args);
    }

    @BeforeClass
    public static void runAllJobs() throws Exception {
        gen = tmp.newFolder("gen");
        // -f names the header, -c and -p the configs, -d the output folder. -o lets existing files
        // be overwritten, and -m and -r name the make dependency file and the remote function C
        // file.
        full = run(null, "-f", "x.i", "-c", "parser.conf", "-p", "app.conf", "-d", gen.getPath(), "-o", "-s", "-t", "2",
                   "-m", new File(tmp.getRoot(), "deps.mk").getPath(), "-r", new File(tmp.getRoot(), "rpc.c").getPath());
        // The process output is the failure message, so a non-zero exit shows what went wrong.
        assertEquals(full.out, 0, full.exitCode);
    }

    @Test
    public void structUnionAndEnumClassesOfTheUsedTypes() throws Exception {
        String en = read(gen, "ti/th/prim/Foo_Mode.java");
        // Enum constants keep the values from the header: RUN is 4, STOP 5 and IDLE 0.
        assertTrue(en.contains("public static final Foo_Mode RUN = new Foo_Mode( (byte)4, \"RUN\" );"));
        assertTrue(en.contains("new Foo_Mode( (byte)5, \"STOP\" )"));
        assertTrue(en.contains("new Foo_Mode( (byte)0, \"IDLE\" )"));
        // The union's members become a 32-bit basic type and a 4-element array of 8-bit values.
        assertTrue(read(gen, "ti/th/prim/Foo_Data.java").contains("UnionTypeDescriptor( new PrimitiveSupport.TypeDescriptor[] { PrimitiveSupport.BASIC_TYPE_32, new PrimitiveSupport.ArrayTypeDescriptor( PrimitiveSupport.BASIC_TYPE_8, 4 )"));
        // the "Puf_" complex type prefix becomes the subpackage puf
        assertTrue(read(gen, "ti/th/prim/puf/PrimHdr.java").contains("final public class PrimHdr"));
        // the values[FOO_MODE_STOP] array takes its size from the enum constant
        assertTrue(read(gen, "ti/th/prim/Foo_StartReq.java").contains("ArrayTypeDescriptor( PrimitiveSupport.BASIC_TYPE_32, 5 )"));
        // the stringifier of parser.conf becomes a decode method
        assertTrue(read(gen, "ti/th/prim/Foo_Stats.java").contains("return \"level \" + level;"));
    }

    @Test
    public void primitiveObservationAndDbmItemClasses() throws Exception {
        String prim = read(gen, "ti/th/prim/foo_START_REQ.java");
        assertTrue(prim.contains("public final class foo_START_REQ extends ti.th.prim.Foo_StartReq"));
        // foo_START_REQ's header is built with 1, 0, 1 as its first arguments.
        assertTrue(prim.contains("new ti.th.prim.puf.PrimHdr( 1,\n                                 0,\n                                 1,"));
        // inherited from foo under the bar_ prefix, direction bit set for a confirmation
        assertTrue(read(gen, "ti/th/prim/bar_START_CNF.java").contains("new ti.th.prim.puf.PrimHdr( 2,\n                                 1,\n                                 1,"));
        assertTrue(read(gen, "ti/th/obs/FooStats.java").contains("public final class FooStats implements Observation"));
        String dbm = read(gen, "ti/th/dbm/FooDbmPoints.java");
        // The dbm item keeps its id and record count from app.conf.
        assertTrue(dbm.contains("private static int id = 17;"));
        assertTrue(dbm.contains("private static int numRecords = 4;"));
        assertTrue(read(gen, "ti/th/dbm/FooDbmLevel.java").contains("private static boolean records = false;"));
    }

    @Test
    public void nameLists() throws Exception {
        String prims = read(gen, "ti/th/prim/PrimNames.java");
        for (String p : new String[] { "foo_START_REQ", "foo_STOP_REQ", "foo_START_CNF", "bar_START_REQ", "bar_STOP_REQ", "bar_RESET_REQ", "bar_START_CNF" })
            assertTrue(p, prims.contains("\"" + p + "\","));
        // Handler names come out in the order foo, bar, dsp, idle.
        assertTrue(read(gen, "ti/th/prim/EhNames.java").contains("\"foo\",\n    \"bar\",\n    \"dsp\",\n    \"idle\","));
        String dbmNames = read(gen, "ti/th/dbm/DbmItemNames.java");
        assertTrue(dbmNames.contains("\"FooDbmLevel\"") && dbmNames.contains("\"FooDbmPoints\""));
    }

    @Test
    public void makeDependenciesAndRemoteFunctionTable() throws Exception {
        // The make fragment lists x.h, the header named in x.i.
        assertEquals("PRIMPARSER_DEPENDS =  x.h\n", read(tmp.getRoot(), "deps.mk"));
        String c = read(tmp.getRoot(), "rpc.c");
        assertTrue(c.contains("RPCS_TABLE_ENTRY_ARG(\"level\", RPCS_UNSIGNED_INT, 8),"));
        assertTrue(c.contains("RPCS_TABLE_ENTRY_ARG(\"count\", RPCS_INOUT_POINTER, 4),"));
        assertTrue(c.contains("(void *)foo_setLevel"));
        assertTrue(read(gen, "ti/th/RpcTable.java").contains("new String[] {\"level\",\"count\",}"));
    }

    @Test
    public void stdinOnlyPrimsSkippingAndCleanup() throws Exception {
        File out = tmp.newFolder("p");
        File stale = new File(out, "stale.java");
        stale.createNewFile();
        // No -f is given, so x.i's text is read from standard input. -P writes primitive classes
        // only, which is why Foo_StartReq.java is missing.
        Run r = run(new String(Files.readAllBytes(Run.example("x.i").toPath()), "UTF-8"),
                    "-c", "parser.conf", "-p", "app.conf", "-d", out.getPath(), "-P");
        assertEquals(r.out, 0, r.exitCode);
        assertTrue(new File(out, "ti/th/prim/foo_START_REQ.java").exists());
        assertFalse(new File(out, "ti/th/prim/Foo_StartReq.java").exists());
        // Under -d, a file left from before is deleted and reported.
        assertFalse(stale.exists());
        assertTrue(r.out.contains("deleting: " + stale));
        // without -o an existing file is skipped
        File table = new File(out, "ti/th/RpcTable.java");
        Files.write(table.toPath(), "kept".getBytes("UTF-8"));
        // The rerun has no -o, so the existing class and the hand-edited RpcTable.java are both
        // left as they are.
        r = run(null, "-f", "x.i", "-c", "parser.conf", "-p", "app.conf", "-d", out.getPath(), "-P",
                "-r", new File(tmp.getRoot(), "rpc2.c").getPath());
        assertTrue(r.out.contains("Skipping " + out + "/ti/th/prim/foo_START_REQ.java because it already exists!"));
        assertEquals("kept", read(out, "ti/th/RpcTable.java"));
        // without -d the working directory gets the output, and nothing in it is deleted
        File cwd = tmp.newFolder("cwd");
        File input = new File(cwd, "input.i");
        input.createNewFile();
        // Run from cwd with absolute input paths and no -d, output lands in cwd, and input.i there
        // is not deleted.
        r = Run.main(cwd, null, "ti.primparser.Main", "-f", Run.example("x.i").getPath(), "-c", Run.example("parser.conf").getPath(), "-s");
        assertEquals(r.out, 0, r.exitCode);
        assertTrue(input.exists());
        assertTrue(new File(cwd, "ti/th/prim/PrimNames.java").exists());
    }

    @Test
    public void paddingPrefixedEnumNamesAndDbmArraysOfStructs() throws Exception {
        // The edits give two enum constants names that start with another constant's name, add a
        // __dummy0 padding member before reason, and add a 3-element array of Foo_Point.
        String x = read(Run.example("."), "x.i").replace("FOO_MODE_IDLE", "FOO_MODE_STOP_IDLE").replace("FOO_MODE_RUN", "FOO_MODE_STOP_RUN")
            .replace("    Uint8 reason;", "    Uint8 __dummy0;\n    Uint8 reason;") + "typedef Foo_Point Foo_Path[3];\n";
        File conf = new File(tmp.getRoot(), "path.conf");
        Files.write(conf.toPath(), read(Run.example("."), "app.conf")
                    .replace("dbmItems = {", "dbmItems = {\n    FooDbmPath = { type = Foo_Path; id = 0x12; version = 1; };").getBytes("UTF-8"));
        File out = tmp.newFolder("odd");
        Run r = run(x, "-c", "parser.conf", "-p", conf.getPath(), "-d", out.getPath());
        assertEquals(r.out, 0, r.exitCode);
        // STOP keeps its value even though two other names now start with FOO_MODE_STOP.
        assertTrue(read(out, "ti/th/prim/Foo_Mode.java").contains("new Foo_Mode( (byte)5, \"STOP\" )"));
        // The padding member does not show up in the field name list.
        assertTrue(read(out, "ti/th/prim/foo_STOP_REQ.java").contains("{ \"source ehId\", \"reason\" };"));
        // Each array element is created and then read on its own.
        assertTrue(read(out, "ti/th/dbm/FooDbmPath.java").contains("      value[i] = new ti.th.prim.Foo_Point();\n      value[i].readExternal(in);"));
    }

    @Test
    public void usageAndSyntaxErrors() throws Exception {
        // An unknown option prints the usage line.
        assertTrue(run(null, "-x").out.startsWith("args: [-o][-b][-c file]"));
        Run r = run("# 1 \"y.h\"\n\ntypedef struct {\n  Bogus x;\n} A;\ntypedef int B;\n",
                    "-c", "parser.conf", "-d", tmp.newFolder("e").getPath());
        assertTrue(r.out, r.out.startsWith("Syntax Error: y.h:3: undefined type \"Bogus\""));
        File conf = new File(tmp.getRoot(), "bad.conf");
        // Pointing primStruct at a struct that is not a primitive must fail with a message and a
        // non-zero exit.
        Files.write(conf.toPath(), read(Run.example("."), "app.conf").replace("primStruct = Foo_StopReq;", "primStruct = Foo_Point;").getBytes("UTF-8"));
        r = run(null, "-f", "x.i", "-c", "parser.conf", "-p", conf.getPath(), "-d", tmp.newFolder("bad").getPath());
        assertTrue(r.out, r.out.contains("It appears like ti.th.prim.Foo_Point is not a primitive structure!!!"));
        assertNotEquals(0, r.exitCode);
    }
}
