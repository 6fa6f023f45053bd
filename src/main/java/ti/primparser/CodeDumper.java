package ti.primparser;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ti.pub.Hashstore;

/**
 * Provides common functions to prim-parser clients to facilitate 
 * producing intelligent JavaDoc for programmers.
 */
public class CodeDumper {

    protected static final Boolean TRUE = new Boolean(true);
    protected static final Boolean FALSE = new Boolean(false);

    protected Hashstore parserConfig = null;
    protected static String author = "Machine Generated";
    protected static String version = "0.5";
    
    /**
     * Members whose names start with this prefix get no constructor argument and are ignored by
     * needsNewStyleConstructor.
     */
    protected static final String noConstructorParam = "__dummy";

    protected CodeDumper (LinkedList typeList,
			  Hashstore parserConfig) {
	this.parserConfig = parserConfig;
	setTypeList(typeList);
    }

    protected LinkedList typeList = null;
    protected void setTypeList (LinkedList typeList) {
	this.typeList = typeList;
    }
    protected LinkedList getTypeList () {
	return this.typeList;
    }

    /**
     * Linear scan of typeList; the first typedef with a matching name wins, and null means no
     * match.
     */
    protected TypedefType findTypedefType(String name) {
	Iterator itr = typeList.iterator();

	while ( itr.hasNext() ) {
	    Object obj;
	    if ( (obj = itr.next()) instanceof TypedefType ) {
		TypedefType type = (TypedefType) obj;

		if (type.getTypedefName().equals(name)) {
		    return type;
		}
	    }
	}

	// return "null" if no match found
	return null;
    }

    /**
     * text must hold at least one character, otherwise substring throws.
     */
    protected String toFirstUpper(String text) {
	return new String( 
			  text.substring(0,1).toUpperCase() + 
			  text.substring(1)
			  );
    }

    // need to override this for some languages (ie add 
    // [] after name for java arrays)
    protected String getTypeNamePair (DataType type, String name) {
	return getTypeNamePair (type.getConvertedType(),name);
    }

    // need to override this for some languages (ie add 
    // [] after name for java arrays)
    protected String getTypeNamePair (ConvertedType ct, String name) {
	// The name goes before the first "[", so "int[][]" with x gives "int x[][]" and a plain "int"
	// gives "int x".
	String retVal = getTypeNamePairType(ct);
	int idx;
	if ( (idx = retVal.indexOf("[")) == -1) {
	    return new String(retVal+" "+name);
	} else {
	    String before = retVal.substring(0,idx);
	    String after = retVal.substring(idx);
	    return new String(before+" "+name+after);
	}
    }

    // need to override this for languages that need "[]" after arrays
    protected String getTypeNamePairType (DataType type) {
	return getTypeNamePairType (type.getConvertedType());
    }

    // need to override this for languages that need "[]" after arrays
    protected String getTypeNamePairType (ConvertedType ct) {
	// One "[]" is added per nesting level and the sizes are dropped, so an array of arrays of int
	// gives "int[][]".
	if (ct.isArray()) {
	    return new String (getTypeNamePairType(ct.getArrayType())+"[]");
	}
	return ct.getFullTypeName();
    }
    
    protected static String getConstructorTab (String classname) {
	String result="";
	// Yields 11 plus the class name length in spaces, for example 14 for "Foo".
	for (int i=0; i<11+classname.length(); i++) {
	    result = new String(result + " ");
	}
	return result;
    }

    /**
     * Comma separated; an empty list gives an empty string.
     */
    protected String makeArgumentList (List argNameList) {
	String result = "";
	Iterator argNameItr = argNameList.iterator();
	boolean first = true;
	while ( argNameItr.hasNext() ) {
	    if (!first) { result = new String(result + ", "); }
	    first = false;
	    result = new String(result + argNameItr.next());
	}
	return result;
    }
    
    protected String makeParameterList (List argNameList, List argTypeList) {
	String result = "";
	Iterator argNameItr = argNameList.iterator();
	// The name and type lists are walked in step, so the type list must be at least as long as the
	// name list and hold only DataType objects.
	Iterator argTypeItr = argTypeList.iterator();
	boolean first = true;
	while ( argNameItr.hasNext() ) {
	    if (!first) { result = new String(result + ", "); }
	    first = false;
	    result = new String(result 
				+ getTypeNamePair(
						  (DataType)argTypeItr.next(), 
						  (String)argNameItr.next())
				);
	}
	return result;
    }

    // this provides support for constructors, which don't have a return type
    protected String makeConstructor (String comment, String deprecated, String name, 
				      List argNameList, List argTypeList, List argCommentList, 
				      String body) {
	// A null return type is what marks a constructor in makeMethod.
	return makeMethod(comment, deprecated, name, null, argNameList, argTypeList, argCommentList, body);
    }

