/*
 * List panel over the datafile's decision group that edits decisions through DecisionDialog, by
 * overriding the ListPanel hooks add and performActionOnItem. Each datafile change is made after
 * the modal DecisionDialog or the name prompt has returned, and any STDataFileException ends in an
 * ErrorDialog instead of propagating.
 */
package ti.st;

import ti.awt.ErrorDialog;
import ti.awt.ListPanel;
import ti.awt.TextInputDialog;

public class DecisionsList extends ListPanel {
    
    private STDataFile datafile;
    
    private static final String OPEN = "Open";
    private static final String REMOVE = "Remove";
    private static final String RENAME = "Rename";
    
    private static final String[] actions =
        {OPEN, "-", REMOVE, "-", RENAME};
    
    public DecisionsList (STDataFile datafile) {
        super (datafile.getDecisionGroup(),true);
        this.datafile = datafile;
    }
    
    /**
     * The decision from datafile.getDecision is edited in the modal dialog and then stored under
     * the same name with addDecision; resetPrompt is skipped when either datafile call throws.
     */
    protected void add (String item) {
        try {
	        DecisionDialog dialog = 
	            new DecisionDialog(Main.getFrame(this), datafile.getDecision (item));
	        dialog.show();
	        datafile.addDecision (item, dialog.getDecision());
	        resetPrompt();
        }
        catch (STDataFileException e) {
            final String errStr =
                "The requested action could not be performed because: " +
                "\n\n" + e.getMessage (); 
            ErrorDialog ed = new ErrorDialog (Main.getFrame (this), errStr);
            ed.show();
        }
    }

    protected String[] getActions() {
        return actions;
    }

    /**
     * Open stores the edited decision back with replaceDecision, Remove needs no dialog, and
     * Rename prefills the prompt with the current name and does nothing on a null text; any other
     * action string is only logged.
     */
    protected void performActionOnItem(String action, String item) {
        try {
	        if (action.equals(OPEN)) {
	            DecisionDialog dialog = 
	                new DecisionDialog(Main.getFrame(this), datafile.getDecision(item));
	            dialog.show();
	            datafile.replaceDecision (item, dialog.getDecision());
	        } else if (action.equals(REMOVE)) {
	            datafile.removeDecision (item);
	        } else if (action.equals(RENAME)) {
	            TextInputDialog dialog =
	                new TextInputDialog(
	                    Main.getFrame(this), 
		                "Enter new name for decision \"" + item + "\"",
		                item);
		        dialog.show();
		        String input = dialog.getText();
		        if (input != null) {
		            datafile.renameDecision (item, input);
		        }
	        } else {
	            System.err.println(
	                "DecisionsList: performActionOnItem: unknown_action, " +
	                action);
	        }
	    }
        catch (STDataFileException e) {
            // The stack trace is printed only when Main.DEBUG is set; the user sees the message
            // either way.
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
