/*
 * Holds the full specification of an ST state machine: result codes, lw-primitives, handlers,
 * states, decisions and a few scalar settings, all kept in one nested Hashstore read from the st
 * file. Primitives come from a separate app file and are read-only. The constructor upgrades old
 * file versions, fills in missing entries and builds menu groups that mirror each name list. Each
 * mutator edits the Hashstore, re-runs validate(), and on failure undoes the edit and rethrows
 * with the operation name; groups are updated and listeners notified only after a change is
 * accepted. save() turns error checking back on and validates before writing.
 */
package ti.st;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import ti.apprec.AppRecord;
import ti.apprec.PrimitiveRecord;
import ti.awt.GroupableMenuGroup;
import ti.pub.Hashstore;

/**
 * STDataFile represents the contents of an ST
 * datafile.
 *  <p>
 * An STDataFile contains the complete specification of an ST
 * state machine. As such, any change to an STDataFile requires
 * the entire contents of the datafile be written to disk (using
 * the <code>save</code> method).
 * The value of the error-checking flag is available using the
 * method <code>isErrorCheckingEnabled()</code>.
 * @see STDataFile#setErrorCheckingEnabled(boolean)
 * @see #save()
 */
public class STDataFile {
    /**
     * Root table of the st file, keyed "version", "resultCodes", "lwPrims", "handlers", "states",
     * "decisions", "initialState", "constructor", "errorHandler", "instanceCount" and
     * "dumpLwPrimIds"; every getter and mutator reads or edits it in place.
     */
    private Hashstore datafile;
    private String stfilename;
    private String appfilename;
    /**
     * Read once from the app file in the constructor and never changed; getPrimitives, isPrimitive
     * and the primitive lookups all scan this array by shortened name.
     */
    private PrimitiveRecord[] primitiveRecords;

    /**
     * Menu groups kept in step with the name lists: a name is added, removed or renamed in its
     * group only after the datafile change has passed validation, or is put back during rollback.
     */
    private GroupableMenuGroup rcGroup = new GroupableMenuGroup();
    private GroupableMenuGroup lwPrimitiveGroup = new GroupableMenuGroup();
    private GroupableMenuGroup handlerGroup = new GroupableMenuGroup();
    private GroupableMenuGroup stateGroup = new GroupableMenuGroup();
    private GroupableMenuGroup decisionGroup = new GroupableMenuGroup();
    private GroupableMenuGroup stateOrDecisionGroup = new GroupableMenuGroup();
    private GroupableMenuGroup eventGroup = new GroupableMenuGroup();
    /**
     * Cache of handler groups keyed by event name, filled lazily by getHandlersGroup and patched
     * by the add/remove entry helpers.
     */
    private Hashtable handlersGroupTable = new Hashtable();

    /**
     * The wildcard names begin with a space, which validName rejects as an identifier start, so
     * user-defined names can never equal one of them.
     */
    public static final String ANY_PRIM = " ANY_PRIM";
    public static final String ANY_LWPRIM = " ANY_LWPRIM";
    public static final String ANY_DECISION = " ANY_DECISION";