    protected String makeMethod (String comment, String deprecated, String name, 
				 DataType returnType, List argNameList, List argTypeList, 
				 List argCommentList, String body) {
	
	String result = new String("");
	result = new String(result + "  /**\n");
	result = new String(result + "   * " + comment + "\n");
	result = new String(result + "   * \n");

	// argCommentList and argTypeList must be at least as long as argNameList, since each name
	// pulls one comment and one type.
	Iterator argNameItr = argNameList.iterator();
	Iterator argCommentItr = argCommentList.iterator();
	Iterator argTypeItr = argTypeList.iterator();

	while ( argNameItr.hasNext() ) {
	    result = new String(result + "   * @param " + 
				argNameItr.next() + "  " + argCommentItr.next());
	    // java arrays don't get printed with the other parameters, 
	    // we will do it here instead.
	    DataType dataType = (DataType)argTypeItr.next();
	    if (dataType instanceof ArrayType) {
		DataType memberType = ((ArrayType)dataType).getType();
		String dimChunk = "["+ ((ArrayType)dataType).getSize() +"]";
		
		// Nested arrays are unwound from the outside in: an ArrayType of size 2 whose element is
		// an ArrayType of size 3 gives "[2][3]", and an unsized array shows "[-1]".
		while (memberType instanceof ArrayType) {
		    dimChunk = new String (dimChunk +
					   "[" +((ArrayType)memberType).getSize() + "]");
		    memberType = ((ArrayType)memberType).getType();
		}
		
		result = new String(result + " (an array of dimension: "+dimChunk+")");
	    }
	    result = new String(result + "\n");
	}
	if (deprecated != null)
	{
	    result = new String(result + "   * @deprecated " + deprecated + "\n");
	}

	result = new String(result + "   */\n");

	result = new String(result + "  public " +
			    (returnType != null ?  "???"  :  "") +
			    " " + name + "(" );
	result = new String(result + makeParameterList(argNameList, argTypeList) + ")\n");
	result = new String(result + "  {\n");
	result = new String(result + body + "\n");
	result = new String(result + "  }\n");

	return result;
    }
    
    /** Returns <code>true</code> if the specified structure type
     * requires a "new" set of experimental constructors for direct
     * interface with a Dbm function interface, <code>false</code>
     * otherwise.
     */
    protected boolean needsNewStyleConstructor(StructType structType) {

	ConvertedType mct;
	String name;
	
	// Stops at the first qualifying non-dummy member; a struct with no members gives false.
	for (int i=0; i< structType.getMemberCount(); i++)
	{
	    name = structType.getMemberName(i);
	    
	    // do not make arguments for dummy fields
	    if (name.startsWith(noConstructorParam)) {
		continue;
	    }
	    
	    // getDataType is the type reached after following typedefs, so an enum behind a typedef
	    // still counts here.
	    mct = structType.getMemberType(i).getConvertedType();
	    
	    // new enum-support doesn't work with old constructors
	    if (   (mct.getDataType() instanceof EnumType)
		   // new count fields are hidden from old constructor
		   || (isCountField(structType, name))
		   // new valid and included fields are hidden from old constructor
		   || (isValidField(structType, name))
		   ) {
		return true;
	    }
	}
	
	return false;
    }

    /** 
     * Takes a ComplexType (which is the type of a struct, or is an
     * element inside of an array in a struct) and a member name in
     * that struct.  If a member has a name that is the name of
     * another member- followed by the suffix "Count", this function
     * will return <code>true</code>.  This allows ad-hoc ways of
     * specifying relationships between array fields and their size
     * fields (ie the size field of an array doesn't actually need to
     * be AT the size field in the struct, but it would be <b>best<b>
     * for it to be).
     *
     * NOTE:  Requires a "count" field to be primitive in order for
     * a field to be found to be a "count" field.  Thus it will not
     * confuse structs that have fields named "xxxCount", whose type
     * is something we DON'T want to use as an array size!
     *
     * @param complexType a <code>ComplexType</code> object 
     * encompassing all of the struct's members.
     * @param memberName the name of a field in the struct
     * @return a <code>boolean</code> indicating whether this field
     * is the count-field for a different array-field.
     */

    protected boolean isCountField(ComplexType complexType, String memberName) { 
	int idx;
	// For "itemsCount" the base is "items"; either "items" or "itemsArray" must be an array and
	// itemsCount itself primitive.
	if ( (idx = checkEndsWith(memberName, "Count")) != -1) {
	    String optionalFieldName = memberName.substring(0,idx);
	    DataType memberType = complexType.getMemberType(optionalFieldName);

	    // the array is either listed under the plain name or with
	    // an "Array" suffix
	    if (memberType == null) {
		memberType = complexType.getMemberType
		    (optionalFieldName+"Array");
	    }
	    return
		((memberType != null) 
		 && 
		 (memberType.getConvertedType().isArray()))
		&&
		(complexType.getMemberType(memberName).getConvertedType().isPrimitive());
	}
	// default: false
	return false;
    }

