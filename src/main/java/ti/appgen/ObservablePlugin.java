/*
 * Turns the "observables" section of the application config into C code for the obsd_Observable
 * API. The constructor copies each observable's seven settings into observablesInitTable and fills
 * defaults for the optional ones. Both dump methods then read only that table and observableKeys,
 * whose rows line up index by index. dumpHdrImpl writes extern declarations plus _INIT, _NOTIFY,
 * _NOTIFY_PTR and _SET macros for each observable, and dumpSrcImpl writes the matching variable
 * definitions. The header and source must come from the same instance to agree on names and array
 * sizes.
 */
package ti.appgen;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import ti.apprec.AppRecord;
import ti.pub.Hashstore;

public class ObservablePlugin extends Plugin
{


// Constructors
   public ObservablePlugin (Main main, AppRecord apprec, String name)
   {
      super(main, apprec, name);
      this.config = apprec.getConfig();
      this.observablesTable = (Hashstore)config.get("observables");
      this.observableKeys = new String[observablesTable.size()];
      this.observablesInitTable = new String[observablesTable.size()][observableInitParams];
      Enumeration e = observablesTable.keys();
      int i = 0;
      // Key order comes from keys() and fixes the order of every generated declaration and macro;
      // after the loop i equals size(), one slot per key.
      while(e.hasMoreElements())
      {
         observableKeys[i] = (String)e.nextElement();
         i++;
      }

      for(int j = 0; j<observableKeys.length; j++)
      {
         Hashstore observable = (Hashstore)observablesTable.get(observableKeys[j]);

         //
         // Do the observable name.
         //
         String obsName = observable.getString("name");
         // Unlike the fields below, name and type get no default, so a null here is written as the
         // text null by the string concatenation in dumpHdrImpl.
         observablesInitTable[j][0] = obsName;

         //
         // Do the observable type.
         //
         String obsType = observable.getString("type");
         observablesInitTable[j][1] = obsType;

         //
         // Do the notifySuppressed flag.
         //
         String obsNotifySuppressed = observable.getString("notifySuppressed");
         if (obsNotifySuppressed != null)
         {
            observablesInitTable[j][2] = obsNotifySuppressed;
         }
         else // Set it to False.
         {
            observablesInitTable[j][2] = "false";
         }

         //
         // Do the observable count.
         //
         String obsCount = observable.getString("count");
         // The count stays a string here. "0" (also the default) means a single non-logical
         // observable, and any other value is parsed by the dump methods, so a non-numeric count
         // fails there with NumberFormatException.
         if (obsCount != null)
         {
            observablesInitTable[j][3] = obsCount;
         }
         else // Set it to 0 implying that we don't want to work with a logicaly observable.
         {
            observablesInitTable[j][3] = "0";
         }

         //
         // Do the accessor Start Function.
         //
         String accessorStartFunction = observable.getString("accessorStartFunction");
         if (accessorStartFunction != null)
         {
            observablesInitTable[j][4] = accessorStartFunction;
         }
         else // Set it to NULL.
         {
            // The literal "NULL" doubles as the absent marker, because dumpHdrImpl compares
            // against it to decide whether to emit an address-of callback.
            observablesInitTable[j][4] = "NULL";
         }

         //
         // Do the accessor Complete Function.
         //
         String accessorCompleteFunction = observable.getString("accessorCompleteFunction");
         if (accessorCompleteFunction != null)
         {
            observablesInitTable[j][5] = accessorCompleteFunction;
         }
         else // Set it to NULL.
         {
            observablesInitTable[j][5] = "NULL";
         }

         //
         // Do the Disabled flag.
         //
         String obsDisabled = observable.getString("disabled");
         if (obsDisabled != null)
         {
            observablesInitTable[j][6] = obsDisabled;
         }
         else // Set it to False.
         {
            observablesInitTable[j][6] = "false";
         }
      }
   }

