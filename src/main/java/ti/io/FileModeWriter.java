package ti.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Writer on a file that either refuses an existing file or overwrites it.
 * An overwritten file is only rewritten if its content changes.
 **/
public class FileModeWriter extends OutputStreamWriter {

  public FileModeWriter(String filename, boolean overwrite) throws IOException {
    this(filename, overwrite, false);
  }

  /**
   * @param makeDirs create the missing parent directories of the file.
   * @throws FileExistsException the file exists and overwrite is false.
   **/
  public FileModeWriter(String filename, boolean overwrite, boolean makeDirs) throws IOException {
    super(open(new File(filename), overwrite, makeDirs));
  }

  private static java.io.OutputStream open(File file, boolean overwrite, boolean makeDirs)
    throws IOException
  {
    if (file.exists()) {
      if (!overwrite)
        throw new FileExistsException();
      return new OverwriteFileOutputStream(file);
    }
    File parent = file.getAbsoluteFile().getParentFile();
    if (makeDirs && parent != null)
      parent.mkdirs();
    return new FileOutputStream(file);
  }
}
