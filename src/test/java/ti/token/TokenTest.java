/*
 * Runs ti.token.Test as a separate program on a small config file and checks the tokens it prints
 * in parentheses.
 */
package ti.token;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ti.Run;

public class TokenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void testProgramPrintsTheTokens() throws Exception {
        File f = tmp.newFile("in.conf");
        FileWriter w = new FileWriter(f);
        // Quotes make "b c" one token, a backslash keeps ";" inside d;e and ;g, and # and CRLF
        // come out as (#) and (<EOL>).
        w.write("a = \"b c\";# x\r\nd\\;e,f \\;g");
        w.close();
        Run r = Run.main(tmp.getRoot(), null, "ti.token.Test", f.getPath());
        assertTrue(r.out, r.out.startsWith("(a) (=) (b c) (;) (#) (x) (<EOL>) (d;e) (,) (f) (;g) "));
    }
}
