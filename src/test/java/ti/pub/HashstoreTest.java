/*
 * Exercises Hashstore, which reads and writes "key = value;" text with nested "{ }" tables, "[ ]"
 * lists, "#" comments and quoted strings. Each test parses the shared TEXT sample through read.
 * The tests then check typed lookups, a write-and-reparse round trip, deep cloning, the needsSave
 * flag and the errors for missing or malformed files.
 */
package ti.pub;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HashstoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The sample has a comment holding separators, a trailing comment, a quoted key with a leading
     * space, an empty string, a list mixing a word, a phrase and a table, and escaped quotes.
     */
    private static final String TEXT =
        "# a comment; with = separators\n" +
        "zeta = 0x10;  # trailing comment\n" +
        "\" ANY_PRIM\" = { flag = true; empty = \"\"; };\n" +
        "alpha = [ one, \"two words\", { depth = 4; } ];\n" +
        "mid = \"say \\\"hi\\\"\";\n";

    private static Hashstore read(String text) throws IOException {
        return new Hashstore(new StringReader(text));
    }

    @Test
    public void readsEntriesTablesListsAndCommentsInFileOrder() throws IOException {
        Hashstore hs = read(TEXT);
        // One stored value answers both ways: "0x10" is read as hex giving 16, while getString
        // keeps the text.
        assertEquals(Integer.valueOf(16), hs.getNumber("zeta"));
        assertEquals("0x10", hs.getString("zeta"));
        assertTrue(hs.getHashstore(" ANY_PRIM").getBoolean("flag"));
        assertEquals("", hs.getHashstore(" ANY_PRIM").getString("empty"));
        LinkedList list = hs.getList("alpha");
        assertEquals("two words", list.get(1));
        assertEquals("4", ((Hashstore) list.get(2)).getString("depth"));
        assertEquals("say \"hi\"", hs.getString("mid"));
        // keys() follows the order of the text, which write relies on to keep the file's layout.
        assertEquals(java.util.Arrays.asList("zeta", " ANY_PRIM", "alpha", "mid"), Collections.list(hs.keys()));
        // missing keys and values of another kind
        assertNull(hs.getString("alpha"));
        assertNull(hs.getHashstore("zeta"));
        assertNull(hs.getList("nothing"));
        assertNull(hs.getNumber("nothing"));
        assertFalse(hs.getBoolean("nothing"));
    }

    @Test
    public void writeReadsBackEqualInTheSameOrder() throws IOException {
        Hashstore hs = read(TEXT);
        // The value carries every separator, a newline and a trailing backslash, so the round trip
        // passes only if write quotes and escapes them.
        hs.put("comment", "line one;\nline # two {x} = [y],\\");
        hs.put("blank", " ");
        StringWriter out = new StringWriter();
        hs.write(out);
        Hashstore back = read(out.toString());
        assertEquals(hs, back);
        assertEquals(Collections.list(hs.keys()), Collections.list(back.keys()));
    }

    @Test
    public void cloneIsDeep() throws IOException {
        Hashstore hs = read(TEXT);
        Hashstore copy = (Hashstore) hs.clone();
        copy.getHashstore(" ANY_PRIM").put("flag", "false");
        copy.getList("alpha").add("three");
        ((Hashstore) copy.getList("alpha").get(2)).put("depth", "5");
        // The edits reach the nested table, the list and a table inside the list, so the original
        // matches a fresh parse only if clone copied every level.
        assertEquals(read(TEXT), hs);
        assertFalse(hs.equals(copy));
    }

    @Test
    public void needsSaveFollowsDeepEditsAndWrites() throws IOException {
        Hashstore hs = read(TEXT);
        assertFalse(hs.needsSave());
        ((Hashstore) hs.getList("alpha").get(2)).put("depth", "5");
        assertTrue(hs.needsSave());
        hs.write(new StringWriter());
        assertFalse(hs.needsSave());
        hs.remove("mid");
        assertTrue(hs.needsSave());
        hs.getHashstore(" ANY_PRIM").put("flag", null);
        assertFalse(hs.getHashstore(" ANY_PRIM").containsKey("flag"));
        // Restoring the removed value still counts as a change, because needsSave tracks edits
        // since the last write, not a difference from the text.
        hs.put("mid", "say \"hi\"");
        assertTrue(hs.needsSave());
    }

    @Test
    public void missingFileAndSyntaxErrorsAreTold() throws IOException {
        try {
            new Hashstore(new File(tmp.getRoot(), "none.st").getPath());
            fail();
        } catch (FileNotFoundException e) {
        }
        // Each sample breaks one rule: a missing semicolon, an unclosed table, list items without
        // a comma, an empty value and a stray closing brace.
        String[] bad = { "a = 1;\nb = 2\nc = 3;", "a = { b = 1;", "a = [ 1 2 ];", "a = ;", "} a = 1;" };
        for (int i = 0; i < bad.length; i++) {
            File f = tmp.newFile("bad" + i + ".conf");
            FileWriter w = new FileWriter(f);
            w.write(bad[i]);
            w.close();
            try {
                new Hashstore(f.getPath());
                fail(bad[i]);
            } catch (FileNotFoundException e) {
                fail(bad[i]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(f.getPath() + ":"));
            }
        }
    }

    @Test
    public void syntaxErrorNamesTheLine() {
        try {
            read("a = 1;\n\nb = 2\nc = 3;");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(":4:"));
        }
    }
}
