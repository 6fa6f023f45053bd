/*
 * Imports a state machine from example SSM C header and source files through GenST.importSSM, then
 * checks its states, result codes, handlers and transitions. A second test checks that importSSM
 * returns null for a header that is missing or cannot be read. Both tests copy app.conf into
 * th_prim_info in the working directory and delete it in finally.
 */
package ti.st.ssm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import ti.Run;
import ti.st.STDataFile;
import ti.st.STDecision;

public class GenSTTest {
    @Test
    public void importsStatesMetastatesAndResultCodes() throws Exception {
        // GenST reads the application config from th_prim_info in the working directory
        File info = new File("th_prim_info");
        // Files.copy without a replace option throws if th_prim_info is already there.
        Files.copy(Run.example("app.conf").toPath(), info.toPath());
        try {
            // The first import's result is dropped; only the second one is checked.
            GenST.importSSM(Run.example("lamp_ssm.h").getPath(), Run.example("lamp_ssm.c").getPath(), "LAMP_RC_OK");
            // a second import in the same run gives the same machine
            STDataFile f = GenST.importSSM(Run.example("lamp_ssm.h").getPath(), Run.example("lamp_ssm.c").getPath(), "LAMP_RC_OK");
            assertEquals("LAMP_OFF", f.getInitialState());
            assertEquals(Arrays.asList("LAMP_OFF", "LAMP_ON"), Arrays.asList(f.getStates()));
            assertEquals(Arrays.asList("LAMP_RC_DONE", "LAMP_RC_FAILED", "LAMP_RC_OK"), Arrays.asList(f.getResultCodes()));
            assertEquals("foo_START_REQ", f.getHandler("lamp_onStart").getEvent());
            STDecision off = f.getState("LAMP_OFF").getDecision("foo_START_REQ");
            assertEquals("lamp_onStart", off.getHandlerFxn());
            assertEquals("LAMP_ON", off.getTransition("LAMP_RC_DONE"));
            assertEquals("LAMP_OFF", off.getTransition("LAMP_RC_FAILED"));
            assertEquals("LAMP_OFF", f.getState("LAMP_ON").getDecision("foo_STOP_REQ").getTransition("LAMP_RC_OK"));
            f.validate();
        } finally {
            // Deleted in finally, so later tests start without the file.
            info.delete();
        }
    }

    @Test
    public void headerThatCannotBeReadGivesNull() throws Exception {
        File info = new File("th_prim_info");
        Files.copy(Run.example("app.conf").toPath(), info.toPath());
        File hdr = new File("many_ssm.h");
        // Builds a header with states S0 to S59 in one enum, followed by two enums of one member
        // each.
        StringBuilder states = new StringBuilder("enum { ");
        for (int i = 0; i < 60; i++)
            states.append("S" + i + ", ");
        Files.write(hdr.toPath(), (states + "};\nenum { M };\nenum { R };\n").getBytes("UTF-8"));
        try {
            assertNull(GenST.importSSM("missing_ssm.h", Run.example("lamp_ssm.c").getPath(), "LAMP_RC_OK"));
            // This header gives null, just as the missing file does.
            assertNull(GenST.importSSM(hdr.getPath(), Run.example("lamp_ssm.c").getPath(), "LAMP_RC_OK"));
        } finally {
            info.delete();
            hdr.delete();
        }
    }
}
