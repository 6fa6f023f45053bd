package ti.st;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import ti.io.FileModeWriter;
import ti.pub.Hashstore;

/**
 * <p>Title: CodeDumper</p>
 * 
 * <p>Description: CodeDumper Class dumps code</p>
 */
public class CodeDumper
{
    private static final int PUF_SM_VERSION        = 7;
    private static final int COMMENT_LINE_LENGTH   = 65;
    private static final char[] COMMENT_LINE_SEPERATORS = {' ', '-'};

    private STDataFile datafile;

    private String subsystemName;
    private String eol = "\n";
    private String[] resultCodes;
    private String[] states;
    private String[] decisions;
    private String[] handlers;
    private Hashstore[] transitions;
    private String[] primHdrFiles;
    private String[] events;
    private int instanceCount = 1;
    private String hdrFilename;


    /**
     * Constructor for this class
     *
     * @param datafile the parsed data file
     * @param subsystem the name of the subsystem (without any file extension)
     */
    public CodeDumper( STDataFile datafile, String subsystem )
    {
        subsystemName = subsystem;
        this.datafile = datafile;

        hdrFilename = subsystemName + ".h";

        try
        {
            instanceCount = Integer.decode(datafile.getInstanceCount()).intValue();
        }
        catch( NumberFormatException e )
        {}

        // initialize the derived lists
        resultCodes = datafile.getResultCodes();
        states      = datafile.getStates();
        decisions   = datafile.getDecisions();
        transitions = new Hashstore[ 0 ];

        // Build up the hashtables with all the primitives and handler names so all
        // the external functions and prim headers can be included:
        Hashtable hdrTable = new Hashtable();
        Hashtable handlerTable = new Hashtable();
        Hashtable eventTable = new Hashtable();

        for( int i=0; i<states.length; i++ )
        {
            STState state = datafile.getState( states[i] );
            String[] prims = state.getHandledEvents();

            for( int j=0; j<prims.length; j++ )
            {
                // add the primitive's header file
                String primHdrFile = datafile.getPrimHdr( prims[j] );
                if( primHdrFile != null )
                {
                    hdrTable.put( primHdrFile, Boolean.TRUE );
                }

                // add the handler function
                STDecision decision = state.getDecision( prims[j] );
                handlerTable.put( decision.getHandlerFxn(), Boolean.TRUE );

                // add the event name (only used with non-any primitives though)
                if( !prims[j].equals(STDataFile.ANY_PRIM) && !prims[j].equals(STDataFile.ANY_LWPRIM) )
                {
                    eventTable.put( prims[j], Boolean.TRUE );
                }
            }
        }

        for( int i=0; i<decisions.length; i++ )
        {
            STDecision decision = datafile.getDecision( decisions[i] );
            handlerTable.put( decision.getHandlerFxn(), Boolean.TRUE );
        }

        // now store the files in a String array
        primHdrFiles = new String[ hdrTable.size() ];
        int i=0;
        for( Enumeration e=hdrTable.keys(); e.hasMoreElements(); )
        {
            primHdrFiles[i] = (String)e.nextElement();
            i++;
        }

        // now store the handlers in a string array
        handlers = new String[ handlerTable.size() ];
        i=0;
        for( Enumeration e=handlerTable.keys(); e.hasMoreElements(); )
        {
            handlers[i] = (String)e.nextElement();
            i++;
        }

        // now store the events in a string array
        events = new String[ eventTable.size() ];
        i=0;
        for( Enumeration e=eventTable.keys(); e.hasMoreElements(); )
        {
            events[i] = (String)e.nextElement();
            i++;
        }

        if( states.length + decisions.length >= 256  )
        {
            System.err.println( "error: >= 256 states and decisions" );
        }

        if( resultCodes.length >= 256  )
        {
            System.err.println( "error: >= 256 result codes" );
        }

        if( handlers.length >= 65536 )
        {
            System.err.println( "error: >= 65536 handlers" );
        }
    }


    // NOTE: not implemented
    public void main( String[] args )
    {
    }


    public void dump()
    {
        dump( true );
    }

