/*
 * A ComplexType whose only difference is the placeholder name "<UnionType>", marking unions.
 */
package ti.primparser;

public class UnionType
	extends ComplexType
{
	public UnionType(String filename)
	{
		super(filename, "<UnionType>");
	}
}
