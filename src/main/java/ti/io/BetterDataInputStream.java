package ti.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * Extension of <code>DataInputStream</code>
 * to support the reading of unsigned data.
 *
 **/
public class BetterDataInputStream extends DataInputStream {

  /**
   * Creates a new Better DataInputStream
   **/
  public BetterDataInputStream(InputStream in) {
    super(in);
  }

  /**
   * Reads an unsigned byte and returns the appropriate int value.
   **/
  public int readUByte() throws IOException {
    // Masking undoes sign extension: byte 0xFF reads as 255, not -1.
    return readByte() & 0xff;
  }

  /**
   * Reads an unsigned short and returns the appropriate int value.
   **/
  public int readUShort() throws IOException {
    int b0 = readByte();
    int b1 = readByte();
    // Big-endian: bytes 0x12, 0xFF give 0x12FF = 4863.
    return ((b0 &0xff) << 8) | (b1 & 0xff);
  }

  /**
   * Reads an unsigned integer and returns the appropriate long value.
   **/
  public long readUInt() throws IOException {
    int b0 = readByte();
    int b1 = readByte();
    int b2 = readByte();
    int b3 = readByte();
    // The int result goes negative when the top bit is set; the long mask gives 0 to 4294967295.
    return (((b3 & 0xff) | 
             ((b2 & 0xff) << 8) | 
             ((b1 & 0xff) << 16) |
             ((b0 & 0xff) << 24)) & 0xffffffffL);
  }
}