    /**
     * Writes state machine files of the given subsystem
     * -- subsystem.c, subsystem.h (, skel.c)
     *
     * @param dumpSkel true if the skeleton file is to be written, false otherwise
     */
    public void dump( boolean dumpSkel )
    {
        String srcFilename = subsystemName + ".c";
        String hdrFilename = subsystemName + ".h";
        String skelFilename = null;

        if( dumpSkel )
        {
            skelFilename = "skel.c";
        }

        dump( srcFilename, hdrFilename, skelFilename );
    }

    /**
     * Writes the given state machine files
     *
     * @param srcFilename source filename
     * @param hdrFilename header filename
     * @param skelFilename skel filename
     */
    public void dump( String srcFilename, String hdrFilename, String skelFilename )
    {
        this.hdrFilename = hdrFilename;

        FileModeWriter out;
        FileModeWriter hdr;
        FileModeWriter skel = null;

        try
        {
            out = new FileModeWriter( srcFilename, true );
            hdr = new FileModeWriter( hdrFilename, true );

            if( skelFilename != null )
            {
                skel = new FileModeWriter( skelFilename, true );
            }

            dump( out, hdr, skel );

            out.close();

            hdr.close();

            if( skel != null )
            {
                skel.close();
            }
        }
        catch( IOException e )
        {
           e.printStackTrace();
        }
    }

    /**
     * Writes the given code to a file
     *
     * @param out class to write the source code to
     * @param hdr class to write the header code to
     * @param skel class to write the skeleton code to
     */
    public void dump( Writer out, Writer hdr, Writer skel )
        throws IOException
    {
        dumpSrc(out);
        dumpHdr(hdr);

        if( skel != null )
        {
            dumpSkel(skel);
        }

        if( transitions.length >= 65536 )
        {
            System.err.println( "error: >= 65536 transitions" );
        }
    }