    /**
     * When false, validate() returns at once and add/rename operations silently skip duplicate
     * names instead of throwing.
     */
    private boolean errorCheckingEnabled = true;
/**
 * Constructs a STDataFile from the given st and app files. If
 * the given st file does not exist, a default one is created.
 * In any case, the datafile is reformed to adhere to a standard
 * datafile format.
 * @throws STDataFileException a problem occured reading in the 
 * specified app or st file.
 */
    public STDataFile(String stfilename, String appfilename) throws Exception {
        this.stfilename = stfilename;
        this.appfilename = appfilename;
        // The app file must be readable; an exception here ends construction, unlike a missing st
        // file, which is handled below.
        primitiveRecords = new AppRecord(new Hashstore(appfilename), appfilename).getPrimitiveRecords();  
        
	// A missing st file yields an empty store, which the version upgrade and the default-filling
	// steps below turn into a complete empty machine.
	try {
	    this.datafile = new Hashstore(stfilename);
	}
	catch (FileNotFoundException e) {
	    this.datafile = new Hashstore();
	}

	// convert the datafile to the current version
	int version = 0;
	// Any failure to read the version, including a missing entry, leaves it at 0, so the file is
	// treated as the oldest format and sent through every converter.
	try {
	    version = datafile.getNumber("version").intValue();
	}
	catch (Throwable e) { }
	// Files written by a newer format are refused instead of being passed through converters that
	// cannot understand them.
	if (version > STDATAFILE_VERSION) {
	    throw new STDataFileException("data file has version " + version +
				", which is newer than " +
				STDATAFILE_VERSION + 
				".  Please upgrade to a newer " +
				"version of the tool");
	}
	// converters[i] upgrades version i to i+1, so a version-0 file runs converters[0] and then
	// converters[1] to reach version 2; a file already at 2 runs none.
	for (int i = version; i < STDATAFILE_VERSION; i++) {
	    System.err.println("*** converting datafile from version " +
			       i + " to version " + (i+1));
	    converters[i].convert(datafile);
	}
	// The version is stored as a string and read back through getNumber on the next load.
	datafile.put("version", String.valueOf(STDATAFILE_VERSION));
	

	// fill in the missing entries in the datafile
	if (this.datafile.get("resultCodes") == null)
	    this.datafile.put("resultCodes", new LinkedList());
	if (this.datafile.get("lwPrims") == null)
	    this.datafile.put("lwPrims", new LinkedList());
	if (this.datafile.get("handlers") == null)
	    this.datafile.put("handlers", new Hashstore());
	if (this.datafile.get("states") == null)
	    this.datafile.put("states", new Hashstore());
	if (this.datafile.get("decisions") == null)
	    this.datafile.put("decisions", new Hashstore());
	// With no initial state recorded, the first state key in the store's enumeration order is
	// used, or "" when there are no states; "" is later rejected by validate when checking is on.
	if (this.datafile.get("initialState") == null) {
	    String[] states = getStates();
	    if (states.length >= 1) {
		this.datafile.put("initialState", states[0]);
	    }
	    else {
		this.datafile.put("initialState", new String(""));
	    }
	}
	if (this.datafile.get("constructor") == null)
	    this.datafile.put("constructor", new String(""));
	if (this.datafile.get("errorHandler") == null)
	    this.datafile.put("errorHandler", new String(""));
	if (this.datafile.get("instanceCount") == null)
	    this.datafile.put("instanceCount", new String("1"));
	if (this.datafile.get("dumpLwPrimIds") == null)
	    this.datafile.put("dumpLwPrimIds", "true");

	// Validation failures during loading are only printed, so an invalid file still loads; error
	// checking stays enabled, and later mutators and save() will throw until the errors are fixed.
	try {
	    validate();
	}
	catch (STDataFileException e) {
	    e.printStackTrace();
	}

	// initialize groups
	String[] arr = this.getResultCodes();
	// Groups are filled from the data after it has been upgraded and completed, so they start out
	// matching the stored names.
	for (int i = 0; i < arr.length; i++) {
	    rcGroup.add(arr[i]);
	}
	arr = this.getLwPrimitives();
	for (int i = 0; i < arr.length; i++) {
	    lwPrimitiveGroup.add(arr[i]);
	    eventGroup.add(arr[i]);
	}
	arr = this.getHandlers();
	for (int i = 0; i < arr.length; i++) {
	    handlerGroup.add(arr[i]);
	}
	arr = this.getStates();
	for (int i = 0; i < arr.length; i++) {
	    stateGroup.add(arr[i]);
	    stateOrDecisionGroup.add(arr[i]);
	}
	arr = this.getDecisions();
	for (int i = 0; i < arr.length; i++) {
	    decisionGroup.add(arr[i]);
	    stateOrDecisionGroup.add(arr[i]);
	}
	// Primitives appear only in the event group, as they have no list of their own in the
	// datafile; the three wildcards are then added so menus can offer them as events too.
	arr = this.getPrimitives(); 
	for (int i = 0; i < arr.length; i++) {
	    eventGroup.add(arr[i]);
	}
	eventGroup.add(ANY_PRIM);
	eventGroup.add(ANY_LWPRIM);
	eventGroup.add(ANY_DECISION);
    }
			 
	 
    
	
/**
 * returns <code>true</code> iff the datafile's contents has changed
 * since it was last saved.
 */
    public boolean needsSave() {
	// Delegates to the Hashstore's own change tracking, so only edits made through the store
	// count.
	return datafile.needsSave();
    }

/**
 * Enables or disables checking of the validity of all operations 
 * performed on this datafile. If enabled, this call fails (throws
 * an STDataFileException) iff enabling error checking would cause
 * the datafile to be left in an invalid state.
 * @exception STDataFileException the enabling of error checking
 *	would cause the inherent errors in the datafile to become
 *	active.
 */
    public void setErrorCheckingEnabled(boolean enabled) throws STDataFileException {
	// A call that does not change the flag does nothing and does not notify. When enabling, the
	// flag is set before validate() because validate() returns at once while checking is off; on
	// failure the flag is reset to false and listeners are told before the wrapped exception is
	// thrown.
	if (enabled != errorCheckingEnabled) {
	    errorCheckingEnabled = enabled;
	    if (enabled) {
		try {
		    validate();
		}
		catch (STDataFileException e) {
		    errorCheckingEnabled = false;
		    notifyDataFileListeners();
		    throw new STDataFileException(makeErrMsg(
				"setErrorCheckingEnabled", e.getMessage()));
		}
	    }
	    notifyDataFileListeners();
	}
    }

/**
 * returns true iff error-checking is enabled for this STDataFile
 * @see #setErrorCheckingEnabled(boolean)
 */
    public boolean isErrorCheckingEnabled() {
	return errorCheckingEnabled;
    }

/**
 * returns the name of the stfile from which this datafile was
 * assembled.
 */
    public String getName() {
	return stfilename;
    }

/**
 * saves this datafile to the stfile from which it was assembled.
 * if error checking has been disabled for this STDataFile, this
 * method will cause error checking to be enabled. If this datafile
 * is invalid, the save fails and an exception is thrown.
 * @see #setErrorCheckingEnabled(boolean)
 * @see #save(String)
 */
    public void save() throws STDataFileException {
	save(stfilename);
    }
		
/**
 * saves this datafile under the given filename.
 * If error checking has been disabled for this STDataFile, this
 * method will cause error checking to be enabled. If this datafile
 * is invalid, the save fails and an exception is thrown.
 * @see #setErrorCheckingEnabled(boolean)
 * @see #save()
 */
    public synchronized void save(String filename) throws STDataFileException {
	// save always re-enables error checking, and validates when it was on already.
	setErrorCheckingEnabled(true);
	// When checking was already on, setErrorCheckingEnabled(true) does nothing, so this explicit
	// validate() is what blocks saving an invalid datafile in that case.
	validate();
	// The stored name switches to the target before writing, so later calls to save() and
	// getName() use the new file.
	stfilename = filename;
	try {
	    datafile.write(new FileWriter(filename));
	}
	catch (IOException e) {
	    throw new STDataFileException(e.getMessage());
	}
    }

/**
 * adds the specified listener to the set of listeners currently
 * configured to receive notification whenever this datafile
 * changes
 */
    private STDataFileListener[] listeners = new STDataFileListener[0];
    /**
     * Registration copies the listener array into one a slot longer and appends, so listeners are
     * notified in the order they were added; the same listener added twice is notified twice.
     */
    public void addDataFileListener(STDataFileListener listener) {
	STDataFileListener[] tmp = new STDataFileListener[listeners.length + 1];
	for (int i =0; i < listeners.length; i++) {
	    tmp[i] = listeners[i];
	}
	tmp[listeners.length] = listener;
	listeners = tmp;
    }

    /**
     * Called after each accepted change; each listener is called synchronously on the caller's
     * thread.
     */
    private void notifyDataFileListeners() {
	for (int i =0; i < listeners.length; i++) {
	    listeners[i].datafileChanged();
	}
    }

/**
 * Returns the <primitive type>STRUCT name of the specified primitive
 */
    public String getPrimType(String primName) {
	// Names without a primitive record, such as lw-primitives, get the generic "Puf_PrimHdr" type.
	PrimitiveRecord primitiveRecord = getPrimitiveRecord(primName);
	if (primitiveRecord != null) {
	    return primitiveRecord.getPrimStruct();
	} else {
	    return "Puf_PrimHdr";
	}
    }

    /**
     * Maps an lw-primitive name to the numeric id it received, so repeated calls for the same name
     * return the same id.
     */
    private Hashtable eventIdsTable = new Hashtable();
    /**
     * The long literal exceeds Integer.MAX_VALUE, so the cast yields a negative int with the same
     * bit pattern; Integer.toHexString prints those bits unsigned, so the first id is shown as
     * 0xa1000000.
     */
    private int lastEventId = (int) 0xa1000000L; // first id handed out to lw-primitives
    
/**
 * Returns the *_EV_EVENT name of the specified primitive
 */
    public String getPrimId(String primName) {
	// Primitives resolve to their record's name; lw-primitives get a generated hex id; any other
	// name yields "-1".
	if (isPrimitive(primName)) {
	    PrimitiveRecord primitiveRecord = getPrimitiveRecord(primName);
	    if (primitiveRecord != null) {
		return primitiveRecord.getName();
	    }
	} else if (isLwPrimitive(primName)) {
	     // Ids are handed out in the order lw-primitives are first asked for and are not saved, so
	     // the same name can get a different id in another session. For example, the first two
	     // names requested become 0xa1000000 and 0xa1000001.
	     Integer eventId = (Integer) eventIdsTable.get(primName);
	     if (eventId == null) {
		 eventId = new Integer(lastEventId++);
		 eventIdsTable.put(primName, eventId);
	     }
	     return "0x" + Integer.toHexString(eventId.intValue());
	}
	return "-1";
    }

/** 
 * Returns the .h file containing the headers for the given primitives
 */
     public String getPrimHdr(String primName) {
	 // Only real primitives have a header file; lw-primitives and unknown names give null.
	 if (isPrimitive(primName)) {
	    PrimitiveRecord primitiveRecord = getPrimitiveRecord(primName);
	    if (primitiveRecord != null) {
		return primitiveRecord.getStructHdrFile();
	    }
	}
	return null;
    }

