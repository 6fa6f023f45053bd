/*
 * Lists the states of a data file and maps list actions onto it: adding, opening, removing and
 * renaming states, with any STDataFileException shown in an error dialog. All instances share one
 * GraphicalView through the static gv field. Selecting a state shows that view and points it at
 * the chosen state, and showing or hiding the list does the same to the view.
 */
package ti.st;

import ti.awt.ErrorDialog;
import ti.awt.ListPanel;
import ti.awt.TextInputDialog;

public class StatesList extends ListPanel
{
    private STDataFile datafile;
    private static final String OPEN = "Open";
    private static final String REMOVE = "Remove";
    private static final String RENAME = "Rename";
    private static final String actions[] =
    {
	StatesList.OPEN,
	"-",
	StatesList.REMOVE, 
	"-",
	StatesList.RENAME, 
    };
    /**
     * Created by the first StatesList; later instances reuse it and only switch it to their own
     * data file.
     */
    public static GraphicalView gv = null;
    
    public StatesList (STDataFile datafile)
    {
	super(datafile.getStateGroup(), /* vertical scrollbar */ true);
	this.datafile = datafile;
	
	if (StatesList.gv == null)
	{
	    StatesList.gv = new GraphicalView(datafile);
	    StatesList.gv.setVisible(true);
	}
	else
	{
	    StatesList.gv.setDatafile(datafile);
	}
    }
    
    protected void selectItem (String item)
    {
	StatesList.gv.setVisible(true);
	StatesList.gv.setCurrentState(datafile.getState(item));
    }
    
    public void setVisible(boolean b)
    {
	super.setVisible(b);
	StatesList.gv.setVisible(b);
    }
    
    protected void add (String item)
    {
	// The dialog edits the state object that getState returns for the new name, and addState
	// stores it after the dialog returns.
	StateDialog dialog = new StateDialog(Main.getFrame(this),
					     datafile.getState(item));
	dialog.show();
	try {
	    datafile.addState (item, dialog.getState());
	    // The prompt is reset only when adding succeeds, so a refused name stays in place for
	    // correction.
	    resetPrompt();
	} catch (STDataFileException e) {
	    String errStr = "The requested action could not be performed because: \n\n" + e.getMessage();
	    ErrorDialog ed = new ErrorDialog(Main.getFrame(this), errStr);
	    ed.show();
	}
    }
    
    protected String[] getActions()
    {
	return actions;
    }
    
    protected void performActionOnItem (String action, String item)
    {
	try
	{
	    if (action.equals(OPEN))
	    {
		StateDialog dialog = new StateDialog(Main.getFrame(this),
						     datafile.getState(item));
		dialog.show();
		// The edited state replaces the stored one under the same name.
		datafile.replaceState(item, dialog.getState());
	    }
	    else if (action.equals(REMOVE))
	    {
		datafile.removeState(item);
	    }
	    else if (action.equals(RENAME))
	    {
		final TextInputDialog dialog =
		    new TextInputDialog(Main.getFrame(this),
					"Enter new name for state \""
					+ item + "\"", item);
		String str;
		
		dialog.show();
		str = dialog.getText();
		// A null text from the dialog leaves the state's name unchanged.
		if (str != null)
		{
		    datafile.renameState(item, str);
		}
	    }
	    else
	    {
		System.err.println("StatesList: performActionOnItem: unknown_action, "+action);
	    }
	} catch (STDataFileException e) {
	    String errStr = "The requested action could not be performed because: \n\n" + e.getMessage();
	    ErrorDialog ed = new ErrorDialog(Main.getFrame(this), errStr);
	    ed.show();
	}
    }
}
