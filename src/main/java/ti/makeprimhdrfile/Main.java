/*
 * Prints C #include lines to standard output for the application described by the Hashstore named
 * in args[0]. It prints the struct header of each event handler's interface record first, then
 * every entry of the configuration lists "dbmHeaders" and "otherPrimParserHdrs", in that order.
 */
package ti.makeprimhdrfile;

import java.util.Iterator;
import java.util.List;

import ti.apprec.AppRecord;
import ti.apprec.InterfaceRecord;
import ti.pub.Hashstore;

public class Main
{
    public static void main(String[] args) throws Throwable
    {
	AppRecord app = new AppRecord(new Hashstore(args[0]), null);

	String[] ehNames = app.getEventHandlerNames();

	for (int i = 0; i < ehNames.length; i++)
	{
	    InterfaceRecord ir = app.getEventHandlerRecord(ehNames[i]).
		getInterfaceRecord();

	    // Handlers with no interface record, or whose record names no header, print nothing.
	    if (ir != null)
	    {
		String hdr = ir.getStructHdrFile();
		if (hdr != null)
		{
		    System.out.println("#include \"" + hdr + "\"");
		}
	    }
	}

	List dbmHdrList = app.getConfig().getList("dbmHeaders");

	if (dbmHdrList != null)
	{
	    Iterator itr = dbmHdrList.iterator();
	    while (itr.hasNext())
	    {
		System.out.println("#include \"" + itr.next() + "\"");
	    }
	}

	List hdrList = app.getConfig().getList("otherPrimParserHdrs");

	if (hdrList != null)
	{
	    Iterator itr = hdrList.iterator();
	    while (itr.hasNext())
	    {
		System.out.println("#include \"" + itr.next() + "\"");
	    }
	}
    }
}
