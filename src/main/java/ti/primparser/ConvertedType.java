/*
 * Translates a parsed C type into its Java form: a type name, a package, a signature such as "I",
 * "[I" or "Lpkg/Name;", and flags for primitive, anonymous and array types. The constructor walks
 * typedefs, enums, arrays and pointers through sortTypeRec until it reaches a simple or complex
 * type. It then fills the fields from the "simpleTypes" or "complexTypes" table of a static parser
 * configuration. init must run before any instance is built, since the configuration and the
 * typedef list are static and start out null.
 */
package ti.primparser;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import ti.pub.Hashstore;

public class ConvertedType
{
    private static Hashstore parserConfig;

    private static LinkedList typeList = null;

    static void init (Hashstore parserConfig, LinkedList typeList)
    {
	ConvertedType.parserConfig = parserConfig;
	ConvertedType.typeList = typeList;
    }

    private static TypedefType findTypedefType(String name) {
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

    ConvertedType (DataType type)
    {
	this(type, "ti.th.prim");
    }

    ConvertedType (DataType type, String prefix)
    {
	sortTypeRec(type, prefix, null);

        // If the first character of the typeName is a digit, prepend an
        // underscore so that we can make valid java identifiers.

        if (typeName != null) {
            // Only a leading digit triggers the rename, so "3D" becomes "_3D" and its signature is
            // rebuilt; array types leave typeName null and skip this.
            try {
                Integer.parseInt (typeName.substring (0, 1));
                typeName = "_" + typeName;
                typeSig = "L" + getLogicalPackageName() + "/" + typeName + ";";
            }
            catch (NumberFormatException e) {}
        }
    }
  
    private void sortTypeRec(DataType type, String prefix, String name)
    {
	// Each recursive call overwrites dataType, so getDataType ends up returning the innermost type
	// reached, such as the struct or enum behind a typedef, not the type passed in.
	dataType = type;

	if (type instanceof ArrayType)
	{
	    isPrimitiveType = false;
	    arrayType = new ConvertedType ( ((ArrayType) type).getType(), prefix);
	    typeSig = "[";
	    // The signature starts with "[" and getTypeSig appends the element's, so int x[10] whose
	    // element maps to int yields "[I".
	    arraySize = ((ArrayType) type).getSize();
	}
	else if ( type instanceof EnumType )
	{
	    isPrimitiveType = true;
	    // An enum reached without a typedef gets a generated name, like an anonymous struct.
	    if (name == null)
		name = makeNameFromComplexType(null);
	    sortTypeComplex(prefix, name);
	}
	else if (type instanceof ComplexType)
	{
	    if (name == null)
	    {
		// A struct reached without a typedef name gets a generated name such as Anon0, is flagged
		// anonymous, and takes the prefix as its package without consulting complexTypes.
		name = makeNameFromComplexType((ComplexType)type);
		isPrimitiveType = false;
		isAnonType = true;
		packageName = prefix;
		typeName = name;
		typeSig = new String ("L" + getLogicalPackageName() + "/" +typeName+";");
	    }
	    else
	    {
		sortTypeComplex(prefix, name);
	    }
	} 
	else if ( type instanceof TypedefType ) 
	{
	    // The typedef's name replaces any outer name, so for typedef struct {...} Foo the struct
	    // is looked up in complexTypes as Foo.
	    name = ((TypedefType) type).getTypedefName();
            // tag this type as being "used" (so we can make Struct Headers for it)
	    Main.markTypeAsUsed((TypedefType) type);
	    sortTypeRec(((TypedefType) type).getType(), prefix, name);
	}	
	else if ( type instanceof PointerType )
	{
	    System.err.println("warning:  pointers in primitive/observable structures are not supported");
	    // Pointers are converted as if they were the type Uint32, which may itself resolve through
	    // a typedef of that name.
	    sortTypeRec(new DataType(null, "Uint32"), prefix, name);	    
	}
	else
	{
	    TypedefType typedefType;

	    // A bare type name that matches a typedef is resolved through that typedef before the
	    // simpleTypes table is tried.
	    if ( (typedefType = findTypedefType(type.getTypeName())) != null )
	    {
		sortTypeRec(typedefType, prefix, name);
	    }
	    else
	    {
		name = type.getTypeName();
		// type is a simple type.
		sortTypeSimple(name);
	    }
	}
    }

    /**
     * Looks the name up in simpleTypes; the entry's "type" becomes typeType and its "javatype"
     * picks the name and one-letter signature. An unknown name or javatype is reported on standard
     * error and leaves typeName and typeSig null, while isPrimitiveType keeps its default of true.
     */
    private void sortTypeSimple(String name)
    {
	Hashstore simpleConfig = (Hashstore) parserConfig.get("simpleTypes");
	Hashstore typeConfig = (Hashstore) simpleConfig.get(name);

	if (typeConfig != null)
	{
	    String javatype;

	    typeType = (String) typeConfig.get("type");

	    javatype = (String) typeConfig.get("javatype");
	    
	    if (javatype.equals("byte"))
	    {
		typeName = "byte";
		typeSig = "B";
	    }
	    else if (javatype.equals("char"))
            {
                typeName = "char";
                typeSig = "C";
            }
	    else if (javatype.equals("int"))
	    {
		typeName = "int";
		typeSig = "I";
	    }
	    else if (javatype.equals("long"))
	    {
		typeName = "long";
		typeSig = "J";
	    }
	    else
	    {
		System.err.println("unknown javatype: "+javatype+" (for simple type)");
	    }
	}
	else
	{
	    System.err.println("unknown type: "+name+ " (for simple type)");
	}

    }

    private void sortTypeComplex(String prefix, String name)
    {
	isPrimitiveType = false;

	Hashstore complexConfig = (Hashstore) parserConfig.get("complexTypes");
	
	// We need to find one operative match out of
	// all keys that match a prefix of name.
	Enumeration keys = complexConfig.keys();
	
	Hashstore typeConfig = null;
	String key = null;
	
	// The first key from keys() that is a prefix of name wins; if several keys match, the one used
	// follows that enumeration order.
	while (typeConfig == null && keys.hasMoreElements())
	{
	    key = (String) keys.nextElement();
	    if (name.startsWith(key))
	    {
		typeConfig = (Hashstore) complexConfig.get(key);
	    }
	}

	if (typeConfig != null)
	{
	    String javatype;
            javatype = (String) typeConfig.get("javatype");
            if (javatype.equals("Object"))
	    {
		packageName = (String) typeConfig.get("subpackage");
		// The matched key is stripped from the name: with key "Ab", subpackage "x" and prefix
		// "ti.th.prim", the name "AbFoo" becomes Foo in package ti.th.prim.x with signature
		// "Lti/th/prim/x/Foo;".
		typeName = name.substring(key.length());
		
		if ((packageName != null) && (prefix != null)) {
		    packageName = prefix + "." + packageName;
		}
		else if (prefix != null) {
		    packageName = prefix;
		}
		
		typeSig = new String ("L" + getLogicalPackageName() + "/" +typeName+";");
	    }
	    else
	    {
		System.err.println("unknown javatype: "+javatype+" (for complex type)");
	    }
	}
	else
	{
	    // With no matching key the name is kept whole and the prefix alone becomes the package.
	    packageName = prefix;
	    typeName = name;
	    typeSig = new String ("L" + getLogicalPackageName() + "/" +typeName+";");
	}
    }

    private DataType dataType = null;

    public DataType getDataType ()
    {
	return dataType;
    }

    private boolean isAnonType = false;
    private String typeName = null;
    private String typeSig = null;
    private String typeType = null; //iXX/uXX for simple types
    private String packageName = null;
    private boolean isPrimitiveType = true;
    private ConvertedType arrayType = null;
    private int arraySize = -1;

    public boolean isAnon ()
    {
	return isAnonType;
    }

    public boolean isPrimitive ()
    {
	return isPrimitiveType;
    }

    public boolean isArray ()
    {
	return !(arrayType == null);
    }

    public int getArraySize ()
    {
	if (isArray())
	{
	    return arraySize;
	}
	else
	{
	    return -1;
	}
    }

    public ConvertedType getArrayType ()
    {
	return arrayType;
    }

    public String getTypeName()
    {
	return typeName;
    }

    public String getFullTypeName()
    {
	if (isPrimitive())
	{
	    return getTypeName();
	}
	else
	{
	    if (isAnon())
	    {
		return getTypeName();
	    }
	    return
		(
		 (packageName != null ? packageName + "." : "")
		 +
		 getTypeName()
		 );
	}
    }

    public String getPackageName()
    {
	if (isPrimitive())
	{
	    return null;
	}
	return packageName;
    }

    public String getLogicalPackageName()
    {
	return substChars(getPackageName(), ".", "/");
    }

    public String getTypeSig()
    {
	if (isArray())
	{
	    return new String (typeSig+arrayType.getTypeSig());
	}
	return typeSig;
    }

    public String getTypeType()
    {
	if (isPrimitive())
	    return typeType;
	else
	    return null;
    }


    /**
     * A typeType such as "i32" gives 32; a suffix that is not a number, or a type with no
     * typeType, gives -1.
     */
    public int getTypeSize ()
    {
	String primitiveType = getTypeType();
	if (primitiveType != null)
	{
	    try
	    {
		// primitiveType is of form "<t>{8,16,32,64}" , ie iXX/uXX
		return Integer.parseInt(primitiveType.substring(1));
	    }
	    catch (NumberFormatException e)
	    {
		// type's size is variable
		return -1;
	    }
	}
	else
	{
	    // not a simple type
	    return -1;
	}
    }

    private String substChars (String source, String oldSeq, String newSeq)
    {
        String 	target = new String (source);
        int    	idx = 0;

        // Replaces every occurrence, turning "ti.th.prim" into "ti/th/prim" for signatures; a null
        // newSeq deletes the matches.
        while ((idx = target.indexOf (oldSeq, idx)) != -1) {
            String before = target.substring (0, idx);

            idx += oldSeq.length ();

            String after  = target.substring (idx);

            if (newSeq != null) {
                target = new String (before + newSeq + after);
            }
            else {
                target = new String (before + after);
            }
        }

        return (target);
    }


    // generates a name for an anonymous complex type
    private static String makeNameFromComplexType (ComplexType complexType)
    {
	// The counter is static and never reset, so generated names run Anon0, Anon1 and so on across
	// all instances; the argument is not used.
	return new String("Anon" + anonCount++);
    }
    
    private static int anonCount = 0;
    
    
}
