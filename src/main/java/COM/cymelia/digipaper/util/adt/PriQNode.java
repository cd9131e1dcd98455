/*
 * Each node is a cell of PriQ's heap tree (left, right, parent) and also of its insertion-order
 * list (next, prev). PriQ moves values rather than nodes, so the shape never changes.
 */
package COM.cymelia.digipaper.util.adt;

import COM.cymelia.digipaper.util.Comparable;

// **************************************************************************
// *************************  LOCAL CLASS  **********************************
// **************************************************************************
   
/**
 *  Provides nodes of the priority queue class
 */
class PriQNode {

  public PriQNode left, right, parent;
  public PriQNode next, prev;
  public Comparable userdata;
  
  public PriQNode(Comparable arg) {
    userdata = arg;
  }

  /**
   * Exchanges only userdata and leaves every link in place; PriQ sifts values this way.
   */
  static void swap(PriQNode cur, PriQNode to_swap) {
    Comparable tmp = cur.userdata;
    cur.userdata = to_swap.userdata;
    to_swap.userdata = tmp;
  }
} // --------------------------------------------------- class:PriQNode ------

// **************************************************************************
