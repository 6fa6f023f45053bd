package ti.primparser;

import java.util.Hashtable;
import java.util.LinkedList;

import ti.token.Token;
import ti.token.TokenReader;
import ti.token.TokenReaderEOFException;

/**
 * A class to parse a file and extract a set of typedefs.
 *
 * All of the produced typedef types go into a list.
 */
public class TypedefParser
{
	private TokenReader tis;
	private String filename;

	// Used to register the operators we understand
	private static Token SEMICOLON     = new Token(";");
	private static Token COMMA         = new Token(",");
	private static Token PERIOD        = new Token(".");

	private static Token STAR          = new Token("*");
	private static Token MODULO        = new Token("%");

	private static Token LBRACE        = new Token("{");
	private static Token RBRACE        = new Token("}");
	private static Token LBRACKET      = new Token("[");
	private static Token RBRACKET      = new Token("]");
	private static Token LPAREN        = new Token("(");
	private static Token RPAREN        = new Token(")");

	private static Token EQUALS        = new Token("=");
	private static Token LSHIFT        = new Token("<<");
	private static Token RSHIFT        = new Token(">>");
	private static Token AND           = new Token("&");
	private static Token OR            = new Token("|");
	private static Token PLUS          = new Token("+");
	private static Token MINUS         = new Token("-");
	private static Token DIVIDE        = new Token("/");

	private static Token POUND         = new Token("#");

	private static Token CC_COMMENT_START = new Token("//");
	private static Token C_COMMENT_START  = new Token("/*");
	private static Token C_COMMENT_END    = new Token("*/");

	private static Token ENUM          = new Token("enum");
	private static Token TYPEDEF       = new Token("typedef");
	private static Token STRUCT        = new Token("struct");
	private static Token UNION         = new Token("union");
	private static Token SIGNED        = new Token("signed");
	private static Token UNSIGNED      = new Token("unsigned");
	private static Token LONG          = new Token("long");
	private static Token SHORT         = new Token("short");
	private static Token INT           = new Token("int");
	private static Token CHAR          = new Token("char");
	private static Token VOID          = new Token("void");

	// We ignore const
	private static Token CONST         = new Token("const");

	// These are my tokens:
	private static Token REMOTE        = new Token("$remote$");
	private static Token INOUT         = new Token("$inout$");

	// Array size that marks a variable length array
	private final static int VARIABLE_LENGTH_ARRAY = 1234;

	// This is a quick list of all known types.  Even in one pass, keeping
	// track of the pre-defined types might not be a bad idea for safety.
	private Hashtable typeTable  = new Hashtable();

	// Used to resolve declared value constants used for array sizes.
	private Hashtable constTable = new Hashtable();

	// These keep track of what we just saw in the file:
	private EnumType lastEnumType      = null;
	/**
	 * -255 keeps firstLine == lastEnumTypeLine + 1 false until an enum has actually been parsed.
	 * It is restored after every typedef.
	 */
	private int      lastEnumTypeLine  = -255;

