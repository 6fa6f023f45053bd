/*
 * Wraps one decision's Hashstore, either a top-level decision with no state or a per-state event
 * decision built by STState. It reads and writes the handler function name and comment, and
 * manages the "nextState" table that maps each result code to the name of the next state. Every
 * change goes straight into the wrapped Hashstore, and getHashstore hands that table back to
 * package code such as STState.putDecision so it can be stored.
 */
package ti.st;

import java.util.Enumeration;

import ti.pub.Hashstore;

public class STDecision {

    private STState state;
    private STDataFile datafile;
    private Hashstore decision;
    private String name;

    public STDecision(Hashstore decision, STDataFile datafile, String name) {
        this(decision, null, datafile, name);
    }

    public STDecision(Hashstore decision, STState state, String name) {
        this(decision, state, state.getDatafile(), name);
    }

    /**
     * The "nextState" table is created here if absent, so every transition method can cast it
     * without a null check.
     */
    private STDecision(Hashstore decision, STState state, STDataFile datafile,
                       String name) {
        this.name = name;
        this.state = state;
        this.datafile = datafile;
        this.decision = decision;

        // inialize nextState hashstore..
        if (decision.get("nextState") == null) {
            decision.put("nextState", new Hashstore());
        }
    }

    /**
     * Returns "" rather than null when no handler is set, which lets callers such as STHandler
     * compare names with equals directly.
     */
    public String getHandlerFxn() {
        String handler = (String) decision.get("handler");

        if (handler == null) {
            return "";
        }

        return handler;
    }

    /**
     * A null name is ignored and keeps the current handler, whereas putComment removes the comment
     * on null.
     */
    public void putHandlerFxn(String name) {
        if (name != null) {
            decision.put("handler", name);
        }
    }

    public String getComment() {
        String str;
        str = (String) decision.get("comment");

        if (str == null) {
            str = "";
        }

        return str;
    }

    public void putComment(String comment) {
        if (comment != null) {
            decision.put("comment", comment);
        }
        else {
            decision.remove("comment");
        }
    }

    /**
     * Returns the result codes that have transitions, in the table's enumeration order; the array
     * is empty when there are none.
     */
    public String[] getTransitions() {
        Hashstore transitions = (Hashstore) decision.get("nextState");
        String[] str = new String[transitions.size()];
        Enumeration e = transitions.keys();

        for (int i = 0; i < str.length; i++) {
            str[i] = (String) e.nextElement();
        }

        return str;
    }

    /**
     * Returns null when this result code has no transition; STHandler.getExcludedStates relies on
     * that.
     */
    public String getTransition(String resultCode) {
        Hashstore transitions = (Hashstore) decision.get("nextState");

        return (String) transitions.get(resultCode);
    }

    public void removeTransition(String resultCode) {
        Hashstore transitions = (Hashstore) decision.get("nextState");
        transitions.remove(resultCode);
    }

    /**
     * An existing mapping is never overwritten, so changing a transition's target needs
     * removeTransition first.
     */
    public void addTransition(String resultCode, String nextState)
        throws STDataFileException {
        Hashstore transitions = (Hashstore) decision.get("nextState");

        if (transitions.get(resultCode) != null) {
            throw new STDataFileException(
                    new StringBuffer().append(
                            "transition already exists for resultCode \"").
                    append(resultCode).append("\"").
                    toString());
        }

        transitions.put(resultCode, nextState);
    }

    public STState getState() {
        return state;
    }

    public STDataFile getDatafile() {
        return datafile;
    }

    public String getName() {
        return name;
    }

    Hashstore getHashstore() {
        return decision;
    }
}
