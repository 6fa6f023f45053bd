package ti.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 
 * Extension of <code>DataOutputStream</code>
 * to support the writing of unsigned data.
 *
 **/
public class BetterDataOutputStream extends DataOutputStream {

  /**
   * Creates a new Better DataOutputStream
   **/
  public BetterDataOutputStream(OutputStream out) {
    super(out);
  }

  /**
   * Writes an unsigned byte.
   **/
  public void writeUByte(int bval) throws IOException {
    byte[] flat = new byte[1];
    // Only the low 8 bits are written; 256 is written as 0.
    flat[0] = (byte)(bval & 0xff);
    write(flat, 0, 1);
  }

  /**
   * Writes an unsigned short, most significant byte first.
   **/
  public void writeUShort(int sval) throws IOException {
    byte[] flat = new byte[2];
    // Bits above 16 are dropped; 0x12FF writes 0x12 then 0xFF, the order readUShort expects.
    flat[0] = (byte)(sval >> 8);
    flat[1] = (byte)sval;
    write(flat,0,2);
  }

  /**
   * Writes an unsigned integer, most significant byte first.
   **/
  public void writeUInt(long ival) throws IOException {
    byte[] flat = new byte[4];
    // Only the low 32 bits are written, in the order readUInt reads them.
    flat[0] = (byte)(ival >> 24);
    flat[1] = (byte)(ival >> 16);
    flat[2] = (byte)(ival >> 8);
    flat[3] = (byte)ival;
    write(flat,0,4);
  }
}
