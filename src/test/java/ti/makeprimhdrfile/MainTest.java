/*
 * Runs the header-list tool on the example app.conf and expects one include per header: the
 * handler headers first, then the dbm header, then the rest.
 */
package ti.makeprimhdrfile;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import ti.Run;

public class MainTest {
    @Test
    public void printsHandlerThenDbmThenOtherHeaders() throws Exception {
        Run r = Run.main(new File("."), null, "ti.makeprimhdrfile.Main", Run.example("app.conf").getPath());
        assertEquals("#include \"foo_FooEh.h\"\n#include \"bar_Prims.h\"\n#include \"dsp_DspEh.h\"\n" +
                     "#include \"dbm_Items.h\"\n#include \"puf_Types.h\"\n", r.out);
    }
}
