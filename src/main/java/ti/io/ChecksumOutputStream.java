package ti.io;

import java.io.IOException;
import java.io.OutputStream;

/** 
 * Helper class for computing the 16 bit checksum
 * during a write operation.
 **/
public class ChecksumOutputStream extends OutputStream {

  private long accsum = 0;
  private OutputStream out;

  /**
   * Creates a new ChecksumOutputStream for the given
   * OutputStream.
   **/
  public ChecksumOutputStream(OutputStream out) {
    this.out = out;
  }

  /**
   * write() method is overriden and the given
   * value is accumulated.
   **/
  public void write(int byteval) throws IOException {
    accsum += byteval & 0xff;
    out.write(byteval);
  }

  /**
   * Computes the 16 bit checksum for the accumulated
   * bytes written to the stream.
   **/
  public int get16bitChecksum() {
    long tmpaccsum = accsum;
    // The second fold absorbs the carry of the first: 0x1FFFF folds to 0x10000, then to 0x0001.
    tmpaccsum = ((tmpaccsum >> 16) & 0xffff) + (tmpaccsum & 0xffff);
    tmpaccsum = ((tmpaccsum >> 16) & 0xffff) + (tmpaccsum & 0xffff);
    // Two's complement in 16 bits: a folded sum of 0x0001 yields 0xFFFF, and 0 yields 0.
    return (int)(((~tmpaccsum)+1) & 0xffff);
  }
}
