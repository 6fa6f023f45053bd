/*
 * Describes a parsed C type by its source file and type name, and lazily builds and caches its
 * ConvertedType.
 */
package ti.primparser;

public class DataType
{
    private String filename;
    private String typename;
    private ConvertedType ct;

    public DataType (String filename, String typename)
    {
	this.filename = filename;
	this.typename = typename;
    }

    public String getFileName ()
    {
	return filename;
    }

    public String getTypeName ()
    {
	return typename;
    }

    public String toString ()
    {
	return typename;
    }

    /**
     * Built once with the default prefix; synchronized so concurrent first calls share one
     * instance.
     */
    public synchronized ConvertedType getConvertedType ()
    {
	if (ct == null)
	{
	    ct = new ConvertedType(this);
	}
	return ct;
    }
}