    /**
     * Writes the body of the source file
     *
     * @param out class to write the file
     */
    private void dumpSrc( Writer out )
        throws IOException
    {
        String commentBlock;

        String errorHandler = datafile.getErrorHandler();
        if( errorHandler.equals("") )
        {
            errorHandler = "NULL";
        }

        // dump the copyright information
        dumpCopyright( out );
        out.write( eol );

        // dump the standard includes
        out.write( "#include \"main_system.h\"" + eol );
        out.write( "#include \"puf_PrimHdr.h\"" + eol );
        out.write( "#include \"puf_StateMachine.h\"" + eol );
        out.write( "#include \"" + hdrFilename + "\"" + eol );
        out.write( eol );

        // dump the devrel esfio header file
        out.write( "#ifdef DEVREL" + eol );
        out.write( "#  include \"esfio.h\"" + eol );
        out.write( "#endif" + eol );
        out.write( eol );

        // dump all the prim header files
        for( int i=0; i<primHdrFiles.length; i++ )
        {
            out.write( "#include \"" + primHdrFiles[i] + "\"" + eol );
        }
        out.write( eol );

        // version compatibility check
        out.write( "#if PUF_SM_VERSION != " + PUF_SM_VERSION + eol );
        out.write( "#  error \"Table version mismatch!\"" + eol );
        out.write( "#endif" + eol );
        out.write( eol );

        commentBlock =
            "File Contents:\n" +
            "  This file contains the state machine object \"constructor\"\n" +
            " \n" +
            "  NOTE: The contents of this file were generated from " + subsystemName + ".st " +
            "by a fleet of trained monkeys.  DO NOT EDIT THIS FILE BY HAND or the " +
            "monkeys will kick your ass!";
        dumpComment( out, commentBlock );
        out.write( eol );

        // dump prototypes
        commentBlock =
                "Description:\n" +
                "  The prototypes for the primitive, state change, and error handlers.";
        dumpComment( out, commentBlock );

        if( !errorHandler.equals("NULL") )
        {
            out.write( "#ifdef DEVREL" + eol );
            out.write( "void " + errorHandler +
                    "( Puf_SM_State state, Puf_PrimHdr_PrimId lwPrim, Puf_SM_ResultCode rc );" + eol );
            out.write( "#endif" + eol );
            out.write( eol );
        }

        for( int i=0; i<states.length; i++ )
        {
            STState state = datafile.getState( states[i] );
            String handler = state.getStateTransitionHandler();
            if( handler != null )
            {
                out.write( "void " + handler + "( Puf_SM_State state, Puf_SM_StateChangeCode why );" +
                        eol );
                out.write( eol );
            }
        }

        for( int i=0; i<handlers.length; i++ )
        {
            String primName = datafile.getHandler(handlers[i]).getEvent();

            out.write( "Puf_SM_ResultCode " + handlers[i] );

            if( primName.equals(STDataFile.ANY_LWPRIM) )
            {
                out.write( "( Puf_PrimHdr_PrimId lwPrim, void *arg );" );
            }
            else if( primName.equals(STDataFile.ANY_DECISION) )
            {
                out.write( "( Puf_SM_EventType type, Puf_SM_Event event, void *arg );" );
            }
            else
            {
                String primType = datafile.getPrimType(primName);

                if( primType == null )
                {
                    primType = "Puf_PrimHdr";
                }

                out.write( "( " + primType + " *prim, void *arg );" );
            }
            out.write( eol );
        }

        out.write( eol );
        out.write( eol );

        // dump the function that builds the state machine object
        commentBlock = "Description:\n" +
            "  This function returns a pointer to a state machine object.\n" +
            " \n" +
            "Returns:\n" +
            "  a state machine object";
        dumpComment( out, commentBlock );

        out.write( "Puf_StateMachine * " + datafile.getConstructor() + "(" +
                ((instanceCount==1)? "void" : " int i ") + ")" + eol );
        out.write( "{" + eol );
        out.write( "  /* NOTE: all these need to be static, 'cause we return a reference to them! */" + eol );
        out.write( eol );

        int[] handlerTableLengths = new int[ states.length ];

        // output the handler entries for each state
        for( int i=0; i<states.length; i++ )
        {
            boolean hasAnyPrimHandler = false;
            boolean hasAnyEventHandler = false;

            STState state = datafile.getState( states[i] );

            String[] prims = state.getHandledEvents();

            out.write( "  /* handlers for the " + states[i] + " state: */" + eol );

            if( prims.length == 0 )
            {
                out.write( "#define primHandlerEntry_" + i + " NULL" + eol );
            }
            else
            {
                out.write( "  static const Puf_SM_PrimHandlerEntry primHandlerEntry_" + i + "[] =" + eol );
                out.write( "  {" + eol );

                handlerTableLengths[i] = prims.length;
                for( int j=0; j<prims.length; j++ )
                {
                    if( prims[j].equals(STDataFile.ANY_PRIM) )
                    {
                        hasAnyPrimHandler = true;
                    }
                    else if( prims[j].equals(STDataFile.ANY_LWPRIM) )
                    {
                        hasAnyEventHandler = true;
                    }
                    else
                    {
                        STDecision decision = state.getDecision( prims[j] );
                        String primId = getPrimId(prims[j]);
                        int handlerIdx = getHandlerIndex(decision.getHandlerFxn());
                        int transitionIdx = getTransitionIndex((Hashstore)decision.getHashstore().get("nextState"));
                        out.write( "    { " + primId + ", { " + handlerIdx + ", " + transitionIdx + " } },"  );
                        out.write( "    /* handler for " + prims[j] + " " +
                                (datafile.isLwPrimitive(prims[j]) ? "event" : "primitive") + " */" + eol );
                    }
                }

                if( hasAnyPrimHandler )
                {
                    STDecision decision = state.getDecision( STDataFile.ANY_PRIM );
                    int handlerIdx = getHandlerIndex(decision.getHandlerFxn());
                    int transitionIdx = getTransitionIndex((Hashstore)decision.getHashstore().get("nextState"));
                    out.write( "    { PUF_SM_ANY_PRIM, { " + handlerIdx + ", " + transitionIdx + " } },"  );
                    out.write( "    /* handler for any other primitive */" + eol );
                }

                if( hasAnyEventHandler )
                {
                    STDecision decision = state.getDecision(STDataFile.ANY_LWPRIM);
                    int handlerIdx = getHandlerIndex(decision.getHandlerFxn());
                    int transitionIdx = getTransitionIndex((Hashstore)decision.getHashstore().get("nextState"));
                    out.write( "    { PUF_SM_ANY_LW_PRIM, { " + handlerIdx + ", " + transitionIdx + " } },"  );
                    out.write( "    /* handler for any other event */" + eol );
                }

                out.write( "  };" + eol );
            }
            out.write( eol );
        }

        // output the array of states
        if( states.length == 0 )
        {
            out.write( "#define states NULL" + eol );
        }
        else
        {
            out.write( "  static const Puf_SM_StateEntry states[] =" + eol );
            out.write( "  {" + eol );
            for( int i=0; i<states.length; i++ )
            {
                STState state = datafile.getState( states[i] );
                String handler = state.getStateTransitionHandler();
                if( handler == null || handler.equals("") )
                {
                    handler = "NULL";
                }

                out.write( "    { " + handler + ", primHandlerEntry_" + i + ", " +
                                handlerTableLengths[i] + " }," );
                out.write( "    /* " + states[i] + " */" + eol );
            }
            out.write( "  };" + eol );
        }
        out.write( eol );

        // output the array of decisions
        if( decisions.length == 0 )
        {
            out.write( "#define decisions NULL" + eol );
        }
        else
        {
            out.write( "  static const Puf_SM_DecisionEntry decisions[] =" + eol );
            out.write( "  {" + eol );

            for( int i=0; i<decisions.length; i++ )
            {
                STDecision decision = datafile.getDecision( decisions[i] );
                int handlerIdx = getHandlerIndex(decision.getHandlerFxn());
                int transitionIdx = getTransitionIndex((Hashstore)decision.getHashstore().get("nextState"));
                out.write( "    { " + handlerIdx + ", " + transitionIdx + " }," );
                out.write( "  /* " + decisions[i] + " */" + eol );
            }

            out.write( "  };" + eol );
        }
        out.write( eol );

        // output the transition entries
        int[] transitionTableLengths = new int[ transitions.length ];
        for( int i=0; i<transitions.length; i++ )
        {
            if( transitions[i].size() == 0  )
            {
                out.write( "#define transitionEntry_" + i + " NULL" + eol );
            }
            else
            {
                out.write( "  static const Puf_SM_TransitionEntry transitionEntry_" + i + "[] =" + eol );
                out.write( "  {" + eol );

                for( Enumeration e=transitions[i].keys(); e.hasMoreElements(); )
                {
                    transitionTableLengths[i]++;
                    String rc = (String)e.nextElement();
                    String ns = (String)transitions[i].get(rc);
                    out.write( "    { " + rc + ", " + ns + " }," + eol );
                }
                out.write( "  };" + eol );
            }
            out.write( eol );
        }

        // output the array of transitions
        if( transitions.length == 0 )
        {
            out.write( "#define transitions NULL" + eol );
        }
        else
        {
            out.write( "  static const Puf_SM_Transition transitions[] =" + eol );
            out.write( "  {" + eol );

            for( int i=0; i<transitions.length; i++ )
            {
                out.write( "    { transitionEntry_" + i + ", " + transitionTableLengths[i] + " }," + eol );
            }

            out.write( "  };" + eol );
        }
        out.write( eol );

        // output the array of handlers
        if( handlers.length == 0 )
        {
            out.write( "#define handlers NULL" + eol );
        }
        else
        {
            out.write( "  static const Puf_SM_Handler handlers[] =" + eol );
            out.write( "  {" + eol );

            for( int i=0; i<handlers.length; i++ )
            {
                out.write( "    { (Puf_SM_PrimHandler)" + handlers[i] + " }," + eol );
            }

            out.write( "  };" + eol );
        }
        out.write( eol );

        // output the events
        out.write( "#ifdef DEVREL" + eol );
        if( events.length == 0 )
        {
            out.write( "#define events NULL" + eol );
        }
        else
        {
            out.write( "  static const Puf_PrimHdr_PrimId events[] =" + eol );
            out.write( "  {" + eol );

            for( int i=0; i<events.length; i++ )
            {
                out.write( "    " + getPrimId( events[i] ) + "," + eol );
            }

            out.write( "  };" + eol );
        }

        if( events.length == 0 )
        {
            out.write( "#define eventNames NULL" + eol );
        }
        else
        {
            out.write( "  static const char *eventNames[] =" + eol );
            out.write( "  {" + eol );

            for( int i=0; i<events.length; i++ )
            {
                out.write( "    \"" + events[i] + "\"," + eol );
            }

            out.write( "    \"UNKNOWN\"," + eol );
            out.write( "  };" + eol );
        }

        // output the result codes
        if( resultCodes.length == 0 )
        {
            out.write( "#define rcNames NULL" + eol );
        }
        else
        {
            out.write( "  static const char *rcNames[] =" + eol );
            out.write( "  {" + eol );

            for( int i=0; i<resultCodes.length; i++ )
            {
                out.write( "    \"" + resultCodes[i] + "\"," + eol );
            }

            out.write( "  };" + eol );
        }

        // output the states
        if( states.length == 0 )
        {
            out.write( "#define stateNames NULL" + eol );
        }
        else
        {
            out.write( "  static const char *stateNames[] =" + eol );
            out.write( "  {" + eol );

            for( int i=0; i<states.length; i++ )
            {
                out.write( "    \"" + states[i] + "\"," + eol );
            }

            for( int i=0; i<decisions.length; i++ )
            {
                out.write( "    \"" + decisions[i] + "\"," + eol );
            }

            out.write( "  };" + eol );
        }

        // output the handler function names
        if( handlers.length == 0 )
        {
            out.write( "#define handlerNames NULL" + eol );
        }
        else
        {
            out.write( "  static const char *handlerNames[] =" + eol );
            out.write( "  {" + eol );

            for( int i=0; i<handlers.length; i++ )
            {
                out.write( "    \"" + handlers[i] + "\"," + eol );
            }

            out.write( "  };" + eol );
        }
        out.write( "#endif" + eol );

        // output the state machine's table object
        out.write( "  static const Puf_SM_StateTables tables =" + eol );
        out.write( "  {" + eol );
        out.write( "    states," + eol );
        out.write( "    " + states.length + "," + eol );
        out.write( "    decisions," + eol );
        out.write( "    " + decisions.length + "," + eol );
        out.write( "    transitions," + eol );
        out.write( "    " + transitions.length + "," + eol );
        out.write( "    handlers," + eol );
        out.write( "    " + handlers.length + "," + eol );
        out.write( "#ifdef DEVREL" + eol );
        out.write( "    \"" + subsystemName + "\"," + eol );
        out.write( "    events," + eol );
        out.write( "    " + events.length + "," + eol );
        out.write( "    eventNames," + eol );
        out.write( "    rcNames," + eol );
        out.write( "    stateNames," + eol );
        out.write( "    handlerNames," + eol );
        out.write( "#endif" + eol );
        out.write( "  };" + eol );
        out.write( eol );

        // output the state machine object
        out.write( "  static Puf_StateMachine sm[] =" + eol );
        out.write( "  {" + eol );

        for( int i=0; i<instanceCount; i++ )
        {
            out.write( "    {" + eol );
            out.write( "      puf_SM_handlePrimitive," + eol );
            out.write( "      puf_SM_handleLwPrimitive," + eol );
            out.write( "      &tables," + eol );
            out.write( "      " + datafile.getInitialState() + "," + eol );
            out.write( "#ifdef DEVREL" + eol );
            out.write( "      " + errorHandler + "," + eol );
            out.write( "#  ifdef " + subsystemName.toUpperCase() + "_DEBUG" + eol );
            out.write( "      esfio_Stderr," + eol );
            out.write( "#  else" + eol );
            out.write( "      NULL," + eol );
            out.write( "#  endif" + eol );
            out.write( "#endif" + eol );
            out.write( "    }," + eol );
        }
        out.write( "  };" + eol );
        out.write( eol );

        // return the appropriate item from the array
        out.write( "  return &sm[" + (instanceCount == 1 ? "0" : "i") + "];" + eol );

        out.write( "}" + eol );
        out.write( eol );

        dumpLocalVars( out );
    }

