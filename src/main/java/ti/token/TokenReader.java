/*
 * Splits a character stream into separators, quoted strings and whitespace-delimited words, and
 * reports each newline as an EOL token. Register separators and quote pairs before the first
 * getNextToken call, because that call reads and tokenizes the whole input at once into a linked
 * list. Later calls pop tokens from that list and count lines as EOL tokens pass. putBackToken
 * pushes a token onto the front of the list.
 */
package ti.token;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

public class TokenReader
{
    private Reader reader;
    private int    lineNumber = 0;
    private String inputDesc;

    public TokenReader(Reader reader) {
	this(reader, "unknown");
    }

    public TokenReader(Reader reader, String desc) {
	this.reader = new BufferedReader(reader);
	this.inputDesc = desc;
    }

    private class TokenList
    {
	private Token     token = null;
	private TokenList next  = null;

	public TokenList(Token token) {
	    this.token = token;
	}
	    
	public void setNext(TokenList next) {
	    this.next = next;
	}

	public TokenList getNext() {
	    return next;
	}

	public Token getToken() {
	    return token;
	}
    }

    /**
     * lineNumber counts consumed EOLs, so the 1-based line is one more. setInputDescription stores
     * lineNum as given, so passing n makes the reader report line n+1.
     */
    public int getLineNumber() {
	return lineNumber + 1;
    }

    public String getInputDescription() {
	return inputDesc + ":" + getLineNumber();
    }

    public void setInputDescription(String desc, int lineNum) {
	inputDesc = desc;
	lineNumber = lineNum;
    }
  
    private TokenList tokens = null;

    /**
     * The whole input is read and split on the first call. When the list runs out, another read
     * finds end of input and gives null, which ends in TokenReaderEOFException. An IOException is
     * thrown on as a RuntimeException.
     * EOL always advances the line count, even when ignoreEOL skips it.
     */
    public Token getNextToken(boolean ignoreEOL)
	throws TokenReaderEOFException
    {
	if (tokens == null) {
	    tokens = getMoreTokens();
	}
	
	while (tokens != null) {
	    Token retVal = tokens.getToken();
	    tokens = tokens.getNext();
	    if (!retVal.equals(EOL)) {
		return retVal;
	    }
	    lineNumber++;
	    if (!ignoreEOL) {
		return retVal;
	    }
	}				       
     
	throw new TokenReaderEOFException();
    }

    /**
     * The next getNextToken call returns the pushed token. If that token is EOL, lineNumber is
     * incremented again when it is read.
     */
    public void putBackToken(Token token) {
	TokenList temp = new TokenList(token);
	temp.setNext(tokens);
	tokens = temp;
    }

    public static final Token EOL = Token.EOL;
	
    /**
     * Slot 0 is reserved for EOL, which is matched by newline characters rather than by its text.
     * Added separators are tried in insertion order, so the first matching prefix wins:
     * registering = before == splits == into two tokens.
     */
    private Token[] seperators = new Token[] { EOL };
    private static final int EOL_INDEX = 0;

    public void addSeperatorToken(Token seperator) {
	Token[] temp = new Token[seperators.length + 1];
	for (int i = 0; i < seperators.length; i++)
	    temp[i] = seperators[i];
	temp[seperators.length] = seperator;
	seperators = temp;
    }
  
    /**
     * Each entry is a start/end pair. A quoted Token keeps its pair, and that is what makes it
     * isQuoted.
     */
    private Token[][] quoters = new Token[][] { };
  
    public void addQuoterToken(Token quoter) {
	addQuoterTokenPair(quoter, quoter);
    }
	
    public void addQuoterTokenPair(Token start, Token end) {
	Token[][] temp = new Token[quoters.length + 1][];
	for (int i = 0; i < quoters.length; i++)
	    temp[i] = quoters[i];
	Token[] quoter = new Token[2];
	quoter[0] = start; quoter[1] = end;
	temp[quoters.length] = quoter;
	quoters = temp;
    }

    public void setQuotingChar(char quoter) {
	addQuoterToken(new Token("" + quoter));
    }

    private static final int BUFSIZE = 4096;

