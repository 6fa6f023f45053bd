/*
 * Stores one state entry: the handler name, the primitive it handles and the next state, with
 * getters and a print that writes each field on its own line to standard output.
 */
package ti.st.ssm;

class StateEntry {
	String handler;
	String primitive;
	String next_state;
	StateEntry(String handler, String primitive, String next_state) {
		this.handler   = handler;
		this.primitive	 = primitive;
		this.next_state	 = next_state;
	}
	String get_handler(){
		return handler;
	}
	String get_primitive(){
		return primitive;
	}
	String get_next_state(){
		return next_state;
	}
	void print()
	{
		System.out.print("Printing State entries \n");
		System.out.print(handler+" \n");
		System.out.print(primitive+" \n");
		System.out.print(next_state+" \n");
	}

}
