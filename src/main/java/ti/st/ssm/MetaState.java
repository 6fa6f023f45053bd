/*
 * Holds a named metastate as up to 100 result-code transitions in a fixed array, with a count of
 * filled slots that print walks.
 */
package ti.st.ssm;

class MetaState {
	String name;
	int MetaStateEntryNo;
	MetaStateEntry[] metastate_entry;
	
	MetaState()
	{
		metastate_entry = new MetaStateEntry[100];
		MetaStateEntryNo = 0;	
	}
	void setName(String name)
	{
		this.name = name;
	}
	/**
	 * Adding a 101st entry throws ArrayIndexOutOfBoundsException.
	 */
	void addMetaStateEntry(String result_code, String next_state)
	{
		metastate_entry[MetaStateEntryNo] = new MetaStateEntry (result_code, next_state);
		MetaStateEntryNo ++;
	}
	/**
	 * An index from the count up to 99 returns null.
	 */
	MetaStateEntry getMetaStateEntry(int MSEN)
	{
		return metastate_entry[MSEN];
	}
	void print()
	{
		System.out.print("Printing Meta States ...Total = " + MetaStateEntryNo + "\n");
		System.out.print("State name: "+ name + "\n");
		for(int i = 0; i<MetaStateEntryNo;i++)
		{
			metastate_entry[i].print();
		}
		System.out.print("Safe\n");
	}

}
