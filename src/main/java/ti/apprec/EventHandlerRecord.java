/*
 * Common base for event handler records. Every handler resolves an ehId and may build an
 * InterfaceRecord from an optional interface section, which supplies the handler's primitives.
 */
package ti.apprec;

import ti.pub.Hashstore;

public abstract class EventHandlerRecord extends Record {
    protected int ehId;
    private InterfaceRecord interfaceRecord;

    protected EventHandlerRecord(AppRecord appRecord, Hashstore ehConfig, String name) throws RecordException {
        super(appRecord, ehConfig, name);
        // ehId may be a literal or a constant name. Any failure is reported with a fixed message
        // that drops the cause.
        try {ehId = resolveConstant(ehConfig.getString("ehId")).intValue();}
        catch (Throwable e) {throw new RecordException("error parsing " + this + " " + getName() + ": could not resolve \"ehId\"");}
        try {
            Hashstore interfaceConfig = ehConfig.getHashstore("interface");
            if (interfaceConfig != null)
                interfaceRecord = new InterfaceRecord(appRecord, interfaceConfig, name, this);
        }
        catch (Throwable e) {
            throw new RecordException("error parsing " + this + " " + getName() + ": " + e.getMessage());
        }
    }

    public int getEhId() {return ehId;}

    public InterfaceRecord getInterfaceRecord() {return interfaceRecord;}

    /**
     * Rejects task membership by default, so only a subclass that overrides it, such as
     * CpuEventHandlerRecord, can join a task.
     */
    void setTaskRecord(TaskRecord taskRecord) {throw new RuntimeException(this + ": can't be a member of a task");}
}
