/*
 * Gives every RecordVisitor callback a default that throws, so a visitor extending this class
 * overrides only the record types it can dump. Any other record type stops generation with an
 * error naming that record. Subclasses also inherit the Dumper helpers and the target writer.
 */
package ti.appgen;

import java.io.Writer;

import ti.apprec.AppRecord;
import ti.apprec.CpuEventHandlerRecord;
import ti.apprec.Dw2kDspEventHandlerRecord;
import ti.apprec.InterfaceRecord;
import ti.apprec.NullEventHandlerRecord;
import ti.apprec.PrimitiveRecord;
import ti.apprec.QueueRecord;
import ti.apprec.RecordVisitor;
import ti.apprec.TaskRecord;

public abstract class DumperVisitor
    extends Dumper
    implements RecordVisitor
{
    public DumperVisitor(Writer out) {
        super(out);
    }

	/**
	 * argu is ignored by these defaults. Reaching any of them means the subclass did not override
	 * that record type. In Main the resulting exception is caught and the run exits with -1.
	 */
	public Object accept(AppRecord record, Object argu) throws Exception {
		throw new RuntimeException("visitor cannot accept: "+record);
	}
  
	public Object accept(CpuEventHandlerRecord record, Object argu) throws Exception {
		throw new RuntimeException("visitor cannot accept: "+record);
	}
  
	public Object accept(Dw2kDspEventHandlerRecord record, Object argu) throws Exception {
		throw new RuntimeException("visitor cannot accept: "+record);
	}
  
	public Object accept(NullEventHandlerRecord record, Object argu) throws Exception {
		throw new RuntimeException("visitor cannot accept: "+record);
	}
  
	public Object accept(InterfaceRecord record, Object argu) throws Exception {
		throw new RuntimeException("visitor cannot accept: "+record);
	}
  
	public Object accept(PrimitiveRecord record, Object argu) throws Exception {
		throw new RuntimeException("visitor cannot accept: "+record);
	}
  
	public Object accept(QueueRecord record, Object argu) throws Exception {
		throw new RuntimeException("visitor cannot accept: "+record);
	}
   
	public Object accept(TaskRecord record, Object argu) throws Exception {
		throw new RuntimeException("visitor cannot accept: "+record);
	}
}
