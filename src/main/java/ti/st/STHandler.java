/*
 * Wraps one handler's Hashstore, giving access to its comment and event and answering questions
 * that need a scan of the whole data file. getResultCodes and getExcludedStates walk every state's
 * event decisions and every top-level decision, and they pick out the ones whose handler function
 * name equals this handler's name. Hashtables serve as sets there, so a name found more than once
 * appears only once in the result.
 */
package ti.st;

import java.util.Enumeration;
import java.util.Hashtable;

import ti.pub.Hashstore;

public class STHandler {

    private STDataFile datafile;
    private Hashstore handler;
    private String name;

    public STHandler(Hashstore handler, STDataFile datafile, String name) {
        this.name = name;
        this.datafile = datafile;
        this.handler = handler;
    }

    public String getComment() {
        String str = (String) handler.get("comment");

        if (str == null) {
            str = "";
        }

        return str;
    }

    public void putComment(String comment) {
        if (comment != null) {
            handler.put("comment", comment);
        }
        else {
            handler.remove("comment");
        }
    }

    public String getEvent() {
        String str = (String) handler.get("event");

        if (str == null) {
            // The default ANY_PRIM is returned but never stored.
            str = STDataFile.ANY_PRIM;
        }

        return str;
    }

    /**
     * The value is stored as given, so later calls to getEvent return it instead of the ANY_PRIM
     * default.
     */
    public void setEvent(String event) {
        handler.put("event", event);
    }

    /**
     * Returns the union of result codes from all transitions of decisions that use this handler:
     * if state A's decision maps OK and FAIL and decision D maps OK, the result holds OK and FAIL
     * once each, in hashtable order.
     */
    public String[] getResultCodes() {
        Hashtable rcTable = new Hashtable();

        // for each <state, event> table - if it has this handler attached
        // to it, get the list of transitions, add them to the table
        String[] states = datafile.getStates();

        for (int i = 0; i < states.length; i++) {
            STState state = datafile.getState(states[i]);
            String[] events = state.getHandledEvents();

            for (int j = 0; j < events.length; j++) {
                STDecision decision = state.getDecision(events[j]);

                // getHandlerFxn never returns null, so equals is called on this handler's name,
                // and decisions without a handler simply fail to match.
                if (name.equals(decision.getHandlerFxn())) {
                    String[] transitions = decision.getTransitions();

                    for (int k = 0; k < transitions.length; k++) {
                        rcTable.put(transitions[k], transitions[k]);
                    }
                }
            }
        }

        // same w/ decisions..
        String[] decisions = datafile.getDecisions();

        for (int j = 0; j < decisions.length; j++) {
            STDecision decision = datafile.getDecision(decisions[j]);

            if (name.equals(decision.getHandlerFxn())) {
                String[] transitions = decision.getTransitions();

                for (int k = 0; k < transitions.length; k++) {
                    rcTable.put(transitions[k], transitions[k]);
                }
            }
        }

        // finally.. give back result-codes catchable by this handler..
        String[] resultCodes = new String[rcTable.size()];
        Enumeration e = rcTable.keys();

        for (int i = 0; i < resultCodes.length; i++) {
            resultCodes[i] = (String) e.nextElement();
        }

        return resultCodes;
    }

    /**
     * Names every state or top-level decision that uses this handler but has no transition for rc:
     * if state A maps OK and decision D does not, asking for OK gives {D}. A state and a decision
     * with the same name collapse into one entry.
     */
    public String[] getExcludedStates(String rc) {
        Hashtable stateTable = new Hashtable();

        // for each <state> <event> handler, if its this handler, and
        // the rc requested, aint there, add it to the list
        String[] states = datafile.getStates();

        for (int i = 0; i < states.length; i++) {
            STState state = datafile.getState(states[i]);
            String[] events = state.getHandledEvents();

            for (int j = 0; j < events.length; j++) {
                STDecision decision = state.getDecision(events[j]);

                if (name.equals(decision.getHandlerFxn())
                        && (decision.getTransition(rc) == null)) {
                    stateTable.put(states[i], states[i]);
                }
            }
        }

        // same for decisions
        String[] decisions = datafile.getDecisions();

        for (int j = 0; j < decisions.length; j++) {
            STDecision decision = datafile.getDecision(decisions[j]);

            if (name.equals(decision.getHandlerFxn())
                    && (decision.getTransition(rc) == null)) {
                stateTable.put(decisions[j], decisions[j]);
            }
        }

        // give back states excluded from handling rc!
        if (stateTable.size() == 0) {
            return null;
        }
        else {
            String[] excludedStates = new String[stateTable.size()];
            Enumeration e = stateTable.keys();

            for (int i = 0; i < excludedStates.length; i++) {
                excludedStates[i] = (String) e.nextElement();
            }

            return excludedStates;
        }
    }

    public STDataFile getDatafile() {
        return datafile;
    }

    public String getName() {
        return name;
    }

    Hashstore getHashstore() {
        return handler;
    }
}