    private PrimitiveRecord getPrimitiveRecord(String primName) {
	for (int i = 0; i < primitiveRecords.length; i++) {
	    // Linear search by shortened name; the first matching record wins if two share a name.
	    if (primName.equals(primitiveRecords[i].getShortenedName())) {
		return primitiveRecords[i];
	    }
	}
	return null;
    }


    public String getInitialState() {
	return datafile.getString("initialState");
    }
    public void setInitialState(String name) throws STDataFileException {
	// A null or unchanged value is ignored without notifying listeners; the same pattern is used
	// by the constructor, error-handler and instance-count setters.
	if (name != null && !name.equals(datafile.get("initialState"))) {
	    datafile.put("initialState", name);
	    notifyDataFileListeners();
	}
    }

    public String getConstructor() {
	return datafile.getString("constructor");
    }
    public void setConstructor(String name) throws STDataFileException {
	if (name != null && !name.equals(datafile.get("constructor"))) {
	    datafile.put("constructor", name);
	    notifyDataFileListeners();
	}
    }

    public String getErrorHandler() {
	return datafile.getString("errorHandler");
    }
    public void setErrorHandler(String name) throws STDataFileException {
	if (name != null && !name.equals(datafile.get("errorHandler"))) {
	    datafile.put("errorHandler", name);
	    notifyDataFileListeners();
	}
    }

    public String getInstanceCount() {
	return datafile.getString("instanceCount");
    }
    public void setInstanceCount(String name) throws STDataFileException {
	if (name != null && !name.equals(datafile.get("instanceCount"))) {
	    try {
		// Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, for example "16",
		// "0x10" or "020"; the original string is stored, not the parsed number. On a parse error
		// nothing is stored, but listeners are still notified.
		Integer.decode(name);
		datafile.put("instanceCount", name);
		notifyDataFileListeners();
	    }
	    catch (NumberFormatException e) {
		// FIXME: fire exception?
		notifyDataFileListeners();
		notifyDataFileListeners();
	    }		
	}
    }

    public boolean getDumpLwPrimIds() {
	return datafile.getBoolean("dumpLwPrimIds");
    }
    public void setDumpLwPrimIds(boolean bool) throws STDataFileException {
	// Stored as the string "true" or "false" and read back with getBoolean; listeners are notified
	// even when the value is unchanged.
	datafile.put("dumpLwPrimIds", ""+bool);
	notifyDataFileListeners();
    }

    public synchronized String[] getResultCodes() {
	// Returns a fresh array, so callers may change it without affecting the stored list.
	Object[] arr = datafile.getList("resultCodes").toArray();
	String[] result = new String[arr.length];
	for (int i = 0; i < result.length; i++) {
	    result[i] = (String) arr[i];
	}
	return result;
    }

    public synchronized void addResultCode(String name) throws STDataFileException {
	validateName(name);
	LinkedList rcList = datafile.getList("resultCodes");
	Object[] arr = rcList.toArray();
	// A duplicate throws only when checking is on; otherwise the call returns without adding, so
	// the list never holds the same code twice through this method.
	for (int i = 0; i < arr.length; i++) {
	    if (name.equals((String) arr[i])) {
		if (errorCheckingEnabled) {
		    String message = "result-code \"" + name + "\" already exists";
		    throw new STDataFileException(makeErrMsg("addResultCode", message));
		}
		else {
		    return;
		}
	    }
	}
	rcList.add(name);
	rcGroup.add(name);	
	notifyDataFileListeners();
    }

    public synchronized void removeResultCode(String name) throws STDataFileException {
	LinkedList rcList = datafile.getList("resultCodes");
	// Removes the first matching entry, then validates so that a code still used by a transition
	// cannot be dropped.
	rcList.remove(name);
	rcGroup.remove(name);
	try {
	    validate();
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo remove operation
	    rcList.add(name);
	    // Rollback re-appends the code at the end, so a failed removal can change the order of the
	    // list.
	    rcGroup.add(name);
	    throw new STDataFileException(makeErrMsg("removeResultCode", e.getMessage()));
	}
    }

    public synchronized void renameResultCode(String oldName, String newName) throws STDataFileException {
	validateName(newName);
	String[] rcs = this.getResultCodes();
	for (int i = 0; i < rcs.length; i++) {
	    if (newName.equals(rcs[i])) {
		if (errorCheckingEnabled) {
		    throw new STDataFileException(makeErrMsg("renameResultCode",
				"result code \"" + newName + "\" already exists"));
		}
		else {
		    return;
		}
	    }
	}
	
	// set aside old data
	Hashstore states = datafile.getHashstore("states");
	// Clones are taken before any transition is rewritten, so both tables can be put back if
	// validation fails.
	Hashstore oldStates = (Hashstore) states.clone();
	Hashstore decisions = datafile.getHashstore("decisions");
	Hashstore oldDecisions = (Hashstore) decisions.clone();

	// correct decisions/states with renamed result-code
	String[] stateNames = getKeys(states);
	// Transition tables are keyed by result code and map to a next state, so renaming a code means
	// moving each entry from the old key to the new one while keeping its target.
	for (int i = 0; i < stateNames.length; i++) {
	    Hashstore state = states.getHashstore(stateNames[i]);
	    Hashstore handlers = state.getHashstore("handlers");
	    String[] handlerNames = getKeys(handlers);
	    for (int j = 0; j < handlerNames.length; j++) {
		Hashstore handler = handlers.getHashstore(handlerNames[j]);
		Hashstore transitions = handler.getHashstore("nextState");
		if (transitions != null) {
		    String[] rcNames = getKeys(transitions);
		    for (int k = 0; k < rcNames.length; k++) {
			if (oldName.equals(rcNames[k])) {
			    String nextState = transitions.getString(rcNames[k]);
			    transitions.remove(rcNames[k]);
			    transitions.put(newName, nextState);
			}
		    }
		}
	    }
	}
	// Decisions keep the same "nextState" table directly, without the per-event handler level used
	// by states.
	Hashstore handlers = datafile.getHashstore("decisions");
	String[] handlerNames = getKeys(handlers);
	for (int j = 0; j < handlerNames.length; j++) {
	    Hashstore handler = handlers.getHashstore(handlerNames[j]);
	    Hashstore transitions = handler.getHashstore("nextState");
	    if (transitions != null) {
		String[] rcNames = getKeys(transitions);
		for (int k = 0; k < rcNames.length; k++) {
		    if (oldName.equals(rcNames[k])) {
			String nextState = transitions.getString(rcNames[k]);
			transitions.remove(rcNames[k]);
			transitions.put(newName, nextState);
		    }
		}
	    }
	}

	// rename result-code in datafile
	LinkedList rcList = datafile.getList("resultCodes");
	// The new name is appended at the end of the list, not placed where the old name was.
	rcList.remove((Object) oldName);
	rcList.add(newName);

	// validate
	try {
	    validate();
	    // The menu group is renamed only after validation succeeds, so a failed rename leaves it
	    // unchanged.
	    rcGroup.rename(oldName, newName);
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo result-code modifications
	    datafile.put("states", oldStates);
	    // Putting the clones back replaces the edited tables in the root store, and the
	    // result-code list is restored by reversing the swap.
	    datafile.put("decisions", oldDecisions);
	    rcList.remove((Object) newName);
	    rcList.add(oldName);
	    throw new STDataFileException(makeErrMsg("renameResultCode", e.getMessage()));
	}
    }

