/*
 * Reads type definitions from a file given with -f or from standard input and generates Java
 * source classes from them with a pool of worker threads. After parsing, the typedef list and the
 * config store are handed to ConvertedType, and the code dumpers are built from them: primitive,
 * observable and DBM item dumpers only when a primitive name file is given, and struct, union and
 * enum dumpers unless -P is set. Workers pull items from synchronized shared queues held in static
 * fields until each queue is empty. After all workers are joined, names files and make rules may
 * be written, and under -d, files not recorded in fileSet are deleted.
 */
package ti.primparser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import ti.apprec.AppRecord;
import ti.apprec.PrimitiveRecord;
import ti.pub.Hashstore;
import ti.token.TokenReader;

public class Main
{
  private static final String DEFAULT_TYPE_CONFIG = "parser.conf";

  /**
   * Files under the output folder that are absent from this set are deleted by cleanup, so it must
   * hold every file that is meant to stay; it is synchronized because several threads share it.
   */
  public static Set fileSet = Collections.synchronizedSet( new HashSet() );

  public static void main(String args[]) {

    try {
      boolean overwrite = false;
      boolean onlyPrims = false;
      boolean primNames = false;
      boolean ehNames   = false;

      String path = ".";
      boolean cleanupPath = false;
      String configFile = DEFAULT_TYPE_CONFIG;
      Reader reader = null;
      Reader pnfreader = null;
      // Also the count used when -t is absent; -t 0 starts no workers, so only RPC tables and name
      // files can be written.
      int numWorkers = 4; // use default
      File makeRulesFile = null;
      File rpcTablesFile = null;

      // Flags are checked in order and a repeated flag overrides the earlier one, so "-c a.conf -c
      // b.conf" loads b.conf.
      for (int i = 0; i < args.length; i++) {
        try {
          if (args[i].compareTo("-o") == 0) {
            overwrite = true;
          }
          else if (args[i].compareTo("-c") == 0) {
            // The pre-increment consumes the next argument as the flag's value and skips it in the
            // loop; if it is missing, the index error is caught below.
            configFile = args[++i];
          }
          else if (args[i].compareTo("-P") == 0) {
            onlyPrims = true;
          }
          else if (args[i].compareTo("-s") == 0) {
            primNames = true;
          }
          else if (args[i].compareTo("") == 0) {
            ehNames = true;
          }
          else if (args[i].compareTo("-f") == 0) {
            reader = new FileReader(args[++i]);
          }
          else if (args[i].compareTo("-p") == 0) {
            pnfreader = new FileReader(args[++i]);
          }
          else if (args[i].compareTo("-d") == 0) {
            path = args[++i];
            cleanupPath = true;
          }
          else if (args[i].compareTo("-t") == 0) {
            // Integer.decode also takes hex or octal, so "-t 0x8" gives 8 workers; a negative
            // count fails when the array is built and ends in the outer catch.
            numWorkers = Integer.decode(args[++i]).intValue();
          }
          else if (args[i].compareTo("-m") == 0) {
            makeRulesFile = new File(args[++i]);
          }
          else if (args[i].compareTo("-r") == 0) {
            rpcTablesFile = new File(args[++i]);
          }
          else {
            // An unknown argument prints usage and ends the run before any input is read.
            System.out.println("args: [-o][-b][-c file][-f file][-P][-p file][-d dir][-t num][-m file][-r file]");
            System.out.println("  -o   overwrite existing files");
            System.out.println("  -c   use file as type config file, instead of \"parser.conf\"");
            System.out.println("  -f   use file as input, instead of standard-in");
            System.out.println("  -d   write output to dir");
            System.out.println("  -P   only generate primitive classes");
            System.out.println("  -s   generate ti/th/prim/PrimNames.java, which has the names of generated prims");
            System.out.println("  -p   use file a primitive name file, and generate primitive");
            System.out.println("       classes");
            System.out.println("  -t   specify number of worker threads");
            System.out.println("  -m   write make dependency rules to specified file");
            System.out.println("  -r   write RPC server tables to specified file");
            return;
          }
        }
        catch (Throwable e) {
          // For a flag missing its value, i has already been incremented, so "-c" alone at index 0
          // reports argument 1.
          System.err.println("error decoding argument " + i);
          return;
        }
      }

      // If no input file provided, use stdin.
      //
      if(reader == null) {
        reader = new InputStreamReader(System.in);
      }

      Hashstore config = new Hashstore(configFile);

      TypedefParser parser = new TypedefParser(new TokenReader(reader));
      typeList = parser.parse();
      // ConvertedType is set up after parsing because it needs the full type list; the dumpers
      // below are built after this step.
      ConvertedType.init(config, typeList);

      if(pnfreader != null) {
        // The primitive name file supplies the primitive records and the optional "observables"
        // and "dbmItems" stores whose keys the workers consume.
        appRecord = new AppRecord(new Hashstore(pnfreader), null);
        primitiveRecords = appRecord.getPrimitiveRecords();
        observables = appRecord.getConfig().getHashstore("observables");
        if(observables != null) {
          observableNames = observables.keys();
        }
        dbmItems              = appRecord.getConfig().getHashstore("dbmItems");
        if (dbmItems != null) {
          dbmItemNames = dbmItems.keys();
        }

        // These three dumpers exist only with -p, so their null checks in the workers and the
        // dbmItemDumper call further down rely on appRecord being set here.
        primDumper = new PrimitiveClassCodeDumper(typeList, config, path, overwrite);
        obsDumper  = new ObservationClassCodeDumper(typeList, config, path, overwrite);
        dbmItemDumper = new DbmItemClassCodeDumper(typeList, config, path, overwrite);
      }

      if(!onlyPrims) {
        structDumper = new StructClassCodeDumper(typeList, config, path, overwrite);
        unionDumper  = new UnionClassCodeDumper(typeList, config, path, overwrite);
        enumDumper   = new EnumClassCodeDumper(typeList, config, path, overwrite);
      }

      // generate RPC server tables, if requested
      //
      if (rpcTablesFile != null) {
        RemoteFunctionCodeDumper rfcd = new RemoteFunctionCodeDumper(typeList, config, path, overwrite, rpcTablesFile);
        rfcd.dumpStuff();
      }

      // The timer covers worker dumping, name files and make rules, not parsing or RPC tables.
      long t = System.currentTimeMillis();

      // start the worker threads
      //
      WorkerThread[] workers = new WorkerThread[numWorkers];
      for (int i=0; i<workers.length; i++) {
        workers[i] = new WorkerThread(i+1);
      }
      // All threads are built before any is started, and every one is joined before later steps
      // read primNameList or usedTypeTable.
      for (int i=0; i<workers.length; i++) {
        workers[i].start();
      }

      for (int i=0; i<workers.length; i++) {
        workers[i].join();
      }

      if(primNames) {
        // The order of names follows whichever worker finished each primitive first, so it can
        // differ between runs.
        String prims[] = (String[]) primNameList.toArray( new String[primNameList.size()] );
        PrimNameDumper primNameDumper = new PrimNameDumper(prims, path, overwrite);
        primNameDumper.dumpJavaClass();

        // Event handlers and DBM items come from the primitive name file.
        if(appRecord != null) {
          EhNameDumper ehNameDumper = new EhNameDumper(appRecord, path, overwrite);
          ehNameDumper.dumpJavaClass();

          dbmItemDumper.dumpDbmItemNames();
        }
      }

      if (makeRulesFile != null) {
        Writer out = new FileWriter(makeRulesFile);
        out.write("PRIMPARSER_DEPENDS = ");
        HashSet writtenFileSet = new HashSet();
        for (Iterator itr = typeList.iterator(); itr.hasNext(); ) {
          DataType type = (DataType)itr.next();
          // Only types that went through markTypeAsUsed, plus remote function types, count;
          // writtenFileSet keeps each file name once, so two types from a.h and one from b.h give
          // "PRIMPARSER_DEPENDS =  a.h b.h".
          if (usedTypeTable.get(type) != null || type instanceof RemoteFunctionType) {
            String filename = type.getFileName();
            if (!writtenFileSet.contains(filename)) {
              out.write(" " + filename);
              writtenFileSet.add(filename);
            }
          }
        }
        out.write("\n");
        out.flush();
        out.close();
      }

      t = System.currentTimeMillis() - t;
      System.out.println("**** dump: " + t + "ms");

      t = System.currentTimeMillis();
      // This must come after the joins. A file still being written would not yet be in fileSet and
      // would be deleted. Only a folder given with -d is cleaned; the default "." holds the inputs.
      if( cleanupPath ) {
        cleanup( new File(path) );
      }
      t = System.currentTimeMillis() - t;
      System.out.println("**** cleanup: " + t + "ms");
    }
    catch(FileNotFoundException e) {
      System.out.println("file not found: " + e.getMessage());
      System.exit(-1);
    }
    catch(Exception e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
      System.exit(-1);
    }
  }

