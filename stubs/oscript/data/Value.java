/*
 * Stand-in for oscript.data.Value (see oscript.OscriptInterpreter): a script value wrapping a
 * Java object. The stand-in runs no script that yields a constructor, so none can be called.
 */
package oscript.data;

public class Value
{
  private final Object object;

  Value(Object object)
  {
    this.object = object;
  }

  public Object castToJavaObject()
  {
    return object;
  }

  public Value callAsConstructor(Value[] args)
  {
    throw new RuntimeException(object + " is not a constructor");
  }
}
