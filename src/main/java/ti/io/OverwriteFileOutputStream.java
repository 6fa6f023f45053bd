/*
 * Loads the whole file into a buffer when constructed, then overwrites that buffer byte by byte as
 * data is written. Flush or close rewrites the file only if some byte differed or the written
 * length differs from the file's length.
 */
package ti.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import ti.exceptions.ProgrammingErrorException;

/**
 * Output stream that rewrites an existing file only if the written
 * content differs from the file's current content.
 **/
class OverwriteFileOutputStream extends OutputStream {

  private File file;
  private boolean hasChanges = false;
  private byte[] buf;
  private int off = 0;
  private int length; // of the file

  OverwriteFileOutputStream(File file) {
    this.file = file;
    try {
      RandomAccessFile raf = new RandomAccessFile(file,"r");
      // The file length is cast to int, so the buffer size and the later length comparison both
      // use it.
      buf = new byte[length = (int)raf.length()];
      raf.readFully(buf);
      raf.close();
    } catch (IOException ioe) {
      throw new ProgrammingErrorException(ioe);
    }
  }

  public void write(int b) throws IOException {
    if (off >= buf.length) {
      // Growth is at least double; an empty file gives max(0, 1) = 1.
      byte[] newBuf = new byte[Math.max(2 * buf.length, off+1)];
      System.arraycopy(buf,0,newBuf,0,buf.length);
      buf = newBuf;
    }
    // Slots added by growth start as zero, so writing a zero there sets no flag; the length check
    // in flush catches that case.
    if (buf[off] != (byte)b) {
      hasChanges = true;
      buf[off] = (byte)b;
    }
    off++;
  }

  public void flush() throws IOException {
    if (off != length)
      hasChanges = true;
    if (hasChanges) {
      // The file is deleted first, so old bytes past off do not survive when the new content is
      // shorter.
      file.delete();
      RandomAccessFile raf  = new RandomAccessFile(file, "rw");
      raf.write(buf, 0, off);
      raf.close();
      // Records the new length and clears the flag, so flushing again without new writes leaves
      // the file alone.
      length = off;
      hasChanges = false;
    }
  }
  public void close() throws IOException {
    flush();
  }
}
