package COM.cymelia.digipaper.util.adt;

import COM.cymelia.digipaper.util.CanCompareData;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.GenericDataComparator;

// **************************************************************************
// *************************  LOCAL CLASS  **********************************
// **************************************************************************

/**
 *   We have added to the FIFO the ability to start searching at the "current"
 *   element instead of the first element added earliest.
 */
public 
class CircularQueue extends FifoBase
{
  /**
   * Debug output is off.
   */
  protected static DebugInfoPrinter dbg = new DebugInfoPrinter(false);

  /**
   * One shared instance, thrown only to leave the search loop in getElementWithData, where it is
   * caught.
   */
  protected static Exception _exception = new Exception();


  // *********************************************************************
  // *****************************  VARIABLES  ***************************
  // *********************************************************************

  CanCompareData comp;


  // *********************************************************************
  // *****************************  CONSTRUCTORS  ************************
  // *********************************************************************

  public CircularQueue() { this(new GenericDataComparator()); }

  /**
   * comp decides what counts as a match in getElementWithData and getAllMatching.
   */
  public CircularQueue(CanCompareData comp) { this.comp = comp; }
  

  public int compare(Object obj1, Object obj2)
  {
    return comp.compare(obj1, obj2);
  }



  // *********************************************************************
  // *****************************     METHODS     ***********************
  // *********************************************************************

  /**
   *  This adds data to the FIFO right before where the "current" 
   *  element is.   The added element is then made to be "current".
   */
  public synchronized FifoElement addObjectBeforeCurrent(Object data)
  {
    // These synchronized wrappers make each FifoBase operation atomic for this queue.
    return super.addObjectBeforeCurrent(data);	
  }

  public synchronized Object removeObjectAtCurrent()
  {
    return super.removeObjectAtCurrent();
  }

  /**
   *  Advancing the current poiner to the next element in the FIFO
   *  front-to-back sequence occurs in a circular fashion so after
   *  the last element, it automatically wraps around to the first
   *  element.
   */
  public synchronized void advanceCurrent()
  {
    // Ring links make this wrap from last to first; it does nothing when the queue is empty.
    if(cur!=null) cur = cur.getNext();
  }

  /**
   *  The current pointer gets moved to the previous element with 
   *  the queue being viewed in a 'ring' formation.
   */
  public synchronized void backupCurrent()
  {
	super.backupCurrent();	
  }

  /**
   *  Method that gives the current FIFO element for a more direct 
   *  access.
   */
  public synchronized FifoElement getCurrent()
  {
    return cur;
  }

  /**
   *  Method that gets the Object 'at' the current FIFO element that is 
   *  for a more direct access.
   */
  public synchronized Object getObjectAtCurrent()
  {
    // Null also comes back when the element's data is null, so null does not prove emptiness.
    if(cur==null) return null;
    else          return cur.getData();
  }

  /**
   *  Boolean to determine if the queue is empty 
   *  (is it?). 
   */
  public synchronized boolean isEmpty() {
    dbg.dprint("CircularQueue::isEmpty() starts");
    boolean result = super.isEmpty();
    dbg.dprint("CircularQueue::isEmpty() ends");
    return result;
  }

  public synchronized boolean removeFifoElement(FifoElement elt) {

    // Saved so the cursor can be put back after removing through it.
    FifoElement orig_cur = getCurrent();
    
    //  Make sure the user is not tring to attempt a "removeFifoElement"
    //  of a FifoElement that is not the CircularQueue

    if(orig_cur==null) return false;

    // Removed elements have null links, so an already-detached element is rejected here.
    if(elt.getNext()==null) return false;

    // Removal works only at current, so the cursor is moved to elt first.
    setCurrent(elt);
    // If elt was current, current becomes its successor and stays there.
    removeObjectAtCurrent();
    
    //  Restore the current indicator to the FifoElement it was
    //  pointing to before we did removeFifoElement(). (it if
    //  wasn't the one we removed)
    
    if(elt!=orig_cur) setCurrent(orig_cur);
    
    //  Successful removal.
    
    return true;
    
  }

  /**
   *  Returns the first FifoElement, searching from the current one
   *  around the ring, whose data matches the argument, or null if
   *  there is none.   The current pointer is reset back to where it
   *  was before the query.
   */
  public synchronized FifoElement getElementWithData(Object arg) {

    // The search moves the cursor, so it is restored on both exits.
    FifoElement orig_cur      = getCurrent();
    FifoElement found         = null;
    
	dbg.dprint("CircularQueue::getElementWithData() starts");

	try
	{
		// This local cur shadows the field. It starts null, so the loop runs at least once, unless
		// the queue is empty, where start is also null and no element is examined.
		FifoElement start = orig_cur, cur = null;
		while(start != cur)
		{
			found = getCurrent();
			// found now holds the matching element; the throw carries it to the catch block.
			if(comp.compare(found.getData(), arg) == 0) throw _exception;

			dbg.dprint("CircularQueue::getElementWithData() looping");

			advanceCurrent();
			cur = getCurrent();
		}
	}
	catch(Exception e)
	{	// Item has been found.  Restore
		// cursor and return.
		setCurrent(orig_cur);
		dbg.dprint("CircularQueue::getElementWithData() ends");
		// Returns the element found, with the cursor already restored.
		return found;
	}

	dbg.dprint("CircularQueue::getElementWithData() ends");

    //  Reset current element back to original.

    setCurrent(orig_cur);

	// A full lap found no match.
	return null;


  } // ----------------------------- method:getElementWithData() --------------


  /**
   *  Returns a CircularQueue holding all data equal to the passed
   *  argument.  This is the method equivalent to getElementWithData()
   *  except that all matches are returned, not just the first match 
   *  encountered.
   */
  public synchronized CircularQueue getAllMatching(Object arg)
  {
    // The result shares this queue's comparator.
    CircularQueue result = new CircularQueue(comp);

      FifoElement orig_cur = getCurrent();
      FifoElement cur      = null;
      // On an empty queue both pointers are null and the loop is skipped, so the result is empty.
      while(orig_cur != cur){

	  Object data = getCurrent().getData();
	  // Each match becomes the result's current element. Matches A, B, C read from current as C,
	  // B, A.
	  if(comp.compare(data,arg)==0)
            result.addObjectBeforeCurrent(data);

	  advanceCurrent();
	  cur = getCurrent();

      }
      // Cursor restored so the query has no visible side effect.
      setCurrent(orig_cur);

    return result;

  } // ----------------------------- method:getAllMatching() ------------------



  /**
   *  Find out how many elements are in this circular queue.
   */
  public synchronized int getNumElements() { return super.getNumElements(); }

}
