/*
 * Signals that getNextToken has no tokens left to return.
 */
package ti.token;

public class TokenReaderEOFException extends Exception
{
    public TokenReaderEOFException() {
	super("Error!  End of input stream!");
    }
}