    public boolean isPrimitive(String name) {
	String[] primitives = getPrimitives();
	for (int i = 0; i < primitives.length; i++) {
	    if (name.equals(primitives[i])) {
		return true;
	    }
	}
	return false;
    }

    public boolean isLwPrimitive(String name) {
	String[] lwprims = getLwPrimitives();
	for (int i = 0; i < lwprims.length; i++) {
	    if (name.equals(lwprims[i])) {
		return true;
	    }
	}
	return false;
    }

    public synchronized String[] getLwPrimitives() {
	Object[] arr = datafile.getList("lwPrims").toArray();
	String[] result = new String[arr.length];
	for (int i = 0; i < result.length; i++) {
	    result[i] = (String) arr[i];
	}
	return result;
    }

    public synchronized void addLwPrimitive(String name) throws STDataFileException {
	validateName(name);
	// lw-primitives and primitives share one event namespace, so a name clashing with either is
	// treated as a duplicate.
	LinkedList lwPrimList = datafile.getList("lwPrims");
	// don't want this lw-primitive to alias with an existing primitive
	// or another lw-primitive
	if (isPrimitive(name) || isLwPrimitive(name)) {
	    if (errorCheckingEnabled) {
		String message = "lw-primimitive \"" + name + "\" already exists";
		throw new STDataFileException(makeErrMsg("addLwPrimimitive", message));
	    }
	    else {
		return;
	    }
	}

	lwPrimList.add(name);
	lwPrimitiveGroup.add(name);
	eventGroup.add(name);
	notifyDataFileListeners();
    }

    public synchronized void removeLwPrimitive(String name) throws STDataFileException {
	LinkedList lwPrimList = datafile.getList("lwPrims");
	// Rollback re-adds the name to the list and to both groups, appending it at the end.
	lwPrimList.remove(name);
	lwPrimitiveGroup.remove(name);
	eventGroup.remove(name);
	try {
	    validate();
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo remove operation
	    lwPrimList.add(name);
	    lwPrimitiveGroup.add(name);
	    eventGroup.add(name);
	    throw new STDataFileException(makeErrMsg("removeLwPrimitive", e.getMessage()));
	}
    }

    public synchronized void renameLwPrimitive(String oldName, String newName) throws STDataFileException {
	validateName(newName);
	// The clash check covers primitives as well as lw-primitives, matching addLwPrimitive.
	if (isPrimitive(newName) || isLwPrimitive(newName)) {
	    if (errorCheckingEnabled) {
		String message = "lw-primitive (or primitive) \"" + newName + "\"" +
				 " already exists";
		throw new STDataFileException(makeErrMsg("renameLwPrimitive", message));
	    } 
	    else {
		return;
	    }
	}

	// set aside old data
	Hashstore states = datafile.getHashstore("states");
	// Only states are cloned, because lw-primitive names appear as keys of state handler tables
	// and not inside decisions.
	Hashstore oldStates = (Hashstore) states.clone();

	// correct states with renamed lw-primitive
	String[] stateNames = getKeys(states);
	for (int i = 0; i < stateNames.length; i++) {
	    Hashstore state = states.getHashstore(stateNames[i]);
	    Hashstore handlers = state.getHashstore("handlers");
	    String[] handlerNames = getKeys(handlers);
	    for (int j = 0; j < handlerNames.length; j++) {
		// The handler entry object is moved unchanged under the new event key; only its key
		// changes.
		if (oldName.equals(handlerNames[j])) {
		    Hashstore handler = handlers.getHashstore(handlerNames[j]);
		    handlers.remove(handlerNames[j]);
		    handlers.put(newName, handler);
		}
	    }
	}

	// rename lwPrim in datafile
	LinkedList lwPrimList = datafile.getList("lwPrims");
	// The new name is appended, so a renamed lw-primitive moves to the end of the list.
	lwPrimList.remove(oldName);
	lwPrimList.add(newName);

	// validate
	try {
	    validate();
	    lwPrimitiveGroup.rename(oldName, newName);
	    eventGroup.rename(oldName, newName);
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo old operations
	    datafile.put("states", oldStates);
	    lwPrimList.remove(newName);
	    lwPrimList.add(oldName);
	    throw new STDataFileException(makeErrMsg("renameLwPrimitive", e.getMessage()));
	}
	
    }

    
    public synchronized String[] getHandlers() {
	Hashstore handlers = datafile.getHashstore("handlers");
	return getKeys(handlers);
    }

    public synchronized STHandler getHandler(String name) {
	Hashstore handlers = datafile.getHashstore("handlers");
	Hashstore handler = handlers.getHashstore(name);
	if (handler == null) {
	    handler = new Hashstore();
	}
	// The handler is returned as a copy; edits on it reach the datafile only through
	// replaceHandler or addHandler. An unknown name gives a handler over an empty store, not null.
	return new STHandler((Hashstore) handler.clone(), this, name);
    }

    public synchronized void addHandler(String name, STHandler handler) throws STDataFileException {
	validateName(name);
	Hashstore handlers = datafile.getHashstore("handlers");
	// Only the name is checked here; the handler's event is not validated until a later validate()
	// run.
	if (handlers.get(name) != null) {
	    if (errorCheckingEnabled) {
		String message =  "handler \"" + name + "\" already exists";
		throw new STDataFileException(makeErrMsg("addHandler", message));
	    }
	    else {
		return;
	    }
	}
	// The group-table helper adds the name only to cached groups, so groups not yet built pick up
	// the handler when getHandlersGroup first builds them.
	handlers.put(name, handler.getHashstore());
	handlerGroup.add(name);
	addHandlersGroupTableEntry(name, handler.getEvent());
	notifyDataFileListeners();
    }

    public synchronized void replaceHandler(String name, STHandler handler) throws STDataFileException {
	Hashstore handlers = datafile.getHashstore("handlers");

	// use addHandler instead
	if (handlers.get(name) == null) {
	    // Replacing a missing name falls back to adding, so it also gets addHandler's name and
	    // duplicate checks.
	    addHandler(name, handler);
	}
	else {
	    // The old definition is copied before it is overwritten, both for rollback and to know
	    // which cached event group to remove the name from.
	    STHandler oldHandler = getHandler(name);
	    handlers.put(name, handler.getHashstore());
	    try {
		validate();
		// The name is moved between cached event groups only after validation, since the
		// replacement may handle a different event.
		removeHandlersGroupTableEntry(name, oldHandler.getEvent());
		addHandlersGroupTableEntry(name, handler.getEvent());
		notifyDataFileListeners();
	    }
	    catch (STDataFileException e) {
		// undo replace operation
		handlers.put(name, oldHandler.getHashstore());
		throw new STDataFileException(makeErrMsg("replaceHandler", e.getMessage()));
	    }
	}
    }

    public synchronized void removeHandler(String name) throws STDataFileException {
	Hashstore handlers = datafile.getHashstore("handlers");
	// The copy taken before removal lets rollback restore the definition if some state or decision
	// still refers to this handler.
	STHandler oldHandler = getHandler(name);
	handlers.remove(name);
	handlerGroup.remove(name);
	try {
	    validate();
	    removeHandlersGroupTableEntry(name, oldHandler.getEvent());
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo remove operation
	    handlers.put(name, oldHandler.getHashstore());
	    handlerGroup.add(name);
	    throw new STDataFileException(makeErrMsg("removeHandler", e.getMessage()));
	}
    }

