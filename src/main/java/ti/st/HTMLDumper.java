/*
 * Writes an HTML report of an STDataFile: an overview table, a numbered contents list, a section
 * per state with its diagram, event table and decision comments, a section per named decision, and
 * a section per handler function. dump() creates a directory named after the subsystem and writes
 * index.html there; dump(String) opens that file, and dump(Writer) emits the page, calling the
 * private helpers in document order. Each state's diagram is saved as a GIF beside the page.
 * In-page links target anchors named after states, decisions, handlers and "state:event" pairs.
 */
package ti.st;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import ti.st.img.StateDiagram;

public class HTMLDumper
{
  /**
   * Used as the page title, as the output directory name and as the prefix of every GIF path.
   */
  private String 	    subsystemName;
  private STDataFile 	    datafile;


  /** Constructor */
  public HTMLDumper(STDataFile datafile, String subsystem)
  {
    this.datafile= datafile;
    this.subsystemName= subsystem;
  }


  /**
   *  write out various HTML data to subsystemName dir (make
   *  the directory if it doesn't already exist)
   */
  public void dump()
  {
    // The result of mkdir is ignored, so an existing directory is simply reused.
    new File(subsystemName).mkdir();
    String filename= subsystemName + "/index.html";
    dump(filename);

    System.err.println("done!");
  }

