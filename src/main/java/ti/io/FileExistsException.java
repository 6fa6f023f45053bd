package ti.io;

import java.io.IOException;

/**
 * Exception class used when attempting to create a
 * file that already exists.
 **/
public class FileExistsException extends IOException {

  /**
   * Creates a new FileExistException object.
   **/
  public FileExistsException() {
    // The message is fixed and does not name the file.
    super("file exists!");
  }
}
