/*
 * Event handler record whose mailboxMapping config maps each primitive name to a channel. The
 * constructor resolves every channel expression through the application's constants and stores the
 * number by primitive name, which getChannelId reads.
 */
package ti.apprec;

import java.util.Hashtable;

import ti.pub.Hashstore;

public class Dw2kDspEventHandlerRecord extends EventHandlerRecord {
    private Hashtable mailboxMappingTable   = new Hashtable();
    private String[] primNames;

    public Dw2kDspEventHandlerRecord(AppRecord appRecord, Hashstore ehConfig, String name) {
        super(appRecord, ehConfig, name);
        try {
            Hashstore mailboxMappingConfig  = ehConfig.getHashstore("mailboxMapping");
            // primNames lists exactly the mapped primitives, in the mapping's key order.
            primNames                       = _enumerationToStringArray(mailboxMappingConfig.keys(), mailboxMappingConfig.size());
            for (int i = 0; i < primNames.length; i++) {
                // The value may be a literal such as "3" or a constant name. An unresolvable one
                // throws and is rewrapped below.
                Number channelId = resolveConstant(mailboxMappingConfig.getString(primNames[i]));
                if (channelId != null)
                    mailboxMappingTable.put(primNames[i], channelId);
                else
                    throw new RecordException("error parsing " + this + " " + getName() + ": could not resolve channel idx for " + primNames[i]);
            }
        }
        catch (Throwable e) {
            throw new RecordException("error parsing " + this + " " + getName() + ": " + e.getMessage());
        }
    }

    public String[] getPrimNames() {return primNames;}

    /**
     * For a name absent from the mapping the table gives null, and intValue then throws
     * NullPointerException.
     */
    public int getChannelId(String primName) {return ((Number)mailboxMappingTable.get(primName)).intValue();}

    public Object visit(RecordVisitor visitor, Object argu) throws Exception {return visitor.accept(this, argu);}
}