    /**
     * Writes the body of the header file
     *
     * @param out class to write the file
     */
    private void dumpHdr( Writer out )
        throws IOException
    {
        String commentBlock;

        // dump the copyright information
        dumpCopyright( out );
        out.write( eol );

        String shortHdrFilename;
        if( hdrFilename.lastIndexOf('/') != -1 )
        {
            shortHdrFilename = hdrFilename.substring( hdrFilename.lastIndexOf('/')+1 );
        }
        else
        {
            shortHdrFilename = hdrFilename;
        }

        String defname = "__" + shortHdrFilename.substring(0,shortHdrFilename.indexOf(".h")).toUpperCase() +
                        "_H__";
        out.write( "#ifndef " + defname + eol );
        out.write( "#define " + defname + eol );
        out.write( eol );

        // dump standard headers
        out.write( "#include \"main_system.h\"" + eol );
        out.write( "#include \"puf_StateMachine.h\"" + eol );
        out.write( eol );

        commentBlock =
            "File Contents:\n" +
            eol +
            "  This file contains the state and result code definitions used by this " +
            "state machine.  This file also contains the prototype for the state " +
            "machine object \"constructor\"" +
            "\n \n" + eol +
            "  NOTE: The contents of this file were generated from " + subsystemName + ".st " +
            "by a fleet of trained monkeys.  DO NOT EDIT THIS FILE BY HAND or the " +
            "monkeys will kick your ass!";
        dumpComment( out, commentBlock );
        out.write( eol );

        // output the list of states
        commentBlock =
            "Description:\n" +
            "  The states in this state machine.";
        dumpComment( out, commentBlock );
        for( int i=0; i<states.length; i++ )
        {
            out.write( "#define " + states[i] + "    (Puf_SM_State)" + i + eol );
        }
        for( int i=0; i<decisions.length; i++ )
        {
            out.write( "#define " + decisions[i] + "    (Puf_SM_State)" + (i+states.length) + eol );
        }
        out.write( eol );

        // output the list of result codes
        commentBlock =
            "Description:\n" +
            "  The result codes used by this state machine.";
        dumpComment( out, commentBlock );
        for( int i=0; i<resultCodes.length; i++ )
        {
            out.write( "#define " + resultCodes[i] + "    (Puf_SM_ResultCode)" + i + eol );
        }
        out.write( eol );

        // If we are userEvent state machine, dump user event ids
        if( datafile.getDumpLwPrimIds() )
        {
            String[] udEvents = datafile.getLwPrimitives();
            commentBlock = "Description:\n" +
                "  The user-defined events used by this state machine.";
            dumpComment( out, commentBlock );
            for( int i=0; i<udEvents.length; i++ )
            {
                out.write( "#define " + udEvents[i] + "    (Puf_PrimHdr_PrimId)" +
                    datafile.getPrimId(udEvents[i]) + eol );
            }

            out.write( eol );
        }

        // Output state machine object's constructor prototype
        commentBlock = "Description:\n" +
            "  This function returns a pointer to a state machine object.\n" +
            " \n" +
            "Returns:\n" +
            "  a state machine object";
        dumpComment( out, commentBlock );

        out.write( "Puf_StateMachine * " + datafile.getConstructor() + "(" +
                ((instanceCount==1)? "void" : " int i ") + ");" + eol );

        out.write( eol );
        out.write( "#endif" + eol );
        out.write( eol );

        dumpLocalVars( out );
    }


