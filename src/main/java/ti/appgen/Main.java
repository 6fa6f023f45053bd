/*
 * Command-line entry point of the generator. It reads a Hashstore configuration from a file or
 * standard input, builds an AppRecord from it and instantiates the plugins listed under
 * appgenPlugins. It then walks the record twice, once writing <name>.h and once writing <name>.c,
 * and hands the same plugin array to both visitors. Plugins load as Java classes when found,
 * otherwise as script constructors. Any exception during setup or generation prints a stack trace
 * and exits with -1.
 */
package ti.appgen;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import oscript.OscriptInterpreter;
import oscript.data.JavaBridge;
import oscript.data.Value;
import oscript.parser.ParseException;

import ti.apprec.AppRecord;
import ti.io.FileModeWriter;
import ti.pub.Hashstore;

public class Main
{
	private String name;
	private AppRecord appRecord;

	public static void main(String[] argv) {
		new Main(argv);
	}

	Main(String[] args) {
		String filename = null;
		Reader configReader = null;

		// --name and --scriptpath consume the following argument, and - reads the config from
		// standard input. Any other argument becomes the config filename, with the last one
		// winning.
		for(int i = 0; i<args.length; i++) {
			if(args[i].equals("--name")) {
				name = args[++i];
			}
			else if(args[i].equals("--scriptpath")) {
				OscriptInterpreter.addScriptPath(args[++i]);
			}
			else if(args[i].equals("-")) {
				configReader = new InputStreamReader(System.in);
				if(name == null) {
					name = "stdin";
				}
			}
			else {
				filename = args[i];
			}
		}

		/* Enable Java Interoperability in OScript */
		try {
		    // Binds the script constant ti to the Java package ti, so scripts, including plugin
		    // expressions evaluated in loadPlugin, can reach these classes.
		    OscriptInterpreter.eval("const var ti = new JavaPackage(\"ti\");");
		}
		catch (ParseException e) {
		    e.printStackTrace();
		    System.exit(-1);
		}

		// Without --name, the base name comes from the filename: "cfg/app.conf" becomes "cfg/app"
		// and then "app".
		if(name == null) {
			// strip the extension, if there is one
			int dot = filename.lastIndexOf('.');
			String basename = dot != -1 ? filename.substring(0, dot) : filename;
			if(basename.lastIndexOf('/') != -1) {
				name = basename.substring(basename.lastIndexOf('/')+1);
			}
			else {
				name = basename;
			}
		}

		try {
			if(configReader == null) {
				configReader = new FileReader(filename);
			}

			Hashstore config = new Hashstore(configReader);

			appRecord = new AppRecord(config, name);

            // setup plugins
			Hashstore pluginsEntry = config.getHashstore("appgenPlugins");
			Plugin[] plugins;
			if(pluginsEntry != null) {
			    plugins = new Plugin[pluginsEntry.size()];
			    int i = 0;
			    // Plugins are created in the Hashstore's key order. Each key is the plugin name,
			    // and its value is a class name or a script expression.
			    for(Enumeration e = pluginsEntry.keys(); e.hasMoreElements();) {
			        String pluginName = (String) e.nextElement();
			        String className = (String) pluginsEntry.get(pluginName);
			        plugins[i] = loadPlugin(pluginName, className);
			        i++;
			    }
			}
			else {
			    plugins = new Plugin[0];
			}

            // The header is fully written and closed before the source file is opened.
            Writer hdrWriter = new FileModeWriter( name+".h", true );
            appRecord.visit(new HdrDumperVisitor(hdrWriter, plugins), null);
            hdrWriter.close();

            Writer srcWriter = new FileModeWriter( name+".c", true );
            appRecord.visit(new SrcDumperVisitor(srcWriter, plugins), null);
            srcWriter.close();
		}
		catch(Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
		// A failure above, like a parse error in the script setup, exits with -1.
		System.exit(0);
	}

	/**
	 * A Java class needs a public constructor taking (Main, AppRecord, String). Failures in
	 * finding or calling that constructor propagate to the caller. The script path is tried only
	 * when the class itself is not found.
	 */
	private Plugin loadPlugin(String name, String className)
	                    throws InstantiationException,
	                           IllegalAccessException,
	                           NoSuchMethodException,
	                           InvocationTargetException {
        /* try a Java plugin class first, then fall back to OScript */
	    try {
	        Class[] pluginClassConstructorArgTypes = new Class[] {
	            Main.class,
	            AppRecord.class,
	            String.class
	       };
	       Class pluginClass = Class.forName(className);
	       Constructor pluginClassConstructor =
	            pluginClass.getConstructor(pluginClassConstructorArgTypes);
	       Object[] pluginClassConstructorArgs = new Object[] {
	            this,
	            appRecord,
	            name
	       };
	       return (Plugin) pluginClassConstructor.newInstance(pluginClassConstructorArgs);
	    }
	    catch (ClassNotFoundException e) {
            try {
                // The class name is evaluated as a script expression, and the value is called as a
                // constructor with the same three arguments converted to script objects. The
                // result must be a Plugin or the cast throws.
                Value pluginClass =
                    OscriptInterpreter.eval(className + ";");
                Value plugin = pluginClass.callAsConstructor(
                    new Value[] {
                        JavaBridge.convertToScriptObject(this),
                        JavaBridge.convertToScriptObject(appRecord),
                        JavaBridge.convertToScriptObject(name)
                    }
                );
                return (Plugin) plugin.castToJavaObject();
            }
            catch (ParseException pe) {
                throw new RuntimeException("unable to load plugin: " + className);
            }
	    }
	}
}
