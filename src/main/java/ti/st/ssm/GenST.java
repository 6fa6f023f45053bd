/*
 * Converts a state machine written as C source into an STDataFile. importSSM makes two passes. The
 * first reads a header and collects the names of its first three enums (states, meta states,
 * result codes) into static arrays. The second reads a C file, collects state tables and
 * result-code tables, and uses two lists to tie each table to a header name by position. At end of
 * file it builds one STState per tied state through makeState, and makeState builds each
 * STDecision through makeDecision. All parse results sit in static fields that importSSM resets,
 * so makeDecision and isMetaState work only after importSSM has filled them, and concurrent
 * imports would share them.
 */
package ti.st.ssm;

import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;

import ti.pub.Hashstore;
import ti.st.STDataFile;
import ti.st.STDataFileException;
import ti.st.STDecision;
import ti.st.STHandler;
import ti.st.STState;
import ti.token.Token;
import ti.token.TokenReader;
import ti.token.TokenReaderEOFException;

public class GenST 
{
 //----------------
 private static Token	LBRACE		=	new Token("{");
 private static Token	RBRACE		=	new Token("}");
 private static Token	ARRAY		=	new Token("[]");
 private static Token	COMMA		= 	new Token(",");
 private static Token	LPAREN		=	new Token("(");
 private static Token	RPAREN		=	new Token(")");

  //----------------------- internal state ----------------------------------

  // enum names read from the header file
 private static int StateNumber = 0;
 private static int MetaStateNumber = 0;
 private static int ResultNumber = 0;
 private static String[] states = new String[100];
 private static String[] metastates = new String[100];
 private static String[] results = new String[150];
 /**
  * Set by importSSM and read by makeDecision for any transition whose next state is not a meta
  * state.
  */
 private static String defaultResultCode;
 /**
  * Keyed by a name from the header's first enum, holding the State table that the C file's state
  * list puts at the same position; HRelMetaStates does the same for the second enum and the meta
  * state list.
  */
 private static Hashtable HRelStates = new Hashtable();
 private static Hashtable HRelMetaStates = new Hashtable();


