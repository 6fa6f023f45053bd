/*
 * Reads a C-like source file that describes a state machine and builds an STDataFile from it. The
 * inner Parser reads two enums (state names, then metastate names). It then reads the
 * handler-entry and result-code-entry arrays, and the list arrays that bind those arrays by
 * position to the enum names, giving two Hashtables keyed by enum name. The constructor then turns
 * each parsed state into an STState. Each STState has decisions keyed by clipped primitive name,
 * and each decision calls a handler and then moves to a plain state under the default result code
 * or follows each result code of a metastate.
 */
package ti.st.ssm;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import ti.pub.Hashstore;
import ti.st.STDataFile;
import ti.st.STDataFileException;
import ti.st.STDecision;
import ti.st.STHandler;
import ti.st.STState;
import ti.token.Token;
import ti.token.TokenReader;
import ti.token.TokenReaderEOFException;

public class ImportSSM {

	/**
	 * Nine of these punctuation tokens are registered as separators by Parser; all tokens are
	 * compared by value with equals.
	 */
	private static Token SEMICOLON = new Token(";");
	private static Token COMMA = new Token(",");
	private static Token PERIOD = new Token(".");
	private static Token LBRACE = new Token("{");
	private static Token RBRACE = new Token("}");
	private static Token LBRACKET = new Token("[");
	private static Token RBRACKET = new Token("]");
	private static Token LPAREN = new Token("(");
	private static Token RPAREN = new Token(")");
	private static Token EQUALS = new Token("=");
	private static Token AND = new Token("&");
	private static Token ENUM = new Token("enum");
	/**
	 * The four array type names below are the only top-level tokens the parser acts on; any other
	 * token between arrays is skipped.
	 */
	private static Token STATE_ENTRY =
		new Token("Pub_SSM_StateSpecificPrimHdlrEntry");
	private static Token STATE_LIST = new Token("Pub_SSM_StateSpecificPrimHdlrList");
	private static Token META_STATE_ENTRY = new Token("Pub_SSM_ResultCodeStateTransitionEntry");
	private static Token META_STATE_LIST = new Token("Pub_SSM_MetaStateTransitionList");


	/**
	 * Assigned by the constructor and returned by getDatafile; makeState and makeDecision add
	 * handlers, result codes and states to it.
	 */
	private STDataFile datafile;

	/**
	 * The State table
	 */
	private Hashtable stateTable;

	/**
	 * The MetaState table
	 */
	private Hashtable metaStateTable;

	/**
	 * Registered as the first result code and used for every transition whose target is a plain
	 * state rather than a metastate.
	 */
	private String defaultRc;

