package ti.appgen;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import ti.apprec.AppRecord;
import ti.apprec.QueueRecord;
import ti.apprec.TaskRecord;

public class NosPlugin
    extends Plugin
{

// Constructors

    public
    NosPlugin (Main main, AppRecord apprec, String name)
    {
        super( main, apprec, name );

        // Write one task definition include file per task.
        taskNames = apprec.getTaskNames();
        for( int i = 0; i < taskNames.length; i++ )
        {
            try
            {
                Writer out = new FileWriter( taskIncludeFileName(taskNames[i]) );
                dumpCopyright( out );
                    out.write("\n");
                    out.write("\n");
                    String commentBlock =
                                "File Contents:" +"\n"+
                                "  This file contains the task definition for the "+
                                taskNames[i]+" task."+"\n"+"  "+"\n"+"  "+
                                "NOTE: The contents of this file were generated in A.D. 2101 from "+"\n"+
                                "  "+apprec.getName()+".conf by the mechanic.  DO NOT EDIT "+
                                "THIS FILE BY HAND.";
                    dumpComment( out, commentBlock );
                    out.write("\n");
                    out.write("\n");
                    TaskRecord taskRecord = apprec.getTaskRecord( taskNames[i] );
                    QueueRecord[] queueRecords = taskRecord.getQueueRecords();

                    out.write("task("+ " "+
                    taskToken( taskNames[i] )+", "+
                    taskRecord.getStackSize()+" * STACK_MULTIPLY, "+
                    taskMainWrapper( taskNames[i] )+", "+
                    taskRecord.getPriority()+", "+
                    queueRecords[0].getDepth()+", 0, 0 )"+"\n");

                    out.write("timer_default_msg("+" "+
                    taskTimerToken( taskNames[i] )+", "+
                    "OS_MESSAGE_TIMER, "+
                    taskToken( taskNames[i] )+" )"+"\n");

                    out.write("\n");
                    out.write("\n");

                dumpEmacsLocalVars( out );
                out.flush();
                out.close();
            } // try
            catch( IOException e )
            { throw new RuntimeException( e ); }
        } // for i over Task names

    } // constructor


// Class Methods (override these necessary)

    public void
    dumpHdrImpl( Writer out )
        throws IOException
    {
        for( int i = 0; i < taskNames.length; i++ )
        {
            out.write( "void "+taskMainWrapper( taskNames[i] )+"(void);"+"\n" );
        }
    }

    public void
    dumpSrcImpl( Writer out )
        throws IOException
    {
        out.write("#include \"osapi_nosdata.h\"" + "\n");
        out.write("static Osapi_NosData_TaskRecord taskRecords[] = " +
                  "\n");
        out.write("{" + "\n");
        for( int i = 0; i < taskNames.length; i++ )
            out.write("    { "+
                      taskToken(taskNames[i])+", \""+taskNames[i]+"\", NULL, NULL },"+
                      "\n");
        out.write("};" + "\n");
        out.write("static const Osapi_NosData NOS_TABLE_data[] =" + "\n");
        out.write("{ {" + "\n");
        out.write("    "+taskNames.length+"," + "\n");
        out.write("    taskRecords" + "\n");
        out.write("} };" + "\n");
        out.write(
                "static void main_taskWrapper( Byte idx )" + "\n");
        out.write("{" + "\n");
        out.write("    os_msg_ptr init_msg;" + "\n");
        out.write("    init_msg = os_msg_receive(); /* wait for osapi_Task_createTask */" + "\n" );
        out.write("    NOS_TABLE_data[0].tasks[idx].taskMain( NOS_TABLE_data[0].tasks[idx].taskArg );" + "\n");
        out.write("}" + "\n");
        out.write("" + "\n");
        for( int i = 0; i < taskNames.length; i++ )
        {
            out.write(
                    "void "+taskMainWrapper( taskNames[i] )+"(void)"+"\n");
            out.write("{" + "\n");
            out.write("    main_taskWrapper("+i+");" + "\n");
            out.write("}" + "\n");
            out.write("" + "\n");
        }
    } // dumpSrcImpl


// Class Methods

    private static final String
    taskIncludeFileName( String taskName )
    {
        return taskName+"_os.h";
    }

    private static final String
    taskToken( String taskName )
    {
        return taskName.toUpperCase()+"_TASK";
    }

    private static final String
    taskTimerToken( String taskName )
    {
        return "OSAPI_"+taskName.toUpperCase()+"_TIMER";
    }

    private static final String
    taskMainWrapper( String taskName )
    {
        return "main_task_wrapper"+"_"+taskName;
    }
// Variables

    private String[] taskNames;
} // class NosPlugin