    public synchronized void renameHandler(String oldName, String newName) throws STDataFileException {
	validateName(newName);
	Hashstore handlers = datafile.getHashstore("handlers");
	// Unlike the other rename methods, a clash with checking off does not return; the rename goes
	// on and the entry stored under the new name is replaced.
	if (handlers.get(newName) != null && errorCheckingEnabled) {
	    throw new STDataFileException(makeErrMsg("renameHandler",
				"handler \"" + newName + "\" already exists"));
	}

	// set aside old data
	Hashstore states = datafile.getHashstore("states");
	Hashstore oldStates = (Hashstore) states.clone();
	Hashstore decisions = datafile.getHashstore("decisions");
	Hashstore oldDecisions = (Hashstore) decisions.clone();

	// correct decisions/states with renamed handler
	String[] stateNames = getKeys(states);
	for (int i = 0; i < stateNames.length; i++) {
	    Hashstore state = states.getHashstore(stateNames[i]);
	    Hashstore stateHandlers = state.getHashstore("handlers");
	    String[] handlerNames = getKeys(stateHandlers);
	    for (int j = 0; j < handlerNames.length; j++) {
		Hashstore handler = stateHandlers.getHashstore(handlerNames[j]);
		String handlerFxn = handler.getString("handler");
		// State handler entries and decisions name their handler function in a "handler" field;
		// every reference to the old name is rewritten here before the handler itself is renamed.
		if (handlerFxn != null && handlerFxn.equals(oldName)) {
		    handler.put("handler", newName);
		}
	    }
	}
	Hashstore decisionHandlers = datafile.getHashstore("decisions");
	String[] handlerNames = getKeys(decisionHandlers);
	for (int j = 0; j < handlerNames.length; j++) {
	    Hashstore handler = decisionHandlers.getHashstore(handlerNames[j]);
	    String handlerFxn = handler.getString("handler");
	    if (handlerFxn != null && handlerFxn.equals(oldName)) {
		handler.put("handler", newName);
	    }
	}

	// rename handler
	STHandler oldHandler = this.getHandler(oldName);
	// The handler is re-keyed from a copy taken by getHandler, so the stored definition under the
	// new name is that copy.
	Hashstore handlerEntries = datafile.getHashstore("handlers");
	handlerEntries.remove(oldName);
	handlerEntries.put(newName, oldHandler.getHashstore());

	// validate
	try {
	    validate();
	    handlerGroup.rename(oldName, newName);
	    // The handler keeps its event, so in the cached groups for that event only its name
	    // changes.
	    removeHandlersGroupTableEntry(oldName, oldHandler.getEvent());
	    addHandlersGroupTableEntry(newName, oldHandler.getEvent());
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo modifications
	    datafile.put("states", oldStates);
	    datafile.put("decisions", oldDecisions);
	    handlerEntries.remove(newName);
	    handlerEntries.put(oldName, oldHandler.getHashstore());
	    throw new STDataFileException(makeErrMsg("renameHandler", e.getMessage()));
	}
    }

    public boolean isState(String name) {
	Hashstore states = datafile.getHashstore("states");
	Hashstore state = states.getHashstore(name);
	return state != null;
    }

    public synchronized String[] getStates() {
	Hashstore states = datafile.getHashstore("states");
	return getKeys(states);
    }

    public synchronized STState getState(String name) {
	Hashstore states = datafile.getHashstore("states");
	Hashstore state = states.getHashstore(name);
	if (state == null) {
	    state = new Hashstore();
	}
	// Returned as a copy like getHandler; changes must go back through replaceState or addState.
	return new STState((Hashstore) state.clone(), this, name);
    }

    public synchronized void addState(String name, STState state) throws STDataFileException {
	validateName(name);
	Hashstore states = datafile.getHashstore("states");
	if (states.get(name) != null) {
	    if (errorCheckingEnabled) {
		String message = "state \"" + name + "\" already exists";
		throw new STDataFileException(makeErrMsg("addState", message));
	    }
	    else {
		return;
	    }
	}
	// make first state default initial state
	if (getInitialState().equals("")) {
	    // The first state added while no initial state is set becomes the initial state. This
	    // notifies listeners once before the state itself is stored and again after.
	    setInitialState(name);
	}
	states.put(name, state.getHashstore());
	stateGroup.add(name);
	stateOrDecisionGroup.add(name);
	notifyDataFileListeners();
    }

    public synchronized void replaceState(String name, STState state) throws STDataFileException {
	Hashstore states = datafile.getHashstore("states");

	// use addState instead
	if (states.get(name) == null) {
	    addState(name, state);
	}
	else {
	    // The previous state table is kept by reference for rollback, since the new one replaces
	    // it under the same key.
	    Hashstore oldState = states.getHashstore(name);
	    states.put(name, state.getHashstore());
	    try {
		validate();
		notifyDataFileListeners();
	    }
	    catch (STDataFileException e) {
		// undo replace operation
		states.put(name, oldState);
		throw new STDataFileException(makeErrMsg("replaceState", e.getMessage()));
	    }
	}
    }

    public synchronized void removeState(String name) throws STDataFileException {
	Hashstore states = datafile.getHashstore("states");
	Hashstore oldState = states.getHashstore(name);
	states.remove(name);
	stateGroup.remove(name);
	stateOrDecisionGroup.remove(name);
	try {
	    validate();
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo remove operation
	    states.put(name, oldState);
	    stateGroup.add(name);
	    stateOrDecisionGroup.add(name);
	    throw new STDataFileException(makeErrMsg("removeState", e.getMessage()));
	}
    }

    public synchronized void renameState(String oldName, String newName) throws STDataFileException {
	validateName(newName);
	// States and decisions share one namespace as next-state targets, so the new name must be
	// unused by both; this check throws even when error checking is off.
	checkStateOrDecisionName(newName);

	Hashstore states = datafile.getHashstore("states");
	Hashstore oldStates = (Hashstore) states.clone();
	Hashstore decisions = datafile.getHashstore("decisions");
	Hashstore oldDecisions = (Hashstore) decisions.clone();

	// Rewrites every next-state reference before the state is re-keyed; the clones taken above
	// cover these edits for rollback.
	renameStateOrDecision(oldName, newName);

	// rename state
	Hashstore state = states.getHashstore(oldName);
	states.remove(oldName);
	states.put(newName, state);

	// update initial state, if necessary
	String oldInitialState = getInitialState();
	// Keeps the initial state pointing at the renamed state.
	if (oldInitialState.equals(oldName)) {
	    setInitialState(newName);
	}

	// validate
	try {
	    // Groups are renamed only after validation, so a failed rename leaves the menus unchanged.
	    validate();
	    stateGroup.rename(oldName, newName);
	    stateOrDecisionGroup.rename(oldName, newName);
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo modifications
	    datafile.put("states", oldStates);
	    datafile.put("decisions", oldDecisions);
	    throw new STDataFileException(makeErrMsg("renameState", e.getMessage()));
	}
    }

    public boolean isDecision(String name) {
	Hashstore decisions = datafile.getHashstore("decisions");
	Hashstore decision = decisions.getHashstore(name);
	return decision != null;
    }

