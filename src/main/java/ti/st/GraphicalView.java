package ti.st;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ti.st.img.StateDiagram;

/**
 *  View of the current state as a diagram, with back/forward
 *  navigation through the states visited.
 */
public class GraphicalView
    extends Frame
    implements ActionListener, STDataFileListener
{
  private StateDiagram		diagram= null;
  private ScrollPane 		scrollPane;
  private STDataFile 	    	datafile;
  private STState   	    	state;

  private static final String BACK= "<-";
  private static final String FWD= "->";
  private static final String INITIAL= "Initial State";
  
  private Button 		backButton;
  private Button 		fwdButton;
  
  /**
   * Doubly linked list of visited states. history points at the node currently shown.
   */
  private StateHistoryNode 	history;

  /** Constructor */
  public GraphicalView(STDataFile datafile)
  {
    this.datafile= datafile;
    datafile.addDataFileListener(this);
    
    
    /* init the gui layout */
    GridBagLayout 		gridBag= new GridBagLayout();
    GridBagConstraints 		c= new GridBagConstraints();
    setLayout(gridBag);
    c.fill= GridBagConstraints.BOTH;
    c.weightx= 1.0;
    c.weighty= 0.0;
    c.gridwidth= GridBagConstraints.REMAINDER;
    c.gridheight= GridBagConstraints.RELATIVE;
    {
      Panel p= new Panel();
      
      backButton= new Button(BACK);
      backButton.addActionListener(this);
      p.add( backButton );
      
      fwdButton= new Button(FWD);
      fwdButton.addActionListener(this);
      p.add( fwdButton );
      
      Button b= new Button(INITIAL);
      b.addActionListener(this);
      p.add( b );
      
      gridBag.setConstraints(p, c);
      add(p);

      c.weightx= 1.0;
      c.weighty= 1.0;
      c.gridheight= GridBagConstraints.REMAINDER;
      scrollPane= new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
      gridBag.setConstraints(scrollPane, c);
      scrollPane.setSize(512, 384);
      add(scrollPane);
    }
    

    // A new history holds only the initial state, so both navigation buttons start disabled.
    history= new StateHistoryNode( datafile.getInitialState() );
    
    updateCurrentState();
    
    pack();
  }

  
  void setDatafile(STDataFile datafile)
  {
    this.datafile= datafile;
    datafile.addDataFileListener(this);

    history= new StateHistoryNode( datafile.getInitialState() );

    updateCurrentState();
  }
  
    
  /**
   *  Set the current state, which updates the GUI view and keeps track of 
   *  which nodes we go to so we can go back and forth
   */
  public void setCurrentState(STState state)
  {
    // The new node is linked after the current one. Any forward entries are dropped, so FWD cannot
    // return to them.
    StateHistoryNode tmp= new StateHistoryNode( state.getName() );
    history.next= tmp;
    tmp.prev= history;
    history= tmp;

    updateCurrentState();
  }
  
  private void updateCurrentState()
  {
    state= datafile.getState( history.stateName );

    if (history.next == null)
      fwdButton.setEnabled( false );
    else
      fwdButton.setEnabled( true );

    if (history.prev == null)
      backButton.setEnabled( false );
    else
      backButton.setEnabled( true );

    
    setTitle( state.getName() );

    if (diagram != null)
    {
      // The old diagram is detached and flushed before a new one is built for the current state.
      scrollPane.remove(diagram);
    }

    if (diagram != null)
      diagram.flush();	// flush any decisions that may exist because of a former state hangin around 

    diagram= new StateDiagram(state);
    scrollPane.add(diagram);
    scrollPane.doLayout();
    diagram.refreshDiagram();
    repaint();
  }

  /**
   *  notifications from ourself from the toolbar
   */
  public void actionPerformed(ActionEvent e)
  {
    String cmd= e.getActionCommand();
    if ( cmd.equals( BACK ) )
    {
      // BACK is only enabled when prev is non-null, and FWD only when next is non-null, so neither
      // step can land on null.
      history= history.prev;
      updateCurrentState();
    }

    else if ( cmd.equals( FWD ) )
    {
      history= history.next;
      updateCurrentState();
    }

    else if ( cmd.equals( INITIAL ) )
      setCurrentState( datafile.getState( datafile.getInitialState() ) );
  }
  

  private class StateHistoryNode
  {
    String 		stateName;
    StateHistoryNode   	prev;
    StateHistoryNode 	next;

    StateHistoryNode(String stateName)
    {
      this.stateName= stateName;
      this.prev= null;
      this.next= null;
    }
  }

  /**
   *  We have a change in the datafile.
   *  If the state being shown still exists, show it again;
   *  otherwise go to the initial state.
   */
  public void datafileChanged()
  {
    // Always pushes a new history node, even when the same state is shown again. This clears any
    // forward entries.
    if ( datafile.isState( state.getName() ) )
      setCurrentState( datafile.getState(state.getName()) );
    else
      setCurrentState( datafile.getState(datafile.getInitialState()) );
  }



}
