package ti.primparser;

/**
 * An object representing an array of other DataType objects.  For
 * example, an <code>int x[10]</code> would be represented as:  
 * <pre>
 * new ArrayType("file.h", new DataType("file.h", "int"), 10);
 *</pre>
 * 
 */

public class ArrayType extends DataType
{

    private DataType type;
    private int size;


    /**
     * Creates a new <code>ArrayType</code> instance.
     *
     * @param filename The filename of the original type declaration.
     * @param type The base type for the array (ie if the array is 
     *             <code>int x[10]</code>, this parameter should
     *             be an new <code>DataType</code> object representing ints, 
     *             probably <code>new DataType("file.h","int")</code>.
     */
    public ArrayType (String filename, DataType type){
	// -1 stands for an array with no declared size; getSize returns it unchanged.
	this (filename, type, -1);
    }

    /**
     * Creates a new <code>ArrayType</code> instance.
     *
     * @param filename The filename of the original type declaration.
     * @param type The base type for the array (ie if the array is 
     *             <code>int x[10]</code>, this parameter should
     *             be an new <code>DataType</code> object representing ints, 
     *             probably <code>new DataType("file.h","int")</code>.
     * @param size The size of the array (ie if the array is 
     *             <code>int x[10]</code>, this parameter should be 10).
     */
    
    public ArrayType (String filename, DataType type, int size){
	// The fixed placeholder name means getTypeName never gives the element type; reach that
	// through getType.
	super(filename,"<ArrayType>");
	this.type = type;
	this.size = size;
    }

    /**
     * Retrieves the size of the array.
     * @return an <code>int</code>, which is the size of the array.
     */
    public int getSize() {
	return size;
    }    

    /**
     * Retrieves the base-type of the array.  For example, if the
     * <code>ArrayType</code> represents <code>int x[10]</code>, this method
     * should return a <code>DataType</code> object that represents ints.
     * @return a <code>DataType</code> which represents the base type of the
     * array.
     */
    public DataType getType (){
	return type;
    }

    /**
     * A ConvertedType already cached by getConvertedType was built from the old element type and
     * does not follow this change.
     */
    public void setType (DataType type)
    {
	this.type = type;
    }

    public String toString ()
    {
	// For int x[10] this gives "<ArrayType>int[10]"; type must not be null.
	return new String (super.toString()+type.toString()+"["+size+"]");
    }

}
