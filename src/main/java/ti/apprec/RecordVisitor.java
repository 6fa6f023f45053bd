/*
 * Double dispatch over record types: each record's visit calls accept with itself, and overload
 * resolution on its static type picks the matching method. A visitor therefore implements one
 * accept per record class.
 */
package ti.apprec;

public interface RecordVisitor {
    public Object accept(AppRecord appRecord, Object argu) throws Exception;
    public Object accept(CpuEventHandlerRecord cpuEventHandlerRecord, Object argu) throws Exception;
    public Object accept(Dw2kDspEventHandlerRecord dw2kDspEventHandlerRecord, Object argu) throws Exception;
    public Object accept(NullEventHandlerRecord nullEventHandlerRecord, Object argu) throws Exception;
    public Object accept(InterfaceRecord interfaceRecord, Object argu) throws Exception;
    public Object accept(PrimitiveRecord primitiveRecord, Object argu) throws Exception;
    public Object accept(QueueRecord queueRecord, Object argu) throws Exception;
    public Object accept(TaskRecord taskRecord, Object argu) throws Exception;
}
