package ti.exceptions;

/**
 * Thrown where a failure can only mean a fault in the program itself.
 **/
public class ProgrammingErrorException extends RuntimeException {

  public ProgrammingErrorException(Throwable cause) {
    super(cause);
  }

  public ProgrammingErrorException(String message) {
    super(message);
  }
}
