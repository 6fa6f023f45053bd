package ti.primparser;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;

import ti.io.FileExistsException;
import ti.io.FileModeWriter;
import ti.pub.Hashstore;

/**
 * This is a class that takes the parsed output from the type parser
 * and generates Java class files for each union type encountered.
 *
 * The generated classes "pretend" to be unions by remembering the last
 * field that was set.
 */
public class UnionClassCodeDumper
	extends ComplexClassCodeDumper
{
	/**
	 * Creates a new UnionClassCodeDumper.  It acts the same as the
	 * ComplexClassCodeDumper, but dumps, well, unions as Java classes
	 *
	 * @param typeList   The list of types we parsed earlier.
	 * @param typeStore  The type store we can use to do custom conversions
	 *                   on each data type.
	 */
	public UnionClassCodeDumper(LinkedList typeList, Hashstore typeStore)
	{
		this(typeList, typeStore, ".", false);
	}

	/**
	 * Creates a new UnionClassCodeDumper.  It acts the same as the
	 * ComplexClassCodeDumper, but dumps, well, unions as Java classes.
	 *
	 * Output files are placed in the given path.
	 */
	public UnionClassCodeDumper(LinkedList typeList, Hashstore typeStore, String path, boolean overwrite)
	{
		super(typeList, typeStore, path, overwrite);
	}

	public String dumpJavaClass(TypedefType typedefType)
		throws IOException
	{
		Writer writer;
		ConvertedType ct = typedefType.getConvertedType();

		// path is prefixed as given, with no separator added: path "out/", package "a/b" and type
		// "Foo" give "out/a/b/Foo.java".
		String filename = null;

		if (ct.getLogicalPackageName() != null)
		{
			filename = new String(path + ct.getLogicalPackageName() + "/" + ct.getTypeName() + ".java");
		}
		else
		{
			filename = new String(path + ct.getTypeName() + ".java");
		}

		try {
			// Record the generated file
			Main.fileSet.add(new File(filename));
			writer = new FileModeWriter(filename,overwrite,true);

			dumpJavaClassFileContents(typedefType, writer);
			writer.close();
		} catch (FileExistsException fileexistsexception) {
			System.out.println("Skipping " + filename + " because it already exists!");
		}

		return ct.getTypeName();
	}

	/**
	 * Write out the file header.  We specialize this to make this
	 * into a warning that the class is a java class representing
	 * a union, because unions don't make sense if you are using Java.
	 */
	protected void dumpJavaClassHeader(TypedefType typedefType, Writer writer)
		throws IOException
	{
		// Both branches leave a comment open for the superclass header to continue and close.
		if (parent == null)
		{
			writer.write("/**\n");
			writer.write(" * This class represents a ");
			writer.write(typedefType.getTypedefName());
			writer.write(" union\n");
			writer.write(" * in the test harness\n");
			writer.write(" *<p>\n");
			writer.write(" * A note about simulating a union:  There is no java type that is\n");
			writer.write(" * analogous to \"C\" union.  The way we work around this is by having \n");
			writer.write(" * a class that pretends to be a union, by keeping track of the last\n");
			writer.write(" * field written to.  This isn't 100% correct, because if you wrote\n");
			writer.write(" * one field, and then read another, the result is not the same as if\n");
			writer.write(" * you did the same thing with a \"C\" union.\n");
		}
		else
		{
			// Nested classes only get a plain comment opener
			writer.write("/*");
		}
		super.dumpJavaClassHeader(typedefType,writer);
	}

	/**
	 * Dump the body of the decoder function.  We specialize this so that
	 * we always return the lenght of the longest member of the union
	 */
	protected void dumpJavaClassDecoderBody(TypedefType typedefType, Writer writer)
		throws IOException
	{
		// Declared before the inherited body because every generated extractor uses them.
		writer.write("    int startPos = stream.getPos();\n");
		writer.write("    int maxPos   = 0;\n");
		writer.write("    int tmpPos   = 0;\n");

		super.dumpJavaClassDecoderBody(typedefType, writer);
		// Leaves the stream after the longest member: members of 4 and 8 bytes starting at
		// position 10 end at 18.
		writer.write("    stream.setPos(maxPos);\n");
	}
          

	/**
	 * Dump the body of the extractor function.
	 * This is the method that is called to extract out individual
	 * members from a composite type.
	 *
	 * We specialize it here so that every member is read from the
	 * start of the union and the furthest position is remembered.
	 */
	protected void dumpExtractor(ComplexType complexType, ConvertedType ct, String membername, Writer writer)
	    throws IOException
	{
		// Each member is decoded from the union's start, not after the previous member.
		writer.write("    stream.setPos(startPos);\n");
		super.dumpExtractor(complexType, ct, membername, writer);
		writer.write("    tmpPos  = stream.getPos();\n");
		writer.write("    maxPos  = (tmpPos > maxPos) ? tmpPos : maxPos;\n");
	}

	/**
	 * Create the copy constructor body for the class.  We specialize
	 * this so that when we copy a union, we also copy the last field set.
	 */
	protected void dumpJavaClassCopyConstructorBody(TypedefType typedefType, Writer writer)
		throws IOException
	{
		super.dumpJavaClassCopyConstructorBody(typedefType, writer);
		// Without this, a copy would serialize as if no field were set.
		writer.write("    this.lastFieldSet = obj.lastFieldSet;\n");
	}

	/**
	 * Create the data members and constants for the class.  We specialize
	 * this so that we generate "TAG"s and proper constants for each field
	 * in the union.  Unlike the C tag, we make our TAG be next number
	 * (instead of the enum value).
	 */
	protected void dumpJavaClassDataMembers(TypedefType typedefType, Writer writer)
		throws IOException
	{
		// -1 matches no member tag. A union with no field set therefore writes no member in the
		// serializer switch, but still advances to maxPos.
		writer.write("  public static final int NONE_TAG = -1;\n");
		writer.write("  private int lastFieldSet = NONE_TAG;\n");

		super.dumpJavaClassDataMembers(typedefType, writer);
	}

	/**
	 * Dump a fully qualified data member for a given name, followed by
	 * its tag constant in the form of:
	 *
	 * public static final int MEMBERNAME_TAG = <num interior sequence>;
	 */
	protected void dumpJavaClassDataMember(DataType memberType, String memberName, int memberNum, Writer writer)
		throws IOException
	{
		super.dumpJavaClassDataMember(memberType, memberName, memberNum, writer);
		// Tag names are the upper-cased member names, so members differing only in case give
		// clashing constants.
		writer.write("  public static final int " + memberName.toUpperCase() + "_TAG = " + memberNum + ";\n");
	}

	/**
	 * Dump the body of a putter for an individual field.
	 * We add another statement to the inherited body
	 * so that we know what the last field we set was.
	 */
	protected void dumpPutterBody(ComplexType complexType, ConvertedType ct, String membername, boolean isPrimitive, Writer writer)
		throws IOException
	{
		super.dumpPutterBody(complexType, ct, membername, isPrimitive, writer);
		writer.write("    this.lastFieldSet = " + membername.toUpperCase() + "_TAG;\n");
	}

	/**
	 * Dump the body of the encode function.  We specialize this so that
	 * we know what the last field we wrote was, and so that the stream
	 * ends up after the longest member.
	 */
	protected void dumpJavaClassSerializerBody(TypedefType typedefType, Writer writer)
		throws IOException
	{
		ComplexType complexType = (ComplexType) typedefType.getType();
		writer.write("    // This is ugly, but we got to dump each field, otherwise we don't\n");
		writer.write("    // know how long the longest field is, so we can set the position\n");
		writer.write("    // correctly before we return!\n");
		writer.write("    int startPos = stream.getPos();\n");
		writer.write("    int maxPos   = 0;\n");
		writer.write("    int tmpPos   = 0;\n");
		// Every member is packed at startPos only to find the furthest end. Those bytes are
		// overwritten by the switch below.
		for (int i=0; i<complexType.getMemberCount(); i++)
		{
			String       membername = complexType.getMemberName(i);
			DataType     type       = complexType.getMemberType(i);
			ConvertedType ct         = type.getConvertedType();

			writer.write("\n");
			writer.write("    // Pack the " + membername + " into the raw data block:\n");
			writer.write("    stream.setPos(startPos);\n");
			dumpCompactor(ct, membername, writer);
			writer.write("    tmpPos  = stream.getPos();\n");
			writer.write("    maxPos  = (tmpPos > maxPos) ? tmpPos : maxPos;\n");
		}

		// Rewind so the chosen member is written from the union's start.
		writer.write("\n    stream.setPos(startPos);\n");

		writer.write("\n");
		writer.write("    // now actually pack the proper field into the stream:\n");
		writer.write("    switch(lastFieldSet)\n");
		writer.write("      {\n");

		for (int i=0; i<complexType.getMemberCount(); i++)
		{
			String       membername = complexType.getMemberName(i);
			DataType     type       = complexType.getMemberType(i);
			ConvertedType ct         = type.getConvertedType();

			writer.write("      case " + membername.toUpperCase() + "_TAG:\n");
			dumpCompactor(ct, membername, 1, writer);
			writer.write("        break;\n");
		}

		writer.write("      }\n");

		writer.write("\n");
		// The position ends after the longest member whichever one was written, so the encoded
		// size is fixed.
		writer.write("    stream.setPos(maxPos);\n");
		writer.write("\n");
		writer.write("    return stream;\n");
	}
}
