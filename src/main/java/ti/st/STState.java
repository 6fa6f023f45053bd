/*
 * Wraps one state's Hashstore, holding its comment, an optional state-change handler and a
 * "handlers" table that maps each handled event name to that event's decision table. getDecision
 * builds an STDecision over a clone of an event's stored table, and putDecision stores a
 * decision's table under the event name. STHandler walks getHandledEvents and getDecision to find
 * where a handler is used.
 */
package ti.st;

import java.util.Enumeration;

import ti.pub.Hashstore;

public class STState {

    private STDataFile datafile;
    private Hashstore state;
    private String name;

    public STState(Hashstore state, STDataFile datafile, String name) {
        this.name = name;
        this.datafile = datafile;
        this.state = state;

        // iniitalize "handlers" hashstore
        if (state.get("handlers") == null) {
            state.put("handlers", new Hashstore());
        }
    }

    /**
     * Returns null when no state-change handler is set, unlike getComment, which falls back to "".
     */
    public String getStateTransitionHandler() {
        return (String) state.get("stateChangeHandler");
    }

    public void putStateTransitionHandler(String handler) {
        if (handler != null) {
            state.put("stateChangeHandler", handler);
        }
        else {
            state.remove("stateChangeHandler");
        }
    }

    public String getComment() {
        String str = (String) state.get("comment");

        if (str == null) {
            str = "";
        }

        return str;
    }

    public void putComment(String comment) {
        if (comment != null) {
            state.put("comment", comment);
        }
        else {
            state.remove("comment");
        }
    }

    public String[] getHandledEvents() {
        Hashstore handlers = (Hashstore) state.get("handlers");
        String[] str = new String[handlers.size()];
        Enumeration e = handlers.keys();

        for (int i = 0; i < str.length; i++) {
            str[i] = (String) e.nextElement();
        }

        return str;
    }

    /**
     * An event with no stored table gets a fresh empty one; in either case the STDecision wraps a
     * clone, so its table is stored in this state only by a later putDecision.
     */
    public STDecision getDecision(String prim) {
        Hashstore handlers = (Hashstore) state.get("handlers");
        Hashstore handler = (Hashstore) handlers.get(prim);

        if (handler == null) {
            handler = new Hashstore();
        }

        return new STDecision((Hashstore) handler.clone(), this, prim);
    }

    public void putDecision(String prim, STDecision decision)
        throws STDataFileException {
        Hashstore handlers = (Hashstore) state.get("handlers");

        if (decision.getHandlerFxn() == null) {
            throw new STDataFileException(
                    "You must specify a handler for this state");
        }

        // Replaces any decision already stored for prim with the decision's own table.
        handlers.put(prim, decision.getHashstore());
    }

    public void removeDecision(String prim) {
        Hashstore handlers = (Hashstore) state.get("handlers");
        handlers.remove(prim);
    }

    public STDataFile getDatafile() {
        return datafile;
    }

    public String getName() {
        return name;
    }

    Hashstore getHashstore() {
        return state;
    }
}