	/**
	 * Create a new typedef parser.
	 *
	 * @param tokenStream The token stream we are to read our data from.
	 */
	public TypedefParser(TokenReader tokenStream)
	{
		tis = tokenStream;

		tis.addSeperatorToken(SEMICOLON);
		tis.addSeperatorToken(COMMA);
		tis.addSeperatorToken(PERIOD);

		tis.addSeperatorToken(STAR);
		tis.addSeperatorToken(MODULO);

		tis.addSeperatorToken(LBRACE);
		tis.addSeperatorToken(RBRACE);
		tis.addSeperatorToken(LBRACKET);
		tis.addSeperatorToken(RBRACKET);
		tis.addSeperatorToken(LPAREN);
		tis.addSeperatorToken(RPAREN);

		tis.addSeperatorToken(EQUALS);
		tis.addSeperatorToken(LSHIFT);
		tis.addSeperatorToken(RSHIFT);
		tis.addSeperatorToken(AND);
		tis.addSeperatorToken(OR);
		tis.addSeperatorToken(PLUS);
		tis.addSeperatorToken(MINUS);
		tis.addSeperatorToken(DIVIDE);

		tis.addSeperatorToken(POUND);

		tis.addSeperatorToken(CC_COMMENT_START);
		tis.addSeperatorToken(C_COMMENT_START);
		tis.addSeperatorToken(C_COMMENT_END);

		tis.addQuoterToken(new Token("'"));
		tis.addQuoterToken(new Token("\""));

		// Add in the pre-existing tokens
		typeTable.put(LONG,           new Boolean(true));
		typeTable.put(SHORT,          new Boolean(true));
		typeTable.put(INT,            new Boolean(true));
		typeTable.put(CHAR,           new Boolean(true));

		// Allow for void types.  Even though these are strange, we might as
		// well support them.
		typeTable.put(VOID,           new Boolean(true));
	}

	/**
	 * Sadly, we have to do this because the c-pre-processor writes to the
	 * stream that the compiler will eventually read.
	 */
	private boolean lastWasEol = true;
	/**
	 * Returns the next meaningful token, skipping line ends, comments and '#' line markers. A '#'
	 * counts as a marker only when nothing but line ends came before it on its line. Anywhere else
	 * it is returned as an ordinary token.
	 */
	private Token getNextToken()
		throws TokenReaderEOFException
	{
		Token token;

		while(true)
		{
			token = tis.getNextToken(false);
			if (token.equals(TokenReader.EOL))
			{
				// Help us get past the lazy preprocessor
				lastWasEol = true;
				continue;
			}
			else if (token.equals(POUND) && lastWasEol)
			{
				// A '#' at the start of a line is a preprocessor line marker
				readLineNumber();
				continue;
			}
			else
			{
				// This is cleared before the comment checks, so a '#' that follows a block comment
				// on the same line is not taken as a marker.
				lastWasEol = false;
			}
		
			if (token.equals(C_COMMENT_START))
			{
				// If this is a C comment, eat tokens until the C comment
				// terminator is found.
				filter_cComment();
			}
			else if (token.equals(CC_COMMENT_START))
			{
				filter_ccComment();
				// The line comment filter has already consumed the line end, so the next token
				// starts a fresh line.
				lastWasEol = true;
			}
			else
			{
				break;
			}
		}

		return token;
	}

	private void readLineNumber()
		throws TokenReaderEOFException
	{
		Token token;
		int lineNum;

		token = tis.getNextToken(false);
		// Returning on the line end leaves lastWasEol true, which matches the line end having been
		// eaten.
		if (token.equals(TokenReader.EOL)) {return;}

		try
		{
			String numStr = token.getValue();
			lineNum       = Integer.decode(numStr).intValue();
		}
		catch (NumberFormatException nfe)
		{
			// If this isn't a number, then don't bother doing anything
			// with this line.... so stop processing the line
			return;
		}

		token = tis.getNextToken(false);
		if (token.equals(TokenReader.EOL)) {return;}

		filename = token.getValue();
		// The marker's own line end is still to be read and counts one more, so the line after
		// the marker reports lineNum.
		tis.setInputDescription(filename, lineNum - 2);
	}

	private void filter_cComment()
		throws TokenReaderEOFException
	{
		Token token;
		
		while(true)
		{
			token = tis.getNextToken(true);
			if (token.equals(C_COMMENT_END)) {break;}
		}
	}

	private void filter_ccComment()
		throws TokenReaderEOFException
	{
		Token token;

		while(true)
		{
			token = tis.getNextToken(false);
			if (token.equals(TokenReader.EOL)) {break;}
		}
	}

	/**
	 * Parse the source file.  Returns a list of types that can be
	 * translated into types that the test harness understands, along with
	 * their dimensions and so on.
	 *
	 * @return A list of the types to be converted.
	 */
	public LinkedList parse()
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		LinkedList       typeList  = new LinkedList();
		Token            token;
		TypedefType      type;
		RemoteFunctionType callType;

