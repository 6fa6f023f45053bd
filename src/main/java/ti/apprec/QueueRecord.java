/*
 * Record for a queue, with a depth resolved from config and an index taken from a counter shared
 * by every QueueRecord in the process.
 */
package ti.apprec;

import ti.pub.Hashstore;

public class QueueRecord extends Record {
    private static int numQueues = 0;

    private int queueIdx;
    private int depth;

    QueueRecord(AppRecord appRecord, Hashstore queueConfig, String name) throws RecordException {
        super(appRecord, queueConfig, name);

        // Indices follow construction order from 0. The static counter is never reset, so
        // getNumQueues counts every queue built so far.
        synchronized (appRecord) {queueIdx = numQueues++;}

        try {depth = resolveConstant(queueConfig.getString("depth")).intValue();}
        catch (Throwable e) {throw new RecordException("error parsing " + this + " " + getName() + ": " + e.getMessage());}
    }

    public int getDepth() {return depth;}

    public int getQueueIdx() {return queueIdx;}

    public static int getNumQueues() {return numQueues;}

    public Object visit(RecordVisitor visitor, Object argu) throws Exception {return visitor.accept(this, argu);}
}