 public static STDataFile importSSM(String hdrName,String cName,String defaultResultCode)
 {
  GenST.defaultResultCode = defaultResultCode;
  // Each import starts from empty tables.
  StateNumber = MetaStateNumber = ResultNumber = 0;
  HRelStates.clear();
  HRelMetaStates.clear();
  try 
  {
   TokenReader	tok 	= new TokenReader(new FileReader(hdrName));

   tok.addSeperatorToken(LBRACE);
   tok.addSeperatorToken(RBRACE);
   tok.addSeperatorToken(COMMA);
   tok.setQuotingChar('"');
	
   String read = new String();
   // EnumFound marks that the enum keyword was seen, StartRead that its opening brace was, and
   // enumCount which enum is being read (1 states, 2 meta states, 3 result codes).
   int StopRead = 0, StartRead = 0, EnumFound = 0;
   int 	enumCount =  0;

   for (;;) 
   {
	read = (tok.getNextToken(true)).getValue();
	if(!(read.equals(",")|| read.equals("<EOL>")))
	{
		if(read.equals("enum"))
			EnumFound = 1;
		else
			if(EnumFound == 1 && StartRead == 0 && read.equals("{"))
			{ 
				StartRead = 1;
				enumCount++;
			}
			else
				if(StartRead == 1 && !read.equals("}"))
				{
					if(StateNumber > 50 )  // more than 50 states are refused
			  		   throw new Exception("more than 50 states in " + hdrName);
			        	// Names from a fourth or later enum never get here, because reading stops
			        	// after the third closing brace.
			        	if(enumCount == 1)
					{
						StateNumber++;
						states[StateNumber] = read;
					}
					if(enumCount == 2)
					{
						MetaStateNumber++;
						metastates[MetaStateNumber] = read;
					}
					if(enumCount == 3)
					{
						ResultNumber++;
						results[ResultNumber] = read;
					}
				}
		// A closing brace ends the current enum, and reading stops after the third. If the file
		// ends before that, the catch below prints the exception and the import gives null.
		if(StartRead == 1 && read.equals("}"))
		{	
		   	StartRead = 0;
			EnumFound = 0;
			if(enumCount == 3)
				break;
		   }
	}
	
    }
 }
 catch(Throwable e)
  {
       e.printStackTrace();
       return(null);
  }

 try 
  {
   TokenReader           tok     = new TokenReader(new FileReader(cName));

   tok.addSeperatorToken(LBRACE);
   tok.addSeperatorToken(RBRACE);
   tok.addSeperatorToken(ARRAY);
   tok.addSeperatorToken(COMMA);
   tok.addSeperatorToken(LPAREN);
   tok.addSeperatorToken(RPAREN);	
   tok.setQuotingChar('"');

   String read = new String();
   String StateName = new String();
   String MStateName = new String();   

   // Four groups of flags, one per construct: state tables, meta state tables (M), the state list
   // (St) and the meta state list (MSt). Each token goes to the first branch below that matches,
   // so the order of the branches decides which construct takes it.
   int iWhat = 0, InnerBrac, StartRead, startTab, StateFound; 
   int MiWhat = 0, MInnerBrac, MStartRead, MstartTab, MStateFound; 
   int StDone, StInnerBrac, StRead, StStart, StFound; 
   int MStDone, MStInnerBrac, MStRead, MStStart, MStFound; 
   Hashtable HStates = new Hashtable();
   Hashtable HMetaStates = new Hashtable();   
   State tempState = new State();
   MetaState tempMetaState = new MetaState();

   InnerBrac = 0; StartRead = 0; StateFound = 0; startTab = 0;
   MInnerBrac = 0; MStartRead = 0; MStateFound = 0; MstartTab = 0;
   StDone = 0; StInnerBrac = 0; StRead = 0; StFound = 0; StStart = 0;
   MStDone = 0; MStInnerBrac = 0; MStRead = 0; MStFound = 0; MStStart = 0;

   String state = new String();
   String primitive = new String();
   String handler = new String();
   String result_code = new String();
   String next_state = new String();

   State tmpState = new State();
   MetaState tmpMetaState = new MetaState();

   int RelMetaStateCount = 0, RelStateCount = 0;

   for (;;) 
   {
    try
    {
    read = (tok.getNextToken(false)).getValue();
    } catch( TokenReaderEOFException ex )
    {
      System.out.print(" Reached end of file \n");
      try
      {
      STDataFile stFile = new STDataFile("OutputFile.st","th_prim_info"); 
      stFile.setErrorCheckingEnabled(false);
      // Only states tied by the state list become STStates, and tables not listed are dropped.
      // Hashtable key order is unspecified, so states are added in no fixed order.
      Enumeration e = HRelStates.keys(); 
      while (e.hasMoreElements()) {
         String enumStr = (String)e.nextElement(); 
         System.out.print(" HERE HashTab " + enumStr + "\n");
         State stRel = (State)HRelStates.get(enumStr);
         STState st_state = makeState(stRel, stFile, enumStr); 
         stFile.addState(enumStr, st_state);
       }
       // The first state of the header's enum is the initial one.
       stFile.setInitialState(states[1]);
       // register the default result code used by plain state transitions
       stFile.addResultCode(defaultResultCode);
       stFile.setErrorCheckingEnabled(true);
       return(stFile);
      }
       catch(STDataFileException e)
       {
         e.printStackTrace();
         return(null);
       }
    }
   
    if(!(read.equals("<EOL>")|| read.equals(",")))
    {
	// state tables: entries of handler, primitive and next state
	if(read.equals("Pub_SSM_StateSpecificPrimHdlrEntry"))
		StateFound = 1;
	else
	if(StateFound == 1 && startTab == 0) 
	{
		StateName = read;
		tempState = new State();
		tempState.setName(read);
		startTab = 1;
	}
	else
	if(startTab == 1 && read.equals(")") && InnerBrac == 0)
	{
		InnerBrac = 1;
		StartRead = 1;
	}
	else
	if(StartRead == 1 && read.equals("}"))
	{
		InnerBrac = 0;
		StartRead = 0;
	}
	else
	if(InnerBrac == 0 && read.equals("}") && StateFound == 1)
	{
		startTab = 0;
		StateFound = 0;
		HStates.put(StateName, tempState);
	}
	else
	if(InnerBrac == 1 && startTab == 1)
	{
		// Fields are taken three at a time as handler, primitive and next state, and the counter
		// goes back to 0 after the third; e.g. the tokens h, P_A_B, BUSY make one entry.
		iWhat += 1;

		if(iWhat == 1)
		{
			handler = read;
		}
		else
		if(iWhat == 2)
		{
			primitive = read;
		}
		else
		if(iWhat == 3) 
		{ 	state = read;
			iWhat = 0;
			tempState.addStateEntry(handler, primitive, state);
		}
	}
	// meta state tables: entries of result code and next state
	else
	if(read.equals("Pub_SSM_ResultCodeStateTransitionEntry"))
		MStateFound = 1;
	else
	if(MStateFound == 1 && MstartTab == 0)
	{
		MStateName = read;
		tempMetaState = new MetaState();
		tempMetaState.setName(read);
		MstartTab = 1;
	}	
	else
	if(MstartTab == 1  && read.equals("{") && MInnerBrac == 0)
		MInnerBrac = 1;
	else
	if(MInnerBrac == 1 && MStartRead == 0 && read.equals("{"))
		MStartRead = 1;
	else
	if(MStartRead == 1 && read.equals("}"))
		MStartRead = 0;
	else
	if(MInnerBrac == 1 && MStartRead == 0 && read.equals("}"))
	{
		MInnerBrac = 0;
		MstartTab = 0;
		MStateFound = 0;
		HMetaStates.put(MStateName, tempMetaState);
	}
	else
	if(MInnerBrac == 1 && MstartTab == 1 && MStartRead == 1)
	{
		// Fields are taken in pairs as result code and next state.
		MiWhat += 1;

		if(MiWhat == 1)
		{
			result_code = read;
		}
		else
		if(MiWhat == 2)
		{
			next_state = read;
			MiWhat = 0;
			tempMetaState.addMetaStateEntry(result_code, next_state);
		}
	}
	// state list: maps the header's state names to the parsed tables
	else
	if(read.equals("Pub_SSM_StateSpecificPrimHdlrList"))
		StFound = 1;
	else
	if(StFound == 1 && read.equals("{") && StStart == 0)
		StStart = 1;
	else
	if(StStart == 1 && StInnerBrac == 0 && read.equals("{"))
	{
		// StDone lets only the first token of each list element be used; later tokens of the same
		// element fall through.
		StDone = 1; 
		StInnerBrac = 1;
	}
	else
	if(StInnerBrac == 1 && StStart == 1 && read.equals("}"))
	{
		StInnerBrac = 0;
	}
	else
	if(StInnerBrac == 0 && StStart == 1 && read.equals("}"))
	{
		StFound = 0;
		StStart = 0;
	} 
	else
	if(StInnerBrac == 1 && StFound == 1 && StDone == 1)
	{
		// The n-th element is stored under the n-th name of the header's first enum; e.g. the
		// second element's table is keyed by states[2]. The table must be parsed earlier in the
		// file: an unknown name makes get return null, Hashtable.put refuses null with a
		// NullPointerException, and the import returns null.
		RelStateCount++;
		tmpState = (State)HStates.get(read);
		HRelStates.put(states[RelStateCount], tmpState);
		StDone = 0;
	}
	// meta state list: maps the header's meta state names to the parsed tables
	else
	if(read.equals("Pub_SSM_MetaStateTransitionList"))
		MStFound = 1;
	else
	if(MStFound == 1 && read.equals("{") && MStStart == 0)
		MStStart = 1;
	else
	if(MStStart == 1 && MStInnerBrac == 0 && read.equals("{"))
	{
		MStDone = 1; 
		MStInnerBrac = 1;
	}
	else
	if(MStInnerBrac == 1 && MStStart == 1 && read.equals("}"))
	{
		MStInnerBrac = 0;
	}
	else
	if(MStInnerBrac == 0 && MStStart == 1 && read.equals("}"))
	{
		MStFound = 0;
		MStStart = 0;
	} 
	else
	if(MStInnerBrac == 1 && MStFound == 1 && MStDone == 1)
	{
		MStDone = 0;
		// Same positional tie against the second enum's names; isMetaState and makeDecision read
		// the result.
		RelMetaStateCount++;
		tmpMetaState = (MetaState)HMetaStates.get(read);				
		HRelMetaStates.put(metastates[RelMetaStateCount], tmpMetaState);
	}
    }
   }
  }
        
  catch(Throwable e)
  {
    e.printStackTrace();
  }  
  // Reached only after an exception in the second pass.
  return(null);
 }

