/*
 * Writes a plain-text listing of each event handler's primitives to the writer through visitor
 * double dispatch. The AppRecord method visits every named handler. Each handler subtype is
 * forwarded to the shared EventHandlerRecord method, which writes an "EH:" header, visits the
 * handler's interface if it has one, and then writes END. The interface visits inputs before
 * outputs and passes a direction Integer, which the primitive method merges with the primitive
 * number.
 */
package ti.appgen;

import java.io.Writer;

import ti.apprec.AppRecord;
import ti.apprec.CpuEventHandlerRecord;
import ti.apprec.Dw2kDspEventHandlerRecord;
import ti.apprec.EventHandlerRecord;
import ti.apprec.InterfaceRecord;
import ti.apprec.NullEventHandlerRecord;
import ti.apprec.PrimitiveRecord;

public class PrimlistDumperVisitor extends DumperVisitor {

    public PrimlistDumperVisitor(Writer out) {
        super(out);
    }

    public Object accept(AppRecord appRecord, Object argu) throws Exception {
        String [] eventHandlerNames = appRecord.getEventHandlerNames();

        int i;

        for(i = 0; i < eventHandlerNames.length; i++) {
            appRecord.getEventHandlerRecord(eventHandlerNames[i]).visit(this, null);
        }
        return null;
    }

    public Object accept(EventHandlerRecord eventHandlerRecord, Object argu) throws Exception {
        InterfaceRecord interfaceRecord;

        out.write("EH: " + 
                  eventHandlerRecord.getName() + " " +
                  eventHandlerRecord.getEhId() + "\n");

        interfaceRecord = eventHandlerRecord.getInterfaceRecord();

        // A handler without an interface still gets its header and END lines, with no primitive
        // lines between them.
        if (interfaceRecord != null) {
            interfaceRecord.visit(this, null);
        }

        out.write("END\n\n\n\n");

        return null;
    }

    public Object accept(CpuEventHandlerRecord cpuEventHandlerRecord, Object argu) throws Exception {
        // The cast selects the EventHandlerRecord overload so that every handler subtype is
        // printed in the same format.
        return this.accept((EventHandlerRecord)cpuEventHandlerRecord, argu);
    }

    public Object accept(Dw2kDspEventHandlerRecord dspEventHandlerRecord, Object argu) throws Exception {
        return this.accept((EventHandlerRecord)dspEventHandlerRecord, argu);
    }

    public Object accept(NullEventHandlerRecord nullEventHandlerRecord, Object argu) throws Exception {
        return this.accept((EventHandlerRecord)nullEventHandlerRecord, argu);
    }

    public Object accept(InterfaceRecord interfaceRecord, Object argu) throws Exception {

        int i;
        String [] inputNames;
        String [] outputNames;

        // Direction bit passed to each primitive: 0 for inputs, 1 for outputs
        Integer dirBitZero = new Integer(0);
        Integer dirBitOne = new Integer(1);

        inputNames = interfaceRecord.getInputNames();

        for(i = 0; i < inputNames.length; i++) {
            interfaceRecord.getInputPrimitiveRecord(inputNames[i]).visit(this, dirBitZero);
        }

        outputNames = interfaceRecord.getOutputNames();

        for(i = 0; i < outputNames.length; i++) {
            interfaceRecord.getOutputPrimitiveRecord(outputNames[i]).visit(this, dirBitOne);
        }

        return null;
    }

    public Object accept(PrimitiveRecord primitiveRecord, Object argu) throws Exception {

        // Primitives must be visited with a non-null Integer argument, as the interface method
        // does; any other argument fails here.
        int dirBit = ((Integer)argu).intValue();

        // The direction goes into bit 8. For example, output primitive 5 prints (1<<8)|5 = 261,
        // and input primitive 5 prints 5.
        out.write(primitiveRecord.getShortenedName() + " " + ((dirBit << 8) | primitiveRecord.getPrimNum()) + "\n");

        return null;
    }

}
