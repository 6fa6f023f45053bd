/*
 * Two-way editor for six global settings of an STDataFile: initial state, constructor name, error
 * handler name, instance count and two flags. Every text or item change in any control goes
 * through the inner Listener to updateDatafile, which pushes all six values into the datafile.
 * datafileChanged works the other way and reloads every control from the datafile. The shared
 * ignoreUpdate flag lets a notification caused by the panel's own setter call pass without
 * reloading the controls while the remaining values are still being pushed.
 */
package ti.st;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import ti.awt.ErrorDialog;
import ti.awt.GroupableChoice;

/**
 *  A GUI panel for editing the global properties of an STDataFile
 *
 */
public class GlobalPropertiesPanel
    extends Panel
    implements STDataFileListener
{
  private Choice 		initialStateChoice;
  private TextField 	    	constructorField;
  private TextField 		errorHandlerField;
  private TextField         	instanceCountField;
  private Checkbox          	dumpLwPrimIdsCheckbox;
  private Checkbox          	errorCheckingEnabledCheckbox;

  private STDataFile 		datafile;

  /**
   * Raised just before each datafile setter and cleared at the end of every datafileChanged call,
   * whether or not that call reloaded anything.
   */
  private boolean 		ignoreUpdate = false; 	// to catch events that we create

  
  /**
   *  initialize a GlobalPropertiesPanel
   */
  public GlobalPropertiesPanel(STDataFile datafile, boolean advanced)
  {
    super( new GridLayout(0, 1) );
    this.datafile= datafile;
    Listener listener= new Listener();

    add( new Label("Initial State:") );

    initialStateChoice= new GroupableChoice(datafile.getStateGroup(), true);
    initialStateChoice.addItemListener(listener);
    add(initialStateChoice);

    add( new Label("State Machine object constructor function name:") );
    constructorField= new TextField();
    constructorField.addTextListener(listener);
    add(constructorField);

    add( new Label("Error handler function name:") );
    errorHandlerField= new TextField();
    errorHandlerField.addTextListener(listener);
    add(errorHandlerField);

    Panel p= new Panel( new GridLayout(0, 2) );
    p.add( new Label("Instance Count:") );
    instanceCountField= new TextField();
    instanceCountField.addTextListener(listener);
    p.add( instanceCountField );
    add( p );

    p= new Panel( new GridLayout(0, 2) );
    p.add( new Label("Dump LightWeight Prim Ids:") );
    dumpLwPrimIdsCheckbox= new Checkbox("", true);
    dumpLwPrimIdsCheckbox.addItemListener(listener);
    p.add( dumpLwPrimIdsCheckbox );
    add( p );

    p= new Panel( new GridLayout(0, 2) );
    p.add( new Label("Error Checking Enabled:") );
    errorCheckingEnabledCheckbox= new Checkbox("", true);
    errorCheckingEnabledCheckbox.addItemListener(listener);
    p.add( errorCheckingEnabledCheckbox );
    // The checkbox is built, listened to and loaded even when it is not shown, so updateDatafile
    // still writes back the value it got from the datafile.
    if (advanced)
        add( p );

    // now that we're done, call this to make sure every field matches the datafile
    datafileChanged();

    // Registered only after the initial load above, which runs with ignoreUpdate false and so
    // fills every control from the datafile.
    datafile.addDataFileListener(this);
  }

  private class Listener
      implements ItemListener, TextListener
  {
    public void textValueChanged(TextEvent e)
    {
      updateDatafile();
    }

    public void itemStateChanged(ItemEvent e)
    {
      updateDatafile();
    }
  }

  /**
   *  Update the datafile according to the contents of various fields
   */
  private void updateDatafile()
  {
    try
    {
      // The flag is raised again before each setter because datafileChanged clears it after any
      // notification. Without this, the second setter's notification would reload every control
      // from the datafile and overwrite values not yet written.
      ignoreUpdate= true;
      datafile.setInitialState( initialStateChoice.getSelectedItem() );

      ignoreUpdate= true;
      datafile.setConstructor( constructorField.getText() );

      ignoreUpdate= true;
      datafile.setErrorHandler( errorHandlerField.getText() );

      ignoreUpdate= true;
      datafile.setInstanceCount( instanceCountField.getText() );

      ignoreUpdate= true;
      datafile.setDumpLwPrimIds( dumpLwPrimIdsCheckbox.getState() );

      ignoreUpdate= true;
      datafile.setErrorCheckingEnabled( errorCheckingEnabledCheckbox.getState() );
      // A setter that found nothing to change sent no notification to clear the flag.
      ignoreUpdate= false;
    }
    catch (STDataFileException e)
    {
      // Setters that ran before the failing one keep their new values in the datafile; the reload
      // below discards the edits for the failing field and every later one.
      if (Main.DEBUG)
        e.printStackTrace();

      String errStr= "The requested action could not be performed because: \n\n";
      errStr+= e.getMessage();
      ErrorDialog ed= new ErrorDialog( Main.getFrame(this), errStr );
      ed.show();

      // Reloads the fields from the datafile, which discards the rejected edit.
      ignoreUpdate= false;
      datafileChanged();
    }
  }

  public void datafileChanged()
  {
    if (ignoreUpdate)
    ;
    else
    {
      initialStateChoice.select( datafile.getInitialState() );
      constructorField.setText( datafile.getConstructor() );
      errorHandlerField.setText( datafile.getErrorHandler() );
      instanceCountField.setText( datafile.getInstanceCount() );
      dumpLwPrimIdsCheckbox.setState( datafile.getDumpLwPrimIds() );
      errorCheckingEnabledCheckbox.setState( datafile.isErrorCheckingEnabled() );
      repaint();
    }

    ignoreUpdate= false;
  }
}