 /**
  * Adds one decision per entry, keyed by the clipped primitive. The handler is fetched from
  * stfile, given the clipped primitive as its event and put back under its name. The first
  * exception ends the loop and keeps the entries already added, and the state is still returned.
  */
 static STState makeState(State stateData,STDataFile stfile,String name)
 {
   STState st_state = new STState(new Hashstore(),stfile,name);
   try{
   for(int i = 0; i < stateData.StateEntryNo; i++)
   {
     StateEntry se = stateData.getStateEntry(i);
     String clipedPrim = clipPrim(se.get_primitive());
     STHandler handler = stfile.getHandler(se.get_handler());
     handler.setEvent(clipedPrim);
     stfile.addHandler(se.get_handler(), handler);
     st_state.putDecision(clipedPrim, makeDecision(se, stfile, clipedPrim ));
   }
   }
   catch(STDataFileException e)
   {
    System.out.print("Thats OK in make state\n");
    e.printStackTrace();
   }
   catch(Exception e)
   {
	e.printStackTrace();
   }
   return(st_state);
 }

 /**
  * Removes the text between the first and second underscore and keeps the second one: "A_B_C"
  * gives first 1 and second 3, so "A" + "_C" = "A_C". With fewer than two underscores, substring
  * gets -1 and throws, and makeState's catch takes it.
  */
 static String clipPrim(String source)
 {
   String clipStr = new String();
   String secStr = new String();
   int first, second;
   first = source.indexOf("_");
   second = source.indexOf("_", first + 1);
   clipStr = source.substring(0, first);
   secStr = source.substring(second);
   clipStr = clipStr + secStr;
   return(clipStr);
 }