   public void dumpHdrImpl(Writer output) throws IOException
   {
      output.write("#include \"obsd_Observable.h\"" + "\n" + "\n");

      for(int k = 0; k<observableKeys.length; k++)
      {
         String name = "\"" + observablesInitTable[k][0] + "\"";
         String maxSizeInBytes = "sizeof(" + observablesInitTable[k][1] + ")";
         String isNotifySuppressed = "FALSE";
         // Only the exact lowercase string "true" counts, so "TRUE" or "yes" in the config leaves
         // notifications on.
         if (observablesInitTable[k][2].equals("true"))
         {
            isNotifySuppressed = "TRUE";
         }

         int count = 0;
         String isLogicalObservable = "";
         String logicalId = "";
         // Worked cases: count "0" gives one plain observable with logicalId 0, "1" gives one
         // logical observable still with logicalId 0, and "4" gives a four-element array whose
         // _INIT macro takes logicalId as a parameter.
         if (observablesInitTable[k][3].equals("0"))
         {
            count = 1;
            isLogicalObservable = "FALSE";
            logicalId = "0";
         }
         else
         {
            count = Integer.parseInt(observablesInitTable[k][3]);
            isLogicalObservable = "TRUE";
            if (count == 1)
            {
               logicalId = "0";
            }
            else
            {
               logicalId = "logicalId";
            }
         }

         String queryOperationStartCallback = "NULL";
         String queryOperationEndCallback = "NULL";
         if (!(observablesInitTable[k][4].equals("NULL")))
         {
            queryOperationStartCallback = "&" + observablesInitTable[k][4];
         }
         if (!(observablesInitTable[k][5].equals("NULL")))
         {
            queryOperationEndCallback = "&" + observablesInitTable[k][5];
         }

         // A client context is passed only when a start callback exists without an end callback.
         // For example, start foo with no end gives "&foo", NULL and "(OpaqueType)context", and
         // the _INIT macro gains a context parameter.
         boolean callback = false;
         if (!(queryOperationStartCallback.equals("NULL")))
         {
            if (queryOperationEndCallback.equals("NULL"))
            {
               callback = true;
            }
         }

         String queryClientContext = "0";
         if (callback)
         {
            queryClientContext = "(OpaqueType)context";
         }

         boolean disabled = false;
         if(observablesInitTable[k][6].equals("true"))
         {
            disabled = true;
         }

         //
         // Declare the variable.
         //
         if ((count == 1) && (!(disabled)))
         {
            output.write("extern Obsd_ObservableId " + observableKeys[k].toLowerCase() + ";" + "\n");
         }
         else if ((count > 1) && (!(disabled)))
         {
            output.write("extern Obsd_ObservableId " + observableKeys[k].toLowerCase()+ "[" + count + "];" + "\n");
         }

         //
         // Define the macro.
         //
         if ((count == 1) && (!(callback)))
         {
            // The four branches cover each mix of single or array and with or without callback, so
            // the macro's parameter list matches the names its body uses.
            output.write("#define " + observableKeys[k] + "_INIT() ");
         }
         else if ((count > 1) && (!(callback)))
         {
            output.write("#define " + observableKeys[k] + "_INIT(logicalId) ");
         }
         else if ((count == 1) && (callback))
         {
            output.write("#define " + observableKeys[k] + "_INIT(context) ");
         }
         else if ((count > 1) && (callback))
         {
            output.write("#define " + observableKeys[k] + "_INIT(logicalId,context) ");
         }

         //
         // Init the observable.
         //
         if (!(disabled))
         {
            if (count == 1)
            {
               output.write(observableKeys[k].toLowerCase());
            }
            else
            {
               output.write(observableKeys[k].toLowerCase() + "[logicalId]");
            }

            // Arguments go in this order: quoted name, sizeof the type, notify suppression,
            // logical flag, logicalId, start and end callbacks, and client context.
            output.write(" = " + "obsd_Observable_init(" + name + "," + maxSizeInBytes + "," + isNotifySuppressed + "," + isLogicalObservable + "," + logicalId + "," + queryOperationStartCallback + "," + queryOperationEndCallback + "," + queryClientContext + ")");
         }

         output.write("\n");

         //
         // Define the macro(s).
         //
         if (count == 1) // A single observable: the macros take no logicalId.
         {
            output.write("#define " + observableKeys[k] + "_NOTIFY() ");
            // NOTIFY macros expand to nothing when the observable is disabled or notifySuppressed,
            // while SET below is emptied only by disabled.
            if (!(disabled) && !(isNotifySuppressed.equals("TRUE")))
            {
               output.write("obsd_Observable_notify(" + observableKeys[k].toLowerCase() + ")");
            }
            output.write("\n");

            output.write("#define " + observableKeys[k] + "_NOTIFY_PTR(pointer) ");
            if (!(disabled) && !(isNotifySuppressed.equals("TRUE")))
            {
               output.write("obsd_Observable_notifyPtr(" + observableKeys[k].toLowerCase()+ ",pointer)");
            }
            output.write("\n");

            output.write("#define " + observableKeys[k] + "_SET(value) ");
            if (!(disabled))
            {
               output.write("obsd_Observable_cacheSet(" + observableKeys[k].toLowerCase()+ ",(OpaqueType)value)");
            }
            output.write("\n" + "\n");
         }
         else if (count > 1)
         {
            // The array variants index the id array with the caller's logicalId, which the caller
            // must keep below count.
            output.write("#define " + observableKeys[k] +"_NOTIFY(logicalId) ");
            if (!(disabled) && !(isNotifySuppressed.equals("TRUE")))
            {
               output.write("obsd_Observable_notify("+ observableKeys[k].toLowerCase()+ "[logicalId])");
            }
            output.write("\n");

            output.write("#define " + observableKeys[k] + "_NOTIFY_PTR(logicalId,pointer) ");
            if (!(disabled) && !(isNotifySuppressed.equals("TRUE")))
            {
               output.write("obsd_Observable_notifyPtr(" + observableKeys[k].toLowerCase()+ "[logicalId],pointer)");
            }
            output.write("\n");

            output.write("#define " + observableKeys[k] + "_SET(logicalId,value) ");
            if (!(disabled))
            {
               output.write("obsd_Observable_cacheSet(" + observableKeys[k].toLowerCase()+ "[logicalId],(OpaqueType)value)");
            }
            output.write("\n" + "\n");
         }
      }
   }

