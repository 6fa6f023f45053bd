/*
 * Stand-in for the OScript interpreter (oscript.OscriptInterpreter), an outside script engine that
 * no package registry serves. It keeps the script path and runs the one statement form that
 * ti.appgen.Main gives it, `const var NAME = new JavaPackage("PACKAGE");`. Anything else is not
 * understood and raises ParseException, so script plug-ins cannot load.
 */
package oscript;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oscript.data.JavaBridge;
import oscript.data.Value;
import oscript.parser.ParseException;

public class OscriptInterpreter
{
  private static final Pattern JAVA_PACKAGE_DECLARATION =
    Pattern.compile("\\s*const\\s+var\\s+(\\w+)\\s*=\\s*new\\s+JavaPackage\\s*\\(\\s*\"([\\w.]+)\"\\s*\\)\\s*;\\s*");

  private static final LinkedList scriptPath = new LinkedList();

  public static void addScriptPath(String path)
  {
    scriptPath.add(path);
  }

  public static Value eval(String script) throws ParseException
  {
    Matcher m = JAVA_PACKAGE_DECLARATION.matcher(script);
    if (!m.matches())
      throw new ParseException("not understood by the stand-in interpreter: " + script);
    return JavaBridge.convertToScriptObject(m.group(2));
  }
}
