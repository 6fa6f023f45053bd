/*
 * Holds a token's text, an optional start/end quote pair and a length that the reader advances by.
 * Equality compares both the text and whether the token is quoted, so a quoted word never equals a
 * separator with the same text.
 */
package ti.token;

public class Token
{
    public static final Token EOF = new Token("<EOF>");

    /**
     * The length is 1 rather than the five characters of its text, so the reader steps past
     * exactly one newline character when it emits EOL.
     */
    public static final Token EOL = new Token("<EOL>", null, 1);

    private String  tokenValue;
    private Token[] quotes = null;
    private int     theLength; // may differ from the length of tokenValue (see EOL)
    
    public Token(String tokenValue) {
	this.tokenValue = tokenValue;
	this.theLength  = tokenValue.length();
    }

    public Token(String tokenValue, Token[] quotes) {
	this(tokenValue);
	this.quotes = quotes;
    }

    Token(String tokenValue, Token[] quotes, int length) {
	this(tokenValue);
	this.quotes = quotes;
	this.theLength = length;
    }

    public boolean isQuoted() {
	return quotes != null;
    }

    public int length() {
	return theLength;
    }

    public char charAt(int idx) {
	return tokenValue.charAt(idx);
    }

    /**
     * Hashes only the text, which matches equals because tokens that differ only in quotedness
     * just share a hash bucket.
     */
    public int hashCode() {
	return tokenValue.hashCode();
    }
  
    public boolean equals(Object o) {
	if (o != null && o instanceof Token) {
	    Token t = (Token)o;
	    return (tokenValue.equals(t.tokenValue) && isQuoted() == t.isQuoted());
	}
	return false;
    }

    public String getValue() {
	return tokenValue;
    }

    public String toString() {
	return "(" + getValue() + ")";
    }
}
