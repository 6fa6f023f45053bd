/*
 * Pairs a result code with the state to move to on it, with getters and a print to standard
 * output.
 */
package ti.st.ssm;

class MetaStateEntry {
	String result_code;
	String next_state;
	MetaStateEntry(String result_code, String next_state) {
		this.result_code   = result_code;
		this.next_state	 = next_state;
	}
	String get_result_code(){
		return result_code;
	}
	String get_next_state(){
		return next_state;
	}
	void print()
	{
		System.out.print("Printing Meta State entries \n");
		System.out.print(result_code+" \n");
		System.out.print(next_state+" \n");
	}
}