  /**
   * Recurses through the folder and deletes only plain files; directories are kept, even empty
   * ones.
   */
  private static void cleanup( File file ) {
    if( file.isDirectory() ) {
      File files[] = file.listFiles();
      for( int i = 0; i < files.length; i++ )         {
        cleanup( files[i] );
      }
    }
    else {
      if( !fileSet.contains(file) ) {
        System.out.println("deleting: " + file);
        file.delete();
      }
    }
  }

  /**
   * The table remembers every type ever marked and is never cleared, while the list is the pending
   * queue the workers drain; the make rules read the table later.
   */
  private static LinkedList     usedTypeList  = new LinkedList();
  private static Hashtable      usedTypeTable = new Hashtable();

  private static LinkedList                 typeList           ;
  private static AppRecord                  appRecord          ;
  private static PrimitiveRecord[]          primitiveRecords   ;
  /**
   * Next unclaimed slot in primitiveRecords, advanced only under the class lock.
   */
  private static int                        primitiveRecordsIdx = 0;
  private static Hashstore                  observables;
  private static Hashstore                  dbmItems;
  private static Enumeration                observableNames;
  private static Enumeration                dbmItemNames;
  private static PrimitiveClassCodeDumper   primDumper         ;
  private static ObservationClassCodeDumper obsDumper;
  private static DbmItemClassCodeDumper     dbmItemDumper;
  private static StructClassCodeDumper      structDumper       ;
  private static UnionClassCodeDumper       unionDumper        ;
  private static EnumClassCodeDumper        enumDumper         ;
  private static LinkedList                 primNameList = new LinkedList();
  private static LinkedList                 obsNameList  = new LinkedList();
  private static LinkedList                 dbmItemNameList  = new LinkedList();

