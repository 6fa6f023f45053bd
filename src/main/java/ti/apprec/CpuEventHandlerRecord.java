/*
 * Event handler record that, besides the common handler fields, reads ehMain and ehInit names from
 * its config and can be attached to one task at most.
 */
package ti.apprec;

import ti.pub.Hashstore;

public class CpuEventHandlerRecord extends EventHandlerRecord {
    private TaskRecord taskRecord;
    private String ehMain;
    private String ehInit;

    public CpuEventHandlerRecord(AppRecord appRecord, Hashstore ehConfig, String name) throws RecordException {
        super(appRecord, ehConfig, name);
        try {
            ehMain      = ehConfig.getString("ehMain");
            ehInit      = ehConfig.getString("ehInit");
        }
        catch (Throwable e) {
            throw new RecordException("error parsing " + this + " " + getName() + ": " + e.getMessage());
        }
    }

    public String getEhInit() {return ehInit;}

    public String getEhMain() {return ehMain;}

    /**
     * Accepts a task only while none is set. Any second call throws, even one passing the same
     * task.
     */
    void setTaskRecord(TaskRecord taskRecord) {
        if (this.taskRecord == null)
            this.taskRecord = taskRecord;
        else
            throw new RuntimeException(this + ": can't be a member of multiple tasks");
    }

    public TaskRecord getTaskRecord() {return taskRecord;}

    public Object visit(RecordVisitor visitor, Object argu) throws Exception {return visitor.accept(this, argu);}
}