    /**
     * Writes the skeleton code
     *
     * @param out the class to write the code to
     */
    private void dumpSkel( Writer out )
        throws IOException
    {
        String commentBlock;

        // dump the copyright information
        dumpCopyright( out );
        out.write( eol );

        // dump the standard includes
        out.write( "#include \"main_system.h\"" + eol );
        out.write( "#include \"puf_PrimHdr.h\"" + eol );
        out.write( "#include \"" + hdrFilename + "\"" + eol );
        out.write( eol );

        // dump all the prim header files
        for( int i=0; i<primHdrFiles.length; i++ )
        {
            out.write( "#include \"" + primHdrFiles[i] + "\"" + eol );
        }
        out.write( eol );

        // dump the error handler
        String errorHandler = datafile.getErrorHandler();
        if( (errorHandler != null) && !errorHandler.equals("") )
        {
            commentBlock =
                    "Description:\n" +
                    "  skeleton error handler code\n" +
                    " \n"+
                    "Args:\n" +
                    "  state   -  the current state\n" +
                    "  primId  -  the primitive Id of the primitive that was handled\n" +
                    "  rc      -  the enexpected result-code";
            dumpComment( out, commentBlock );

            out.write( "#ifdef DEVREL" + eol );
            out.write( "void " + errorHandler + "( Puf_SM_State state, Puf_PrimHdr_PrimId lwPrim, " +
                    "Puf_SM_ResultCode rc )" + eol );
            out.write( "{" + eol );
            out.write( "    " + eol );
            out.write( "}" + eol );
            out.write( "#endif" + eol );
            out.write( eol );
            out.write( eol);

        }

        // dump the state change handlers
        for( int i=0; i<states.length; i++ )
        {
            STState state = datafile.getState( states[i] );
            String handler = state.getStateTransitionHandler();
            if( handler != null )
            {
                commentBlock =
                        "Description:\n" +
                        "  skeleton state change handler code\n" +
                        " \n"+
                        "Args:\n" +
                        "  state  -  the current state\n" +
                        "  why    -  entered/left/remained";
                dumpComment( out, commentBlock );

                out.write( "void " + handler + "( Puf_SM_State state, Puf_SM_StateChangeCode why )" + eol );
                out.write( "{" + eol );
                out.write( "    " + eol );
                out.write( "}" + eol );
                out.write( eol );
                out.write( eol );
            }
        }

        // dump the handlers
        for( int i=0; i<handlers.length; i++ )
        {
            STHandler handler = datafile.getHandler( handlers[i]);
            String primName = handler.getEvent();
            String comment = handler.getComment();
            String resultCodeComment = null;

            String[] rcs = handler.getResultCodes();
            for( int j=0; j<rcs.length; j++ )
            {
                if( resultCodeComment != null )
                {
                    resultCodeComment += " or\n";
                }
                else
                {
                    resultCodeComment = "";
                }

                resultCodeComment += "  " + rcs[j];
                String[] excludedStates = handler.getExcludedStates(rcs[j]);
                if( excludedStates != null )
                {
                    resultCodeComment += " (except in states:";
                    for( int k=0; k<excludedStates.length; k++ )
                    {
                        resultCodeComment += " " + excludedStates[k];
                    }
                    resultCodeComment += ")";
                }
            }

            if( resultCodeComment == null )
            {
                resultCodeComment = "";
            }

            if( (comment == null) || comment.equals("") )
            {
                comment = "skeleton handler code";
            }

            if( primName.equals(STDataFile.ANY_LWPRIM) )
            {
                commentBlock =
                        "Description:" + eol +
                        "  " + comment + eol +
                        "  " + eol +
                        "Args:" + eol +
                        "  lwPrim    -  the user-defined event to handle" + eol +
                        "  arg       -  user arg" + eol +
                        "  " + eol +
                        "Returns:" + eol +
                        resultCodeComment;
                dumpComment( out, commentBlock );
                out.write( "Puf_SM_ResultCode " + handlers[i] +
                            "( Puf_PrimHdr_PrimId lwPrim, void *arg )" + eol );
            }
            else if( primName.equals(STDataFile.ANY_DECISION) )
            {
                commentBlock =
                        "Description:" + eol +
                        "  " + comment + eol +
                        "  " + eol +
                        "Args:" + eol +
                        "  type      -  the type of the event being handled" + eol +
                        "  event     -  the event being handled" + eol +
                        "  arg       -  user arg" + eol +
                        "  " + eol +
                        "Returns:" + eol +
                        resultCodeComment;
                dumpComment( out, commentBlock );
                out.write( "Puf_SM_ResultCode " + handlers[i] +
                            "( Puf_SM_EventType type, Puf_SM_Event event, void *arg )" + eol );
            }
            else
            {
                String primType = datafile.getPrimType(primName);

                if( primType == null )
                {
                    primType = "Puf_PrimHdr";
                }

                commentBlock =
                        "Description:" + eol +
                        "  " + comment + eol +
                        "  " + eol +
                        "Args:" + eol +
                        "  prim      -  the primitive to handle" + eol +
                        "  arg       -  user arg" + eol +
                        "  " + eol +
                        "Returns:" + eol +
                        resultCodeComment;
                dumpComment( out, commentBlock );
                out.write( "Puf_SM_ResultCode " + handlers[i] +
                            "( " + primType + " *prim, void *arg )" + eol );
            }

            out.write( "{" + eol );
            out.write( "    " + eol );
            out.write( "}" + eol );
            out.write( eol );
            out.write( eol );
        }
    }

