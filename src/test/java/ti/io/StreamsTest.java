/*
 * Checks the data and file streams: unsigned bytes, shorts and ints written through a checksumming
 * stream read back unchanged, and FileModeWriter refuses, rewrites or leaves alone an existing
 * file depending on its flag and on whether the content changed.
 */
package ti.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unsignedValuesRoundTripAndChecksum() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ChecksumOutputStream sum = new ChecksumOutputStream(bytes);
        BetterDataOutputStream out = new BetterDataOutputStream(sum);
        out.writeUByte(0xfe);
        out.writeUShort(0x12ff);
        out.writeUInt(0xfedcba98L);
        out.flush();
        // 0xfe + 0x12 + 0xff + 0xfe + 0xdc + 0xba + 0x98 = 0x53b, whose negative is 0xfac5
        assertEquals(0xfac5, sum.get16bitChecksum());
        // Each value reads back exactly as written, including 0xfedcba98, which is too large for a
        // signed int and so comes back as a long.
        BetterDataInputStream in = new BetterDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(0xfe, in.readUByte());
        assertEquals(0x12ff, in.readUShort());
        assertEquals(0xfedcba98L, in.readUInt());
    }

    @Test
    public void fileModeWriterRefusesOrOverwritesOnlyWhenChanged() throws Exception {
        File f = new File(tmp.getRoot(), "a/b/out.txt");
        // The directories a/b don't exist yet; this writer, with the trailing true, writes the
        // file there anyway.
        Writer w = new FileModeWriter(f.getPath(), false, true);
        w.write("first version");
        w.close();
        try {
            // Without overwrite, an existing file makes the constructor throw before anything is
            // written.
            new FileModeWriter(f.getPath(), false);
            fail();
        } catch (FileExistsException e) {
        }
        // Setting the time to 1000 ms shows whether the next write touches the file.
        f.setLastModified(1000);
        w = new FileModeWriter(f.getPath(), true);
        w.write("first version");
        w.close();
        // Writing the same content leaves the file untouched, so its time is still 1000.
        assertEquals(1000, f.lastModified());
        w = new FileModeWriter(f.getPath(), true);
        w.write("second");
        w.close();
        assertEquals("second", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        new FileModeWriter(f.getPath(), true).close();
        w = new FileModeWriter(f.getPath(), true);
        // A single NUL character is written as one byte.
        w.write("\0");
        w.close();
        assertEquals(1, f.length());
    }
}