    public synchronized String[] getDecisions() {
	Hashstore decisions = datafile.getHashstore("decisions");
	return getKeys(decisions);
    }

    public synchronized STDecision getDecision(String name) {
	Hashstore decisions = datafile.getHashstore("decisions");
	Hashstore decision = decisions.getHashstore(name);
	if (decision == null) {
	    decision = new Hashstore();
	}
	// An unknown name yields a decision over an empty store rather than null, and the result is
	// always a copy.
	return new STDecision((Hashstore) decision.clone(), this, name);
    }

    public synchronized void addDecision(String name, STDecision decision) throws STDataFileException {
	validateName(name);
	Hashstore decisions = datafile.getHashstore("decisions");
	if (decisions.get(name) != null) {
	    if (errorCheckingEnabled) {
		String message = "decision \"" + name + "\" already exists";
		throw new STDataFileException(makeErrMsg("addDecision", message));
	    }
	    else {
		return;
	    }
	}
	decisions.put(name, decision.getHashstore());
	decisionGroup.add(name);
	stateOrDecisionGroup.add(name);
	notifyDataFileListeners();
    }

    public synchronized void replaceDecision(String name, STDecision decision) throws STDataFileException {
	Hashstore decisions = datafile.getHashstore("decisions");
	
	// use addDecision instead
	if (decisions.get(name) == null) {
	    addDecision(name, decision);
	}
	else {
	    Hashstore oldDecision = decisions.getHashstore(name);
	    decisions.put(name, decision.getHashstore());
	    try {
		validate();
		notifyDataFileListeners();
	    }
	    catch (STDataFileException e) {
		// undo replace operation
		decisions.put(name, oldDecision);
		throw new STDataFileException(makeErrMsg("replaceDecision", e.getMessage())); 
	    }
	}
    }

    public synchronized void removeDecision(String name) throws STDataFileException {
	Hashstore decisions = datafile.getHashstore("decisions");
	Hashstore oldDecision = decisions.getHashstore(name);
	decisions.remove(name);
	decisionGroup.remove(name);
	stateOrDecisionGroup.remove(name);
	try {
	    validate();
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo remove operation
	    decisions.put(name, oldDecision);
	    decisionGroup.add(name);
	    stateOrDecisionGroup.add(name);
	    throw new STDataFileException(makeErrMsg("removeDecision", e.getMessage())); 
	}
    }

    public synchronized void renameDecision(String oldName, String newName) throws STDataFileException {
	validateName(newName);
	checkStateOrDecisionName(newName);

	Hashstore states = datafile.getHashstore("states");
	Hashstore oldStates = (Hashstore) states.clone();
	Hashstore decisions = datafile.getHashstore("decisions");
	Hashstore oldDecisions = (Hashstore) decisions.clone();

	renameStateOrDecision(oldName, newName);

	// rename decision
	Hashstore decision = decisions.getHashstore(oldName);
	decisions.remove(oldName);
	decisions.put(newName, decision);

	// validate
	try {
	    validate();
	    decisionGroup.rename(oldName, newName);
	    stateOrDecisionGroup.rename(oldName, newName);
	    notifyDataFileListeners();
	}
	catch (STDataFileException e) {
	    // undo modifications
	    datafile.put("states", oldStates);
	    datafile.put("decisions", oldDecisions);
	    throw new STDataFileException(makeErrMsg("renameDecision", e.getMessage()));
	}
    }

    public String[] getPrimitives() {
	String[] result = new String[primitiveRecords.length];
	for (int i = 0; i < result.length; i++) {
	    result[i] = primitiveRecords[i].getShortenedName();
	}
	return result;
    }

    public GroupableMenuGroup getEventGroup() {
	return eventGroup;
    }

    public GroupableMenuGroup getResultCodeGroup() {
	return rcGroup;
    }

    public GroupableMenuGroup getLwPrimitiveGroup() {
	return lwPrimitiveGroup;
    }

    public GroupableMenuGroup getStateOrDecisionGroup() {
	return stateOrDecisionGroup;
    }

    public GroupableMenuGroup getStateGroup() {
	return stateGroup;
    }
    
    public GroupableMenuGroup getDecisionGroup() {
	return decisionGroup;
    }

    public GroupableMenuGroup getHandlerGroup() {
	return handlerGroup;
    }

    /**
     * Returns the handlers that may handle the given event, building and caching the group on
     * first request. Every lw-primitive maps to the " ANY_LWPRIM" key and matches only handlers
     * registered for that wildcard. Any other name matches handlers for exactly that name plus
     * those for " ANY_PRIM".
     */
    public GroupableMenuGroup getHandlersGroup(String name) {
	boolean isPrim;
	// For example, an lw-primitive name is replaced by " ANY_LWPRIM" with isPrim false, while a
	// primitive name keeps its own key with isPrim true and so also collects " ANY_PRIM" handlers.
	if (isLwPrimitive(name)) {
	    name = ANY_LWPRIM;
	    isPrim = false;
	}
	else {
	    isPrim = true;
	}

	// A cached group is returned as is; keeping it current is left to addHandlersGroupTableEntry
	// and removeHandlersGroupTableEntry.
	GroupableMenuGroup g = (GroupableMenuGroup) handlersGroupTable.get(name);
	if (g == null) {
	    g = new GroupableMenuGroup();
	    String[] handlers = getHandlers();
	    for (int i = 0; i < handlers.length; i++) {
		String prim = getHandler(handlers[i]).getEvent();
		if (prim.equals(name) || 
		    (isPrim && prim.equals(ANY_PRIM))) {
		    g.add(handlers[i]);
		}
	    }
	    handlersGroupTable.put(name, g);
	}
	return  g;
    }

