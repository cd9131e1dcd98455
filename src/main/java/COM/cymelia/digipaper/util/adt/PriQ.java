package COM.cymelia.digipaper.util.adt;

import COM.cymelia.digipaper.util.Comparable;

// **************************************************************************
// *************************  LOCAL CLASS  **********************************
// **************************************************************************
   
/**
 *   Priority Queue class
 */
public class PriQ {

  /**
   * Nodes form a binary tree for the heap and a list in level order, so last is always the
   * bottom-right node.
   */
  PriQNode root = null;
  PriQNode last = null;

  public PriQ() { }

  /**
   *  The first element according to some sort of priority.
   *  If the structure is empty then null is returned.
   */
  public Comparable first() {
    // The root holds a smallest item: no parent is gtThan its child.
    if(root==null) return null;
    else           return root.userdata;
  }

  /**
   *  Remove the first element according to its priority.
   */
  public void removeFirst() {

    // boundary case: only one element in tree

    if(root==last) {

      // Also covers an empty queue, where both are null, so removing from an empty queue does
      // nothing.
      last = null; root = null;

    } else {

      // first, get the last elt, and plug that in to the root
      // then we can throw away the last

      PriQNode last_elt = last;

      // replace root with last elt

      root.userdata = last_elt.userdata;

      // rip the last elt out of the tree
      
      if(last_elt.parent.right==last_elt)
      {
	// Unlinks the old last node from its parent slot.
	last_elt.parent.right = null;
      } else { 
	last_elt.parent.left = null;
      }
      // The previous node in level order becomes the new last.
      last_elt.prev.next = null; last = last_elt.prev;

      // traverse down the heap comparing and swapping as we 
      // go along
      
      PriQNode cur  = root;
      
      // check for sub-trees
      
      values: while(cur.left!=null) {
	
	// determine min. of sub-trees & left side
	
	PriQNode to_swap;
	// Picks the smaller child; on a tie the right child is chosen.
	if(cur.right==null)           to_swap = cur.left;
	else if(cur.right
		.userdata
		.gtThan(cur
			.left
			.userdata))       
	  to_swap = cur.left;
	else                          
	  to_swap = cur.right;

	// determine *if* need for swapping -- since loop gives it
	// a whirl with the minimum sub-tree
	
	if(!cur.userdata.gtThan(to_swap.userdata)) 
	{	
	  // Heap order is restored once cur is not greater than its smaller child.
	  break values;
	}
	else 
	{ 
		// swap data
	  PriQNode.swap(cur,to_swap);
	  // Only data moved, so the walk goes on from the child position.
	  cur              = to_swap;
	}

      }// end of loop values
      
    }  // end of else

  } // ---------------------------------- method:removeFirst() ---------------

  /**
   *  Adds the given item to the queue in the proper place, according to
   *  some sort of logical ordering.
   */

  // keep a ptr to the last so that we know when to add a new root
  // or continue the list; only one element can be added at a time, 
  // so well know when to traverse over etc.
    
  public void add(Comparable userdata)
  {	PriQNode new_node = new PriQNode(userdata);

	// initial case

	if(root==null)
	{	last = new_node; root = new_node;
	}
	else 
	{	
		// add node at end of list 

		new_node.prev = last;

		// insert the new node into the heap tree

		if(last.parent==null) { // no parent, so add to the left

			// last is the root, so the new node becomes the root's left child.
			last.left = new_node; new_node.parent = last; 

		} else if(last.parent.right==null){ //no right side yet

			 // last is a left child, so its sibling slot is free.
			 last.parent.right = new_node; 
			new_node.parent   = last.parent; 

			// there is a parent, and we the new node must
			// be placed in the next parent's left side

		} else {

			// Parent is full, so the new node becomes the left child of the parent's level-order
			// successor. Adding the fourth node: root 1 is full, 1.next is 2, so 4 goes under 2.
			last.parent.next.left  = new_node; 
			new_node.parent        = last.parent.next; 

		} // end of ifify


		//   Insert the node into the list also
		last.next = new_node; last = new_node;

		// using the priority rules, order the heap properly
		// since we basically just added an elt to the bottom of 
		// the heap tree.

		// get a ptr to the last elt and work on that

		PriQNode new_last = last;

		// we asume the destination is the root

		while((new_last.parent!=null)&&
		      (new_last.parent.userdata.gtThan(new_last.userdata)))
		{	PriQNode.swap(new_last,new_last.parent);
		
		  // advance to the parent again in order to keep 
                  // comparing
		
		  new_last = new_last.parent;

		} // end of while

	  } // end of add non-root


    } // ------------------------------------------ method:add() --------------

} // --------------------------------------------------- class:PriQ ----------


// **************************************************************************
