package ti.appgen;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import ti.apprec.AppRecord;
import ti.pub.Hashstore;

/**
 * Turns the "modes" and "eventHandlers" config into C tables: one row per mode, listing its event
 * handlers so each comes after the handlers it depends on in that mode.
 */
public class MmTablePlugin
    extends Plugin
{

// Constructors

    public
    MmTablePlugin (Main main, AppRecord apprec, String name)
    {
        super( main, apprec, name );
        // Any exception here, such as a config without "modes", stops the plugin from being built.
        try
        {
         config = apprec.getConfig();
         eventHandlersTable = (Hashstore)config.get( "eventHandlers" );
         modeTable = (Hashstore)config.get( "modes" );
         // The index a mode gets here is its enum value in the header and its row in the source
         // table, so both dumps must use this same array.
         modeNames = new String[modeTable.size()]; // mode names
         Enumeration e = modeTable.keys();
         int i=0;
         while( e.hasMoreElements() )
         {
            modeNames[i] = (String)e.nextElement();
            i++;
         }
         sortedEventHandlers = new String[modeNames.length][];

         /*
          * substitute event handler groups with
          * constituent event handlers:
          */
         for( int modeIdx = 0; modeIdx < sortedEventHandlers.length; modeIdx++ )
         {
            // Lists are edited in place and shared with modeTable, so a group's own list may
            // already be expanded when another mode uses it; the restart below handles either
            // case.
            LinkedList eventHandlersList = (LinkedList)modeTable.get( modeNames[modeIdx] );
            Object[] arr = eventHandlersList.toArray();
            for( int j = 0; j < arr.length; j++ )
            {
               int k;
               // An entry that is itself a modeTable key is a group and is replaced by its
               // members.
               if( modeTable.get( arr[j] ) != null )
               { // Substitue current eventHandler/group with its group
                 // elements:
                  eventHandlersList.remove( arr[j] );
                  LinkedList l = (LinkedList)modeTable.get( arr[j] );
                  Object[] arr2 = l.toArray();
                  for( k = 0; k < arr2.length; k++ )
                  {
                     boolean exists = false;
                     // Members already in the mode, checked against the snapshot taken before this
                     // expansion, are not added again.
                     for( int m = 0; m < arr.length; m++ )
                        if( arr[m].equals(arr2[k]) )
                        {
                           exists = true;
                           break;
                        }
                     if( !exists )
                        eventHandlersList.add( arr2[k] );
                  }
                  // start over:
                  j = -1;
                  // Rescan from the start, since added members can be groups too. With A=[g1,x],
                  // g1=[g2,y], g2=[z], A becomes [x,g2,y], then [x,y,z].
                  arr = eventHandlersList.toArray();
               }
            }
            // _ehExists reads the expanded lists from modeTable, so every mode is expanded before
            // any sorting starts.
            modeTable.put( modeNames[modeIdx], eventHandlersList );
         } // loop:  i over modes

         /*
          * Sort all modes and put sorted event handlers into
          * sortedEventHandlers[modeIdx][j]
          */
         for( int modeIdx = 0; modeIdx < sortedEventHandlers.length; modeIdx++ )
         {
            LinkedList eventHandlersList = (LinkedList)modeTable.get( modeNames[modeIdx] );
            Object[] arr = eventHandlersList.toArray();
            sortedEventHandlers[modeIdx] = new String[eventHandlersList.size()];
            int k = 0;
            // Slot j gets the first unplaced entry of arr, or a dependency of it that has to come
            // first; k moves past entries already placed.
            for( int j = 0; j < arr.length; j++ )
            {
               for( int l = 0; l < j; l++ )
                  if( sortedEventHandlers[modeIdx][l].equals(arr[k]) )
                  {
                     k++;
                     l = -1; // start over at slot 0, after the loop's l++
                  }
               sortedEventHandlers[modeIdx][j] =
                          _findNextMin( sortedEventHandlers[modeIdx], (String)arr[k], modeIdx, j );
            }
         } // for( int modeIdx = 0; modeIdx < sortedEventHandlers.length; modeIdx++ )
     } // try

     catch(Exception e)
     { throw new RuntimeException( e ); }

    } // constructor


// Class Methods
    private String
    _findNextMin (String[] sortedEventHandlers, String ehName, int modeIdx, int idx)
    {
        // Handlers with no config entry or no "modeDepends" have no ordering constraint and are
        // returned as they are.
        Hashtable eventHandler =    // get this event handler element (minus dependency)
                     (Hashtable)eventHandlersTable.get( ehName );
        if( eventHandler != null &&
                eventHandler.get("modeDepends") != null )
        {
           Hashstore dependTable =    // dependencies per mode
                     (Hashstore)eventHandler.get("modeDepends");
           LinkedList dependList =      // list of dependencies for mode "modeName"
                     (LinkedList)dependTable.get(modeNames[modeIdx]);
           // A list for this mode replaces the "anyMode" list; the two are never merged.
           if( dependList == null )
              dependList = (LinkedList)dependTable.get("anyMode");
            if( dependList != null )
            {
                Object[] depArr = dependList.toArray();
                // Only the first dependency that exists in this mode and is not yet in slots
                // 0..idx-1 is followed. Dependencies within a mode must not form a cycle, or this
                // recursion never ends.
                for( int i = 0; i < depArr.length; i++ )
                {
                     if( _ehExists( modeNames[modeIdx], (String)depArr[i] ) )
                     {
                        // follow the dependency unless it is already sorted:
                        boolean found = false;
                        for( int j = 0; j < idx; j++ )
                        {
                           if( sortedEventHandlers[j].equals(depArr[i]) )
                           {
                              found = true;
                              break;
                           }
                        }
                        if( !found )
                           return _findNextMin( sortedEventHandlers,
                                          (String)depArr[i], modeIdx, idx );
                     } // if exists
                     else // warning if event handler does not exist in mode:
                     {
                        // A dependency absent from the mode is ignored for ordering and warned
                        // about each time it is visited.
                        System.err.println( "warning: event handler \""+depArr[i]+
                                  "\" does not exist in mode \""+modeNames[modeIdx]+"\"" );
                     }
                } // for i over dependList
            } // if dependList != null
        } // if eventHandler != null && modeDepends != null
      return ehName;
    } // method _findNextMin

    /*
     * Decide if event handler "ehName" exists in mode "modeName"
     */
    private boolean
    _ehExists (String modeName, String ehName)
    {
        // modeName always comes from modeNames, so modeList is present.
        LinkedList modeList = (LinkedList)modeTable.get( modeName );
        Object[] arr = modeList.toArray();
        for( int i = 0; i < arr.length; i++ )
            if( ehName.equals(arr[i]) )
                return true;
        return false;
    } // method _ehExists

// Class Methods (override these necessary)

    public void
    dumpHdrImpl( Writer out )
        throws IOException
    {
        out.write("enum\n");
        out.write("{");out.write("\n");
        for( int i = 0; i < modeNames.length; i++ )
        {
            // Mode names go into C identifiers verbatim.
            out.write("    MM_MMEH_ACTIVATION_MODE_"+modeNames[i]+" = "+i);
            if( i != modeNames.length-1 )
                out.write(",");
            out.write("\n");
        }
        out.write("};");out.write("\n");
/*
* Mm_MmEh_ActivationMode holds one of the modes
* enumerated above.
*/
        out.write("typedef Uint8 Mm_MmEh_ActivationMode;");out.write("\n");
        out.write("#define MM_DATA_MODE_TABLE_NUM_ENTRIES "+
                          modeNames.length+"\n");
    }

    public void
    dumpSrcImpl( Writer out )
        throws IOException
    {

        out.write("\n");
        out.write("#include \"mm_Data.h\"\n");
        out.write("\n");
        out.write("/* Online order (offline is reverse):"+"\n");
        for( int i = 0; i < modeNames.length; i++ )
        {
            out.write(" *   "+modeNames[i]+" mode:");
            for( int j = 0; j < sortedEventHandlers[i].length; j++ )
            {
                out.write(" "+sortedEventHandlers[i][j]);
            }
            out.write("\n");
        } // for
        out.write(" */"+"\n");
        /*
         * print out the states:
         * For each mode declare the states and present
         * arrays:
         * declare also the mode Table.
         */
        for( int i = 0; i < sortedEventHandlers.length; i++ )
        {
          out.write("static Mm_Data_EhState "+
                    modeNames[i]+"_mode_states["+
                    (sortedEventHandlers[i].length)+"];"+"\n");

          out.write("static Mm_Data_EhPresent "+
                    modeNames[i]+"_mode_present["+
                    (sortedEventHandlers[i].length)+"];"+"\n");

          out.write("static const Mm_Data_ModeTableElement "+
                    modeNames[i]+"_mode_table[] = "+"\n");

          out.write("{"+"\n");

          for( int j = 0; j < sortedEventHandlers[i].length; j++ )
          {
              out.write("    {");

              out.write(" &"+modeNames[i]+
                "_mode_states["+j+"],");

              out.write(" &"+modeNames[i]+
                "_mode_present["+j+"],");

              // Online and offline position. With 3 handlers, slot 0 gets 0, 2 and slot 2 gets 2,
              // 0.
              out.write(" "+j+", "+(sortedEventHandlers[i].length-
                         j-1)+",");

              // Every handler placed in a mode needs an "eventHandlers" entry with "ehId"; a
              // missing entry fails here.
              out.write(" "+_getEhId(sortedEventHandlers[i][j])+",");

              out.write(" MM_DATA_RESPONSE_REQUIRED,");

              out.write(" MM_DATA_RESPONSE_REQUIRED ");

              out.write(" },"+"\n");
          }
          out.write("};"+"\n");
        } // for i

        /* print out the mode table entries:
         *
         * Declare an array of ModeTableInfoElement and one entry for
         * each mode
         */
        if( sortedEventHandlers.length == 0 )
            out.write("#define " + getName() + "_data NULL" + "\n" );
        else
        {
            // Reached only with at least one mode; with none, the _data name is a NULL macro, so
            // no empty array is written.
            out.write("static const Mm_Data_ModeTableInfoElement "+getName()+"_data[] ="+"\n");
            out.write("{"+"\n");
            for( int i = 0; i < sortedEventHandlers.length; i++ )
            {
                out.write("    { "+modeNames[i]+"_mode_table, "+
                          sortedEventHandlers[i].length+" },"+"\n");
            }
            out.write("};"+"\n");
        }
    }
    private String
    _getEhId(String ehName)
    {
        Hashstore eventHandler = (Hashstore)eventHandlersTable.get( ehName );
        return (String)eventHandler.get("ehId");
    }

// Variables
    private Hashstore config;
    private String[] modeNames;
    private String[][] sortedEventHandlers;
    private Hashstore modeTable;       // hashstore mode-element-list
    private Hashstore eventHandlersTable;  // hashstore eventHandlers-element-list


} // class MmTablePlugin
