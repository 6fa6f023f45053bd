/*
 * Holds the ordered members of a struct-like type as a singly linked list with head and tail
 * pointers, so appending takes constant time while lookup by index or by name walks from the head.
 * Members keep insertion order, and the index addMember returns is the position that
 * getMember(int), getMemberType(int) and getMemberName(int) accept.
 */
package ti.primparser;

public class ComplexType extends DataType
{

    protected ComplexType (String filename, String typeName)
    {
	super(filename,typeName);
    }

    private class MemberListNode implements Member
    {
	private DataType type;
	private String name;
	private MemberListNode next;
	
	public MemberListNode (DataType type,
			       String name)
	{
	    this.type = type;
	    this.name = name;
	    this.next = null;
	}
	
	public DataType getType ()
	{
	    return type;
	}
	
	public String getName ()
	{
	    return name;
	}
	
	public void setNext (MemberListNode next)
	{
	    this.next = next;
	}
	
	public MemberListNode getNext ()
	{
	    return next;
	}
    }


    public interface Member
    {
	// the data-type of the member
	public DataType getType ();
	// the name of the member
	public String getName ();
    }

    /**
     * memberCount always equals the number of linked nodes; head and tail are both null until the
     * first member is added.
     */
    private int memberCount = 0; 
    private MemberListNode memberListHead = null;
    private MemberListNode memberListTail = null;

    public int addMember (DataType type, String name)
    {
	MemberListNode member = new MemberListNode(type,name);

	if (memberListTail == null)
	{
	    memberListHead = member;
	}
	else
	{
	    memberListTail.setNext(member);
	}
	memberListTail = member;

	//add to memberList
	memberCount++;

	// Returns the new member's zero-based position, so the third member added gets 2; duplicate
	// names are not rejected.
	return memberCount-1;
    }

    public Member getMember (int n)
    {
	// An index at or past memberCount yields null; otherwise n links are followed from the head.
	if (n < memberCount)
	{
	    // traverse list up to N-th element
	    MemberListNode temp = memberListHead;
	    for (int i=0;i<n;i++)
	    {
		temp = temp.getNext();
	    }
	    return temp;
	}
	else
	{
	    return null;
	}
    }

    public Member getMember (String name)
    {
	// traverse list looking for first member with
	// same name.
	MemberListNode temp = memberListHead;
	// Only the first member with a given name is found, so a later duplicate can be reached only
	// by index.
	while (temp != null)
	{
	    if (temp.getName().equals(name))
	    {
		return temp;
	    }
	    temp = temp.getNext();
	}
	return null;
    }

    public DataType getMemberType (int n)
    {
	Member member = getMember(n);
	if (member == null)
	{
	    return null;
	}
	else
	{
	    return member.getType();
	}
    }

    public DataType getMemberType (String name)
    {
	Member member = getMember(name);
	if (member == null)
	{
	    return null;
	}
	else
	{
	    return member.getType();
	}
    }

    public String getMemberName (int n)
    {
	MemberListNode member = (MemberListNode) getMember(n);
	if (member == null)
	{
	    return null;
	}
	else
	{
	    return member.getName();
	}
    }

    public int getMemberCount ()
    {
	return this.memberCount;
    }

    public String toString()
    {
	String memberstr;
	
	// With type name S and one int member a, this builds "S( ( int, a ) )".
	String result = new String(super.toString()+"( ");
	
	for (int i =0 ; i<getMemberCount(); i++)
	{
	    memberstr = new String("( "+getMemberType(i)+", "+getMemberName(i)+" )");
	    result = new String(result + memberstr + " ");
	}

	result = new String(result + ")");

	return result;
    }
}
