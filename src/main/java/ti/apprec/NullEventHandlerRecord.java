/*
 * Event handler record adding nothing to the common ehId and optional interface; visitors reach it
 * through its own accept overload.
 */
package ti.apprec;

import ti.pub.Hashstore;

public class NullEventHandlerRecord extends EventHandlerRecord {
    public NullEventHandlerRecord(AppRecord appRecord, Hashstore ehConfig, String name) throws RecordException {
        super(appRecord, ehConfig, name);
    }

    public Object visit(RecordVisitor visitor, Object argu) throws Exception {return visitor.accept(this, argu);}
}
