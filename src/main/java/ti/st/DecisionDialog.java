/*
 * Modal editor for one STDecision: the user picks its handler function and edits its
 * result-code-to-next-state transitions, and can also add handlers and result codes and set a
 * comment. Each transition edit goes into the decision as soon as it is made; only the handler
 * choice waits for Ok. The rows in transitionPanel, the decision's transitions and
 * transitionTable, which holds one TransitionDialog per result code, are kept in step by the open,
 * add and remove helpers. An STDataFileException from any of these edits is shown in an
 * ErrorDialog and the editor stays open.
 */
package ti.st;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import ti.awt.ErrorDialog;
import ti.awt.GroupableChoice;
import ti.awt.TextDialog;
import ti.awt.TextInputDialog;

public class DecisionDialog 
extends Dialog 
{
    private String name;
    
    private STDataFile datafile;
    
    /**
     * Edited in place; getDecision returns this same object, which DecisionsList then stores in
     * the datafile.
     */
    private STDecision decision;
    
    private StateTransitionPanel transitionPanel;
    
    private Choice handlerChoice;
    
    
    public DecisionDialog (
        Frame parent, final STDecision decision) 
        throws STDataFileException
    {
        // The true argument makes the dialog modal, so a caller's show blocks until Ok disposes
        // it; an STDataFileException from internalInit reaches the caller.
        super (parent, decision.getName(), true);
        internalInit (decision);
    }
  
    private void internalInit (final STDecision decision) 
    throws STDataFileException
    {
        name = decision.getName ();
        datafile = decision.getDatafile();
        this.decision = decision;
        
        GridBagLayout gridBag = new GridBagLayout ();
        GridBagConstraints c = new GridBagConstraints ();
        
        setLayout (gridBag);
        
        
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0.0;
        c.weighty = 0.0;

        // RELATIVE makes the label next to last in its row, so the handler choice, set to
        // REMAINDER below, ends the same row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        Label l = new Label ("Handler:");
        gridBag.setConstraints (l, c);
        add (l);
        
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // A decision without a state uses the ANY_DECISION handler group, and the handler listener
        // below gives new handlers the same event.
        if (decision.getState () == null) {
            handlerChoice = new GroupableChoice (datafile.getHandlersGroup(STDataFile.ANY_DECISION),true);
        } else {
            handlerChoice = new GroupableChoice (datafile.getHandlersGroup (name),true);
        }
        final String handlerFxn = decision.getHandlerFxn ();
        // With no handler stored yet, the choice's initial selection is written into the decision
        // at once, so the decision holds a handler from the moment the dialog opens.
        if (handlerFxn == null || handlerFxn.equals ("")) {
            decision.putHandlerFxn (handlerChoice.getSelectedItem());
        }
        else {
	        handlerChoice.select(handlerFxn);
        }
        gridBag.setConstraints (handlerChoice, c);
        add (handlerChoice);

        l = new Label("State Transitions:");
        gridBag.setConstraints(l, c);
        add (l);
        
        ScrollPane sp = new ScrollPane ();
        transitionPanel = new StateTransitionPanel ();
        // The panel's action events go to the same listener as the Open button.
        transitionPanel.addActionListener (openListener);
        // Each existing transition gets its own TransitionDialog, preselected with its result code
        // and next state and stored under the result code so Open can reuse it; for codes a and b
        // the table gets two entries and the panel two rows.
        String[] resultCodes = decision.getTransitions (); 
		for (int i = 0; i < resultCodes.length; i++) {
			String nextState = decision.getTransition (resultCodes[i]);
		    TransitionDialog dialog = 
		        new TransitionDialog (
		            this, Main.getFrame (this), resultCodes[i], nextState);
		    transitionTable.put (resultCodes[i], dialog);
			transitionPanel.addTransition (resultCodes[i], nextState);
		}
		sp.add (transitionPanel);
		
        // Only the scroll pane gets vertical weight, so it takes all extra height when the dialog
        // grows; weighty goes back to 0 straight after.
        c.weighty = 1.0;
        gridBag.setConstraints (sp, c);
        add (sp);
        
        c.weighty = 0.0;
        // RELATIVE and then REMAINDER for gridheight put the editing buttons on the next-to-last
        // row and the Ok/Comment panel on the last.
        c.gridheight = GridBagConstraints.RELATIVE;
        Panel p = new Panel ();
            Button button = new Button ("Add");
            button.addActionListener (addListener);
            p.add (button);
            button = new Button ("Open");
            button.addActionListener (openListener);
            p.add (button);
            button = new Button ("Remove");
            button.addActionListener (removeListener);
            p.add (button);
            button = new Button ("Add Handler Function");
            button.addActionListener (addHandlerListener);
            p.add (button);
            button = new Button ("Add Result Code");
            button.addActionListener (addResultCodeListener);
            p.add (button);
        gridBag.setConstraints (p, c);
        add (p);
        
        c.gridheight = GridBagConstraints.REMAINDER;
        p = new Panel ();
            button = new Button ("Ok");
            button.addActionListener (okListener);
            p.add (button);
            button = new Button ("Comment");
            button.addActionListener (commentListener);
            p.add (button);
        gridBag.setConstraints (p, c);
        add (p);
        
        pack ();
    }
    
    public STDecision getDecision () {
        return decision;
    }
    
    private ActionListener okListener = new ActionListener () {
        public void actionPerformed (ActionEvent e) {
            // The handler is saved only here; transitions were saved as each was edited.
            decision.putHandlerFxn (handlerChoice.getSelectedItem());
            dispose ();
        }
    };
    
    private ActionListener commentListener = new ActionListener () {
        public void actionPerformed (ActionEvent e) {
            // The text is read back straight after show and stored as the comment whatever it
            // holds.
            TextDialog textDialog =
                new TextDialog (Main.getFrame (DecisionDialog.this), decision.getComment());
            textDialog.show ();
            decision.putComment (textDialog.getText());
        }
    };
    
    /**
     * Maps each result code shown in transitionPanel to the TransitionDialog that edits it;
     * entries are added, rekeyed and dropped along with the panel rows.
     */
    private Hashtable transitionTable = new Hashtable ();
    
    /**
     * Expects transition to be a key of transitionTable. The stored dialog is modal, so setVisible
     * returns only after Ok or Cancel, and a cancel leaves the decision, table and panel as they
     * were.
     */
    private void openStateTransition (String transition) {
        TransitionDialog dialog = 
            (TransitionDialog) transitionTable.get (transition);
        dialog.setVisible (true);
        
        String resultCode = dialog.getResultCode ();
        String nextState = dialog.getNextState ();
		if (!dialog.isCanceled ()) {
		    transitionPanel.removeTransition (transition);
		    // The old result code's transition goes; its dialog is kept under the new code.
		    decision.removeTransition (transition);
		    try {
	           decision.addTransition (resultCode, nextState);
	           transitionPanel.addTransition (resultCode, nextState);
	           transitionTable.remove (transition);
	           transitionTable.put (resultCode, dialog);
	       }
	        catch (STDataFileException e) {
	            // When the decision rejects the new pair, the old transition has already left the
	            // decision, and this branch also drops its dialog and panel row.
	            if (Main.DEBUG) {
                    e.printStackTrace ();
	            }
	            transitionTable.remove (transition);
	            transitionPanel.removeTransition (transition);
	            final String errStr =
	                "The requested action could not be performed because: " +
	                "\n\n" + e.getMessage (); 
	            ErrorDialog ed = new ErrorDialog (Main.getFrame (this), errStr);
	            ed.show();
	        }
		}
    }
    
    /**
     * A fresh dialog with nothing preselected is made for each Add; after a cancel it is not kept
     * anywhere.
     */
    private void addStateTransition () {
        TransitionDialog dialog = 
            new TransitionDialog (
                this, Main.getFrame (this), null, null);
        dialog.show ();
        
        String resultCode = dialog.getResultCode ();
        String nextState = dialog.getNextState ();
		// The new transition is stored under its result code so later Open calls can find its
		// dialog. A transition that the decision rejects leaves the table and panel as they were.
		if (!dialog.isCanceled ()) {
            try {
                decision.addTransition (resultCode, nextState);
                transitionPanel.addTransition (resultCode, nextState);
                transitionTable.put (resultCode, dialog);
            }
            catch (STDataFileException e) {
                if (Main.DEBUG) {
                    e.printStackTrace ();
                }
                final String errStr =
                    "The requested action could not be performed because: " +
                    "\n\n" + e.getMessage (); 
                ErrorDialog ed = new ErrorDialog (Main.getFrame (this), errStr);
                ed.show();
            }
		}
    }
    
    /**
     * Removes the transition from the decision, the table and the panel in turn, for the item that
     * removeListener takes from the panel's selection.
     */
    private void removeStateTransition (String transition) {
        decision.removeTransition (transition);
        transitionTable.remove (transition);
        transitionPanel.removeTransition (transition);
    }
    
    /**
     * Static, so it reaches the decision through decisionDialog rather than an outer instance; it
     * offers result codes and next states from the datafile's groups.
     */
    static class TransitionDialog extends Dialog {
        private Choice resultCodeChoice;
        private Choice nextStateChoice;
        boolean canceled;
        private final DecisionDialog decisionDialog;
        
        TransitionDialog (
            DecisionDialog decisionDialog, Frame frame, String resultCode, String nextState) {
            super (frame, "State Transistion", true);
            this.decisionDialog = decisionDialog;
            
            canceled = false;
            
            setLayout (new GridLayout (0, 1));
            resultCodeChoice = new GroupableChoice (decisionDialog.decision.getDatafile().getResultCodeGroup(), true);
			// A null result code or next state, as addStateTransition passes, keeps the choice's
			// initial selection.
			if (resultCode != null) {
				resultCodeChoice.select (resultCode);
			}
            add (resultCodeChoice);
            nextStateChoice = new GroupableChoice (decisionDialog.decision.getDatafile().getStateOrDecisionGroup(), true);
            if (nextState != null) {
            	nextStateChoice.select (nextState);
            }
            add(nextStateChoice);
            
            Panel p = new Panel ();
            Button button = new Button ("Ok");
            button.addActionListener (okListener);
            p.add(button);
            button = new Button ("Cancel");
            button.addActionListener (cancelListener);
            p.add (button);
            
            add (p);
            pack ();
        }
        
        /**
         * Clearing canceled on each showing lets one dialog be reopened through Open after an
         * earlier Cancel.
         */
        public void setVisible (boolean visible)  {
            if (visible) {
                canceled = false;
            }
            super.setVisible (visible);
        }
        
        String getResultCode () {
            return resultCodeChoice.getSelectedItem ();
        }
        
        String getNextState () {
            return nextStateChoice.getSelectedItem ();
        }
        
        boolean isCanceled () {
            return canceled;
        }
        
        /**
         * Ok only hides the dialog; with canceled still false the caller applies the choices.
         */
        private ActionListener okListener = new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                setVisible (false);
            }
        };
        
        private ActionListener cancelListener = new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                // Setting canceled before hiding makes the caller, unblocked by the hide, ignore
                // the selection.
                canceled = true;
                setVisible (false);
            }
        };
    }
    
    private ActionListener openListener = new ActionListener () {
        public void actionPerformed (ActionEvent e) {
            openStateTransition (transitionPanel.getSelectedItem ());
        }
    };
    
    private ActionListener addListener = new ActionListener () {
        public void actionPerformed (ActionEvent e) {
            addStateTransition();
        }
    };

    private ActionListener removeListener = new ActionListener () {
        public void actionPerformed (ActionEvent e) {
            removeStateTransition (transitionPanel.getSelectedItem ());
        }
    };
    
    private ActionListener addHandlerListener = new ActionListener () {
        public void actionPerformed (ActionEvent ev) {
            TextInputDialog dialog =
            new TextInputDialog (
                Main.getFrame (DecisionDialog.this), 
                "Enter name for new handler:",
                "");
            dialog.show();
            String input = dialog.getText();
            // A null text skips the whole action.
            if (input != null) {
                String event;
            	// The event is ANY_DECISION when the decision has no state, ANY_LWPRIM when
            	// datafile.isLwPrimitive accepts the decision's name, and otherwise the decision's
            	// name itself.
            	if (decision.getState() == null) {
            	    event = STDataFile.ANY_DECISION;
            	} else if (datafile.isLwPrimitive (decision.getName ())) {
            	    event = STDataFile.ANY_LWPRIM;
            	} else {
            		event = decision.getName();
            	}
            
                // The handler is fetched by the typed name and given its event before addHandler
                // registers it; on success it becomes the choice's selection, which still needs Ok
                // to reach the decision.
                STHandler handler = datafile.getHandler (input);
	            handler.setEvent (event );
	            try {
	                datafile.addHandler (input, handler);
	                handlerChoice.select (input);
	            }
	            catch (STDataFileException e) {
	                final String errStr =
	                    "The requested action could not be performed because: " +
	                    "\n\n" + e.getMessage (); 
	                ErrorDialog ed = new ErrorDialog (Main.getFrame (DecisionDialog.this), errStr);
	                ed.show();
	            }
	        }
        }
    };
    
    private ActionListener addResultCodeListener = new ActionListener () {
        public void actionPerformed (ActionEvent ev) {
            TextInputDialog dialog =
            new TextInputDialog (
                Main.getFrame (DecisionDialog.this), 
                "Enter name for new result code:",
                "");
            dialog.show();
            String input = dialog.getText();
            if (input != null) {
		        try {
		            // The new result code goes only into the datafile; it is not added as a
		            // transition of this decision.
		            datafile.addResultCode (input);
		        }
		        catch (STDataFileException e) {
		            final String errStr =
		                "The requested action could not be performed because: " +
		                "\n\n" + e.getMessage (); 
		            ErrorDialog ed = new ErrorDialog (Main.getFrame (DecisionDialog.this), errStr);
		            ed.show();
		        }
	        }
        }
    };
}