    private void addHandlersGroupTableEntry(String name, String event) {
	// Only groups already cached are touched; a missing group is left to be built later from
	// current data.
	GroupableMenuGroup g = (GroupableMenuGroup) handlersGroupTable.get(event);
	if (g != null) {
	    g.add(name);
	}

	// A handler for " ANY_PRIM" can handle any primitive, so it is also added to every cached
	// group except the lw-primitive and decision wildcard groups.
	if (event.equals(ANY_PRIM)) {
	    Enumeration e = handlersGroupTable.keys();
	    while (e.hasMoreElements()) {
		String key = (String) e.nextElement();
		if (!key.equals(ANY_LWPRIM) && !key.equals(ANY_DECISION)) {
		    g = (GroupableMenuGroup) handlersGroupTable.get(key);
		    g.add(name);
		}
	    }	
	}
    }
    /**
     * Mirror of addHandlersGroupTableEntry: removes the name from its event's cached group and,
     * for " ANY_PRIM" handlers, from every cached group except the lw-primitive and decision
     * wildcards.
     */
    private void removeHandlersGroupTableEntry(String name, String event) {
	GroupableMenuGroup g = (GroupableMenuGroup) handlersGroupTable.get(event);
	if (g != null) {
	    g.remove(name);
	}

	if (event.equals(ANY_PRIM)) {
	    Enumeration e = handlersGroupTable.keys();
	    while (e.hasMoreElements()) {
		String key = (String) e.nextElement();
		if (!key.equals(ANY_LWPRIM) && !key.equals(ANY_DECISION)) {
		    g = (GroupableMenuGroup) handlersGroupTable.get(key);
		    g.remove(name);
		}
	    }	
	}
    }


/**
 * Validate performs the following types of checks on the invariants
 * of the contents of this datafile:
 * 1. checks that the initial state has a state or decision definition
 * 2. checks that handled primitives have a primitive definition
 * 3. checks that all result-codes used are defined in the result-code
 *      list.
 * 4. checks that all handlers refer to existing states
 * 5. checks that all referred-to handlers have definitions
 * 6. checks that all handler definitions are valid identifiers
 * 7. checks that all result-codes are valid identifiers
 * 8. checks that all lw-primitives are valid identifiers
 * 9. checks that all decisions refer to valid results and states
 * 10. checks that all decision labels are valid identifers
 */
    public void validate() throws STDataFileException {

	// Checks run in a fixed order and the first failure throws, so the message names only the
	// first problem found. With checking off, nothing is examined and every datafile passes.
	if (errorCheckingEnabled) {
	    // check initial state
	    if (!validState(getInitialState())) {
		throw new STDataFileException("Invalid initial state: \"" + getInitialState() + "\"");
	    }

	    // check decisions
	    String[] decisions = getDecisions();
	    for (int i = 0; i < decisions.length; i++) {
		// check valid identifier
		validateName(decisions[i]);

		// check invariants
		STDecision decision = getDecision(decisions[i]);
		String[] transitions = decision.getTransitions();
		//check handler
		if (!validHandler(decision.getHandlerFxn())) {
		    throw new STDataFileException("Unknown handler: \"" + 
				     decision.getHandlerFxn() + "\" for the \"" + 
				     decisions[i] + "\" decision");
		}
		// A decision's handler must be registered for the " ANY_DECISION" event; a handler for a
		// primitive or lw-primitive is rejected here.
		if (!getHandler(decision.getHandlerFxn()).getEvent().equals(ANY_DECISION)) {
		    throw new STDataFileException("Invalid handler: \"" + 
				     decision.getHandlerFxn() + "\" for the \"" + 
				     decisions[i] + "\" decision");
		}		    
		// check results
		for (int j = 0; j < transitions.length; j++) {
		    String nextState = decision.getTransition(transitions[j]);
		    if (!validResultCode(transitions[j])) {
			throw new STDataFileException("Invalid result-code: \"" + 
					 transitions[j] + "\" for the \"" + 
					 decisions[i] + "\" decision");
		    }
		    if (!validState(nextState)) {
			throw new STDataFileException("Invalid state: \"" + 
					 nextState + "\" for the \"" + 
					 decisions[i] + "\" decision");
		    }
		}
	    }

	    // check states/handlers
	    String[] states = getStates();
	    for (int i = 0; i < states.length; i++) {
		// check valid identifier
		validateName(states[i]);
		// check invariants
		STState state = getState(states[i]);
		// A state's handled events are the keys of its handler table: a primitive name, an
		// lw-primitive name, or the literal " ANY_PRIM" or " ANY_LWPRIM".
		String[] prims = state.getHandledEvents();
		for (int j = 0; j < prims.length; j++) {
		    STDecision decision = state.getDecision(prims[j]);
		    // check handler
		    String handlerFxn = decision.getHandlerFxn();
		    if (!validHandler(handlerFxn)) {
			throw new STDataFileException("Unknown handler function \"" +
					 handlerFxn + "\" for \"" + 
					 prims[j] + "\" handler in " +
					 "the \"" + states[i] + "\" state");
		    }

		    // The handler function must exist before its event is read, so the unknown-handler
		    // check above must come first.
		    String prim = getHandler(handlerFxn).getEvent();
		    if (!isLwPrimitive(prims[j]) && 
			!isPrimitive(prims[j]) &&
			!prims[j].equals(ANY_PRIM) &&
			!prims[j].equals(ANY_LWPRIM)) {
			throw new STDataFileException("Unknown primitive or event \"" +
					 prims[j] + "\" in the \"" + 
					 states[i] + "\" state");
		    }
		    // check that the primitive matches the handler
		    if (    (isLwPrimitive(prims[j]) && 
			     !prim.equals(ANY_LWPRIM)) ||
			    (isPrimitive(prims[j]) &&
			     !prim.equals(prims[j]) &&
			     !prim.equals(ANY_PRIM))) {
			// Thrown when an lw-primitive key uses a handler not registered for " ANY_LWPRIM", or
			// a primitive key uses a handler registered for neither that primitive nor "
			// ANY_PRIM". For example, a handler for " ANY_DECISION" placed under a primitive key
			// fails here.
			throw new STDataFileException("Handler function " +
					 "type mismatch: \"" + handlerFxn + "\" "+
					 "handles \"" + prim + "\", not \"" + 
					 prims[j] + "\"");
		    }
    
		    // check result codes/next states
		    String[] transitions = decision.getTransitions();
		    for (int k = 0; k < transitions.length; k++) {
			String nextState = decision.getTransition(transitions[k]);
			if (!validResultCode(transitions[k])) {
			    throw new STDataFileException("Invalid result-code: \"" + 
					     transitions[k] + "\" for the \"" + 
					     prims[j] + "\" handler in the \"" + 
					     states[i] + "\" state");
			}
			if (!validState(nextState)) {
			    throw new STDataFileException("Invalid state: \"" + 
					     nextState + "\" for the \"" + 
					     transitions[k] + "\" result-code " +
					     "in the \"" +
					     states[i] + "\" state");
			}
		    }
		} 
	    }
    
	    // check validity of handlers
	    String[] handlers = getHandlers();
	    for (int i = 0; i < handlers.length; i++) {
		validateName(handlers[i]);
	    }

	    // check result-code names
	    String[] rcs = getResultCodes();
	    for (int i = 0; i < rcs.length; i++) {
		validateName(rcs[i]);
	    }
	    // check lw-primitive and primitive names
	    String[] lwPrims = getLwPrimitives();
	    String[] prims = getPrimitives();
	    // An lw-primitive must also differ from every primitive from the app file, since both
	    // share one event namespace.
	    for (int i = 0; i < lwPrims.length; i++) {
		validateName(lwPrims[i]);
		for (int j = 0; j < prims.length; j++) {
		    if (prims[j].equals(lwPrims[i])) {
			throw new STDataFileException("Found Lw Primitive \"" +
						lwPrims[i] + 
						"\" with same name as a primitive");
		    }
		}
	    } 
	}
    }

    /**
     * Public and static so callers can check a name before trying to add it.
     */
    static public void validateName(String name) throws STDataFileException {
	if (!validName(name)) {
	    throw new STDataFileException("\"" + name + "\" " +
				 "is not a valid identifier");
	}
    }
	    
    private static boolean validName(String name) {
	char[] cs;
		
	// A null name throws NullPointerException here instead of STDataFileException.
	cs = name.toCharArray();
		
	if (cs.length > 0) {
	    // Names follow Java identifier rules minus '$': "rc_1" passes, while "1rc", "a$b" and "
	    // ANY_PRIM" (leading space) fail.
	    if (!Character.isJavaIdentifierStart(cs[0]) || (cs[0] == '$')) {
		return false;
	    }
	    else {
		for (int i = 1; i < cs.length; i++) {
		    if (!Character.isJavaIdentifierPart(cs[i]) || cs[i] == '$') {
			return false;
		    }
		}
	    }
	}
	// The empty string skips the loop and is rejected by this length test.
	return cs.length > 0;
    }

