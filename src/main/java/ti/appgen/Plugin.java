/*
 * Base for generator plugins. dumpHdr and dumpSrc set the output, write a description comment
 * naming the plugin, hand off to the subclass's Impl method, then add two blank lines. Each flag
 * makes its section print at most once per instance; a repeat call still switches the output but
 * writes nothing.
 */
package ti.appgen;

import java.io.IOException;
import java.io.Writer;

import ti.apprec.AppRecord;

public abstract class
Plugin
   extends Dumper
{

// Constructors

    public
   Plugin (Main main, AppRecord apprec, String name)
   {
      super(null); // out will be set when the output method is called
      this.name = name;
      this.apprec = apprec;
   }

// Class Methods

    public final void
    dumpHdr(Writer out) throws IOException
    {
      setOut( out );
      if ( !dumpHdrDone )
      {
        // The flag is set before the body runs, so even if dumpHdrImpl throws, the header section
        // is not retried.
        dumpHdrDone = true;
        String commentBlock =
                   "Description:" +"\n"+
                   "  From the "+name+" plugin";
        dumpComment( out, commentBlock );
        dumpHdrImpl( out );
        out.write("\n");
        out.write("\n");
      }
    }

    public final void
    dumpSrc(Writer out) throws IOException
    {
      setOut( out );
      if ( !dumpSrcDone )
      {
        dumpSrcDone = true;
        String commentBlock =
                   "Description:" +"\n"+
                   "  From the "+name+" plugin";
        dumpComment( out, commentBlock );
        dumpSrcImpl( out );
          out.write("\n");
          out.write("\n");
      }
    }

// Class Methods (override these)

   public abstract void
   dumpHdrImpl(Writer out) throws IOException;

   public abstract void
   dumpSrcImpl(Writer out) throws IOException;

   /**
    * Subclasses build generated symbols such as <name>_data from this.
    */
   public String
   getName()
   {
      return name;
   }

// Variables

    private boolean dumpHdrDone = false;
    private boolean dumpSrcDone = false;
   private String name;
    protected final AppRecord apprec;
} // class Plugin
