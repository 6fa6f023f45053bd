/*
 * Modal dialog that lets the user pick the event an STHandler handles and edit its comment. The
 * list is filled from the datafile's event group, with the handler's current event preselected. Ok
 * writes the selection into the handler and closes the dialog; Comment edits the handler's comment
 * in place. Callers show the dialog and then read getHandler, which returns the same handler
 * object passed in.
 */
package ti.st;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ti.awt.GroupableList;
import ti.awt.TextDialog;

public class HandlerDialog
    extends Dialog
{
  private STHandler 	    handler;
  private List 		    list;
  

  /** Constructor */
  public HandlerDialog(Frame owner, STHandler handler)
  {
    // The third argument makes the dialog modal, so a caller's show() returns only after the
    // dialog is disposed.
    super(owner, handler.getName(), true);
    this.handler= handler;

    STDataFile datafile= handler.getDatafile();
    
    
    GridBagLayout 	gridBag= new GridBagLayout();
    GridBagConstraints 	c= new GridBagConstraints();
    setLayout(gridBag);

    c.fill= GridBagConstraints.BOTH;
    c.gridwidth= GridBagConstraints.REMAINDER;
    c.weightx= 1.0;
    
    c.weighty= 0.0;
    {
      Label label= new Label("Choose primitive that this handler handles:");
      gridBag.setConstraints(label, c);
      add(label);
    }

    c.weighty= 1.0;
    c.gridheight= GridBagConstraints.RELATIVE;
    list= new GroupableList(datafile.getEventGroup(), true, 20);
    {
      String selected= handler.getEvent();
      // A null event leaves nothing preselected.
      if (selected != null)
	((GroupableList)list).select(selected);
    }

    gridBag.setConstraints(list, c);
    add(list);


    c.weighty= 0.0;
    c.gridheight= GridBagConstraints.REMAINDER;

    Panel p= new Panel();
    {
      Button okButton= new Button("Ok");
      okButton.addActionListener(okListener);
      p.add(okButton);

      Button commentButton= new Button("Comment");
      commentButton.addActionListener(commentListener);
      p.add(commentButton);
    }
    gridBag.setConstraints(p, c);
    add(p);


    pack();
  }
  

  /**
   *  return the handler edited by this dialog
   */
  public STHandler getHandler()
  {
    return handler;
  }
  

  /**
   * Field initializers run before the constructor body, so this listener already exists when the
   * constructor attaches it.
   */
  private ActionListener okListener= new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      // getSelectedItem returns null when nothing is selected, and that null is passed on to
      // setEvent.
      String event= list.getSelectedItem();
      handler.setEvent(event);
      dispose();
    }
  };

  private ActionListener commentListener= new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      TextDialog dialog= new TextDialog( Main.getFrame(HandlerDialog.this), handler.getComment() );
      dialog.show();
      
      // The text read after show returns replaces the handler's comment unconditionally.
      handler.putComment( dialog.getText() );
    }
  };

}
