/*
 * Feeds C declaration text to TypedefParser and checks what it returns: typedefs in source order,
 * enum values and constant array sizes, enums joined to the next typedef, nested structs and
 * unions, recovery after errors, and $remote$ function declarations.
 */
package ti.primparser;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.LinkedList;

import org.junit.Test;

import ti.token.TokenReader;

public class TypedefParserTest {
    private static LinkedList parse(String text) throws Exception {
        return new TypedefParser(new TokenReader(new StringReader(text))).parse();
    }

    /**
     * Entries in the list are TypedefType, except for remote functions, which the last test reads
     * as RemoteFunctionType.
     */
    private static DataType type(LinkedList list, int i) {
        return ((TypedefType) list.get(i)).getType();
    }

    @Test
    public void enumValuesConstantsAndArraySizes() throws Exception {
        // A = 0, B = 1 << 3 = 8 and C = 9, so V[C] has size 9, and W[(8 | 2) - 1] = 10 - 1 = 9 as
        // well. The enum itself adds no entry, so index 0 is V.
        LinkedList list = parse(
            "enum { A, B = 1 << 3, C, };\n\n" +
            "typedef int V[C];\n" +
            "typedef int W[(B | 2) - 1];\n" +
            "typedef int L[1234];\n" +
            "typedef int M[2][3];\n");
        assertEquals(9, ((ArrayType) type(list, 0)).getSize());
        assertEquals(9, ((ArrayType) type(list, 1)).getSize());
        ArrayType vla = (ArrayType) type(list, 2);
        // L[1234] is expected to get the same size as an array built with a null size.
        assertEquals(new ArrayType(null, vla.getType()).getSize(), vla.getSize());
        ArrayType m = (ArrayType) type(list, 3);
        // In M[2][3] the outer array has size 2, and its element is an array of size 3.
        assertEquals(2, m.getSize());
        assertEquals(3, ((ArrayType) m.getType()).getSize());
    }

    @Test
    public void enumOnThePreviousLineJoinsTheTypedef() throws Exception {
        LinkedList list = parse(
            "typedef unsigned char U8;\n" +
            "enum { X = 2, Y, Z = 0XFFFFFFFF };\n" +
            "typedef U8 E;\n" +
            "enum { Z };\n" +
            "\n" +
            "typedef U8 F;\n");
        // The enum on the line just above "typedef U8 E" makes E an enum over U8. Y follows X = 2,
        // so it is 3, and 0XFFFFFFFF reads back as -1.
        EnumType e = (EnumType) type(list, 1);
        assertEquals(3, e.getValue("Y"));
        assertEquals(-1, e.getValue("Z"));
        assertEquals("U8", e.getDataType().getTypeName());
        // The blank line between the second enum and F keeps it from joining F.
        assertFalse(type(list, 2) instanceof EnumType);
    }

    @Test
    public void structsUnionsAndDuplicates() throws Exception {
        LinkedList list = parse(
            "typedef struct { int a; union { int b; char c; } u; char *p; } S;\n" +
            "typedef int S;\n" +
            "typedef long T;\n");
        // The second typedef of S is dropped, leaving S and T.
        assertEquals(2, list.size());
        ComplexType s = (ComplexType) type(list, 0);
        // The nested union counts as one member u, giving a, u and p.
        assertEquals(3, s.getMemberCount());
        assertTrue(s.getMemberType("u") instanceof UnionType);
        assertTrue(s.getMemberType("p") instanceof PointerType);
        assertEquals("long", type(list, 1).getTypeName());
    }

    @Test
    public void parsingGoesOnAfterASyntaxError() throws Exception {
        // A's unknown member type doesn't stop the parse: B is still read and ends the list.
        LinkedList list = parse("typedef struct { Unknown x; } A;\ntypedef int B;\n");
        assertEquals("B", ((TypedefType) list.getLast()).getTypedefName());
    }

    @Test
    public void remoteFunctionsTakeInoutParameters() throws Exception {
        // f(void) has no parameters. Only g's parameter marked $inout$ reports inout.
        LinkedList list = parse("$remote$ int f(void);\n$remote$ char g(int a, $inout$ int *b);\n");
        RemoteFunctionType f = (RemoteFunctionType) list.get(0);
        RemoteFunctionType g = (RemoteFunctionType) list.get(1);
        assertEquals(0, f.getParameterCount());
        assertEquals(2, g.getParameterCount());
        assertFalse(g.getParameter(0).inout());
        assertTrue(g.getParameter(1).inout());
        assertEquals("b", g.getParameter(1).getName());
    }
}