    /**
     * Retrieves the index of the given transition, adding it if it is new
     *
     * @param nextState the next state
     */
    private int getTransitionIndex( Hashstore nextState )
    {
        if( nextState == null )
        {
            return -1;
        }

        for( int i=0; i<transitions.length; i++ )
        {
            if( transitions[i].equals(nextState) )
            {
                return i;
            }
        }

        // must be a new state, so we need to add it
        Hashstore[] tmp = new Hashstore[ transitions.length+1 ];
        for( int i=0; i<transitions.length; i++ )
        {
            tmp[i] = transitions[i];
        }

        tmp[transitions.length] = nextState;
        transitions = tmp;

        return transitions.length-1;
    }

    /**
     * Retrieves the index of the given handler
     *
     * @param handlerName the name of the handler
     */
    private int getHandlerIndex( String handlerName )
    {
        for( int i=0; i<handlers.length; i++ )
        {
            if( handlers[i].equals(handlerName) )
            {
                return i;
            }
        }

        // should never get here
        return -1;
    }

    /**
     * Writes the copyright information
     *
     * @param out class to write the comment
     */
    private void dumpCopyright( Writer out )
        throws IOException
    {
        dumpComment( out, "    Copyright 1996-2002 Acme Widgets Inc. All rights reserved." );
    }