    private TokenList getMoreTokens() {
	TokenList head = null;
	TokenList last = null;
     
	char[] buf = new char[BUFSIZE];
	int cnt = 0;
     
	try {
	    while (true) {
		// Grows the buffer so a full BUFSIZE read always fits after cnt. For example, starting at
		// 4096 with cnt 0, the check 0+4096 >= 4096 holds, so the buffer becomes 8192 before the
		// first read.
		if ((cnt + BUFSIZE) >= buf.length) {
		    char[] tmp = new char[buf.length + BUFSIZE];
		    for (int i = 0; i < buf.length; i++)
			tmp[i] = buf[i];
		    buf = tmp;
		}
		int rc = reader.read(buf, cnt, BUFSIZE);
		if (rc == -1)
		    break;
		else
		    cnt += rc;
	    }
	} catch (EOFException e) {
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
     
	int ptr = 0;
     
	// Each pass either skips one whitespace character or tries for one token. It checks in this
	// order: whitespace, then separator, then opening quote, then word.
	while (ptr < cnt) {
	    Token token    = null;
	    int  sepIdx   = -1;
	    int  quoteIdx = -1;
       
	    if (isWhitespace(buf[ptr])) {
		ptr++;
	    } else if ((sepIdx == -1) && ((sepIdx = getSeperatorTokenAtPtr(buf, ptr)) == -1)) {
		if ((quoteIdx == -1) && ((quoteIdx = getQuoteTokenAtPtr(buf, ptr)) == -1)) {
		    // Word!
		    int beg = ptr;
		    // A backslash skips the next char, so escaped whitespace, separators and quotes stay
		    // inside the word. The first char is checked again, since it can be a backslash.
		    for (; (ptr < cnt) && (token == null); ) {
			if (isWhitespace(buf[ptr])) {
			    token = new Token(stripEscapes(new String(buf, beg, ptr - beg)));
			} else if (buf[ptr] == '\\') {
			    ptr += 2;
			} else if ((sepIdx = getSeperatorTokenAtPtr(buf, ptr)) != -1) {
			    token = new Token(stripEscapes(new String(buf, beg, ptr - beg)));
			} else if ((quoteIdx = getQuoteTokenAtPtr(buf, ptr)) != -1) {
			    token = new Token(stripEscapes(new String(buf, beg, ptr - beg)));
			} else {
			    ptr++;
			}
		    }
		    // Word running up to the end of the input
		    if (token == null && ptr <= cnt) {
			token = new Token(stripEscapes(new String(buf, beg, ptr - beg)));
		    }
			
		} else {
		    // Quoted word!
		    ptr += quoters[quoteIdx][0].length();
		    // The value starts after the opening quote, and the closing quote is consumed too. If
		    // a quote is never closed, the scan reaches the end of input with token still null, so
		    // nothing is emitted for it.
		    int beg = ptr;
		    for (; (ptr < cnt) && (token == null); ) {
			if (buf[ptr] == '\\') {
			    // Skipping the escaped character keeps an escaped closing quote inside the value.
			    ptr += 2;
			} else if (checkBufForToken(buf, ptr, quoters[quoteIdx][1])) {
			    token = new Token(stripEscapes(new String(buf, beg, ptr - beg)), quoters[quoteIdx]);
			    ptr += quoters[quoteIdx][1].length();
			    quoteIdx = -1;
			} else {
			    ptr++;
			}
		    }
		}
	    } else {
		// Separator token!
		token  = seperators[sepIdx];
		// Advances by the separator's length; for EOL this is 1, which steps past the newline.
		ptr   += token.length();
		sepIdx = -1;
	    }
	    if (token != null) {
		TokenList next = new TokenList(token);
		if (head == null)
		    head = next;
		else
		    last.setNext(next);
		last = next;
		token = null;
	    }
	}
	return head;
    }
   
    /**
     * Drops each backslash and keeps the character after it, so a\,b yields a,b and a doubled
     * backslash yields one backslash. The kept character is not scanned again.
     */
    private String stripEscapes(String str) {
	String result = null;
	int idx;
	while ((idx = str.indexOf('\\')) != -1) {
	    String substr = str.substring(0, idx) + str.charAt(idx + 1);
	    if (result == null)
		result = substr;
	    else
		result += substr;
	    str = str.substring(idx + 2);
	} 
	if (result == null)
	    result = str;
	else
	    result += str;
	return result;
    }
    
    private int getSeperatorTokenAtPtr(char[] buf, int ptr) {
	int buf_length = buf.length;
	int seperators_length = seperators.length;
	// A newline, or CR followed by LF, counts as EOL. The scan loops test whitespace first, so a
	// CR is skipped and EOL is matched at the LF.
	if ((buf[ptr] == '\n') ||
	    ((ptr + 1 < buf_length) &&
	     (buf[ptr] == '\r') &&
	     (buf[ptr+1] == '\n')))
	    return EOL_INDEX;
	for (int i = 1; i < seperators_length; i++) {
	    boolean bailed = false;
	    Token token = seperators[i];
	    int len = token.length();
	    for (int j = 0; j < len; j++) {
		if (token.charAt(j) != buf[ptr + j]) {
		    bailed = true;
		    break;
		}
	    }
	    if (!bailed)
		return i;
	}
	return -1;
    }

    private int getQuoteTokenAtPtr(char[] buf, int ptr) {
	int buf_length = buf.length;
	int quoters_length = quoters.length;
	for (int i = 0; i < quoters_length; i++) {
	    boolean bailed = false;
	    Token token = quoters[i][0];
	    int len = token.length();
	    for (int j = 0; j < len; j++) {
		if (token.charAt(j) != buf[ptr + j]) {
		    bailed = true;
		    break;
		}
	    }
	    if (!bailed)
		return i;
	}
	return -1;
    }

    private boolean checkBufForToken(char[] buf, int ptr, Token token) {
	int i;
	int len = token.length();
	for (i = 0; i < len; i++) {
	    if (token.charAt(i) != buf[ptr + i]) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Newline is excluded here so it can become an EOL token. CR is included, so CRLF produces a
     * single EOL.
     */
    private boolean isWhitespace(char c) {
	switch (c) {
	  case '\r':
	  case ' ':
	  case '\t':
	    return true;
	  default:
	    return false;
	}
    }
}
