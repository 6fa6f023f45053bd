/*
 * Parses an application's configuration into a tree of records and acts as the root that every
 * other record consults. The constructor reads the constants, eventHandlers and tasks sections,
 * builds one event handler record per entry by reflection and then one TaskRecord per task, and
 * keeps both in name-keyed tables. Constant expressions anywhere in the tree are resolved through
 * resolveConstant here. getPrimitiveRecords then gathers the primitives of all handler interfaces.
 */
package ti.apprec;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import ti.pub.Hashstore;

public class AppRecord extends Record {
    private Hashtable eventHandlerTable = new Hashtable();
    private Hashtable taskTable = new Hashtable();
    private String[] constantNames;
    private String[] eventHandlerNames;
    private String[] taskNames;
    private String sendPrimitiveHook;
    private String getDefaultPrimReceiver;
    private int directEhIdLookupTableSize;

    public AppRecord(Hashstore appConfig, String name) throws RecordException {
        super(null, appConfig, name);
        try {
            // This must be set before any child is built.
            // Record.resolveConstant delegates through appRecord, and the super call left it null.
            appRecord                       = this;
            Hashstore constantsEntry        = config.getHashstore("constants");
            Hashstore eventHandlersEntry    = config.getHashstore("eventHandlers");
            Hashstore tasksEntry            = config.getHashstore("tasks");
            // Each names array follows the key enumeration order of its section and is what
            // callers iterate, while the tables hold the records.
            constantNames                   = _enumerationToStringArray(constantsEntry.keys(), constantsEntry.size());
            eventHandlerNames               = _enumerationToStringArray(eventHandlersEntry.keys(), eventHandlersEntry.size());
            taskNames                       = _enumerationToStringArray(tasksEntry.keys(), tasksEntry.size());
            sendPrimitiveHook               = config.getString("sendPrimitiveHook");
            getDefaultPrimReceiver          = config.getString("getDefaultPrimReceiver");
            // The size may be a literal or the name of a constant that resolves, possibly through
            // further constants, to a number.
            directEhIdLookupTableSize       = resolveConstant(config.getString("directEhIdLookupTableSize")).intValue();
            // Handler classes need a public constructor taking exactly (AppRecord, Hashstore,
            // String), since getConstructor finds no other.
            Class[] eventHandlerClassConstructorArgTypes = { Class.forName("ti.apprec.AppRecord"), Class.forName("ti.pub.Hashstore"), Class.forName("java.lang.String") };
            for (Enumeration e = eventHandlersEntry.keys(); e.hasMoreElements();) {
                String eventHandlerName                     = (String)e.nextElement();
                Hashstore eventHandlerEntry                 = eventHandlersEntry.getHashstore(eventHandlerName);
                // The entry's type picks the class, so type "CpuEventHandler" loads
                // ti.apprec.CpuEventHandlerRecord. The instance must be an EventHandlerRecord or
                // the cast fails.
                String eventHandlerClassName                = "ti.apprec." + eventHandlerEntry.getString("type") + "Record";
                Class eventHandlerClass                     = Class.forName(eventHandlerClassName);
                Constructor eventHandlerClassConstructor    = eventHandlerClass.getConstructor(eventHandlerClassConstructorArgTypes);
                Object[] eventHandlerClassConstructorArgs   = {this, eventHandlerEntry, eventHandlerName};
                EventHandlerRecord eventHandlerRecord       = (EventHandlerRecord)eventHandlerClassConstructor.newInstance(eventHandlerClassConstructorArgs);
                eventHandlerTable.put(eventHandlerRecord.getName(), eventHandlerRecord);
            }
            // Tasks are built only after every handler is in eventHandlerTable, so handler lookups
            // by name made while a task is constructed can find them.
            for (Enumeration e = tasksEntry.keys(); e.hasMoreElements();) {
                String taskName                             = (String)e.nextElement();
                Hashstore taskEntry                         = tasksEntry.getHashstore(taskName);
                TaskRecord taskRecord                       = new TaskRecord(this, taskEntry, taskName);
                taskTable.put(taskRecord.getName(), taskRecord);
            }
        }
        catch (Throwable e) {
            // Any failure is printed and rethrown as an unchecked RecordException carrying only
            // the message. This includes a missing section, an unknown handler type or an
            // unresolvable constant.
            e.printStackTrace();
            throw new RecordException("error parsing " + this + " " + getName() + ": " + e.getMessage());
        }
    }

    /**
     * Walks handlers in eventHandlerNames order, skips those without an interface, and adds each
     * interface's inputs before its outputs. The first name lookup on an interface runs its lazy
     * check, so inherited primitives are included and a duplicate primitive number surfaces here
     * as a RecordException.
     */
    public PrimitiveRecord[] getPrimitiveRecords() {
        LinkedList primitiveRecordList = new LinkedList();
        for (int i = 0; i < eventHandlerNames.length; i++) {
            InterfaceRecord interfaceRecord = getEventHandlerRecord(eventHandlerNames[i]).getInterfaceRecord();
            if (interfaceRecord != null) {
                String[] inputNames     = interfaceRecord.getInputNames();
                String[] outputNames    = interfaceRecord.getOutputNames();
                for (int j = 0; j < inputNames.length; j++)
                    primitiveRecordList.add(interfaceRecord.getInputPrimitiveRecord(inputNames[j]));
                for (int j = 0; j < outputNames.length; j++)
                    primitiveRecordList.add(interfaceRecord.getOutputPrimitiveRecord(outputNames[j]));
            }
        }
        // toArray yields Object[], so the elements are cast into a typed array one by one.
        Object[] arr = primitiveRecordList.toArray();
        PrimitiveRecord[] primitiveRecords = new PrimitiveRecord[arr.length];
        for (int i = 0; i < primitiveRecords.length; i++)
            primitiveRecords[i] = (PrimitiveRecord)arr[i];
        return primitiveRecords;
    }

    public String[] getEventHandlerNames() {return eventHandlerNames;}

    public EventHandlerRecord getEventHandlerRecord(String name) {return (EventHandlerRecord)eventHandlerTable.get(name);}

    public String[] getTaskNames() {return taskNames;}

    public TaskRecord getTaskRecord(String name) {return (TaskRecord)taskTable.get(name);}

    public String[] getConstantNames() {return constantNames;}

    /**
     * Integer.decode accepts decimal, hex with 0x or #, and octal with a leading 0. Any other text
     * is looked up in constants and its value resolved again, so chains work: "Q_DEPTH" mapped to
     * "DEF_DEPTH" mapped to "0x10" yields 16. A name missing from constants throws
     * RuntimeException. A null name makes decode throw NullPointerException, which is not caught
     * here.
     */
    public Number resolveConstant(String name) {
        try {
            return Integer.decode(name);
        }
        catch (NumberFormatException e) {
            Hashstore constantsEntry = config.getHashstore("constants");
            if (constantsEntry.get(name) != null)
                return resolveConstant((String)constantsEntry.get(name));
            else
                throw new RuntimeException("Could not resolve constant: \"" + name + "\"");
        }
    }

    public String getSendPrimitiveHook() {return sendPrimitiveHook;}

    public String getGetDefaultPrimReceiver() {return getDefaultPrimReceiver;}

    public int getDirectEhIdLookupTableSize() {return directEhIdLookupTableSize;}

    public Object visit(RecordVisitor visitor, Object argu) throws Exception {return visitor.accept(this, argu);}
}
