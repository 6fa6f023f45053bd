/*
 * Generates the Java source for a struct typedef, writing it to a file named after the converted
 * type under the configured root path. dumpJavaClass opens the file and hands the writer to the
 * superclass's dumpJavaClassFileContents, which calls back into the overridden header, constructor
 * and serializer hooks below. A "primitive" struct keeps its member 0 in the superclass: it is
 * passed to super(...) in constructors and serialized with super.serialize(stream). Members whose
 * names start with "__dummy" get no constructor argument or setter call. Count and valid fields
 * are set last in the old-style constructor and are left out of the new-style one.
 */
package ti.primparser;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ti.io.FileExistsException;
import ti.io.FileModeWriter;
import ti.pub.Hashstore;

public class StructClassCodeDumper extends ComplexClassCodeDumper
{
    /**
     * The constructor for the StructClassCodeDumper class.  Must be passed
     * the complete list of supported data types and the hashstore of typedefs.  By
     * default, we don't overwrite java files that exist on the disk.
     */
    public StructClassCodeDumper(LinkedList typeList, Hashstore typeStore)
    {
        // Defaults to the current directory as the root and to not replacing files that already
        // exist.
        this(typeList,typeStore,".",false);
    }
    
    /**
     * The constructor for the StructClassCodeDumper class.  Must be passed
     * the complete list of supported data types, the hashstore of typedefs, 
     * the path to a Java root directory and whether a java file that already exists 
     * can be overwritten.
     */
    public StructClassCodeDumper(LinkedList typeList, Hashstore typeStore,
                                 String path, boolean overwrite)
    {
        super(typeList,typeStore,path,overwrite);
    }

    /**
     *  This routine dumps a data definition for a struct to a java class.
     */
    public String dumpJavaClass(TypedefType typedefType)
        throws IOException
    {
        ConvertedType ct = typedefType.getConvertedType();
        String filename = null;

        if (ct.getLogicalPackageName() != null) {
            // With a logical package name of "a/b" and type name "Foo", the file is path +
            // "a/b/Foo.java"; the package name is used as a directory path without conversion.
            filename = new String(path + ct.getLogicalPackageName() + "/" +
                                  ct.getTypeName() + ".java");
        } else {
            filename = new String(path + ct.getTypeName() + ".java");
        }


        try {
	    // The file is recorded in Main.fileSet before opening, so it is listed even when it is
	    // then skipped because it already exists.
	    Main.fileSet.add(new File(filename));

            // With overwrite false, an existing file makes this constructor throw
            // FileExistsException, which is caught below so generation carries on with the next
            // type.
            Writer writer = new FileModeWriter(filename, overwrite, true);

            dumpJavaClassFileContents( typedefType, writer );

            writer.close();
        } catch (FileExistsException e) {
            System.out.println("Skipping " + filename + " because it already exists!");
        }

        // The type name is returned whether the file was written or skipped.
        return (ct.getTypeName());
    }


    /**
     * The following are methods that provide customized slices of what our
     * superclass does.  That way, we don't have to duplicate a lot of code.
     */
    protected void dumpJavaClassHeader(TypedefType typedefType, Writer writer)
        throws IOException
    {
        // Only a top-level struct (no parent) gets the opening of a Javadoc block naming the
        // typedef; a nested one gets a plain block-comment opener, and the superclass header
        // writes after either.
        if (parent == null) {
            // top level --> should make actual class
            writer.write("/**\n * This class represents a ");
            writer.write(typedefType.getTypedefName());
            writer.write(" struct\n * in the test harness\n");
        } else {
            writer.write("/*");
        }

        super.dumpJavaClassHeader(typedefType,writer);
    }


