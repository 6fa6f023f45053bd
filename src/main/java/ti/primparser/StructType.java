package ti.primparser;

/**
 * This class represents a struct type.
 *
 */
public class StructType extends ComplexType {
  /**
   * Constructor.
   * 
   * @param   filename    The name of the file where this type can be found.
   */
  public StructType( String filename ) {
    // The fixed "<StructType>" name marks this as a struct.
    super( filename, "<StructType>" );
  }
}