    /**
     * Takes a ComplexType (which is the type of a struct, or is an
     * element inside of an array in a struct) and a member name in
     * that struct.  It will return the name of the count field for
     * any array element, <code>null</code> otherwise.  This allows
     * ad-hoc ways of specifying relationships between array fields
     * and their size fields (ie the size field of an array doesn't
     * actually need to be AT the size field in the struct, but it
     * would be <b>best<b> for it to be).
     *
     * NOTE:  Requires a "count" field to be primitive in order for
     * a field to be found to be a "count" field.  Thus it will not
     * confuse structs that have fields named "xxxCount", whose type
     * is something we DON'T want to use as an array size!
     *
     * @param complexType a <code>ComplexType</code> object 
     * encompassing all of the struct's members.
     * @param memberName the name of an array-field in the struct
     * @return a <code>String</code> - the name of the "count" field for 
     *  the set when one exists, otherwise null
     */
    protected String getCountFieldNameFor(ComplexType complexType, String memberName) { 
	DataType memberType;
	String name = null;


	// Candidates are "<name>Count" and then, for "<base>Array", "<base>Count"; for example
	// "itemsArray" tries "itemsArrayCount" and then "itemsCount".
	name = memberName + "Count";
	memberType = complexType.getMemberType(name);

	// if we didn't find the count-field with that group naming-convention,
	// we can try to find it using the "Array" suffix convention.
	if (memberType == null){ 
	    int idx;
	    if ( (idx = checkEndsWith(memberName, "Array")) != -1){

		name = memberName.substring(
				   0,
				   idx);
		name = name + "Count";
		memberType = complexType.getMemberType(name);
	    }
	}

	// Only the first name found is tested, so if it is not primitive no other candidate is tried
	// and the result is null.
	if ( (memberType != null) 
	     && 
	     (memberType.getConvertedType().isPrimitive()) ) {

	    // we now know that there is a count-field matching our
	    // name convention, does it reference the same array?
	    if ((complexType.getMemberType(memberName).getConvertedType().isArray())) {
		return name;
	    }
	    // default:  name does not reference the same array
	    return null;
	}
	// default: no count field
	return null;
    }

    protected boolean hasCountFieldFor(ComplexType complexType, String memberName) {
	return getCountFieldNameFor(complexType, memberName) != null;
    }

    /**
     * Takes a ComplexType and a member name in that struct.  If the
     * member's name is the name of another (non-primitive) member
     * followed by the suffix "Valid" or "Included", and the member
     * itself is primitive, this function will return <code>true</code>.
     *
     * @param complexType a <code>ComplexType</code> object 
     * encompassing all of the struct's members.
     * @param memberName the name of a field in the struct
     * @return a <code>boolean</code> indicating whether this field
     * is the valid/included-field for a different field.
     */
    protected boolean isValidField(ComplexType complexType, String memberName) {
	int idx;
	// "Valid" is checked before "Included"; either way the suffix is stripped to get the base
	// name.
	if ( (idx = checkEndsWith(memberName, "Valid")) == -1) {
	    idx = checkEndsWith(memberName, "Included");
	}
	if (idx != -1) {
	    String optionalFieldName = memberName.substring(0,idx);
	    DataType memberType = complexType.getMemberType(optionalFieldName);

	    // the field is either listed under the plain name or with
	    // an "Array" suffix
	    if (memberType == null) {
		memberType = complexType.getMemberType
		    (optionalFieldName+"Array");
	    }
	    // Unlike the count check, the referenced field only has to be non-primitive, not an array.
	    return
		((memberType != null) 
		 && 
		 (!memberType.getConvertedType().isPrimitive()))
		&&
		(complexType.getMemberType(memberName).getConvertedType().isPrimitive());
	}
	// default: false
	return false;
    }

