/*
 * Builds a C table that maps event-handler ids to the bit offset of each handler's block of
 * primitive logging flags. The constructor walks the handlers of the AppRecord once. It fills an
 * id-to-name table and an id-to-primitive-count table, and it collects the accepted ids in
 * ehIdVector. dumpSrcImpl later reads these three structures to emit the primLogInfo array, a bit
 * table sized in bytes and a summary struct named after the plugin. Nothing is written to the
 * header.
 */
package ti.appgen;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import ti.apprec.AppRecord;
import ti.apprec.CpuEventHandlerRecord;
import ti.apprec.EventHandlerRecord;
import ti.apprec.InterfaceRecord;
import ti.apprec.NullEventHandlerRecord;
import ti.apprec.PrimitiveRecord;
import ti.pub.NumericalSortingVisitor;
import ti.pub.SortableVector;

public class LogPrimTablePlugin
	extends Plugin
{
    private String[] eventHandlerNames;
    /**
     * Maps an id to its primitive count (highest encoded primitive id + 1). It holds only handlers
     * that were also added to ehIdVector.
     */
    private Hashtable ehIdToPrimitiveNoTable = new Hashtable();
    /**
     * Holds every id claimed, including those of null handlers and task-less CPU handlers, so a
     * later handler reusing such an id is still rejected as a duplicate.
     */
    private Hashtable ehIdToEhNameTable = new Hashtable();
    private SortableVector ehIdVector = new SortableVector(new NumericalSortingVisitor());
    private int eventHandlerId = 0;
//  this counter holds the total number of primitives
//        - over all event-handlers.
    private int totalNoOfPrims = 0;
    /**
     * Ids skipped in primLogInfo get a -1 placeholder entry only when they are below this size.
     */
    private int directEhIdLookupTableSize;

    public LogPrimTablePlugin(Main main, AppRecord appRecord, String name) {
        super(main, appRecord, name);

        eventHandlerNames = appRecord.getEventHandlerNames();
        directEhIdLookupTableSize = appRecord.getDirectEhIdLookupTableSize();

        // calculate the primitive count (highest primitive id + 1) of every event-handler
        // and save it in the ehIdToPrimitiveNoTable Hashtable
        for(int i = 0;i < eventHandlerNames.length;i++){
            totalNoOfPrims = 0;
            int maxPrimId = 0;
            EventHandlerRecord eventHandlerRecord =
                appRecord.getEventHandlerRecord(eventHandlerNames[i]);
            eventHandlerId = eventHandlerRecord.getEhId();
            Integer ehId = new Integer(eventHandlerId);
            // An id already taken by an earlier handler stays with it. The duplicate is reported
            // and its primitives are not counted.
            if(ehIdToEhNameTable.get(ehId) == null){
                ehIdToEhNameTable.put(ehId,eventHandlerNames[i]);
                if(!(eventHandlerRecord instanceof NullEventHandlerRecord)){
		  /* skip CpuEventHandlerRecords that are not in a task */
                    if((eventHandlerRecord instanceof CpuEventHandlerRecord)
                       && (((CpuEventHandlerRecord)eventHandlerRecord).getTaskRecord() == null)){
                        System.err.println("skipping EventHandlerEntry pointer for " +
                                           eventHandlerRecord.getName() + " because not in a task");
                    }
                    else{
                        ehIdVector.addElement(ehId);
                        InterfaceRecord interfaceRecord = eventHandlerRecord.getInterfaceRecord();
                        // check the input primitives
                        String[] inputNames = interfaceRecord.getInputNames();
                        for(int arrIndex = 0; arrIndex < inputNames.length; arrIndex++) {
                            PrimitiveRecord pr = interfaceRecord.getInputPrimitiveRecord(inputNames[arrIndex]);
                            // find the highest dprimId
                            int prId = (pr.getPrimNum() << 1
                                        | pr.getDirection()) & 0x1FF;
                            if(prId > maxPrimId){
                                maxPrimId = prId;
                            }
                        }
                        // check the output primitives
                        String[] outputNames = interfaceRecord.getOutputNames();
                        for(int arrIndex = 0; arrIndex < outputNames.length; arrIndex++){
                            PrimitiveRecord pr = interfaceRecord.getOutputPrimitiveRecord(outputNames[arrIndex]);
                            int prId = (pr.getPrimNum() << 1
                                        | pr.getDirection()) & 0x1FF;
                            if(prId > maxPrimId){
                                maxPrimId = prId;
                            }
                        }
                        // we add 1 to maxPrimId in order to get the totalNoOfPrims
                        maxPrimId += 1;
                        ehIdToPrimitiveNoTable.put(ehId,new Integer(maxPrimId));
                    }
                }
            }else{
                System.err.println("error: " + eventHandlerNames[i] + ": ignoring because of duplicate event handler id" );
            }
        }
    }

    public void dumpHdrImpl(Writer out) throws IOException {
    }

    public void dumpSrcImpl(Writer out) throws IOException {
	    out.write("\n#include \"log_Control.h\"\n\n");
	    dumpInfo(out);
    }

    private void dumpInfo(Writer out) throws IOException {
        // bitOffset accumulates the counts, so each entry's offset is where its flags start:
        // handlers with 3 and 10 primitives get offsets 0 and 3, and totalNoOfPrims ends at 13.
        int bitOffset = 0;
        int lastEhId = -1;
        int ehIdsTableSize = 0;
        totalNoOfPrims = 0;


        out.write("static const log_Control_PrimLogInfoEntry primLogInfo[] = {\n");
        for(Enumeration e = ehIdVector.elements();e.hasMoreElements();){
            Integer EHID =  (Integer)e.nextElement();
            int ehid = EHID.intValue();
            String ehName = (String)ehIdToEhNameTable.get(EHID);
            // Every id in ehIdVector was given a count by the constructor, so this lookup finds
            // one.
            int noOfPrims =  ((Integer)ehIdToPrimitiveNoTable.get(EHID)).intValue();
            // Fills gaps before ehid. With lastEhId -1, ehid 2 and a lookup size of 4, this writes
            // entries for 0 and 1 and leaves lastEhId equal to 2.
            while(ehid > ++lastEhId){
                if(lastEhId < directEhIdLookupTableSize){
                    out.write("{ " + lastEhId + ", -1 }," + Dumper.EOL);
                    ehIdsTableSize++;
                }
            }
            out.write("{ " + ehid + ", " + bitOffset + " }, "+
                      " // " + ehName + Dumper.EOL );
            ehIdsTableSize++;
            bitOffset += noOfPrims;
            totalNoOfPrims += noOfPrims;
        }
        out.write("};\n\n");

        int bitOffsetTableSize = 0;
        // Bytes holding one bit per primitive: 13 primitives give (8-5+13)/8 = 2.
        bitOffsetTableSize = ((8 - (totalNoOfPrims % 8) ) + totalNoOfPrims)/8;

        out.write("/**** primitive logging info bit offset table ****/" + Dumper.EOL);
        out.write("static " + " LOG_CONTROL_PRIM_LOG_INFO_ENTRY_SIZE log_Control_Prim_BitOffset_Table" +
                  "[" + bitOffsetTableSize + "];" + Dumper.EOL + Dumper.EOL);

        out.write("static const log_Control_PrimitiveLoggingInfo " +  getName() + "_data[] ="+Dumper.EOL);
        out.write("{" + Dumper.EOL);
        // Field order: entries written to primLogInfo, direct lookup size, total primitives, bit
        // table size in bytes, the bit table, then primLogInfo.
        out.write("    { " + ehIdsTableSize + " ," +
                  " " + directEhIdLookupTableSize +" ,"+
                  " " + totalNoOfPrims + " ,"+
                  " " + bitOffsetTableSize + " , log_Control_Prim_BitOffset_Table "+
                  " , primLogInfo" +
                  " },"+ Dumper.EOL);
        out.write("};"+ Dumper.EOL);
    }
}
