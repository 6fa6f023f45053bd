/*
 * Stand-in for oscript.data.Value (see oscript.OscriptInterpreter): a script value wrapping a
 * Java object. Called as a constructor, a wrapped Class makes a new instance.
 */
package oscript.data;

import java.lang.reflect.Constructor;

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
    if (!(object instanceof Class))
      throw new RuntimeException(object + " is not a constructor");
    Constructor[] constructors = ((Class) object).getConstructors();
    Object[] javaArgs = new Object[args.length];
    for (int i = 0; i < args.length; i++)
      javaArgs[i] = args[i].castToJavaObject();
    for (int i = 0; i < constructors.length; i++) {
      try {
        if (constructors[i].getParameterTypes().length == args.length)
          return new Value(constructors[i].newInstance(javaArgs));
      }
      catch (IllegalArgumentException e) {
        // the argument types don't fit: try the next constructor
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    throw new RuntimeException("no constructor of " + object + " takes these arguments");
  }
}
