/*
 * Shows a modal editor for one state: a grouped list of event names on the left, the events the
 * state handles on the right, an entry/exit handler field, and Ok and Comment buttons. The arrow
 * buttons move the selected event between the lists. Adding an event at once opens a
 * DecisionDialog for it, and an action on a handled event reopens that dialog; each decision is
 * written straight into the state. The handler text is stored only when Ok is pressed, and the
 * comment is stored when its dialog returns. Callers read the edited state back through getState
 * after show returns.
 */
package ti.st;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import ti.awt.EnhancedList;
import ti.awt.ErrorDialog;
import ti.awt.GroupableList;
import ti.awt.TextDialog;

public class StateDialog extends Dialog
{
    /**
     * The state being edited; its decisions, handler and comment are changed in place, and
     * getState hands back this same object.
     */
    private STState      state;
    private String       name;
    private STDataFile   datafile;
    private List         primList;
    private List         handledList;
    private TextField    handlerField;
    
    public  StateDialog(Frame parent, STState state)
    {
	super(parent, state.getName(), true /* modal */);
	
	// Initialize internals
	internalInit (state);
    }
    
    /* Initialize internal state */
    private void internalInit (STState state)
    {
	this.state = state;
	this.name = state.getName();
	this.datafile = state.getDatafile();
	
	GridBagLayout gridBag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	this.setLayout(gridBag);
	
	// Both lists stretch in both directions, while the button panel between them gets zero weight
	// so it keeps its preferred size.
	c.fill = c.BOTH;
	c.weightx = 1.0;
	c.weighty = 1.0;
	primList = new GroupableList(datafile.getEventGroup() /* groups */,
				     true /* vertical scrollbar */);
	gridBag.setConstraints(primList, c);
	add(primList);
	
	c.weightx = 0.0;
	c.weighty = 0.0;
	// RELATIVE makes the button panel the next-to-last cell of the first row, so the handled list,
	// with REMAINDER, closes that row.
	c.gridwidth = GridBagConstraints.RELATIVE;
	Panel bp = new Panel(new GridLayout(0 /* row */,1 /* col */));
	Button addButton = new Button("->");
	addButton.addActionListener(addListener);
	bp.add(addButton);
	Button removeButton = new Button("<-");
	removeButton.addActionListener(removeListener);
	bp.add(removeButton);
	gridBag.setConstraints(bp, c);
	add(bp);
	
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.gridwidth = GridBagConstraints.REMAINDER;
	handledList = new EnhancedList(true /* vertical scrollbar */,
				       20 /* rows */);
	handledList.addActionListener(openListener);
	gridBag.setConstraints(handledList, c);
	// Seeds the right list with the events the state already handles.
	String prims[] = state.getHandledEvents();
	for(int i=0 ; i<prims.length ; ++i)
	{
	    handledList.add(prims[i]);
	}
	add(handledList);
	
	c.weighty = 0.0;
	// The handler row sits next-to-last vertically, so the Ok/Comment panel, given REMAINDER
	// below, becomes the bottom row.
	c.gridheight = GridBagConstraints.RELATIVE;
	Panel p = new Panel();
	p.add(new Label("Entry/exit handler:"));
	String transitionHandlerFxn = state.getStateTransitionHandler();
	// A missing handler shows as an empty field; okListener maps an empty field back to null, so
	// an unset handler stays unset.
	if (transitionHandlerFxn == null)  transitionHandlerFxn = "";
	handlerField = new TextField(transitionHandlerFxn, 30);
	p.add(handlerField);
	gridBag.setConstraints(p, c);
	add(p);
	
	c.gridheight = GridBagConstraints.REMAINDER;
	p = new Panel();
	Button okButton = new Button("Ok");
	okButton.addActionListener(okListener);
	p.add(okButton);
	Button commentButton = new Button("Comment");
	commentButton.addActionListener(commentListener);
	p.add(commentButton);
	gridBag.setConstraints(p, c);
	add(p);
	
	pack();
    }
    
    private ActionListener okListener = new ActionListener()
    {
	public void actionPerformed(ActionEvent e)
	{
	    String transitionHandlerFxn = handlerField.getText();
	    if (transitionHandlerFxn.equals("")) transitionHandlerFxn = null;
	    // Only the handler is stored here; added and removed events and their decisions already
	    // went into the state as they were made.
	    state.putStateTransitionHandler(transitionHandlerFxn);
	    
	    dispose();
	}
    };
    
    private ActionListener commentListener = new ActionListener()
    {
	public void actionPerformed(ActionEvent e)
	{
	    TextDialog textDialog =
		new TextDialog(Main.getFrame(StateDialog.this),
			       state.getComment());
	    textDialog.show();
	    // The comment is read back once show returns and replaces the stored comment.
	    state.putComment(textDialog.getText());
	}
    };
    
    public STState getState ()
    {
	return state;
    }
    
    private ActionListener openListener = new ActionListener()
    {
	public void actionPerformed(ActionEvent e)
	{
	    openHandledEvent(handledList.getSelectedItem());
	}
    };
    
    private ActionListener addListener = new ActionListener()
    {
	public void actionPerformed(ActionEvent e)
	{
	    addHandledEvent(primList.getSelectedItem());
	}
    };
    
    private ActionListener removeListener = new ActionListener()
    {
	public void actionPerformed(ActionEvent e)
	{
	    removeHandledEvent(handledList.getSelectedItem());
	}
    };
    
    private void openHandledEvent (String prim)
    {
	try
	{
	    DecisionDialog dialog =
		new DecisionDialog(Main.getFrame(this),
				   state.getDecision(prim));
	    dialog.show();
	    // The decision fetched before the dialog opened is stored back under the event name once
	    // the dialog returns.
	    state.putDecision(prim, dialog.getDecision());
	}
	catch (STDataFileException e)
	{
	    // A new event whose decision is refused is dropped from the list again, so the list never
	    // shows an event without a decision. An event the state handles keeps its stored decision.
	    if (!Arrays.asList(state.getHandledEvents()).contains(prim))
		removeHandledEvent (prim);
	    String errStr = "The requested action could not be performed because: \n\n" + e.getMessage();
	    ErrorDialog ed = new ErrorDialog(Main.getFrame(this), errStr);
	    ed.show();
	}
    }
    
    private void addHandledEvent (String prim)
    {
	if (prim != null)
	{
	    // An event already in the right list is neither added again nor reopened.
	    String items[] = handledList.getItems();
	    for(int i=0 ; i<items.length ; ++i)
	    {
		if (prim.equals(items[i])) return;
	    }
	    handledList.add(prim);
	    
	    // Create associated decisions list
	    openHandledEvent (prim);
	}
    }
    
    private void removeHandledEvent (String prim)
    {
	if (prim != null)
	{
	    // Removal also drops the event's decision from the state at once, not when Ok is pressed.
	    handledList.remove(prim);
	    state.removeDecision(prim);
	}
    }
}
