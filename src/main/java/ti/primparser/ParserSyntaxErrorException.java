/*
 * Checked exception for syntax errors whose message starts with "Syntax Error: ", adding an
 * optional description before the message.
 */
package ti.primparser;

public class ParserSyntaxErrorException extends Exception
{
	public ParserSyntaxErrorException( String message, String desc ) {
		super( "Syntax Error: " + desc + ": " + message );
	}

	public ParserSyntaxErrorException( String message ) {
		super( "Syntax Error: " + message );
	}
}
