/*
 * Stores an enum's named long constants in a hashtable, plus its underlying data type, both set
 * through package-level methods.
 */
package ti.primparser;

import java.util.Enumeration;
import java.util.Hashtable;

public class EnumType extends DataType
{
  private DataType type;
  private Hashtable valueTable;

  public EnumType( String filename )
  {
    super( filename, "<EnumType>" );
    valueTable = new Hashtable();
  }


  /**
   * Adding a name that already exists replaces its earlier value.
   */
  void addValue( String name, long val )
  {
    valueTable.put( name, new Long(val) );
  }

  void setDataType( DataType type )
  {
    this.type = type;
  }

  public DataType getDataType()
  {
    return type;
  }


  public Enumeration getNames()
  {
    return valueTable.keys();
  }

  /**
   * The name must have been added first, or the null lookup throws on unboxing.
   */
  public long getValue( String name )
  {
    return ((Long)(valueTable.get( name ))).longValue();
  }
}