	public ImportSSM(String name, String filename, String defaultRc) {
		this.defaultRc = defaultRc;
		// Any exception, including parse errors from expect and a source that ends early, is thrown
		// on, so no half-built datafile is handed out.
		try {
			// The whole file is parsed here before any datafile work; makeDecision later reads the
			// two tables through the outer fields copied below.
			Parser parser = new Parser(filename);

			stateTable = parser.getStateTable();
			metaStateTable = parser.getMetaStateTable();

			datafile = new STDataFile(name, "th_prim_info");
			// Checking stays off while states go in, in Hashtable order, in which a transition can
			// name a state added later.
			datafile.setErrorCheckingEnabled(false);
			datafile.addResultCode(defaultRc);

			// Keys are the enum state names, not the array names in the source, because the parser
			// binds list elements to enum names by position.
			for (Enumeration e = stateTable.keys(); e.hasMoreElements();) {
				String stateName = (String)e.nextElement();
				State state = (State)stateTable.get(stateName);

				datafile.addState(stateName, makeState(state, stateName));
			}
			// The first state of the enum is the initial one.
			datafile.setInitialState(parser.stateNames[0]);

			// Reached only when every state and the initial state are set; an empty first enum
			// makes stateNames[0] throw, and the constructor then throws instead.
			datafile.setErrorCheckingEnabled(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public STDataFile getDatafile() {
		return datafile;
	}

	/**
	 * For each entry, fetches the named handler from the datafile, sets its event to the entry's
	 * primitive, stores it back and adds a decision keyed by the primitive. If entries share a
	 * handler name, the handler keeps the event of the last one processed.
	 */
	private STState makeState(State s, String name)
	throws STDataFileException {
		STState state = new STState(new Hashstore(), datafile, name);

		for (int i = 0; i < s.ses.length; i++) {
			STHandler handler = datafile.getHandler(s.ses[i].handler);

			handler.setEvent(s.ses[i].prim);

			datafile.addHandler(s.ses[i].handler, handler);

			state.putDecision(s.ses[i].prim,
				makeDecision(s.ses[i].prim,
				s.ses[i].handler,
				s.ses[i].nextStateOrMetaState));
		}
		return state;
	}

	/**
	 * A target found in neither table gets a decision with a handler and no transitions. For
	 * example, a target naming state S gives one transition, defaultRc to S. A metastate with
	 * entries (rcA, S1) and (rcB, S2) registers rcA and rcB as result codes and gives two
	 * transitions.
	 */
	private STDecision makeDecision(String name, String handler,
		String stateOrMetaState)
	throws STDataFileException {
		// XXX  This assumed that there is only one result code defined
		//in the datafile
		STDecision decision = new STDecision(new Hashstore(), datafile, name);

		decision.putHandlerFxn(handler);

		System.err.println("stateOrMetaState: "+stateOrMetaState);

		// A name present in both tables is treated as a plain state.
		if (stateTable.get(stateOrMetaState) != null) {
			decision.addTransition(defaultRc, stateOrMetaState);
		}
		else if (metaStateTable.get(stateOrMetaState) != null) {
			MetaState ms = (MetaState)metaStateTable.get(stateOrMetaState);
			// Metastates invented for enum names missing from the list have no entries, so they
			// add no transitions.
			for (int i = 0; i < ms.mses.length; i++) {
				datafile.addResultCode(ms.mses[i].rc);
				decision.addTransition(ms.mses[i].rc, ms.mses[i].nextState);
			}
		}

		return decision;
	}

	/**
	 * The source must give the state enum, then the metastate enum, and must define each entry
	 * array before the list that names it, because names are looked up when the list is read.
	 */
	private class Parser {
		private TokenReader tis;

		private Hashtable stateTable = new Hashtable();
		private Hashtable metaStateTable = new Hashtable();
		private String[] stateNames;

		Parser(String filename)
		throws FileNotFoundException {
			tis = new TokenReader(new FileReader(filename));
			tis.addSeperatorToken(SEMICOLON);
			tis.addSeperatorToken(COMMA);
			tis.addSeperatorToken(LBRACE);
			tis.addSeperatorToken(RBRACE);
			tis.addSeperatorToken(LBRACKET);
			tis.addSeperatorToken(RBRACKET);
			tis.addSeperatorToken(LPAREN);
			tis.addSeperatorToken(RPAREN);
			tis.addSeperatorToken(EQUALS);

			// Entry arrays by their source name, filled as definitions are read and consulted when
			// a list array is reached.
			Hashtable stateNameTable = new Hashtable();
			Hashtable metaStateNameTable = new Hashtable();
			try {
				// These two arrays are what the list elements are matched against, by position.
				stateNames = parseEnum();
				String[] metaStateNames = parseEnum();
				
				// End of input between top-level items ends parsing normally; end of input
				// anywhere else reaches the outer catch.
				while (true) {
					Token token;
					try {
						token = getNextToken();
					} catch (TokenReaderEOFException e) {
						break;
					}

					if (token.equals(STATE_ENTRY)) {
						// Expects the form type name[] = { ... }; the array name is the key the
						// list later looks up.
						String name = getNextToken().getValue();
						expect(LBRACKET);
						expect(RBRACKET);
						expect(EQUALS);

						State state = parseState();

						stateNameTable.put(name, state);
					} else if (token.equals(STATE_LIST)) {
						// The list's own name is read and discarded.
						token = getNextToken();
						expect(LBRACKET);
						expect(RBRACKET);
						expect(EQUALS);
						expect(LBRACE);

						token = getNextToken();
						
						int i = 0;

						// Each element is a brace group whose first field is an entry array name;
						// the rest is skipped to the first closing brace, so a group must not
						// contain nested braces.
						while (!token.equals(RBRACE)) {
							expect(token, LBRACE);
							String name = getNextToken().getValue();
							expect(COMMA);
							while (!getNextToken().equals(RBRACE))
								;
							
							// Consumes an optional comma between groups.
							token = getNextToken();
							if (!token.equals(COMMA))
								putBackToken(token);

							// Element i is bound to the i-th enum state name, so the third group
							// maps to stateNames[2] whatever its array is called; more groups than
							// enum names makes stateNames[i] throw.
							State state = (State)stateNameTable.get(name);

							if (state != null) {
								System.err.println("mapping state: \""
									+ name + "\" -> \""
									+ stateNames[i] + "\"");

								stateTable.put(stateNames[i], state);
							} else {
								System.err.println("inventing state: \""
									+ stateNames[i] + "\"");

								// A name with no parsed array, such as one defined after the list,
								// becomes a state with no entries.
								state = new State();
								state.ses = new StateEntry[0];

								stateTable.put(stateNames[i], state);
							}
							token = getNextToken();
							i++;
						}

						// Enum names beyond the end of the list also get empty states, so once a
						// list is read every enum name is in the table.
						for (int j = 0; j < stateNames.length; j++) {
							if (stateTable.get(stateNames[j]) == null) {
								System.err.println("inventing state: \""
									+ stateNames[j] + "\"");

								State state = new State();
								state.ses = new StateEntry[0];

								stateTable.put(stateNames[j], state);
							}
						}
					}
					else if (token.equals(META_STATE_ENTRY)) {
						String name = getNextToken().getValue();
						expect(LBRACKET);
						expect(RBRACKET);
						expect(EQUALS);

						MetaState metaState = parseMetaState();

						metaStateNameTable.put(name, metaState);
					}
					else if (token.equals(META_STATE_LIST)) {
						token = getNextToken();
						expect(LBRACKET);
						expect(RBRACKET);
						expect(EQUALS);
						expect(LBRACE);

						token = getNextToken();

						int i = 0;

						while (!token.equals(RBRACE)) {
							expect(token, LBRACE);
							String name = getNextToken().getValue();
							expect(COMMA);
							while (!getNextToken().equals(RBRACE))
								;

							token = getNextToken();
							if (!token.equals(COMMA))
								putBackToken(token);

							// Same positional binding as the state list, against the metastate
							// enum names; an unknown array name puts nothing here and is filled by
							// the loop below.
							MetaState metaState = (MetaState)metaStateNameTable.get(name);

							if (metaState != null) {
								System.err.println("mapping metastate: \""
									+ name + "\" -> \""
									+ metaStateNames[i] + "\"");

								metaStateTable.put(metaStateNames[i], metaState);
							}

							token = getNextToken();
							i++;
						}

					    for (int j = 0; j < metaStateNames.length; j++) {
					    	if (metaStateTable.get(metaStateNames[j]) == null) {
						    	System.err.println("inventing metastate: \""
							    	+ metaStateNames[j] + "\"");

							    MetaState metaState = new MetaState();
							    metaState.mses = new MetaStateEntry[0];

							    metaStateTable.put(metaStateNames[j], metaState);
							}
						}
				    }
				}
			} catch (TokenReaderEOFException e) {
				throw new RuntimeException("unexpected end of " + filename, e);
			}

		}

		Hashtable getStateTable() {
			return stateTable;
		}

		Hashtable getMetaStateTable() {
			return metaStateTable;
		}

		/**
		 * Skips to the next enum keyword, which must be followed directly by an opening brace, and
		 * keeps the first token of each comma-separated item. For example { A = 0, B, C } yields
		 * A, B, C; a trailing comma is accepted.
		 */
		private String[] parseEnum()
		throws TokenReaderEOFException {
			while (!getNextToken().equals(ENUM))
				;
			expect(LBRACE);

			LinkedList list = new LinkedList();

			Token token = getNextToken();

			while (!token.equals(RBRACE)) {
				list.add(token.getValue());		

				token = getNextToken();
				while (!token.equals(COMMA))
					if (token.equals(RBRACE)) {
						// Pushed back so the read after this inner loop returns the brace again
						// and ends the outer loop.
						putBackToken(token);
						break;
					} else {
						token = getNextToken();
					}
				token = getNextToken();
			}

			String[] str = new String[list.size()];

			Object[] obj = list.toArray();

			for (int i = 0; i < str.length; i++) {
				str[i] = (String) obj[i];

			}

			return (str);
		}

		/**
		 * Reads { {handler, prim, next}, ... }, where a parenthesized prefix before the handler is
		 * skipped and the commas after the last field and between groups are optional. The third
		 * field can name a state or a metastate; makeDecision resolves it.
		 */
		private State parseState()
		throws TokenReaderEOFException {
			expect(LBRACE);

			LinkedList list = new LinkedList();

			Token token = getNextToken();

			while (!token.equals(RBRACE)) {
				expect(token, LBRACE);

				token = getNextToken();
				if (token.equals(LPAREN)) {
					while (!getNextToken().equals(RPAREN))
						;
					token = getNextToken();
				}

				StateEntry se = new StateEntry();
		
				se.handler = token.getValue();
			
				expect(COMMA);

				se.prim = clipPrim(getNextToken().getValue());
				
				expect(COMMA);

				se.nextStateOrMetaState = getNextToken().getValue();

				token = getNextToken();
				if (token.equals(COMMA))
					token = getNextToken();

				expect(token, RBRACE);

				token = getNextToken();
				if (token.equals(COMMA))
					token = getNextToken();

				list.add(se);
			}

			State s = new State();

			Object[] obj = list.toArray();
			s.ses = new StateEntry[list.size()];

			for (int i = 0; i < s.ses.length; i++) {
				s.ses[i] = (StateEntry)obj[i];
			}

			return s;
		}

		/**
		 * Same layout as parseState, with two fields per group: a result code and the next state.
		 */
		private MetaState parseMetaState()
		throws TokenReaderEOFException {
			expect(LBRACE);

			LinkedList list = new LinkedList();

			Token token = getNextToken();

			while (!token.equals(RBRACE)) {
				expect(token, LBRACE);

				token = getNextToken();
				if (token.equals(LPAREN)) {
					while (!getNextToken().equals(RPAREN))
						;
					token = getNextToken();
				}

				MetaStateEntry mse = new MetaStateEntry();

				mse.rc = token.getValue();
		
				expect(COMMA);

				mse.nextState = getNextToken().getValue();

				token = getNextToken();
				if (token.equals(COMMA))
					token = getNextToken();

				expect(token, RBRACE);

				token = getNextToken();
				if (token.equals(COMMA))
					token = getNextToken();

				list.add(mse);
			}

			MetaState ms = new MetaState();

			Object[] obj = list.toArray();
			ms.mses = new MetaStateEntry[list.size()];

			for (int i = 0; i < ms.mses.length; i++) {
				ms.mses[i] = (MetaStateEntry)obj[i];
			}

			return ms;
		}
			
		private Token getNextToken()
		throws TokenReaderEOFException {
			return tis.getNextToken(true);
		}

		private void putBackToken(Token token) {
			tis.putBackToken(token);
		}

		private void expect(Token expectedToken)
		throws TokenReaderEOFException {
			expect(getNextToken(), expectedToken);
		}

		/**
		 * Used where a token was already read ahead to test for the end of a list. On a mismatch
		 * it prints the message with the reader's line number and a stack trace to standard error,
		 * then throws.
		 */
		private void expect(Token actualToken, Token expectedToken) {
			if (!actualToken.equals(expectedToken)) {
				String str = "parse error:  expected \""
					+ expectedToken.getValue()
					+ "\", got \""
					+ actualToken.getValue() + "\" on line "
					+ tis.getLineNumber();

				System.err.println(str);
				RuntimeException e = new RuntimeException(str);
				e.printStackTrace();
				throw e;
			}
		}

		/**
		 * Removes the text between the first and second underscore and keeps the second
		 * underscore: A_B_C becomes A_C and A_B_C_D becomes A_C_D. With fewer than two underscores
		 * an index is -1 and substring throws.
		 */
		private String clipPrim(String source) {
			int first = source.indexOf("_");
			int second = source.indexOf("_", first+1);

			String clipStr = source.substring(0, first);
			String secStr = source.substring(second);

			clipStr = clipStr + secStr;
			return clipStr;
		}

	}

	/**
	 * Inside ImportSSM this member class hides the package-level State, as do the three classes
	 * below for their namesakes, so the parser fills these holders.
	 */
	private class State {
		StateEntry[] ses;
	}

	private class StateEntry {
		String handler;
		String prim;
		String nextStateOrMetaState;
	}


	private class MetaState {
		MetaStateEntry[] mses;
	}

	private class MetaStateEntry {
		String rc;
		String nextState;
	}

}