		// Parse until we run out of tokens (not good or bad, just crappy
		// because we are not implementing a programming language that has
		// a normal end of file concept).
		while(true)
		{
			try
			{
				token = getNextToken();
			}
			catch (TokenReaderEOFException eof)
			{
				// End of input: we are done
				break;
			}

			// Only end of input between declarations ends parsing cleanly. End of input inside a
			// declaration is not caught here, so it leaves parse() by exception and the collected
			// list is lost.
			try
			{
				// Tokens other than typedef, enum and $remote$ are dropped one at a time. After a
				// syntax error, parsing resumes at the very next token rather than after the next
				// ';'.
				if (token.equals(TYPEDEF))
				{
					type = parse_typedef();
					if (type != null)
					{
						typeList.add(type);
					}
					consume(SEMICOLON);
				}
				else if (token.equals(ENUM))
				{
					// This means that preceeding an enum with a typedef for synatic sugar is a big
					// ugly hack.
					lastEnumType = parse_enum();
					// Recorded after the enum body so that a typedef starting on the following
					// line merges with it (see parse_typedef).
					lastEnumTypeLine = tis.getLineNumber();
					consume(SEMICOLON);
				}
				else if (token.equals(REMOTE))
				{
					// Handle a callback function
					callType = parse_remote_function();
					if (callType != null)
					{
						typeList.add(callType);
					}

					consume(SEMICOLON);
				}
			}
			catch (ParserSyntaxErrorException pse)
			{
				// Dump the syntax error, and look for another!
				System.out.println(pse.getMessage());
			}
		}

