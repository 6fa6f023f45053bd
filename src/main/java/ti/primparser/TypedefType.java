/*
 * Pairs a typedef name with the DataType it aliases, as built when a typedef declaration is
 * parsed.
 */
package ti.primparser;

public class TypedefType
	extends DataType
{
	private DataType type;
	private String   typedefName;

	public TypedefType(String filename, DataType type, String typedefName)
	{
		super(filename, "<TypedefType>");
		this.typedefName = typedefName;
		this.type       = type;
	}

	public DataType getType()
	{
		return type;
	}

	public String getTypedefName()
	{
		return typedefName;
	}

	public String toString()
	{
		// Appends the alias mapping to the base description, in the form ( name -> target ).
		return new String(super.toString() + "( " + typedefName + " -> " + type.toString() + " )");
	}
}
