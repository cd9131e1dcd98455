package COM.cymelia.digipaper.util.adt;

// **************************************************************************
// *************************  LOCAL CLASS  **********************************
// **************************************************************************

/**
 *
 *  the FIFO queue shells out FifoElements instead of Object; each
 *  one is a link of the doubly linked ring
 *  
 */
public class FifoElement {

  protected FifoElement next;
  protected FifoElement prev;
  protected Object data;

  /**
   * Links stay null, so this element is not part of any ring.
   */
  public FifoElement() { }

  public FifoElement(Object data){ 
    // Self-linked ring of one; the single-element splice in addObjectBeforeCurrent relies on it.
    this.data = data; next = this; prev = this; 
  }

  public FifoElement getNext(){ return next; }
  public void setNext(FifoElement ptr){ next = ptr; }

  public FifoElement getPrev(){ return prev; }
  public void setPrev(FifoElement ptr){ prev = ptr; }

  public Object getData(){ return data; }

}

// **************************************************************************