    /**
     * Writes a comment block, wrapping long lines
     *
     * @param out class to write the comment
     * @param comment comment to display
     */
    private void dumpComment( Writer out, String comment )
        throws IOException
    {
        int len;
        String str, rest;
        StringTokenizer stok = new StringTokenizer( comment, "\n" );

        out.write( "/*=============================================================================" + eol );

        while( stok.hasMoreElements() )
        {
            str = (String)stok.nextElement();

            while( str != null )
            {
                rest = null;
                len = str.length();

                if( len > COMMENT_LINE_LENGTH )
                {
                    for( int i=COMMENT_LINE_LENGTH; i<(len-1); i++  )
                    {
                        char c = str.charAt(i);
                        for( int j=0; j<COMMENT_LINE_SEPERATORS.length; j++ )
                        {
                            if( c == COMMENT_LINE_SEPERATORS[j] )
                            {
                                rest = "  " + str.substring( i+1 );
                                str = str.substring(0,i+1);
                                j=COMMENT_LINE_SEPERATORS.length;
                                i=len;
                            }
                        }
                    }
                }

                out.write( " * " + str + eol );
                str = rest;
            }
        }

        out.write( " */" + eol );
    }

    /**
     * Writes the editor local variables
     *
     * @param out class to write the local variables
     */
    private void dumpLocalVars( Writer out )
        throws IOException
    {
        out.write( "\f" + eol );   // end the page
        out.write( "/*" + eol );
        out.write( " *   Local Variables:" + eol );
        out.write( " *   tab-width: 4" + eol );
        out.write( " *   indent-tabs-mode: nil" + eol );
        out.write( " *   mode: c" + eol );
        out.write( " *   c-indentation-style: gnu" + eol );
        out.write( " *   c-basic-offset: 4" + eol );
        out.write( " *   eval: (c-set-offset 'substatement-open '0)" + eol );
        out.write( " *   eval: (c-set-offset 'case-label '+)" + eol );
        out.write( " *   eval: (c-set-offset 'inclass '+)" + eol );
        out.write( " *   eval: (c-set-offset 'inline-open '+)" + eol );
        out.write( " *   End:" + eol );
        out.write( " */" + eol );
    }

    /**
     * Retrieves a prim id given the primname
     * @param primName name of the primitive to check
     * @return the prim id
     */
    private String getPrimId( String primName )
    {
        if( datafile.isLwPrimitive(primName) )
        {
            return primName;
        }
        else
        {
            return datafile.getPrimId( primName );
        }
    }
}