   public void dumpSrcImpl( Writer output ) throws IOException
   {
      output.write("#include \"obsd_Observable.h\"" + "\n" + "\n");

      for(int k = 0; k<observableKeys.length; k++)
      {
         int count;
         // Count is derived the same way as in dumpHdrImpl, so the array sizes here match the
         // extern declarations.
         if (observablesInitTable[k][3].equals("0"))
         {
            count = 1;
         }
         else
         {
            count = Integer.parseInt(observablesInitTable[k][3]);
         }

         boolean disabled = false;
         if(observablesInitTable[k][6].equals("true"))
         {
            disabled = true;
         }

         if (!(disabled))
         {
            if (count == 1)
            {
               output.write("Obsd_ObservableId " + observableKeys[k].toLowerCase() + " = OBSD_OBSERVABLE_ID_NULL;" + "\n");
            }
            else if (count > 1)
            {
               // For count 3 this writes three OBSD_OBSERVABLE_ID_NULL entries: one here and one
               // for each j of 2 and 3.
               output.write("Obsd_ObservableId " + observableKeys[k].toLowerCase()+ "[" + count + "]" + " = {" + "OBSD_OBSERVABLE_ID_NULL");
               for (int j = 2; j <= count; j++)
               {
                  output.write("," + "OBSD_OBSERVABLE_ID_NULL");
               }
               
               output.write("};" + "\n");
            }
         }
      }
      // The data symbol is written as NULL unconditionally, since no table is generated for this
      // plugin.
      output.write("\n" + "#define " + getName() + "_data NULL" + "\n" );
   }

   private Hashstore config;
   private Hashstore observablesTable;
   private String[] observableKeys;
   /**
    * Number of columns in each observablesInitTable row, which must match the seven column indices
    * used throughout.
    */
   private final int observableInitParams = 7;

   //
   // Each row corresponds to the observable.
   // Each column holds one configuration value of the observable:
   //
   // {0 => name; 1 => type; 2 => notifySuppressed; 3 => count;
   //  4 => accessorStartFunction; 5 => accessorCompleteFunction; 6 => disabled}
   //
   private String[][] observablesInitTable;
}
