package ti.pub;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import ti.token.Token;
import ti.token.TokenReader;
import ti.token.TokenReaderEOFException;

/**
 * A table read from and written to a text file of entries
 * <code>key = value;</code>. A value is a word or quoted string (kept as a
 * String), <code>{ entries }</code> (a nested Hashstore) or
 * <code>[ value, value ]</code> (a LinkedList). <code>#</code> starts a
 * comment that runs to the end of the line.
 * <p>
 * Keys enumerate in the order they were read or first put.
 */
public class Hashstore extends Hashtable
{
    private static final Token SEMICOLON     = new Token(";");
    private static final Token LBRACE        = new Token("{");
    private static final Token RBRACE        = new Token("}");
    private static final Token LBRACKET      = new Token("[");
    private static final Token RBRACKET      = new Token("]");
    private static final Token COMMENT_START = new Token("#");
    private static final Token EQUALS        = new Token("=");
    private static final Token COMMA         = new Token(",");

    private LinkedList order = new LinkedList();
    private Hashstore  saved = null; // content as last read or written

    public Hashstore() {
    }

    /**
     * @throws java.io.FileNotFoundException the file does not exist.
     */
    public Hashstore(String filename) throws IOException {
	this(new FileReader(filename), filename);
    }

    public Hashstore(Reader reader) throws IOException {
	this(reader, "unknown");
    }

    private Hashstore(Reader reader, String desc) throws IOException {
	TokenReader tok = new TokenReader(reader, desc);
	Token[] seps = { SEMICOLON, LBRACE, RBRACE, LBRACKET, RBRACKET, COMMENT_START, EQUALS, COMMA };
	for (int i = 0; i < seps.length; i++)
	    tok.addSeperatorToken(seps[i]);
	tok.setQuotingChar('\"');
	try {
	    if (readEntries(tok, this))
		throw syntaxError(tok, "unexpected }");
	}
	finally {
	    reader.close();
	}
	saved = (Hashstore) clone();
    }

    /**
     * Reads entries into hs up to the end of input (false) or a closing brace (true).
     */
    private static boolean readEntries(TokenReader tok, Hashstore hs) throws IOException {
	while (true) {
	    Token key = next(tok, false);
	    if (key == null)
		return false;
	    if (key.equals(RBRACE))
		return true;
	    if (isSeperator(key))
		throw syntaxError(tok, "key expected, found " + key.getValue());
	    expect(tok, EQUALS);
	    hs.put(key.getValue(), readValue(tok, next(tok, true)));
	    expect(tok, SEMICOLON);
	}
    }

    private static Object readValue(TokenReader tok, Token token) throws IOException {
	if (token.equals(LBRACE)) {
	    Hashstore hs = new Hashstore();
	    if (!readEntries(tok, hs))
		throw syntaxError(tok, "} expected at end of input");
	    return hs;
	}
	if (token.equals(LBRACKET)) {
	    LinkedList list = new LinkedList();
	    for (token = next(tok, true); !token.equals(RBRACKET); token = next(tok, true)) {
		list.add(readValue(tok, token));
		token = next(tok, true);
		if (token.equals(RBRACKET))
		    break;
		if (!token.equals(COMMA))
		    throw syntaxError(tok, ", or ] expected, found " + token.getValue());
	    }
	    return list;
	}
	if (isSeperator(token))
	    throw syntaxError(tok, "value expected, found " + token.getValue());
	return token.getValue();
    }

    private static boolean isSeperator(Token token) {
	return token.equals(SEMICOLON) || token.equals(LBRACE) || token.equals(RBRACE) ||
	    token.equals(LBRACKET) || token.equals(RBRACKET) || token.equals(EQUALS) ||
	    token.equals(COMMA);
    }

    private static void expect(TokenReader tok, Token expected) throws IOException {
	Token token = next(tok, true);
	if (!token.equals(expected))
	    throw syntaxError(tok, expected.getValue() + " expected, found " + token.getValue());
    }

    /**
     * The next token that is not in a comment. At the end of input it gives null, or throws
     * when mustExist.
     */
    private static Token next(TokenReader tok, boolean mustExist) throws IOException {
	try {
	    Token token = tok.getNextToken(true);
	    while (token.equals(COMMENT_START)) {
		while (!tok.getNextToken(false).equals(TokenReader.EOL))
		    ;
		token = tok.getNextToken(true);
	    }
	    return token;
	}
	catch (TokenReaderEOFException e) {
	    if (mustExist)
		throw syntaxError(tok, "unexpected end of input");
	    return null;
	}
    }

