package COM.cymelia.digipaper.util.adt;

import COM.cymelia.digipaper.util.DebugInfoPrinter;

// **************************************************************************
// *************************  LOCAL CLASS  **********************************
// **************************************************************************

/**
 * 
 * Class which provides the necessary functionality for an implementation of 
 * a doubly linked list to be used as a FIFO data structure.  
 *
 *
 */ 
class FifoBase {
  protected static DebugInfoPrinter dbg = new DebugInfoPrinter(false);

  protected FifoBase() { }

  // *********************************************************************
  // *****************************  VARIABLES  ***************************
  // *********************************************************************

  protected FifoElement cur = null;
  /**
   * Kept in step with add and remove; isEmpty tests cur instead.
   */
  protected int num_elts = 0;

  // *********************************************************************
  // *****************************  METHODS  *****************************
  // *********************************************************************


  protected FifoElement addObjectBeforeCurrent(Object data) {
    dbg.dprint("FifoBase::addObjectBeforeCurrent starts");

    // if it's the first elt in the queue, there's no need to
    // advance, change pointers around -- just make this be the first element


    if(cur==null) cur = new FifoElement(data);
    else {

      // this means that there's more than one element in the queue; just
      // add this one by sewing it into the middle someplace

      // advance around and fix the pointers
      
      FifoElement new_elt = new FifoElement(data);
      // With one element this is cur itself, so the splice below yields a two-element ring.
      FifoElement tmp_ptr = cur.getPrev();
      
      // Ring B->A with cur A: N is linked in between, giving B->N->A, and N becomes current.
      new_elt.setNext(cur); cur.setPrev(new_elt);
      new_elt.setPrev(tmp_ptr);
      tmp_ptr.setNext(new_elt);
      
      // this new element is where the current ptr should now be pointing
      
      cur = new_elt;
      
    }

    // Counts every add, including the first.
    num_elts++;

    dbg.dprint("FifoBase::addObjectBeforeCurrent ends");

    // Returns the new element, which is now current.
    return cur;

  } // ------------------------- method:addObjectBeforeCurrent() --------------

  protected Object removeObjectAtCurrent() {
    dbg.dprint("FifoBase::removeObjectAtCurrent() starts");

    // return null if the queue is empty

    if(cur==null) return null;


    FifoElement removed_elt = cur;

    // general case is handled here; there's an elt we want to return
    // at this point, we can safely advance the ptr
    
    FifoElement tmp_ptr = cur.getPrev();
    Object data = cur.getData();
      
    // A self-linked predecessor means this was the only element, so the queue becomes empty.
    if(cur==tmp_ptr) cur = null;
    else {

      // Current moves to the successor of the removed element.
      cur = cur.getNext();
      cur.setPrev(tmp_ptr); tmp_ptr.setNext(cur);
      
    }

    num_elts--;

    // clear out

    removed_elt.setNext(null);
    removed_elt.setPrev(null);
    
    dbg.dprint("FifoBase::removeObjectAtCurrent() ends");

    return data;

  } // ---------------------------- method:removeObjectAtCurrent --------------


  protected void backupCurrent()
  {
    dbg.dprint("FifoBase::backupCurrent() starts");
    
    if(cur!=null) cur = cur.getPrev();
    
    dbg.dprint("FifoBase::backupCurrent() ends");
    
  } // --------------------------------------- method:backupCurrent() ---------



  protected void setCurrent(FifoElement arg)
  {
    // Ignored on an empty queue, where the cursor stays null.
    if(cur!=null) cur = arg;
  }

  protected boolean isEmpty()
   {
    if(cur==null) return true;
    else return false;
  }

  protected
  int getNumElements()
  {
    return num_elts;
  }




} // ------------------------------------------------ class:FifoBase ----------



// **************************************************************************