  /**
   *  dump to a simple file, rather than a directory
   */
  public void dump(String filename)
  {
    // The GIFs still go into the subsystemName directory, so that directory must exist even when
    // filename points elsewhere. Any IOException, including one from writing a GIF, is printed,
    // and the page ends where writing stopped.
    try
    {
      Writer writer= new FileWriter(filename);
      dump(writer);
      writer.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   *  the all important dump-to-file function...
   *  write out various HTML data
   */
  public void dump(Writer out)
      throws IOException
  {
    String[] states= datafile.getStates();
    String[] decisions= datafile.getDecisions();
    String[] handlers= datafile.getHandlers();

    out.write("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML//EN\">");
    out.write("<html>");
    out.write("<head><title>"+subsystemName+" State Table</title></head>");
    out.write("<body bgcolor=\"#ffffff\">");

    out.write("<h1>0. Overview</h1>");
    {
      out.write("<table border=1 cellpadding=5 bgcolor=\"#eeeeee\">");

      out.write("<tr><th>Initial State:</th><td><a href=\"#"+datafile.getInitialState()+"\">"+datafile.getInitialState()+"</a></td></tr>");
      out.write("<tr><th>Instance Count:</th><td>"+datafile.getInstanceCount()+"</td></tr>");
      out.write("<tr><th>Constructor:</th><td>"+datafile.getConstructor()+"</td></tr>");
      if ( !datafile.getErrorHandler().equals("") )
	out.write("<tr><th>Error Handler:</th><td>"+datafile.getErrorHandler()+"</td></tr>");

      out.write("</table>");
    }

    out.write("<ul plain>");
    
    out.write("<li><h2>1. States</h2>");
    out.write("<ul plain>");
    for (int i= 0; i < states.length; ++i)
    {
      // States are numbered 1.1, 1.2 and so on, and each handled event under state i is 1.i.j. The
      // href matches the "state:event" anchor written later in section 1.
      out.write("<li><a href=\"#"+states[i]+"\">1."+(int)(i+1)+".  "+states[i]+"</a>");

      out.write("<ul plain>");
      String[] prims= datafile.getState(states[i]).getHandledEvents();
      for (int j= 0; j < prims.length; ++j)
	out.write("<li><a href=\"#"+states[i]+":"+prims[j]+"\">1."+(int)(i+1)+"."+(int)(j+1)+".  "+prims[j]+"</a>");
      out.write("</ul>");
    }
    // Decisions continue the state numbering: with 3 states the first decision is 1.4. Decision
    // names are italicised to set them apart from states.
    for (int i= 0; i < decisions.length; ++i)
      out.write("<li><a href=\"#"+decisions[i]+"\">1."+(int)(i+1+states.length)+"  <i>"+decisions[i]+"</i></a>");
    out.write("</ul>");

    out.write("<li><h2>2. Handler Functions</h2>");
    out.write("<ul plain>");
    for (int i= 0; i < handlers.length; ++i)
      out.write("<li><a href=\"#"+handlers[i]+"\">2."+(i+1)+".  "+handlers[i]+"</a>");
    out.write("</ul>");
    
    out.write("</ul>");

    out.write("<hr>");

    out.write("<h1>1. States/Decisions</h1>");

    // dump out all states/decisions/handlers, a state at a time
    for (int i= 0; i < states.length; ++i)
    {
      STState state= datafile.getState(states[i]);

      out.write("<h4><a name=\""+states[i]+"\">1."+(i+1)+".  "+states[i]+"</a></h4>");

      // Writes the GIF file before emitting the img tag that refers to it.
      dumpStateImage(out, state);

      out.flush();
      out.write("<br>");
      dumpComment(out, state.getComment());
      dumpStateTable(out, state);

      String[] prims= state.getHandledEvents();
      for (int j= 0; j < prims.length; ++j)
      {
	STDecision decision= state.getDecision(prims[j]);

	// Anchor name and number match the "state:event" entry in the contents list, so that link
	// lands here.
	out.write("<h5><a name=\""+states[i]+":"+prims[j]+"\">1."
	          +(i+1)+"."+(j+1)+".  "
		  +prims[j]
	          +"</a></h5>");
	dumpComment(out, decision.getComment());
      }

      out.write("<hr>");
    }

    for (int i= 0; i < decisions.length; ++i)
    {
      String handlerFxn= datafile.getDecision(decisions[i]).getHandlerFxn();
      // Uses the same 1.(i+1+states.length) number as the contents list, so both point to this
      // heading.
      out.write("<h4><a name=\""+decisions[i]+"\">1."+(i+1+states.length)+".  "+decisions[i]+"</a></h4>");

      dumpComment(out, datafile.getDecision(decisions[i]).getComment());
      out.write("<br><b>Handler:</b> <a href=\"#"+handlerFxn+"\">"+handlerFxn+"</a><br>");
      dumpDecision(out, datafile.getDecision(decisions[i]));

      out.write("<hr>");
    }


    // dump handlers now
    out.write("<h1>2. Handler Functions</h1>");

    for (int i= 0; i < handlers.length; ++i)
    {
      out.write("<h4><a name=\""+handlers[i]+"\">2."+(i+1)+".  "+handlers[i]+"</a></h4>");
      dumpComment(out, datafile.getHandler(handlers[i]).getComment());

      dumpHandler(out, datafile.getHandler(handlers[i]));

      out.write("<hr>");
    }

    out.write("</body>");
    out.write("</html>");
  }

  /**
   *  dump a table representing the current state's decisions and transitions 
   */
  private void dumpStateTable(Writer out, STState state)
      throws IOException
  {
    // One row per handled event. Result codes and next states go into two separate nested tables
    // in the same getTransitions order, so the j-th result code lines up with the j-th next state.
    String[] prims= state.getHandledEvents();

    out.write("<table border=1 cellpadding=5 bgcolor=\"#eeeeee\">");
    out.write("<tr><th>Event/Primitive</th><th>Handler</th><th>Result Code(s)</th><th>Next State</th></tr>");
    
    for (int i= 0; i < prims.length; ++i)
    {
      out.write("<tr>");
      out.write("<td>"+prims[i]+"</td>");
      
      // write out handlerFxn
      STDecision decision= state.getDecision(prims[i]);
      String[] transitions= decision.getTransitions();
      String handlerFxn= decision.getHandlerFxn();
      out.write("<td><a href=\"#"+handlerFxn+"\">"+handlerFxn+"</a></td>");

      // write out result codes
      out.write("<td><table border=0 cellpadding=1>");
      for (int j= 0; j < transitions.length; ++j)
	out.write("<tr><td>"+transitions[j]+"</td></tr>");
      out.write("</table></td>");

      // write out transitions
      out.write("<td><table border=0 cellpadding=1>");
      for (int j= 0; j < transitions.length; ++j)
      {
	String nextState= decision.getTransition(transitions[j]);
	String blurb;
	// A target that is a decision is italicised. The link works for both kinds because states and
	// decisions are both anchored by their plain names.
	if ( datafile.isDecision(nextState) )
	  blurb= "<i>"+nextState+"</i>";
	else
	  blurb= nextState;

	out.write("<tr><td><a href=\"#"+nextState+"\">"+blurb+"</a></td></tr>");
      }
      out.write("</table></td>");

      out.write("</tr>");
    }

    out.write("</table>");
  }


  /**
   *  write the state's diagram as a GIF file and reference it from the page
   */
  private void dumpStateImage(Writer out, STState state)
      throws IOException
  {
    // The GIF is named after the state and the img src is relative, so it resolves only when the
    // page sits in the subsystem directory, as dump() arranges.
    String filename= state.getName()+".gif";
    FileOutputStream os= new FileOutputStream(subsystemName+"/"+filename);

    StateDiagram std= new StateDiagram(state);
    std.writeAsGIF(os);
    os.flush();
    os.close();

    out.write("<center><table border=0 cellpadding=5><tr><td><img src=\""+filename+"\"></td></tr></table></center>");
  }
  

  /**
   *  dump a comment, turning line breaks into paragraph breaks
   */
  private void dumpComment(Writer out, String comment)
      throws IOException
  {
    String a= "";
    String b= comment;
    // Each newline becomes "<p>": "a\nb\n" takes two passes to give "a<p>b<p>", then the empty
    // remainder is appended. The comment must be non-null, since indexOf is called on it.
    for (int idx= b.indexOf("\n"); idx >= 0; idx= b.indexOf("\n"))
    {
      a= a + b.substring(0, idx) + "<p>";  
      b= b.substring(idx + 1);
    }
    a= a + b;

    out.write(a);
  }

  /**
   *  dump a decision
   */
  private void dumpDecision(Writer out, STDecision decision)
      throws IOException
  {
    String[] transitions= decision.getTransitions();

    out.write("<table border=1 cellpadding=5 bgcolor=\"#eeeeee\">");
    out.write("<tr><th>Result Code(s)</th><th>Next State</th></tr>");
    
    for (int j= 0; j < transitions.length; ++j)
    {
      // Like the state table, but each result code and its next state share one row.
      String nextState= decision.getTransition(transitions[j]);
      String blurb;
      if ( datafile.isDecision(nextState) )
	blurb= "<i>"+nextState+"</i>";
      else
	blurb= nextState;

      out.write("<tr><td>"+transitions[j]+"</td><td><a href=\"#"+nextState+"\">"+blurb+"</a></td></tr>");
    }

    out.write("</table>");
  }
  

  /**
   *  dump a handler  
   */
  private void dumpHandler(Writer out, STHandler handler)
      throws IOException
  {
    out.write("<table border=1 cellpadding=5 bgcolor=\"#eeeeee\">");

    /**
     *	We want to display the ANY_XXX events in a nicer format 
     */
    String event= handler.getEvent();
    {
      // The three wildcard constants get readable labels, and a decision-wildcard handler shows
      // "n/a". Any other event is printed as it is.
      if ( event.equals( STDataFile.ANY_LWPRIM ) )
	event= "Any LightWeight Primitive";
      else if ( event.equals( STDataFile.ANY_PRIM ) )
	event= "Any Primitive";
      else if ( event.equals( STDataFile.ANY_DECISION ) )
	event= "n/a";
    }

    {
    
      String resultCode= "<ul plain>";
      String[] rcs= handler.getResultCodes();
      for (int i= 0; i < rcs.length; ++i)
      {
	resultCode+= "<li>"+rcs[i];

	String[] excludedStates= handler.getExcludedStates( rcs[i] );
	// A null array means no exclusions. Otherwise a code X excluded in states A and B renders as
	// "X (except in states: A B)", with each state linked.
	if (excludedStates != null)
	{
	  resultCode+= " (except in states:";
	  for (int j= 0; j < excludedStates.length; ++j)
	    resultCode+= " <a href=\"#"+ excludedStates[j]+"\">"+ excludedStates[j]+"</a>";
	  resultCode+= ")";
	}

      }
      resultCode+= "</ul>";


      out.write("<tr><th>Event:</th><td>"+event+"</td></tr>");
      out.write("<tr><th>Result Codes:</th><td>"+resultCode+"</td></tr>");
    }
    
    out.write("</table>");
  }

}
