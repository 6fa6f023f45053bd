package ti.io;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Writer whose output can be paused.
 *
 * Functional Details:
 * Normal behavior is to forward along "writes" as they are encountered.
 * The notion of a "pause" occurs when _isPaused is true. In this state, 
 * output is collected line by line as discrete entries in a linked list,
 * and the held lines are written out in order once the writer is unpaused
 * and flushed or written to again.
 *
 * Usage Tips:
 * Multiple PausableWriters can be chained; the downstream Writers
 * behave normally.
 **/

public class PausableWriter extends Writer  {

  //The destination `write`s are handed off to
  private Writer _out;

  /**
   * Constructor for pausable output.
   *
   * @param outputDestination destination for this object's output.
   *
   * @param maxElementCount upper limit on the number of lines held while
   * paused; older lines are dropped. A negative value is treated as zero.
   */
  public PausableWriter(Writer outputDestination, int maxElementCount) {
    // A limit of zero holds no lines, so everything written while paused is dropped.
    if (maxElementCount < 0)
        maxElementCount = 0;
    _out = outputDestination;
    _maxElementCount = maxElementCount;

    _workingEntry = allocateWorkingEntry();
  }


  /**
   * Sets whether output is held back (true) or passed on (false).
   *
   * @param newPauseState the new pause state
   */
  public synchronized void setPaused(boolean newPauseState) {
    _isPaused = newPauseState;
  }

  public boolean isPaused() { return _isPaused; } 


  /*
   * Creates a new buffer used to gather the current line.
   *
   * @return New StringBuffer with an initial capacity of 100
   */
  protected static StringBuffer allocateWorkingEntry() {
    return new StringBuffer(100);
  }


  /**
   * Collects characters into lines; each completed line is passed on,
   * or kept in the history while paused.
   *
   * Error:
   * Throws an IOException if the writer has been closed or if
   * off + len exceeds cbuf.length.
   */
  public void write(char[] cbuf, int off, int len) throws IOException {

    // close() sets _out to null, so writing after close throws.
    if (_out==null)
      throw new IOException("In write, an unexpected null reference found");
  
    if (off + len > cbuf.length)
      throw new IOException("Improper arg lengths to write");

    if (_workingEntry == null)
      _workingEntry = allocateWorkingEntry();
    
    // Each held or forwarded line includes its newline. Text after the last newline stays in
    // _workingEntry; flush and close do not write it out.
    for (int i = off; i < off + len;i++) {
      _workingEntry.append(cbuf[i]);
      if (cbuf[i] == '\n') {
        processEntry(_workingEntry.toString());
        _workingEntry = allocateWorkingEntry();
      }
    } 
  }


  /*
   * Stores the line in the history if paused, otherwise writes out the
   * history followed by the line.
   *
   * @param theLine the complete entry line
   */
  private synchronized void processEntry(String theLine) throws IOException {

    // Only the newest _maxElementCount lines survive: with a limit of 4, ten paused lines leave
    // the last four.
    if (_isPaused) {
      //Gather entries, dropping the oldest beyond the limit.
      _history.addLast(theLine);
      while (_history.size() > _maxElementCount)
        _history.removeFirst();
    } else {
      //Dump history and this line out to destination
      flush();
      // Written after the flush above, so it is only pushed on by a later flush.
      _out.write(theLine);
    }
  }


  /**
   * Writes the held history to the destination if not paused, then
   * flushes the destination.
   */
  protected synchronized void writeHistory() throws IOException {

    if (_out==null)
      throw new IOException("In writeHistory, unexpected null reference found");

    // While paused the history is kept, but the destination is still flushed.
    if (!_isPaused)
      while (_history.size() > 0) {
        String nextToPrint = (String)_history.removeFirst();
        _out.write(nextToPrint);
      }

    _out.flush();
  }



  /*
   * Interface methods and helpers
   **/

  public void flush() throws IOException { 
    if (_out==null)
      throw new IOException("In flush, an unexpected null reference found");

    writeHistory(); 
    _out.flush();
  }

  public void close() throws IOException { 
    // Held lines and any partial line are not written before closing; later write or flush calls
    // throw.
    if (_out!=null) { //Closing an already closed writer does nothing
      _out.close();
      _out = null;
    }
  }

  //private object state and helpers.

  private int _maxElementCount = 0;
  private boolean _isPaused = false;
  private StringBuffer _workingEntry = null;
  private LinkedList _history = new LinkedList();

