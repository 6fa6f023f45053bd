/*
 * Holds the input and output primitives of one event handler's interface, each a PrimitiveRecord
 * keyed by name. The constructor builds only the primitives declared directly in the config.
 * Inheritance from another handler's interface and the duplicate-number checks wait for
 * checkInterface, which every name or primitive accessor runs first, so the base handler need not
 * exist yet at construction. Inherited primitives are copies of the base's under a renamed prefix
 * and belong to this interface.
 */
package ti.apprec;

import java.util.Enumeration;
import java.util.Hashtable;

import ti.pub.Hashstore;

public class InterfaceRecord extends Record {
    private String structHdrFile;
    private Hashtable inputTable    = new Hashtable();
    private Hashtable outputTable   = new Hashtable();
    private Hashstore inheritsConfig;
    /**
     * Becomes true the first time the lazy check starts and stays true, so the check runs at most
     * once per interface.
     */
    private boolean checkInterfaceDone = false;
    private String[] inputNames;
    private String[] outputNames;
    private EventHandlerRecord eventHandlerRecord;

    InterfaceRecord(AppRecord appRecord, Hashstore interfaceConfig, String name, EventHandlerRecord eventHandlerRecord) {
        super(appRecord, interfaceConfig, name);
        this.eventHandlerRecord = eventHandlerRecord;
        // Without an explicit header name one is derived from the handler name, so "audio" gives
        // "audio_AudioEh.h". An empty name makes charAt throw.
        structHdrFile           = interfaceConfig.getString("structHdrFile");
        if (structHdrFile == null)
            structHdrFile = name + "_" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Eh.h";
        inheritsConfig          = interfaceConfig.getHashstore("inherits");
        Hashstore inputsConfig  = interfaceConfig.getHashstore("inputs");
        for (Enumeration e = inputsConfig.keys(); e.hasMoreElements();) {
            String primName = (String)e.nextElement();
            // The section alone fixes the direction: declared inputs get REQ_RES and outputs get
            // CNF_IND.
            inputTable.put(primName, new PrimitiveRecord(appRecord, inputsConfig.getHashstore(primName), primName, this, PrimitiveRecord.REQ_RES));
        }
        Hashstore outputsConfig = interfaceConfig.getHashstore("outputs");
        for (Enumeration e = outputsConfig.keys(); e.hasMoreElements();) {
            String primName = (String)e.nextElement();
            outputTable.put(primName, new PrimitiveRecord(appRecord, outputsConfig.getHashstore(primName), primName, this, PrimitiveRecord.CNF_IND));
        }
    }

    public EventHandlerRecord getEventHandlerRecord() {return eventHandlerRecord;}

    public String getStructHdrFile() {return structHdrFile;}

    public String[] getInputNames() {
        checkInterface();
        return inputNames;
    }

    public PrimitiveRecord getInputPrimitiveRecord(String name) {
        checkInterface();
        return (PrimitiveRecord)inputTable.get(name);
    }

    public String[] getOutputNames() {
        checkInterface();
        return outputNames;
    }

    public PrimitiveRecord getOutputPrimitiveRecord(String name) {
        checkInterface();
        return (PrimitiveRecord)outputTable.get(name);
    }

    public Object visit(RecordVisitor visitor, Object argu) throws Exception {return visitor.accept(this, argu);}

    private void checkInterface() {
        if (checkInterfaceDone == false) {
            // The flag is set before any work because the checks below call
            // getInputPrimitiveRecord and getOutputPrimitiveRecord. Those call back into this
            // method and must return at once.
            checkInterfaceDone = true;
            if (inheritsConfig != null) {
                // The base handler is found by name through the application root. Its
                // getInputNames runs its own check first, so a chain of inheritance resolves from
                // the base upward.
                InterfaceRecord baseInterface   = getEventHandlerRecord(inheritsConfig.getString("from")).getInterfaceRecord();
                String newPrefix                = inheritsConfig.getString("newPrefix");
                String oldPrefix                = inheritsConfig.getString("oldPrefix");
                int oldPrefixLength             = oldPrefix.length();
                String[] inputNames             = baseInterface.getInputNames();
                for (int i = 0; i < inputNames.length; i++) {
                    String newName = null;
                    // With oldPrefix "BASE_" and newPrefix "MY_", "BASE_OPEN" becomes "MY_OPEN"
                    // and "CLOSE", which lacks the old prefix, becomes "MY_CLOSE".
                    if (inputNames[i].startsWith(oldPrefix))
                        newName = newPrefix + inputNames[i].substring(oldPrefixLength);
                    else
                        newName = newPrefix + inputNames[i];
                    // The copy reuses the base primitive's config and direction, so its primNum
                    // matches. Its interface is this one, so its ehId and header come from this
                    // handler. A renamed entry replaces a declared one of the same name.
                    inputTable.put(newName, new PrimitiveRecord(newName, baseInterface.getInputPrimitiveRecord(inputNames[i]), this));
                }
                String[] outputNames = baseInterface.getOutputNames();
                for (int i = 0; i < outputNames.length; i++) {
                    String newName = null;
                    if (outputNames[i].startsWith(oldPrefix))
                        newName = newPrefix + outputNames[i].substring(oldPrefixLength);
                    else
                        newName = newPrefix + outputNames[i];
                    outputTable.put(newName, new PrimitiveRecord(newName, baseInterface.getOutputPrimitiveRecord(outputNames[i]), this));
                }
                inheritsConfig = null;
            }
            // The name arrays are built only now so that they include inherited entries.
            inputNames = _enumerationToStringArray(inputTable.keys(), inputTable.size());
            outputNames = _enumerationToStringArray(outputTable.keys(), outputTable.size());

            {
                // build primNum table to check for duplicate primitive numbers
                Hashtable primNumTable  = new Hashtable();
                // Inputs and outputs are checked separately, so an input and an output may share a
                // number. Two inputs sharing one throw a RecordException naming both.
                for (int i = 0; i < inputNames.length; i++) {
                    PrimitiveRecord primitiveRecord = getInputPrimitiveRecord(inputNames[i]);
                    Integer primNum = new Integer(primitiveRecord.getPrimNum());
                    if (primNumTable.get(primNum) == null)
                        primNumTable.put(primNum, primitiveRecord.getName());
                    else
                        throw new RecordException("duplicate primitive number: " + primNum + " used by " + inputNames[i] + " and " + primNumTable.get(primNum));
                }
            }

            {
                // build primNum table to check for duplicate primitive numbers
                Hashtable primNumTable  = new Hashtable();
                for (int i = 0; i < outputNames.length; i++) {
                    PrimitiveRecord primitiveRecord = getOutputPrimitiveRecord(outputNames[i]);
                    Integer primNum = new Integer(primitiveRecord.getPrimNum());
                    if (primNumTable.get(primNum) == null)
                        primNumTable.put(primNum, primitiveRecord.getName());
                    else
                        throw new RecordException("duplicate primitive number: " + primNum + " used by " + outputNames[i] + " and " + primNumTable.get(primNum));
                }
            }
        }
    }
}
