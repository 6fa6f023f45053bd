/*
 * Describes one message primitive of a handler interface: its number, direction and struct name
 * from config. It also gives values taken from its owning interface and handler, namely the header
 * file, the ehId and a packed 32-bit id. The second constructor copies another primitive's config
 * and direction under a new name and owner, which is how inherited primitives are built.
 */
package ti.apprec;

import java.util.StringTokenizer;

import ti.pub.Hashstore;

public class PrimitiveRecord extends Record {
    private int primNum;
    private int direction;
    private String primStruct;
    private String shortenedName;
    private InterfaceRecord interfaceRecord;

    /**
     * getPrimId stores this value in bit 8.
     */
    public static final int REQ_RES = 0;
    public static final int CNF_IND = 1;

    PrimitiveRecord(AppRecord appRecord, Hashstore primitiveConfig, String name, InterfaceRecord interfaceRecord, int direction) throws RecordException {
        super(appRecord, primitiveConfig, name);
        this.interfaceRecord    = interfaceRecord;
        this.direction          = direction;
        try {
            primNum     = resolveConstant(primitiveConfig.getString("primNum")).intValue();
            primStruct  = primitiveConfig.getString("primStruct");
        }
        catch (Throwable e) {
            throw new RecordException("error parsing " + this + " " + getName() + ": " + e.getMessage());
        }
    }

    PrimitiveRecord(String name, PrimitiveRecord primitiveRecord, InterfaceRecord interfaceRecord) throws RecordException {
        this(primitiveRecord.appRecord, primitiveRecord.config, name, interfaceRecord, primitiveRecord.direction);
    }

    public InterfaceRecord getInterfaceRecord() {return interfaceRecord;}

    /**
     * Computed once and cached. The name is split at underscores. If the second token contains the
     * first, the first token stands for both; otherwise a trailing "EH" is dropped from the
     * second. "audio_audioEH_open" gives "audio_open" and "app_ctrlEH_start" gives
     * "app_ctrl_start". A name with fewer than two tokens makes nextToken throw
     * NoSuchElementException.
     */
    public String getShortenedName() {
        if (shortenedName == null) {
            StringTokenizer stok = new StringTokenizer(getName(), "_");
            String t1 = stok.nextToken();
            String t2 = stok.nextToken();

            if (t2.indexOf(t1) != -1)
                shortenedName = t1;
            else if (t2.endsWith("EH"))
                shortenedName = t1 + "_" + t2.substring(0, t2.length() - 2);
            else
                shortenedName = t1 + "_" + t2;

            while (stok.hasMoreTokens())
                shortenedName = shortenedName + "_" + stok.nextToken();
        }
        return shortenedName;
    }

    public String getStructHdrFile() {return getInterfaceRecord().getStructHdrFile();}

    public int getEhId() {return getInterfaceRecord().getEventHandlerRecord().getEhId();}

    public int getPrimNum() {return primNum;}

    public int getDirection() {return direction;}

    /**
     * Example: ehId 5, direction 1 and primNum 3 give 0xa0000000 | 0xa00 | 0x100 | 0x3 =
     * 0xa0000b03. The masks truncate an ehId above 2047 or a primNum above 255 without any error.
     */
    public long getPrimId() {
        // 31, 29  = always set
        // 19...9  = ehId
        // 8       = direction: 0 = req/res, 1 = cnf/ind
        // 7...0   = primNum

        return (0xa0000000L |
                (getEhId() & 0x7ffL) << 9 | (getDirection() & 0x1L) << 8 |
                (getPrimNum() & 0xffL)) & 0xffffffffL;
    }

    public String getPrimStruct() {return primStruct;}

    public Object visit(RecordVisitor visitor, Object argu) throws Exception {return visitor.accept(this, argu);}
}
