package ti.primparser;

/**
 * This class represents a remote function type.
 *
 */
public class RemoteFunctionType extends DataType {
  /**
   * The name of the function.
   */
  private String name;

  /**
   * The return type of the function.
   */
  private DataType returnType;

  /**
   * The number of function parameters.
   */
  private int parameterCount = 0;

  /**
   * The head of the parameter list.
   */
  private ParameterListNode parameterListHead;

  /**
   * The tail of the parameter list.
   */
  private ParameterListNode parameterListTail;


  /**
   * Constructor.
   * 
   * @param   filename        The name of the file where this function can be found.
   * @param   name            The name of the function.
   * @param   returnType      The return type of the function.
   */
  public RemoteFunctionType( String filename, String name, DataType returnType ) {
    // The fixed "<RemoteFunctionType>" type name marks this as a function rather than a data type;
    // the function's own name is kept separately.
    super( filename, "<RemoteFunctionType>" );
    this.name = name;
    this.returnType = returnType;
  }


  /**
   * Return the return type of the function.
   */
  public DataType getReturnType() {
    return returnType;
  }


  /**
   * Return the name of the function.
   */
  public String getName() {
    return name;
  }

  
  /**
   * Add a parameter to the end of the parameter list.
   * 
   * @param   type    The parameter type.
   * @param   name    The parameter name.
   * @param   inout   Whether or not the parameter is an INOUT.
   * @return  The index of this parameter in the parameter list.
   */
  public int addParameter( DataType type, String name, boolean inout ) {
    ParameterListNode param = new ParameterListNode( type, name, inout );
    // An empty list has a null tail, so the first parameter becomes both head and tail.
    if (parameterListTail == null) {
      parameterListHead = param;
    } else {
      parameterListTail.setNext( param );
    }
    parameterListTail = param;
    parameterCount++;
    // Returns the zero-based position, so the first call returns 0 and the third returns 2.
    return parameterCount - 1;
  }


  /**
   * Get the specified parameter.
   */
  public Parameter getParameter( int n ) {
    // Walks n links from the head, so lookup cost grows with the index; an index at or past the
    // count gives null.
    if( n < parameterCount ) {
      ParameterListNode temp = parameterListHead;
      for( int i = 0; i < n; i++ ) temp = temp.getNext();
      return temp;
    } else {
      return null;
    }
  }


  /**
   * Get the specified parameter.
   */
  public Parameter getParameter( String name ) {
    for( ParameterListNode temp = parameterListHead; temp != null; temp = temp.getNext() ) {
      // On duplicate names the earliest added parameter wins.
      if( temp.getName().equals( name ) ) return temp;
    }
    return null;
  }


  /**
   * Get the parameter count.
   */
  public int getParameterCount() {
    return parameterCount;
  }


  /**
   *  Return a string representation of this object
   */
  public String toString() {
    // Builds a C-style prototype such as "int f( int a, INOUT long b)", which the RPC table dumper
    // writes as a declaration followed by ";".
    String str = new String( getReturnType() + " " + getName() + "( " );
    for( int i = 0; i < getParameterCount(); i++ ) {
      if( i != 0 ) str += ", ";
      Parameter p = getParameter( i );
      str += ( ( p.inout() ) ? "INOUT " : "" ) + p.getType() + " " + p.getName();
    }
    str += ")";

    return str;
  }


  /**
   * The parameter interface.
   */
  public interface Parameter {
    /**
     * Return the type of this parameter.
     */
    public DataType getType();
  
    /**
     * Return the name of this parameter.
     */
    public String getName();

    /**
     * Return whether or not this parameter is an INOUT
     */
    public boolean inout();
  }

  /**
   * A parameter list node.
   */
  private class ParameterListNode implements Parameter {
    private DataType type;
    private String name;
    private boolean inout;
    private ParameterListNode next;

    ParameterListNode( DataType type, String name, boolean inout ) {
      this.type = type;
      this.name = name;
      this.inout = inout;
    }

    public DataType getType() {
      return type;
    }

    public String getName() {
      return name;
    }

    public boolean inout() {
      return inout;
    }

    void setNext( ParameterListNode next ) {
      this.next = next;
    }

    ParameterListNode getNext() {
      return next;
    }
  }
}
