/*
 * Tokenizes the file named by the first argument, using separators ; { } [ ] # = , and
 * double-quote quoting. It prints each token in parentheses on one line, and EOL markers are
 * printed as tokens too.
 */
package ti.token;

import java.io.FileReader;

public class Test {

    private static Token SEMICOLON = new Token(";");
    private static Token LBRACE = new Token("{");
    private static Token RBRACE = new Token("}");
    private static Token LBRACKET = new Token("[");
    private static Token RBRACKET = new Token("]");
    private static Token COMMENT_START = new Token("#");
    private static Token EQUALS = new Token("=");
    private static Token COMMA = new Token(",");

    public static void main(String[] args) {
        try {
            TokenReader tok = new TokenReader(new FileReader(args[0]));

            tok.addSeperatorToken(SEMICOLON);
            tok.addSeperatorToken(LBRACE);
            tok.addSeperatorToken(RBRACE);
            tok.addSeperatorToken(LBRACKET);
            tok.addSeperatorToken(RBRACKET);
            tok.addSeperatorToken(COMMENT_START);
            tok.addSeperatorToken(EQUALS);
            tok.addSeperatorToken(COMMA);
            tok.setQuotingChar('\"');
            // The loop ends only by exception. Once the token list is used up, getNextToken throws
            // TokenReaderEOFException, which the Throwable catch below handles.
            while (true) {
                System.out.print(tok.getNextToken(false).toString() + " ");
            }
        } catch (Throwable e) {
            // We reached the end of the file
            e.printStackTrace();
        }
    }
}
