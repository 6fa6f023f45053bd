/*
 * Pointer to another data type; its name and string form add " *" to the pointee's, so int becomes
 * "int *".
 */
package ti.primparser;

public class PointerType extends DataType
{
	private DataType type;

	public PointerType( String filename, DataType type ) {
		super( filename, type.toString() + " *" );
		this.type = type;
	}

	public DataType getType() {
		return type;
	}

	public String toString() {
		return type.toString() + " *";
	}
}