    private static IOException syntaxError(TokenReader tok, String message) {
	return new IOException(tok.getInputDescription() + ": syntax error: " + message);
    }

    /**
     * Putting null removes the entry, as a missing value reads as null.
     */
    public synchronized Object put(Object key, Object value) {
	if (value == null)
	    return remove(key);
	Object old = super.put(key, value);
	if (old == null)
	    order.add(key);
	return old;
    }

    public synchronized Object remove(Object key) {
	Object old = super.remove(key);
	if (old != null)
	    order.remove(key);
	return old;
    }

    public synchronized void clear() {
	super.clear();
	order.clear();
    }

    /**
     * The keys in the order they were read or first put.
     */
    public synchronized Enumeration keys() {
	return Collections.enumeration(new LinkedList(order));
    }

    public Hashstore getHashstore(Object key) {
	Object value = get(key);
	return (value instanceof Hashstore) ? (Hashstore) value : null;
    }

    public String getString(Object key) {
	Object value = get(key);
	return (value instanceof String) ? (String) value : null;
    }

    public LinkedList getList(Object key) {
	Object value = get(key);
	return (value instanceof LinkedList) ? (LinkedList) value : null;
    }

    public Object getEntry(Object key) {
	return get(key);
    }

    public Integer getNumber(Object key) {
	String value = getString(key);
	return (value == null) ? null : Integer.decode(value);
    }

    public boolean getBoolean(Object key) {
	return "true".equals(getString(key));
    }

    /**
     * A deep copy: nested Hashstores and lists are copied too.
     */
    public synchronized Object clone() {
	Hashstore copy = new Hashstore();
	for (Iterator i = order.iterator(); i.hasNext(); ) {
	    Object key = i.next();
	    copy.put(key, copyValue(get(key)));
	}
	return copy;
    }

    private static Object copyValue(Object value) {
	if (value instanceof Hashstore)
	    return ((Hashstore) value).clone();
	if (value instanceof LinkedList) {
	    LinkedList copy = new LinkedList();
	    for (Iterator i = ((LinkedList) value).iterator(); i.hasNext(); )
		copy.add(copyValue(i.next()));
	    return copy;
	}
	return value;
    }

    /**
     * true iff the content differs from what was last read or written.
     */
    public boolean needsSave() {
	return !equals(saved);
    }

    /**
     * Writes the entries in the format read, then flushes and closes the writer.
     */
    public void write(Writer writer) throws IOException {
	try {
	    writeEntries(writer, "");
	    writer.flush();
	}
	finally {
	    writer.close();
	}
	saved = (Hashstore) clone();
    }

    private synchronized void writeEntries(Writer writer, String indent) throws IOException {
	for (Iterator i = order.iterator(); i.hasNext(); ) {
	    Object key = i.next();
	    writer.write(indent + quote(key.toString()) + " = ");
	    writeValue(writer, get(key), indent);
	    writer.write(";\n");
	}
    }

    private static void writeValue(Writer writer, Object value, String indent) throws IOException {
	if (value instanceof Hashstore) {
	    writer.write("{\n");
	    ((Hashstore) value).writeEntries(writer, indent + "\t");
	    writer.write(indent + "}");
	}
	else if (value instanceof LinkedList) {
	    writer.write("[");
	    for (Iterator i = ((LinkedList) value).iterator(); i.hasNext(); ) {
		writer.write(" ");
		writeValue(writer, i.next(), indent);
		writer.write(i.hasNext() ? "," : " ");
	    }
	    writer.write("]");
	}
	else {
	    writer.write(quote(value.toString()));
	}
    }

    /**
     * Quotes a word that would not read back as one word.
     */
    private static String quote(String word) {
	boolean needsQuotes = word.length() == 0 || word.equals(TokenReader.EOL.getValue());
	StringBuffer quoted = new StringBuffer("\"");
	for (int i = 0; i < word.length(); i++) {
	    char c = word.charAt(i);
	    if (" \t\r\n;{}[]#=,\"\\".indexOf(c) != -1)
		needsQuotes = true;
	    if (c == '\"' || c == '\\')
		quoted.append('\\');
	    quoted.append(c);
	}
	return needsQuotes ? quoted.append('\"').toString() : word;
    }
}
