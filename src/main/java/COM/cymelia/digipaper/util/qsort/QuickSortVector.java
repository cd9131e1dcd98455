/*
 * Sorts a Vector in place by recursive quicksort with Hoare partitioning around the first element;
 * one Sort takes an inclusive index range, the other spans the whole Vector.
 */
package COM.cymelia.digipaper.util.qsort;

import COM.cymelia.digipaper.util.CanCompareData;

import java.util.Vector;

public class QuickSortVector {

  private static void exchange (Vector sortArray, int idx1, int idx2) {
    Object tmp = sortArray.elementAt(idx1);
    sortArray.setElementAt(sortArray.elementAt(idx2), idx1);
    sortArray.setElementAt(tmp, idx2);
  }

  // Hoare partition of array[p..r] around element p; returns the split index.
  private static int Partition(Vector array, int p, int r, CanCompareData comparator) {
    Object x = array.elementAt(p);
    int i = p-1;
    int j = r+1;
    while(true) {
      do {
	j--;
      } while(comparator.compare(array.elementAt(j), x) > 0);
      do {
	i++;
      } while(comparator.compare(x, array.elementAt(i)) > 0);
      if(i < j) {
	exchange(array, i, j);
      } else {
	// The returned j lies in p..r-1, so both recursive ranges are smaller than p..r and the
	// recursion ends.
	return j;
      }
    }
  }

  public static void Sort (Vector array, int p, int r, CanCompareData comparator) {
    if(p < r){
      int q = Partition(array, p, r,comparator);
      Sort(array, p, q, comparator);
      Sort(array, q+1, r, comparator);
    }
  }

  public static void Sort (Vector array, CanCompareData comparator) {
    int p = 0;
    // An empty or one-element Vector gives r of -1 or 0, so the p < r test skips sorting.
    int r = array.size() -1;
    if(p < r){
      int q = Partition(array, p, r,comparator);
      Sort(array, p, q, comparator);
      Sort(array, q+1, r, comparator);
    }
  }
}
