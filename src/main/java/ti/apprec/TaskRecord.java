/*
 * Builds one task's configuration record from a Hashstore. Stack size and priority are resolved
 * through resolveConstant, the main routine name is copied as given, each entry of the "queues"
 * list becomes a QueueRecord, and each name in "eventHandlers" is looked up in the AppRecord and
 * linked back to this task. Any failure while parsing is rethrown as a RecordException naming the
 * task. Getters return the parsed values, and visit dispatches this record to a RecordVisitor.
 */
package ti.apprec;

import java.util.LinkedList;

import ti.pub.Hashstore;

/** Tasks */
public class TaskRecord extends Record {
    
    private int stackSize;
    private int priority;
    private String taskMain;
    private QueueRecord queueRecords[];
    private EventHandlerRecord eventHandlerRecords[];

    TaskRecord(AppRecord appRecord, Hashstore taskConfig, String name ) throws RecordException {
        super(appRecord, taskConfig, name );
        try {
            // A missing key or a value that resolveConstant cannot turn into a number fails here,
            // and the catch below turns that failure into a RecordException.
            stackSize = resolveConstant(taskConfig.getString("stackSize")).intValue();
            priority = resolveConstant(taskConfig.getString("priority")).intValue();
            taskMain = taskConfig.getString("taskMain");

            LinkedList queueList = taskConfig.getList("queues");
            Object queueListElements[] = queueList.toArray();
            queueRecords = new QueueRecord[queueListElements.length];

            for (int i = 0; i < queueRecords.length; i++) {
                // Each queue is named after the task plus its list position, e.g. task "ctl" with
                // two queues gives "ctl0" and "ctl1".
                queueRecords[i]
                        = new QueueRecord(appRecord, (Hashstore) queueListElements[i], name + i);
            }

            LinkedList eventHandlerList = taskConfig.getList("eventHandlers");
            Object eventHandlerListElements[] = eventHandlerList.toArray();
            eventHandlerRecords = new EventHandlerRecord[eventHandlerList.size()];

            for (int i = 0; i < eventHandlerRecords.length; i++) {
                // Handler names must already be known to appRecord; a null lookup fails on
                // setTaskRecord and surfaces as a RecordException.
                eventHandlerRecords[i] = appRecord.getEventHandlerRecord((String) eventHandlerListElements[i]);
                eventHandlerRecords[i].setTaskRecord(this);
            }

        } catch (Throwable e) {
            // Catching Throwable folds wrong element types, missing lists and lookup failures into
            // one exception type; only the original message is carried over.
            throw new RecordException("error parsing " + this + " " + getName() + ": " + e.getMessage());
        }
    }
    
    public int getStackSize() {
        return stackSize;
    }

    public int getPriority() {
        return priority;
    }

    public String getTaskMain() {
        return taskMain;
    }

    public QueueRecord[] getQueueRecords() {
        return queueRecords;
    }

    public EventHandlerRecord[] getEventHandlerRecords() {
        return eventHandlerRecords;
    }

    /**
     * Codes past the end fall back to queue 0, e.g. with 2 queues code 5 uses queueRecords[0]. A
     * task with no queues, or a negative code, throws ArrayIndexOutOfBoundsException.
     */
    public int getQueueIdx(int queueCode) {
        if (queueCode >= queueRecords.length) {
            queueCode = 0;
        }
        return queueRecords[queueCode].getQueueIdx();
    }

    public Object visit(RecordVisitor visitor, Object argu) throws Exception {
        return visitor.accept(this, argu);
    }

}
