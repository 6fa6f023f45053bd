/*
 * Tab panel that lists the data file's result codes and turns list actions into STDataFile calls.
 * A new name goes to addResultCode, Remove calls removeResultCode, and Rename asks for the new
 * name in a TextInputDialog before calling renameResultCode. Failures come back as
 * STDataFileException and are shown in an ErrorDialog on the enclosing Frame, with a stack trace
 * first when Main.DEBUG is set.
 */
package ti.st;

import ti.awt.ErrorDialog;
import ti.awt.ListPanel;
import ti.awt.TextInputDialog;

public class ResultCodesList extends ListPanel {

    public ResultCodesList(STDataFile datafile) {
        super(datafile.getResultCodeGroup(), true);
        this.datafile = datafile;
    }

    private STDataFile datafile;

    /**
     * resetPrompt runs only after addResultCode succeeds; on an exception the typed text stays and
     * the error is shown instead.
     */
    protected void add(String item) {
        try {
            datafile.addResultCode(item);
            resetPrompt();
        }
        catch (STDataFileException e) {
            if (Main.DEBUG) {
                e.printStackTrace();
            }

            String errStr = new StringBuffer().
                            append("The requested action could not be performed because: \n\n").
                            append(e.getMessage()).
                            toString();
            ErrorDialog ed = new ErrorDialog(Main.getFrame(this), errStr);
            ed.show();
        }
    }

    /**
     * performActionOnItem recognizes only REMOVE and RENAME; any other string it receives, such as
     * null or "-", is only logged to stderr.
     */
    protected String[] getActions() {
        return actions;
    }
    private static final String REMOVE = "Remove";
    private static final String RENAME = "Rename";
    private static final String[] actions = new String[]{
        null,
        REMOVE,
        "-",
        RENAME
    };

    protected void performActionOnItem(String action, String item) {
        try {
            if (action.equals(REMOVE)) {
                datafile.removeResultCode(item);
            }
            else if (action.equals(RENAME)) {
                TextInputDialog dialog = new TextInputDialog(Main.getFrame(this),
                                                      new StringBuffer().
                                                      append("Enter new name for result-code \"").
                                                      append(item).
                                                      append("\"").
                                                      toString(), item);
                dialog.show();
                String str = dialog.getText();

                // Null text means no new name was given, so nothing changes; any other text,
                // including the old name, goes to renameResultCode, which may still reject it.
                if (str != null) {
                    datafile.renameResultCode(item, str);
                }
            }
            else {
                System.err.println(
                        new StringBuffer().
                        append("ResultCodesList: performActionOnItem: unknown_action, ").
                        append(action).
                        toString());
            }
        }
        catch (STDataFileException e) {
            if (Main.DEBUG) {
                e.printStackTrace();
            }

            String errStr = new StringBuffer().
                            append("The requested action could not be performed because: \n\n").
                            append(e.getMessage()).
                            toString();
            ErrorDialog ed = new ErrorDialog(Main.getFrame(this), errStr);
            ed.show();
        }
    }
}
