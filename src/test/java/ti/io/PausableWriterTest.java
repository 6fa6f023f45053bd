/*
 * Runs PausableWriter's own main in a separate process: by default its self test must report the
 * dropping case as passed with no failure, and with -p no line reports PASSED.
 */
package ti.io;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import ti.Run;

public class PausableWriterTest {
    @Test
    public void selfTestPassesAndParanoidModeFails() throws Exception {
        Run r = Run.main(new File("."), null, "ti.io.PausableWriter");
        assertTrue(r.out, r.out.contains("PASSED:Dropping behavior"));
        assertFalse(r.out, r.out.contains("FAILED"));
        Run p = Run.main(new File("."), null, "ti.io.PausableWriter", "-p");
        assertFalse(p.out, p.out.contains("PASSED"));
    }
}
