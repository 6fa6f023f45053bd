/*
 * Base class of all records. It stores the application root, the config section and the name, and
 * forwards handler, task and constant lookups to the root, so subclasses resolve references
 * without holding the tables.
 */
package ti.apprec;

import java.util.Enumeration;

import ti.pub.Hashstore;

public abstract class Record {
    protected AppRecord appRecord;
    protected Hashstore config;

    private String name;

    /**
     * Reads exactly sz elements: a shorter enumeration throws NoSuchElementException and any extra
     * elements are ignored.
     */
    protected static String[] _enumerationToStringArray(Enumeration e, int sz) {
        String[] strs = new String[sz];
        for (int i = 0; i < strs.length; i++)
            strs[i] = (String)e.nextElement();
        return strs;
    }

    protected Record(AppRecord appRecord, Hashstore config, String name) {
        this.appRecord  = appRecord;
        this.config     = config;
        this.name       = name;
    }

    protected String[] getEventHandlerNames() {return appRecord.getEventHandlerNames();}

    protected EventHandlerRecord getEventHandlerRecord(String name) {return appRecord.getEventHandlerRecord(name);}

    protected String[] getTaskNames() {return appRecord.getTaskNames();}

    protected TaskRecord getTaskRecord(String name) {return appRecord.getTaskRecord(name);}

    /**
     * Needs appRecord to be set; the root sets it on itself just after its super call.
     */
    protected Number resolveConstant(String name) {return appRecord.resolveConstant(name);}

    public Hashstore getConfig() {return config;}

    public String getName() {return this.name;}

    public abstract Object visit(RecordVisitor visitor, Object argu) throws Exception;
}