 /**
  * Builds a decision that calls the entry's handler. A plain next state gives a single transition
  * under the default result code, and a meta state gives one transition per entry of its table. An
  * STDataFileException stops the work, and the partial decision is still returned.
  */
 static STDecision makeDecision(StateEntry se,STDataFile stfile,String name)
 {
  STDecision st_decision = new STDecision(new Hashstore(), stfile, name );
  try
  {
  st_decision.putHandlerFxn(se.get_handler());

  if(!isMetaState(se.get_next_state()))
  {
	//a default result code is used here because theres no way to determine 
	//the result codes here. What we have is an actual state
	st_decision.addTransition(defaultResultCode, se.get_next_state());
  }
  else
  {
        MetaState ms = (MetaState)HRelMetaStates.get(se.get_next_state());
        // Each meta state entry becomes a transition for its own result code, and that code is
        // registered with the file; e.g. entries (OK, BUSY) and (FAIL, IDLE) give two transitions.
        for(int i = 0; i < ms.MetaStateEntryNo; i++)
        {
                MetaStateEntry mse = ms.getMetaStateEntry(i);
                st_decision.addTransition(mse.get_result_code(), mse.get_next_state());
                stfile.addResultCode(mse.get_result_code());
        }
  }
  }
  catch(STDataFileException e)
  {
	System.out.print("Thats OK in makeDecision \n");
  }
  return(st_decision);

 }

 /**
  * Linear scan of metastates from index 1 up to MetaStateNumber; if the second enum is empty, no
  * name counts as a meta state.
  */
 static boolean isMetaState(String state)
 {
    boolean found = false;
    for(int i = 1; i <= MetaStateNumber; i++)
        if(metastates[i].equals(state)) {found = true; break;}
    return(found);
 }
}
