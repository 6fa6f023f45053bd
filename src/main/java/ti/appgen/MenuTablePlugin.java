/*
 * Emits a C menu command tree from the menuCommands config section as preprocessor macros and
 * static arrays. dumpTablesRec works depth-first, so each submenu's macro and array are written
 * before the parent array that names them. The root becomes the _menu_table macro, which
 * menu_table is initialised from. The plugin's data macro points at menu_table, or is NULL when
 * the section is missing.
 */
package ti.appgen;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import ti.apprec.AppRecord;
import ti.pub.Hashstore;

public class MenuTablePlugin
    extends Plugin
{

    public MenuTablePlugin(Main main, AppRecord apprec, String name) {
        super(main, apprec, name);
    }

    public void dumpHdrImpl(Writer out) throws IOException {
            out.write("/* nothing */" + Dumper.EOL);
    }

    public void dumpSrcImpl(Writer out) throws IOException {
            Hashstore menuCommands = apprec.getConfig().getHashstore("menuCommands");
            if(menuCommands != null){
                out.write("#include \"menu.h\"" + Dumper.EOL);
                dumpTablesRec("NULL" ,
                              menuCommands ,
                              "");
                out.write("MenuCommand menu_table = _menu_table;" + Dumper.EOL);
                out.write("#define " + getName() + "_data &menu_table" + Dumper.EOL);
            } else {
                out.write("/* no tables */" + Dumper.EOL);
                out.write("#define " + getName() + "_data NULL" + Dumper.EOL);
            }
    }
    

  /* This function dumps the menu defines of a command table and its sub tables */
  private void dumpTablesRec(String name,
                             Hashstore menuCommands,
                             String prefix)
                   throws IOException {
      // i is the item's position at this level and is appended to the prefix to name its macro.
      // The second root item is _menu_table_1, and its children are _menu_table_1_0 and up. The
      // numbering follows the Hashstore's key order.
      int i = 0;
      for (Enumeration e = menuCommands.keys(); e.hasMoreElements();) {
          String itemName = (String) e.nextElement();
          Hashstore menuItem = menuCommands.getHashstore(itemName);
	  
          // An item with its own menuCommands becomes a nested table. Its root macro, written by
          // the recursive call, has the same name a leaf would have at this position, so the
          // parent array can list both kinds alike.
          if( menuItem.get("menuCommands") != null ){
	      dumpTablesRec(itemName, menuItem.getHashstore("menuCommands"), prefix +"_"+ i);            
          } else {
	      String desc = menuItem.getString("description");
	      String args = menuItem.getString("args");
	      String fmt =  menuItem.getString("fmt");
	      String fxn =  menuItem.getString("fxn");
        
	      if(desc == null || args == null || fmt == null || fxn == null){
                  throw new RuntimeException("invalid menu entry: description, args, fmt, or fxn, is null for: " + itemName);
              }
	      // A leaf entry carries a subcommand count of zero and a NULL array.
	      out.write("#define _menu_table" + prefix +"_"+ i + "   " +
                        "{"+ "\"" + itemName + "\", "+
                        "\"" + desc + "\", "+
                        "\"" + args + "\", "+
                        "\"" + fmt + "\", "+
                        "\"" + fxn + "\", "+
                        "0, " + "NULL" + " }" +
                        Dumper.EOL);
          }
          i+=1;
      }
      // After the loop, i equals the number of items at this level and sizes the array below.
      int subCmdsCount = i;

      /* ### dump the compound literal array for the sub commans ###*/
      if(subCmdsCount == 0){
	// Set the sub commands array to NULL if there are no subcommands
	      out.write("#define _menu_table" + prefix +"_arr NULL"+Dumper.EOL);
      }else{
	      out.write("static const MenuCommand _menu_table" + prefix +"_arr[] = {"+Dumper.EOL);
                  for(int n = 0; n < subCmdsCount; n++){
                      out.write("  " + "_menu_table" + prefix + "_" + n + "," + Dumper.EOL);
                  }
              out.write("};" + Dumper.EOL);
      }

      /* ### assemble the root commands  ###*/
      out.write("#define _menu_table" + prefix +
                "  {" + "\"" + name + "\", " +
                "NULL, NULL, NULL, NULL, " +
                subCmdsCount + ", " + 
                "_menu_table" + prefix + "_arr" +
                " }" + Dumper.EOL);
    }
}
