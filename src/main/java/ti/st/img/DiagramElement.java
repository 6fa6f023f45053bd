/*
 * Measures diagram text with the shared StateDiagram font metrics; the height ignores the string.
 */
package ti.st.img;

public abstract class DiagramElement
{
    public int stringHeight (String str)
    {
	return StateDiagram.fm.getHeight();
    }
    
    public int stringWidth (String str)
    {
	return StateDiagram.fm.stringWidth(str);
    }
}
