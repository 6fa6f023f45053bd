/*
 * Holds a named state as up to 100 entries of handler, primitive and next state in a fixed array,
 * counted by StateEntryNo, which print uses.
 */
package ti.st.ssm;

class State {
	String name;
	int StateEntryNo;
	StateEntry[] state_entry;
	
	State()
	{
		state_entry = new StateEntry[100];
		StateEntryNo = 0;	
	}
	void setName(String name)
	{
		this.name = name;
	}
	/**
	 * Adding a 101st entry throws ArrayIndexOutOfBoundsException.
	 */
	void addStateEntry(String handler, String primitive, String next_state)
	{
		state_entry[StateEntryNo] = new StateEntry (handler, primitive, next_state);
		StateEntryNo ++;
	}
	StateEntry getStateEntry(int SEN)
	{
		return state_entry[SEN];
	}
	void print()
	{
		System.out.print("Printing States \n");
		System.out.print("State name: "+ name +  "No of Ent : " + StateEntryNo +"\n");
		for(int i = 0; i<StateEntryNo;i++)
		{
			state_entry[i].print();
		}
	}

}