  /**
   * Synchronized so each record goes to exactly one worker; null once all records are handed out.
   */
  private static synchronized PrimitiveRecord getNextPrimitiveRecord() {
    if( primitiveRecordsIdx < primitiveRecords.length ) {
      return primitiveRecords[ primitiveRecordsIdx++ ];
    }
    return null;
  }

  private static synchronized String getNextDbmItemName() {
    if( dbmItemNames != null && dbmItemNames.hasMoreElements() ) {
      return (String) dbmItemNames.nextElement();
    }
    return null;
  }

  /**
   * A key whose value is not a nested store also gives null, which ends the calling worker's
   * observable loop just as an empty enumeration does.
   */
  private static synchronized Hashstore getNextObservableRecord() {
    if( observableNames != null && observableNames.hasMoreElements() ) {
      return observables.getHashstore( (String) observableNames.nextElement() );
    }
    return null;
  }

  /**
   * The table check puts each type into the queue at most once, even if it is marked again after a
   * worker has taken it; new types go to the front, so the queue runs last in, first out.
   */
  static synchronized void markTypeAsUsed( TypedefType type ) {
    if( usedTypeTable.get(type) == null ) {
      usedTypeTable.put(type, Boolean.TRUE);
      usedTypeList.addFirst(type);
    }
  }

  private static synchronized TypedefType getNextDataType() {
    if( usedTypeList.size() > 0 ) {
      return (TypedefType) usedTypeList.removeFirst();
    }
    return null;
  }

  /**
   * Each worker runs the phases in a fixed order, moving on when a shared queue is empty, so
   * different workers can be in different phases at once.
   */
  static class WorkerThread extends Thread {
    WorkerThread(int i) {
      super("worker" + i);
    }

    public void run() {
      println("starting");
      try {
        if(primDumper != null) {
          PrimitiveRecord pr;
          while( (pr=getNextPrimitiveRecord()) != null) {
            // Records with no matching C struct are skipped and are left out of primNameList.
            if(pr.getPrimStruct()==null) {
              println("Skipping "+pr.getShortenedName()+" because of unknown corresponding \"C\" struct!");
              continue;
            }
            println("dumping primitive class: " + pr.getShortenedName());
            if(primDumper.dumpJavaClassForNamedPrimitive( pr )) {
              // The list is shared by all workers, so adds hold its lock; only dumps that return
              // true add a name.
              synchronized(primNameList) {
                primNameList.add(pr.getShortenedName());
              }
            }
          }
        }
        if(obsDumper != null) {
          Hashstore or;
          while( (or=getNextObservableRecord()) != null) {
            String obsName    = or.getString("name");
            String obsType    = or.getString("type");
            if (obsType == null) {
              println("Skipping "+obsName+" because of unknown corresponding \"C\" struct!");
              continue;
            }
            println("dumping observable class: " + obsName);
            if (obsDumper.dumpJavaClassForNamedObservable(or, obsName)) {
              synchronized(obsNameList) {
                obsNameList.add(obsName);
              }
            }
          }
        }
        // Unlike the observable loop, a key with no nested store is skipped here and the loop
        // keeps going.
        if (dbmItemDumper != null && dbmItemNames != null) {
          String itemName;
          while ((itemName = getNextDbmItemName()) != null) {
            Hashstore ir = dbmItems.getHashstore(itemName);
            if (ir == null) {
              println("Skipping "+itemName+" because of invalid dbmItem entry!");
              continue;
            }

            println("dumping DBM item class: " + itemName);
            if (dbmItemDumper.dumpJavaClassForNamedDbmItem(ir, itemName)) {
              synchronized(dbmItemNameList) {
                dbmItemNameList.add(itemName);
              }
            }
          }
        }
        if(structDumper != null) {
          TypedefType type;
          // Types of any other kind are taken from the queue and dropped with no output.
          while( (type=getNextDataType()) != null) {
            DataType dt = type.getType();
            if( dt instanceof StructType ) {
              println("dumping struct class: " + structDumper.dumpJavaClass(type));
            }
            else if( dt instanceof UnionType ) {
              println("dumping union class:  " + unionDumper.dumpJavaClass(type));
            }
            else if( dt instanceof EnumType ) {
              println("dumping enum class:   " + enumDumper.dumpJavaClass(type));
            }
          }
        }
        println("finished");
      }
      catch(Exception e) {
        // A failure in any worker stops the whole process with status -1 instead of letting the
        // other workers finish.
        e.printStackTrace();
        System.exit(-1);
      }
    }

    /**
     * Prefixes each line with the thread name, for example "worker2: starting".
     */
    private void println( String str ) {
      System.out.println( getName() + ": " + str );
    }
  }
}