    private boolean validResultCode(String name) {
	LinkedList rcList = datafile.getList("resultCodes");
	Object[] arr = rcList.toArray();
	for (int i = 0; i < arr.length; i++) {
	    if (name.equals((String) arr[i])) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Decisions count as valid targets as well as states, so transitions and the initial state may
     * point at either.
     */
    private boolean validState(String name) {
	String[] states = getStates();
	for (int i = 0; i < states.length; i++) {
	    if (name.equals(states[i])) {
		return true;
	    }
	}
	String[] decisions = getDecisions();
	for (int i = 0; i < decisions.length; i++) {
	    if (name.equals(decisions[i])) {
		return true;
	    }
	}
	return false;
    }

    private boolean validHandler(String name) {
	String[] handlers = getHandlers();
	for (int i = 0; i < handlers.length; i++) {
	    if (name.equals(handlers[i])) {
		return true;
	    }
	}
	return false;
    }

    private String makeErrMsg(String op, String msg) {
	return "operation \"" + op + "\" would have caused:\n" + msg;
    }

    /**
     * The array is sized from size() before enumerating, so the store must not change during the
     * call; key order is whatever the store's enumeration gives.
     */
    private static String[] getKeys(Hashstore hs) {
	String[] result = new String[hs.size()];
	Enumeration e = hs.keys();
	for (int i = 0; i < result.length; i++) {
	    result[i] = (String) e.nextElement();
	}
	return result;
    }

    /**
     * Used by both rename paths so that a state and a decision can never share a name, which
     * validState could not tell apart.
     */
    private void checkStateOrDecisionName(String name) 
					throws STDataFileException {
	String[] states = getStates();
	for (int i = 0; i < states.length; i++) {
	    if (name.equals(states[i])) {
		throw new STDataFileException("state \"" + name + "\" already exists");
	    }
	}
	String[] decisions = getDecisions();
	for (int i = 0; i < decisions.length; i++) {
	    if (name.equals(decisions[i])) {
		throw new STDataFileException("decision \"" + name + "\" already exists");
	    }
	}
    }

    /**
     * Only next-state values are rewritten; result-code keys are untouched. For example, a
     * transition {"ok": "Idle"} becomes {"ok": "Ready"} when renaming "Idle" to "Ready". Callers
     * must have taken clones first, since this method does no rollback.
     */
    private void renameStateOrDecision(String oldName, String newName) {
	// correct next-state references in decisions/states
	Hashstore states = datafile.getHashstore("states");
	String[] stateNames = getKeys(states);
	for (int i = 0; i < stateNames.length; i++) {
	    Hashstore state = states.getHashstore(stateNames[i]);
	    Hashstore handlers = state.getHashstore("handlers");
	    String[] handlerNames = getKeys(handlers);
	    for (int j = 0; j < handlerNames.length; j++) {
		Hashstore handler = handlers.getHashstore(handlerNames[j]);
		Hashstore transitions = handler.getHashstore("nextState");
		if (transitions != null) {
		    String[] rcNames = getKeys(transitions);
		    for (int k = 0; k < rcNames.length; k++) {
			String nextState = (String) transitions.get(rcNames[k]);
			if (oldName.equals(nextState)) {
			    transitions.put(rcNames[k], newName);
			}
		    }
		}
	    }
	}
	Hashstore decisions = datafile.getHashstore("decisions");
	String[] decisionNames = getKeys(decisions);
	for (int i = 0; i < decisionNames.length; i++) {
	    Hashstore decision = decisions.getHashstore(decisionNames[i]);
	    Hashstore transitions = decision.getHashstore("nextState");
	    if (transitions != null) {
		String[] rcNames = getKeys(transitions);
		for (int k = 0; k < rcNames.length; k++) {
		    String nextState = (String) transitions.get(rcNames[k]);
		    if (oldName.equals(nextState)) {
			transitions.put(rcNames[k], newName);
		    }
		}
	    }
	}

    }

/*
 * Converters upgrade a datafile from the current version to the next higher
 * version.
 */
    private interface STDataFileConverter {
	/**
	 * Each converter edits the store in place and assumes the layout produced by the converter
	 * before it.
	 */
	public void convert(Hashstore datafile);
    }

    /**
     * Must equal converters.length, since the constructor runs converters[version] through
     * converters[STDATAFILE_VERSION - 1].
     */
    private static final int STDATAFILE_VERSION = 2;
    /**
     * Index i upgrades a version-i file to version i+1, so new converters must be appended in
     * order.
     */
    private static STDataFileConverter[] converters = new STDataFileConverter[] {
	// Upgrades a datafile from version 0 to version 1: renames "events"
	// to "lwPrims" and " ANY_EVENT" to " ANY_LWPRIM".
	new STDataFileConverter() {
	    public void convert(Hashstore datafile) {
		// convert events -> lwPrims
		Object lwPrims = datafile.remove("events");
		// Old files kept lw-primitives under "events"; the list object is moved as is under the
		// new key.
		if (lwPrims != null) {
		    datafile.put("lwPrims", lwPrims);
		}
		// convert " ANY_EVENT" to " ANY_LWPRIM" in states
		Hashstore states = datafile.getHashstore("states");
		if (states != null) {
		    Enumeration e = states.keys();
		    while (e.hasMoreElements()) {
			Hashstore state = states.getHashstore(e.nextElement());
			Hashstore handlers = state.getHashstore("handlers");
			// State handler tables are keyed by event, so the old wildcard key is moved to the new
			// wildcard name with its entry unchanged.
			Object o = handlers.remove(" ANY_EVENT");
			if (o != null) {
			    handlers.put(" ANY_LWPRIM", o);
			}
		    }
		}
		// convert " ANY_EVENT" to " ANY_LWPRIM" in handlers
		Hashstore handlers = datafile.getHashstore("handlers");
		if (handlers != null) {
		    Enumeration e = handlers.keys();
		    while (e.hasMoreElements()) {
			Object key = e.nextElement();
			// At version 0 handler values are plain event strings, which is why getString works
			// here; converters[1] then wraps each string into a table.
			if (handlers.getString(key).equals(" ANY_EVENT")) {
			    handlers.put(key, " ANY_LWPRIM");
			}
		    }
		}
	    }
	},
	new STDataFileConverter() {
	    public void convert(Hashstore datafile) {
		// convert String handler-values to Hashstore values of form:
		// { "event": <string> }
		Hashstore handlers = datafile.getHashstore("handlers");
		if (handlers != null) {
		    // A new table is built and swapped in whole instead of overwriting entries while the
		    // old one is being enumerated.
		    Hashstore newHandlers = new Hashstore();
		    Enumeration e = handlers.keys();
		    while (e.hasMoreElements()) {
			String handler = (String) e.nextElement();
			String event = handlers.getString(handler);
			Hashstore newHandler = new Hashstore();
			newHandler.put("event", event);
			newHandlers.put(handler, newHandler);
		    }
		    // After this step each handler is a Hashstore whose "event" entry holds its event
		    // name, the form that getHandler and STHandler read.
		    datafile.put("handlers", newHandlers);
		}
	    }
	}
    };
}