		return typeList;
	}

	/**
	 * Parse a remote function request:
	 *
	 * $remote$ {$inout$} <return_type> <identifier> '(' {$inout$ <type> <identifier>} ')'
	 *
	 * @return A representation of the parsed remote function.
	 */
	private RemoteFunctionType parse_remote_function()
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		// The return type's array suffix is read before the function name, while a parameter's
		// suffix follows its name.
		DataType     returnType = parse_for_array_type(parse_declared_type());
		
		String       name   = getNextToken().getValue();
		RemoteFunctionType fxn    = new RemoteFunctionType(filename, name, returnType);
		
		boolean inout   = false;
		DataType argType;
		String   argName;
		Token    token, firstToken;
		
		// Make sure that we stop at the right time
		boolean first = true;
	
		// check for ()
		consume(LPAREN);
		
		// check for void
		if ((token = getNextToken()).equals(VOID))
		{
			firstToken = token;
			if ((token = getNextToken()).equals(RPAREN))
			{
				// All was well -- the function takes no arguments!
				tis.putBackToken(token);
			}
			else
			{
				// We got "void var" as an argument, so put back our tokens and retry
				tis.putBackToken(token);
				// This is pushed after token so that void is read first again. The order assumes
				// put-back tokens come out last-in first-out.
				tis.putBackToken(firstToken);
			}
		}
		else
		{
			// We have some other kind of argument -- put it back on the stack
			tis.putBackToken(token);
		}
		
		// Every parameter after the first must be preceded by a comma, so "(int a int b)" fails in
		// consume(COMMA).
		while(!(token = getNextToken()).equals(RPAREN))
		{
			inout   = false;
			
			if (!first)
			{
				// Without unget or peek, this will have to do
				tis.putBackToken(token);
				consume(COMMA);
				token = getNextToken();
			}
			else
			{
				first = false;
			}
	
			if (token.equals(INOUT))
			{
				inout   = true;
			}
			else
			{
				tis.putBackToken(token);
			}
	
			argType = parse_declared_type();
			argName = getNextToken().getValue();
			// As in C, the array suffix follows the parameter name: "int buf[8]".
			argType = parse_for_array_type(argType);
		
			fxn.addParameter(argType, argName, inout);
		}
		
		return fxn;
	}

	/**
	 * Parse an enumerated type definition:
	 *
	 * enum {<identifier> {= <constant_expr>}{, <identifier> {= <constant_expr>}}*
	 *
	 * or
	 *
	 * enum <type_name> {<identifier> {= <constant_expr>}{, <identifier> {= <constant_expr>}}*
	 */
	private EnumType parse_enum()
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		// The enum name, if any, is read and discarded. Only the values are kept.
		EnumType enumType = new EnumType(filename);
		Token    constToken, token;

		// Eat the optional name
		token = getNextToken();
		if (!token.equals(LBRACE))
		{
			// We really only care about the set of nums at all right now.
			String name = token.getValue();
		}
		else
		{
			tis.putBackToken(token);
		}

		consume(LBRACE);
		// Values count up from 0, and an "= expr" restarts the count: "{A, B = 5, C}" gives A=0,
		// B=5, C=6.
		int  lastVal    = 0;
		int  numVals    = 0;
		boolean done    = false;
		while(!done)
		{
			token = getNextToken();
			// A trailing comma is accepted: after "C," the loop meets '}' here and stops.
			if (token.equals(RBRACE))
			{
				done = true;

				// Push the right brace back just in case
				// somebody like us above knows what to do with it!
				tis.putBackToken(token);
				continue;
			}

			// Yes, we know... we are putting back the right brace
			// and then descarding it....
			constToken = token;
		
			// look for =
			token = getNextToken();
			if (token.equals(EQUALS))
			{
				lastVal         = parse_constant();
				token = getNextToken();
			}
		
			// Remember the constant so later constant expressions can use it
			constTable.put(constToken, new Integer(lastVal));
			// A name repeated across enums overwrites its earlier value in constTable.
			enumType.addValue(constToken.getValue(), lastVal);
		
			lastVal++;
			numVals++;
		
			// If no commas ==> end of the enum
			if (!token.equals(COMMA))
			{
				// Anything but a comma ends the list. consume(RBRACE) below then rejects it if it
				// is not '}'.
				done = true;

				// Push the right brace back even
				// if we don't have one
				tis.putBackToken(token);
			}
		}	

		consume(RBRACE);
		return enumType;
	}

	/**
	 * Parse a typedef.  The form of a typedef is:
	 *
	 * typedef <local_name_value_start_value> <local_name>;
	 *
	 * Where <local_name_value_start_value> is any of the following:
	 *
	 * [*]   <id>
	 * [*]   struct <id> <struct_body>
	 * [*]   enum   <id> <enum_body>
	 *
	 * This means that something may be a pointer to to a struct or something,
	 * which is C's way of saying that this is sort of like an id or
	 * something besides a struct or an enum.
	 */
	private TypedefType parse_typedef()
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		Token    token;
		DataType type;
		String   name;
		// Taken after "typedef" was read, so this is the typedef's own line. It is compared with
		// the line recorded after a standalone enum.
		int      firstLine = tis.getLineNumber();

		token = getNextToken();
		if (token.equals(ENUM))
		{
			EnumType enumType = parse_enum();
			enumType.setDataType(new DataType(filename, "int"));
			type  = enumType;
			
			// Peek at the typedef name for the warning
			token = getNextToken();
			name  = token.getValue();
			// The name is put back so the shared name-reading step below still sees it.
			tis.putBackToken(token);
			
			System.err.println("Warning: " + tis.getInputDescription() + ": " + "\"typedef enum\" for \"" + name + "\" is dangerous!");
		}
		else
		{
			tis.putBackToken(token);
			// type is null here for a function-pointer typedef (see parse_simple_type). The name
			// is still read and registered.
			type = parse_declared_type();
		}

		token     = getNextToken();
		name      = token.getValue();
		
		// The array suffix follows the name: "typedef int vec[3];".
		type      = parse_for_array_type(type);

		// If the enum was on the previous line, we combine the two as we know that it was most
		// likely being combined with the typedef as some sort of synatic sugar
		if( firstLine == lastEnumTypeLine + 1 )
		{
			lastEnumType.setDataType(type);
			type = lastEnumType;
		}
		lastEnumType = null;
		lastEnumTypeLine = -255;

		// A duplicate name returns null, which parse() skips while still requiring the ';'.
		// parse_simple_type accepts only the primitives and names registered here, so a typedef
		// must precede its uses.
		if (typeTable.get(token) != null)	
		{
			// A duplicate typedef is skipped
			return null;
		}

		// Fill out the type table, and return the type
		typeTable.put(token, new Boolean(true));
		return new TypedefType(filename, type, name);
	}

	/**
	 * Gets a declared type.  This can be either a simple type
	 * or a struct.
	 *
	 * <declared_type> ::= <simple_type> | <struct> | <union>
	 */
	private DataType parse_declared_type()
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		Token    token;
		DataType type;

		token     = getNextToken();
		// The struct or union keyword is consumed. Anything else is put back for
		// parse_simple_type.
		if (token.equals(STRUCT))
		{
			type  = parse_struct();
		}
		else if (token.equals(UNION))
		{
			type  = parse_union();
		}
		else
		{
			tis.putBackToken(token);
			type  = parse_simple_type();
		}

		return type;
	}

	/**
	 * Parse in a union.
	 * <union>  ::= union []identifer {'{' <declared_type> <identifier> ';')+ '}'
	 *
	 * Return a @link{UnionType} to represent the struct
	 */
	private UnionType parse_union()
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		UnionType type = new UnionType(filename);
		parse_complex_body(type);
		return type;
	}

	/**
	 * Parse in a structure.  If we see something in the form of:
	 *
	 * struct <name> {<type_info>;}
	 * struct {<type_info>;}
	 *
	 * It doesn't matter what the name is (if we get one), because we don't
	 * (at this time) really care about adding lookup entries into our
	 * table.  If there is a name, it can be used to resolve future types...
	 * However, because we don't really care what the struct is called.
	 *
	 * Return a @link{StructType} to represent the struct
	 */
	private StructType parse_struct()
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		StructType type = new StructType(filename);
		parse_complex_body(type);
		return type;
	}

	/**
	 * Parse the body of a struct or union.
	 * <struct>  ::= struct []identifer {'{' <declared_type> <identifier> ';')+ '}'
	 */
	private void parse_complex_body(ComplexType type)
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		Token    token;
		String   name  = null;
		DataType memberType;
		String   memberName;

		token  = getNextToken();
		// "struct tag x" with no body yields an empty type and leaves the next token for the
		// caller. The tag is never looked up.
		if (!token.equals(LBRACE))
		{
			name   = token.getValue();
			token  = getNextToken();
			if (!token.equals(LBRACE))
			{
				// It is OK to declare a type that has no body
				tis.putBackToken(token);
				return;
			}
			else
			{
				tis.putBackToken(token);
			}
		}
		else
		{
			tis.putBackToken(token);
		}

		consume(LBRACE);
		// Each member is one declarator ended by ';', so "int a, b;" fails at consume(SEMICOLON).
		// Nested struct and union members recurse through parse_declared_type.
		while(!(token = getNextToken()).equals(RBRACE))
		{
			tis.putBackToken(token);
			memberType = parse_declared_type();
			memberName = getNextToken().getValue();

			memberType = parse_for_array_type(memberType);
			consume(SEMICOLON);

			type.addMember(memberType, memberName);
		}
	}

	/**
	 * Parse a simple type.  If we see something in the form of:
	 *
	 * [signed]|[unsigned] [short|long [int]] id
	 *
	 * Then we try to match it up with a know type that we have seen before
	 * (starting with the primitive types).
	 */
	private DataType parse_simple_type()
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		Token    token;
		String   name, tokenVal, pre1 = null, pre2 = null;
		DataType type;
		
		token  = getNextToken();
		
		// ignore the "const" type completely
		if (token.equals(CONST))
		{
			token  = getNextToken();
		}
		
		// Get the first token... if it is signed or unsigned,
		// we need to get one more after that
		if (token.equals(SIGNED) || token.equals(UNSIGNED))
		{
			pre1   = token.getValue();
			token  = getNextToken();
		}
		
		// If we found long or short, we need to get the type,
		// if we can:
		if (token.equals(LONG) || token.equals(SHORT))
		{
			Token lastToken = token;
			pre2   = token.getValue();
		
			token  = getNextToken();
			if (!token.equals(INT))
			{
				// So they really meant "long x"
				tis.putBackToken(token);
				token  = lastToken;
				pre2   = null;
			}
		}
		
		// Throw an error if we don't know what it is
		tokenVal = token.getValue();
		// Names not in typeTable fail unless signed or unsigned came first. In that case the word
		// is taken as the variable name and put back, so "unsigned x" gives "unsigned".
		if (typeTable.get(token) == null)
		{
			if (pre1 != null || pre2 != null)
			{
				// They probably meant signed short x or
				// unsigned long x
				tis.putBackToken(token);
				tokenVal = null;
			}
			else
			{
				throw new ParserSyntaxErrorException("undefined type \"" + tokenVal + "\"", tis.getInputDescription());
			}
		}
		
		// Turn the parts we have into a C type
		name   = "";
		if (pre1 != null)
		{
			name   += pre1;
			if (pre2 != null || tokenVal != null)
			{
				name += " ";
			}
		}
		if (pre2 != null)
		{
			name   += pre2;
			if (tokenVal != null)
			{
				name += " ";
			}
		}
		if (tokenVal != null)
		{		
			name   += tokenVal;
		}

		type = new DataType(filename, name);
		// Each '*' wraps once: "char **" is a pointer to a pointer to char.
		while((token = getNextToken()).equals(STAR))
		{
			type = new PointerType(filename, type);
		}

		// Pointers to functions are skipped for now: no type is returned
		if (token.equals(LPAREN))
		{
			if (!(token = getNextToken()).equals(STAR))
			{
				// We don't really know what to do with a pointer to a
				// function, so just carry on with the name.
				tis.putBackToken(token);
			}

			Token typeName = getNextToken();
			consume(RPAREN);
			consume(LPAREN);
			while(!(token = getNextToken()).equals(RPAREN))
			{
				// Wait / stumble through the arguments
			}
		
			// Throw away the actually function type specified
			// for now!
			tis.putBackToken(typeName);
			return null;
		}
		else 
		{
			tis.putBackToken(token);
			return type;
		}

	}

	/**
	 * Possibly fixup a type as an array type.  If there is an open bracket,
	 * then we can assume that this is some kind of array to deal with. If
	 * there is no array, then the type is just returned.
	 *
	 * An array is in the form:
	 * {[ { <Constant Value Expression> } ]}
	 */
	private DataType parse_for_array_type(DataType type)
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		Token    token;
		int      size;

		token = getNextToken();
		if (token.equals(LBRACKET))
		{
			size = parse_constant();
			consume(RBRACKET);
			// Recursing before wrapping makes the first bracket outermost: "int a[2][3]" is an
			// array of 2 arrays of 3 ints.
			type = parse_for_array_type(type);
			// An empty "[]" fails in parse_constant. An unsized array is written with a size equal
			// to 1234, including any expression that evaluates to it.
			if (size == VARIABLE_LENGTH_ARRAY)
			{
				type = new ArrayType(filename, type);
			}
			else
			{
				type = new ArrayType(filename, type, size);
			}
		}
		else
		{
			tis.putBackToken(token);
		}

		return type;
	}

	/**
	 * Parse a constant expression.  We only handle: 
	 *
	 * <constant_expression> ::= <constant_expression>
	 *                           {('<<' | '>>' | '&' | '|' | '+' | '-' | '*' | '/'|'%')
	 *                           <constant_expression>}
	 */
	private int parse_constant()
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		return parse_constant_recursive(true);
	}

	/**
	 * With allowRec false, only one operand is read. With true, an operand may be followed by an
	 * operator and a whole further expression. Operators therefore have no precedence and group to
	 * the right: "2*3+4" is 14 and "8-2-1" is 7.
	 */
	private int parse_constant_recursive(boolean allowRec)
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		Token    token;
		int      val, left, right;
		Object   constVal;

		token = getNextToken();

		// This allows for recusrion
		if (allowRec)
		{
			tis.putBackToken(token);
			left = parse_constant_recursive(false);

			token = getNextToken();

			if (token.equals(LSHIFT)) {
				right = parse_constant_recursive(true);
				return (left << right);
			}
			else if (token.equals(RSHIFT))
			{
				right = parse_constant_recursive(true);
				return (left >> right);
			}
			else if (token.equals(AND))
			{
				right = parse_constant_recursive(true);
				return (left & right);
			}
			else if (token.equals(OR))
			{
				right = parse_constant_recursive(true);
				return (left | right);
			}
			else if (token.equals(PLUS))
			{
				right = parse_constant_recursive(true);
				return (left + right);
			}
			else if (token.equals(MINUS))
			{
				right = parse_constant_recursive(true);
				return (left - right);
			}
			else if (token.equals(STAR))
			{
				right = parse_constant_recursive(true);
				return (left * right);
			}
			else if (token.equals(DIVIDE)) {
				right = parse_constant_recursive(true);
				// A zero divisor throws ArithmeticException, which the ParserSyntaxErrorException
				// handler in parse() does not catch.
				return (left / right);
			}
			else if (token.equals(MODULO))
			{
				right = parse_constant_recursive(true);
				return (left % right);
			}
			else
			{
				tis.putBackToken(token);
				return left;
			}
		}

		// This allows for some kind of recusrion
		else if (token.equals(LPAREN)) {
			val = parse_constant_recursive(true);
			consume(RPAREN);
			return val; 
		}

		else if ((constVal = constTable.get(token)) != null)
		{
			return ((Integer)constVal).intValue();
		}

		// If it had quotes, do what all programmers do when they are lazy,
		// and return -1.  NOTE: It's ugly,
		// but it is better than forcing them to get it right when it doesn't
		// actually matter...
		else if (token.isQuoted())
		{
			return -1;
		}

		else
		{
			try
			{
				String numStr = token.getValue();
				// Integer.decode accepts decimal, "0x", "0X", "#" and leading-zero octal forms.
				int    value  = Integer.decode(numStr).intValue();
				return value;
			}
			catch (NumberFormatException nfe)
			{
				// Treat the largest hex constant as -1!  Some people set
				// their number settings in their include file to
				// -g -D WHATEVER=0xFFFFFFFF
				// -g for no opt debugging info, and 0xFFFFFFFF so that
				// they treat -1 as the largest unsigned number.
				if (token.getValue().equalsIgnoreCase("0xffffffff"))
				{
					return -1; // We know that we are reducing the magnitude!
				}
			}

			throw new ParserSyntaxErrorException("Expected a valid constant expression, got " + token.getValue(), tis.getInputDescription());
		}
	}

	/**
	 * Consume a token from the token reader.  The token will either be
	 * consumed or an exception will be thrown.
	 */
	private void consume(Token expected)
		throws TokenReaderEOFException, ParserSyntaxErrorException
	{
		Token token;

		// A mismatched token is consumed, not put back.
		token = getNextToken();
		if (!token.equals(expected))
		{
			throw new ParserSyntaxErrorException("Expected \"" + expected.getValue() + "\", got " + token.getValue(), tis.getInputDescription());
		}
	}
}