    /** 
     * Takes a <code>ComplexType</code> (which is the type of a
     * struct, or is an element inside of an array in a struct) and a
     * member name in that struct.  If a member representing an
     * array contains a corresponding array which indicates
     * validity of a particular entry in the array, this
     * function will return the name of that associated 
     * valid/included-field.
     * For example, given members named 
     * <code>int pages; Page pagez[]; int pagezValid[];</code>
     * the function will return <code>pagezValid</code> when given 
     * <code>pagez</code>.
     * @param complexType a <code>ComplexType</code> object 
     * encompassing all of the struct's members.
     * @param memberName the name of an array-field in the struct
     * @return a <code>String</code> object which contains the name
     * of the set of analagous valid/included-field.
     */
    protected String getValidFieldNameFor(ComplexType complexType, String memberName) { 
	DataType memberType;
	String name = null;

	// the valid array can either be naked with "Valid" or wrapped with "Included"
	name = memberName + "Valid";
	memberType = complexType.getMemberType(name);
	if (memberType == null) {
	    name = memberName + "Included";
	    memberType = complexType.getMemberType(name);
	}

	// if we didn't find the valid-field with that group naming-convention,
	// we can try to find it using the "Array" suffix convention.
	if (memberType == null) { 
	    int idx;
	    if ( (idx = checkEndsWith(memberName, "Array")) != -1) {
		name = memberName.substring(
				   0,
				   idx);
		name = name + "Valid";
		memberType = complexType.getMemberType(name);
		if (memberType == null) {
		    name = memberName.substring(
				       0,
				       idx);
		    name = name + "Included";
		    memberType = complexType.getMemberType(name);
		}
	    }
	}

	// the corresponding field must be primitive.
	if ((memberType != null) 
	    && 
	    (memberType.getConvertedType().isPrimitive()) ) {
	    
	    // we now know that there is a valid-field matching our
	    // name convention, does it reference a non-primitive field?
	    if ((!complexType.getMemberType(memberName).
		 getConvertedType().isPrimitive())) {
		return name;
	    }
	    // default:  name does not reference the same array
	    return null;
	}
	// default: no valid field
	return null;
    }

    /** 
     * Takes a <code>ComplexType</code> (which is the type of a
     * struct, or is an element inside of an array in a struct) and a
     * member name in that struct.  If a member representing an
     * array contains a corresponding array which indicates
     * validity of a particular entry in the array, this
     * function will return <code>true</code>.
     * For example, given members named 
     * <code>int pages; Page pagez[]; int pagezValid[];</code>
     * the function will return true when given 
     * <code>pagez</code>.
     * @param complexType a <code>ComplexType</code> object 
     * encompassing all of the struct's members.
     * @param memberName the name of an array-field in the struct
     * @return a <code>boolean</code> indicating whether this field
     * has an associated valid/included-field.
     */

    protected boolean hasValidFieldFor(ComplexType complexType, String memberName) {
	return getValidFieldNameFor(complexType, memberName) != null;
    }

    /**
     * Returns the index where tail starts, for example 5 for "itemsCount" and "Count", or 0 when
     * text equals tail.
     */
    private final static int checkEndsWith(String text, String tail) {
	if (text.endsWith(tail)) {
	    return text.length() - tail.length();
	} else {
	    return -1;
	}
    }
    
    
    /**
     * Appends the structure descriptor for the given
     * <code>DataType</code> to the <code>StringBuffer</code>.
     */
    protected void getStructureRec( DataType dataType, StringBuffer sb, 
				    TypedefType lastTypedefType ) {

	// A struct reached through a typedef is named by that typedef rather than by a generated
	// anonymous name, for example "Foo.STRUCTURE".
	if ( dataType instanceof ComplexType ) {

	    // Get type of complex struct
	    if( lastTypedefType != null )
		dataType = lastTypedefType;

	    ConvertedType ct = dataType.getConvertedType();
	    sb.append( ct.getFullTypeName() + ".STRUCTURE" );

	} else if ( dataType instanceof ArrayType ) {

	    // Put array handler here
	    ArrayType arrayType = (ArrayType)dataType;

	    // An int array of size 4 with a 32-bit int gives "new
	    // PrimitiveSupport.ArrayTypeDescriptor( PrimitiveSupport.BASIC_TYPE_32, 4 )"; a null
	    // typedef is passed so it applies only to its direct type.
	    sb.append( "new PrimitiveSupport.ArrayTypeDescriptor( " );
	    getStructureRec( arrayType.getType(), sb, null );
	    sb.append( ", " + arrayType.getSize() + " )" );

	} else if ( dataType instanceof EnumType ) {

	    EnumType enumType = (EnumType)dataType;
	    getStructureRec( enumType.getDataType(), sb, null );

	} else if ( dataType instanceof TypedefType ) {
	    
	    TypedefType tt = (TypedefType)dataType;
	    getStructureRec( tt.getType(), sb, tt );

	} else {

	    // Create local instance from dataType
	    DataType t;

	    // Search for typedef
	    if ( (t = findTypedefType(dataType.getTypeName())) != null ) {
		getStructureRec( t, sb, null );
	    } else {
		// Get typeSize for simple types
		ConvertedType ct = dataType.getConvertedType();
		int sz = ct.getTypeSize();

		// unknown size falls back to 0
		if ( sz == -1 )
		    sz = 0;

		sb.append( "PrimitiveSupport.BASIC_TYPE_" + sz );
	    }
	}

    } // getStructureRec
}