    /**
     * Writes one or two constructors: the regular one takes every non-dummy member, and when
     * needsNewStyleConstructor holds, a second one takes only members that are neither count nor
     * valid fields.
     */
    protected void dumpJavaClassNormalConstructor(TypedefType typedefType, Writer writer)
        throws IOException
    {
        StructType structType = (StructType)typedefType.getType();

        String classname = typedefType.getConvertedType().getTypeName();

        boolean isPrimitive = isPrimitiveStruct(structType);
        // For a primitive struct, member 0 goes to super(...) instead of its own put call, so put
        // generation begins at index 1.
        int start = (isPrimitive ? 1 : 0);

        boolean needsNewStyleConstructor = needsNewStyleConstructor(structType);

        List argNameList = new LinkedList();
        List argTypeList = new LinkedList();
        List argCommentList = new LinkedList();

        for (int i = 0; i < structType.getMemberCount(); i++) {
            if (!structType.getMemberName(i).startsWith("__dummy"))
            {
                DataType dataType = structType.getMemberType(i);
                ConvertedType mct;
                // An enum member's argument uses the enum's underlying data type, so callers pass
                // the raw value and the body converts it with getEnumValue.
                if ((mct = dataType.getConvertedType()).getDataType() instanceof EnumType)
                {
                    // for enums, add in the data type from the enum instead
                    // of the enum type
                    dataType = ((EnumType)mct.getDataType()).getDataType();
                }
                argNameList.add(structType.getMemberName(i));
                argTypeList.add(dataType);
                argCommentList.add("what to set " +
                                   structType.getMemberName(i) + " to");
            }
        }

        String body = "";

        if (isPrimitive) {
            body = "    super(" + structType.getMemberName(0) + ");\n\n";
        }

        body += "    FIXED_SIZE = STANDARD_FIXED_SIZE;\n\n";

        // First do all the required (no counted and no [valid]) fields
        // and then all the valid and counted fields
        List reorderedArgNameList = new LinkedList();

        // Two passes put ordinary members first and count or valid members last. Members x,
        // xValid, y become put calls for x, y, xValid, when isValidField accepts xValid.
        for( int i = start; i < structType.getMemberCount(); i++ )
        {
            String memberName = structType.getMemberName(i);
            if(!isValidField(structType, memberName) &&
               !isCountField(structType, memberName))
            {
                reorderedArgNameList.add(memberName);
            }
        }

        for( int i = start; i < structType.getMemberCount(); i++ )
        {
            String memberName = structType.getMemberName(i);
            if(isValidField(structType, memberName) ||
               isCountField(structType, memberName))
            {
                reorderedArgNameList.add(memberName);
            }
        }

        Iterator itr = reorderedArgNameList.iterator();

        while(itr.hasNext())
        {
            String memberName = (String)itr.next();

            // Dummy members are in the reordered list but have no constructor argument, so they
            // must get no put call.
            if (memberName.startsWith("__dummy"))
            {
                continue;
            }
            body += "    put" + toFirstUpper(memberName) + "(";
            ConvertedType mct;
            if ((mct = structType.getMemberType(memberName).getConvertedType()).
                getDataType() instanceof EnumType)
            {
                // for enums, call enum.getEnumValue
                body += " " +
                    mct.getFullTypeName() + ".getEnumValue(" +
                    memberName + ") ";
            } else {
                body += memberName;
            }
            body += ");\n";
        }


        // When a new-style constructor follows, this one is labelled old-style and given the note
        // telling callers to use the new style.
        writer.write(makeConstructor(
            (needsNewStyleConstructor ? "Old-style " : "") +
            "class constructor.  This is the regular constructor.",
            (needsNewStyleConstructor ? "use new style constructor" : null),
            classname, argNameList, argTypeList, argCommentList, body));

        if (needsNewStyleConstructor) {
            // write a new style constructor
            List newArgNameList = new LinkedList();
            List newArgTypeList = new LinkedList();
            List newArgCommentList = new LinkedList();

            for (int i = 0; i < structType.getMemberCount(); i++) {
                String memberName = structType.getMemberName(i);
                if (!memberName.startsWith("__dummy")
                    && !isCountField(structType, memberName)
                    && !isValidField(structType, memberName))
                {
                    newArgNameList.add(memberName);
                    newArgTypeList.add(structType.getMemberType(i));
                    // A member that has a matching valid field is documented as accepting null in
                    // the new-style constructor.
                    newArgCommentList.add(
                        "what to set " + memberName + " to" +
                        (hasValidFieldFor(structType, memberName) ?
                         " or <code>null</code>" : ""));
                }
            }


            String newBody = "";

            if (isPrimitive) {
                newBody = "    super(" + structType.getMemberName(0) + ");\n\n";
            }

            newBody += "    FIXED_SIZE = STANDARD_FIXED_SIZE;\n\n";

            Iterator newItr = newArgNameList.iterator();

            // Skip the primitive value
            if (isPrimitive)
            {
                newItr.next();
            }

            while (newItr.hasNext())
            {
                String memberName = (String)newItr.next();

                newBody += "    put" + toFirstUpper(memberName) + "(" +
                    memberName + ");\n";
            }

            writer.write(makeConstructor(
                "New-style class constructor.  This is the regular constructor.",
                null,
                classname, newArgNameList, newArgTypeList, newArgCommentList,
                newBody));
        }
    }


    /**
     * Emits the serializer body only: each member is packed in declaration order by dumpCompactor,
     * then the stream is returned.
     */
    protected void dumpJavaClassSerializerBody(TypedefType typedefType, Writer writer)
        throws IOException
    {
        ComplexType complexType = (ComplexType)typedefType.getType();
        boolean isPrimitive = isPrimitiveStruct(complexType);

        for( int i = 0; i < complexType.getMemberCount(); i++ ) {
            String memberName = complexType.getMemberName(i);

            // For a primitive struct, member 0 is written by the superclass's serialize instead of
            // being packed here.
            if (i == 0 && isPrimitive)
            {
                writer.write("    super.serialize(stream);\n");
            }
            else
            {
                writer.write("\n" +
                             "    // Pack the " + memberName + " into the raw data block:\n"
                    );

                DataType dataType = complexType.getMemberType(i);
                ConvertedType ct = dataType.getConvertedType();
                dumpCompactor( ct, memberName, writer );
            }
        }

        writer.write("\n");
        writer.write("    return stream;\n");
    }
}
