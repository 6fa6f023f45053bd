/*
 * List panel over the datafile's handler group that turns list actions into datafile calls. add
 * opens a HandlerDialog on the named handler and adds the result. Open edits and replaces the
 * handler, Remove deletes it, and Rename asks for a new name. Every STDataFileException from these
 * calls is shown to the user in an ErrorDialog instead of being thrown.
 */
package ti.st;

import ti.awt.ErrorDialog;
import ti.awt.ListPanel;
import ti.awt.TextInputDialog;

/**
 *  A GUI representation of a list of handlers
 *
 */
public class HandlersList
    extends ListPanel
{
    private STDataFile 	datafile;

    private static final String OPEN= "Open";
    private static final String REMOVE= "Remove";
    private static final String RENAME= "Rename";
    /**
     * This static array is shared and returned directly by getActions, so callers must not modify
     * it.
     */
    private static final String[] actions= new String[] {OPEN, "-", REMOVE, "-", RENAME};

    
    /**
     *  initialize a HandlersList
     */
    public HandlersList(STDataFile datafile)
    {
	super(datafile.getHandlerGroup(), true);
	this.datafile= datafile;
    }

    protected void add(String item)
    {
	// HandlerDialog is modal, so getHandler below is read only after the user has closed the
	// dialog.
	HandlerDialog dialog= new HandlerDialog( Main.getFrame(this), datafile.getHandler(item) );
	dialog.show();
	STHandler handler= dialog.getHandler();
	if (handler != null)
	{
		try
		{
			datafile.addHandler(item, handler);
			// resetPrompt runs only after addHandler succeeds, so a failed add leaves the prompt
			// as it was.
			resetPrompt();
		}
		catch (STDataFileException e)
		{
			if (Main.DEBUG)
				e.printStackTrace();

			String errStr= "The requested action could not be performed because: \n\n";
			errStr+= e.getMessage();
			ErrorDialog ed= new ErrorDialog( Main.getFrame(this), errStr );
			ed.show();
		}
	}
    }

    /**
     *  get a list of possible actions
     */    
    protected String[] getActions()
    {
	return actions;
    }
      
    /**
     *  An action has been received for the given item
     */
    protected void performActionOnItem(String action, String item)
    {
	try
	{
		if ( action.equals(OPEN) )
		{
			HandlerDialog dialog= new HandlerDialog( Main.getFrame(this), datafile.getHandler(item) );
			dialog.show();
			STHandler handler= dialog.getHandler();
			if (handler != null)
				datafile.replaceHandler(item, handler);
		}
		else if ( action.equals(REMOVE) )
		{
			datafile.removeHandler(item);
		}
		else if ( action.equals(RENAME) )
		{
			TextInputDialog dialog= new TextInputDialog( Main.getFrame(this), "Enter new name for handler \""+item+"\"", item);
			dialog.show()  ;
			// A null text skips the rename; otherwise the datafile renames item to str.
			String str= dialog.getText();
			if (str != null)
				datafile.renameHandler(item, str);
		}
		else
			System.err.println("HandlersList: performActionOnItem: unknown_action, "+action);
	}
	catch (STDataFileException e)
	{
		if (Main.DEBUG)
			e.printStackTrace();
			
		String errStr= "The requested action could not be performed because: \n\n";
		errStr+= e.getMessage();
		ErrorDialog ed= new ErrorDialog( Main.getFrame(this), errStr );
		ed.show();
	}
    }
}