  // Self test; "-v" for verbose output, "-p" to force failures
  public static void main(String[] args) {

    boolean verbose = false;
    if (Arrays.asList(args).indexOf("-v") >= 0)
      verbose = true; 

  // With -p every expected result gets an extra character, so each check must report FAILED.
  String paranoid = "";
  if (Arrays.asList(args).indexOf("-p") >= 0)
    paranoid = "x"; 

  //Test Suite 1: validation of "Unpaused" behavior
  //                      i.e. act as a pass-through.
    String PASS = "PASSED:";
    String FAIL = "FAILED:";

  String testSeqStandard =
      "to be or " + "\n" + 
      "not to be " + "\n" + 
      "that is always a difficult question " + "\n" + 
      "whenever one asks whether " + "\n" + 
      "it is better to ignore the " + "\n" + 
      "slings and " + "\n" + 
      "arrows of outrageous fortune or " + "\n" + 
      "whatever else one " + "\n" + 
      "does during adversity" + "\n"; 

    if (verbose)
      System.out.println(" Sequence: " + testSeqStandard);

    String testName = "Standard operation test";
    CharArrayWriter dest = new CharArrayWriter();
    PausableWriter sut = new PausableWriter(dest, 100);
    PrintWriter driver = new PrintWriter(sut);
    driver.print(testSeqStandard);
    driver.flush();
  String expectedResult = testSeqStandard + paranoid; 
  String result = dest.toString();
  if (result.equals(expectedResult)) {
    System.out.println(PASS + testName);
  } else {
    System.out.println(FAIL + testName); 
    if (verbose)
      System.out.println(" Expected--->" + expectedResult);
    if (verbose)
      System.out.println(" Received--->" + result);
  }

  //Test Suite 2: pause and unpause
    String testSuiteName = "Simple Pause - ";

  CharArrayWriter dest1 = new CharArrayWriter();
  PausableWriter sut1  = new PausableWriter(dest1, 100);
  PrintWriter driver1 = new PrintWriter(sut1);

  String testName1 = testSuiteName + "Correct pause behavior";
  driver1.print(testSeqStandard);
  driver1.flush();
  // Once paused, the second copy is held, so the destination has only the first.
  sut1.setPaused(true);
  driver1.print(testSeqStandard);
  driver1.flush();
  expectedResult = testSeqStandard + paranoid; 
  result = dest1.toString();
  if (result.equals(expectedResult)) {
    System.out.println(PASS + testName1);
  } else {
    System.out.println(FAIL + testName1);
    if (verbose)
      System.out.println(" Expected--->" + expectedResult);
    if (verbose)
      System.out.println(" Received--->" + result);
  }

  //Unpause tests (mini-suite)
  String testName2 = testSuiteName + "Correct unpause and flush behavior";

  // Unpausing writes nothing by itself; the flush releases the held copy.
  sut1.setPaused(false);
  driver1.flush();
  expectedResult = testSeqStandard + testSeqStandard + paranoid; 
  result = dest1.toString();
  if (expectedResult.equals(result)) {
    System.out.println(PASS + testName2);
  } else {
    System.out.println(FAIL + testName2);
    if (verbose)
      System.out.println(" Expected--->" + expectedResult);
    if (verbose)
      System.out.println(" Received--->" + result);
  }

  String testName3 = testSuiteName + "Correct subsequent pause behavior";
  // After unpausing, new lines pass straight through.
  driver1.print(testSeqStandard);
  driver1.flush();
  expectedResult = testSeqStandard + testSeqStandard + testSeqStandard + paranoid; 
  result = dest1.toString();
  if (expectedResult.equals(result)) {
    System.out.println(PASS + testName3);
  } else {
    System.out.println(FAIL + testName3);
    if (verbose)
      System.out.println(" Expected--->" + expectedResult);
    if (verbose)
      System.out.println(" Received--->" + result);
  }

  //Test Suite 3: test drop behavior (mini-suite)
    String testName4 = "Dropping behavior";

  CharArrayWriter dest2 = new CharArrayWriter();
  PausableWriter sut2 = new PausableWriter(dest2, 4);
  PrintWriter driver2 = new PrintWriter(sut2);
    
  String inStart = "This\n is\n the\n beginning\n";
  String inDropped = "GROUCHO\n CURLY\n MOE\n FRED\n WILMA\n BARNEY\n";
  String inPushing = "of\n a\n beautiful\n friendship,\n";
  String inFinal = "don't\n you\n think,\n Sam?\n";
  
  driver2.print(inStart);
  driver2.flush();
  sut2.setPaused(true);
  driver2.print(inDropped);
  driver2.print(inPushing);
  // This flush comes while paused, so the held lines stay in the history.
  driver2.flush();
  
  sut2.setPaused(false);
  // The first line of inFinal flushes the held history out ahead of it.
  driver2.print(inFinal);
  driver2.flush();

  // Ten lines were held (six from inDropped, four from inPushing); with a limit of 4 only
  // inPushing survives.
  expectedResult = inStart + inPushing + inFinal + paranoid;
  result = dest2.toString();

  if (expectedResult.equals(result)) {
    System.out.println(PASS + testName4);
  } else {
    System.out.println(FAIL + testName4);
    if (verbose)
      System.out.println(" Expected--->" + expectedResult);
    if (verbose)
      System.out.println(" Received--->" + result);
  }
  }
}
