/*
 * Stand-in for oscript.parser.ParseException (see oscript.OscriptInterpreter): a script that
 * could not be parsed.
 */
package oscript.parser;

public class ParseException extends Exception
{
  public ParseException(String message)
  {
    super(message);
  }
}
