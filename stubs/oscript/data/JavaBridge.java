/*
 * Stand-in for oscript.data.JavaBridge (see oscript.OscriptInterpreter): wraps Java objects as
 * script values.
 */
package oscript.data;

public class JavaBridge
{
  public static Value convertToScriptObject(Object object)
  {
    return new Value(object);
  }
}
