/*
 * Checks that an AppRecord built from Hashstore text resolves named constants, copies inherited
 * primitives under a new prefix, lists each handler's primitives through PrimlistDumperVisitor,
 * and rejects bad input. Each test builds its record from the shared BASE text, sometimes with one
 * piece swapped by String.replace.
 */
package ti.apprec;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import ti.appgen.PrimlistDumperVisitor;
import ti.pub.Hashstore;

public class AppRecordTest {
    /**
     * A names B and B is 0x3, so both resolve to 3. That gives foo an ehId of 3 and foo_X_CNF a
     * primNum of 3. bar inherits foo's primitives with the foo_ prefix renamed to bar_.
     */
    private static final String BASE =
        "constants = { A = B; B = 0x3; };\n" +
        "directEhIdLookupTableSize = A;\n" +
        "eventHandlers = {\n" +
        "  foo = { type = NullEventHandler; ehId = B; interface = {\n" +
        "    inputs = { foo_X_REQ = { primNum = 1; }; };\n" +
        "    outputs = { foo_X_CNF = { primNum = A; }; }; }; };\n" +
        "  bar = { type = NullEventHandler; ehId = 5; interface = {\n" +
        "    inputs = { bar_Y_REQ = { primNum = 2; }; };\n" +
        "    outputs = { };\n" +
        "    inherits = { from = foo; oldPrefix = foo_; newPrefix = bar_; }; }; };\n" +
        "};\n" +
        "tasks = { };\n";

    /**
     * The second argument is a fixed name that none of the assertions look at.
     */
    private static AppRecord app(String text) throws Exception {
        return new AppRecord(new Hashstore(new StringReader(text)), "t");
    }

    @Test
    public void primlistDumperListsEachHandlersPrimitives() throws Exception {
        StringWriter w = new StringWriter();
        app(BASE).visit(new PrimlistDumperVisitor(w), null);
        // foo is listed with ehId 3. Its input keeps primNum 1, but its output, whose primNum is A
        // = 3, is printed as 259 = 0x100 + 3.
        assertTrue(w.toString().startsWith("EH: foo 3\nfoo_X_REQ 1\nfoo_X_CNF 259\nEND\n\n\n\nEH: bar 5\n"));
        // bar_X_REQ and bar_X_CNF appear in bar's list only through the inherits block, which
        // renames foo_X_REQ and foo_X_CNF.
        assertTrue(w.toString().contains("bar_X_REQ 1\n"));
        assertTrue(w.toString().contains("bar_Y_REQ 2\n"));
        assertTrue(w.toString().contains("bar_X_CNF 259\nEND\n"));
    }

    @Test
    public void constantsResolveByNameAndInheritsRenames() throws Exception {
        AppRecord app = app(BASE);
        assertEquals(3, app.getDirectEhIdLookupTableSize());
        InterfaceRecord bar = app.getEventHandlerRecord("bar").getInterfaceRecord();
        PrimitiveRecord x = bar.getOutputPrimitiveRecord("bar_X_CNF");
        assertEquals(3, x.getPrimNum());
        assertEquals(5, x.getEhId());
        // The full primitive id is checked as one value, with the renamed output at ehId 5 and
        // primNum 3.
        assertEquals(0xa0000b03L, x.getPrimId());
        // Five primitives: foo's two, bar's own bar_Y_REQ, and the two bar inherits.
        assertEquals(5, app.getPrimitiveRecords().length);
    }

    @Test
    public void unknownConstantAndDuplicatePrimitiveNumbersFail() throws Exception {
        try {
            // C is not among the constants, so building the record itself throws.
            app(BASE.replace("ehId = 5;", "ehId = C;"));
            fail();
        } catch (RecordException e) {
        }
        // The record builds with two primitives numbered 1 in bar, its own and the inherited
        // bar_X_REQ. The clash is only reported when getPrimitiveRecords is called.
        AppRecord dup = app(BASE.replace("bar_Y_REQ = { primNum = 2; }", "bar_Y_REQ = { primNum = 1; }"));
        try {
            dup.getPrimitiveRecords();
            fail();
        } catch (RecordException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("duplicate primitive number: 1 used by"));
        }
    }
}
