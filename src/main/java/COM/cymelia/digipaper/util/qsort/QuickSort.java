/*
 * Sorts an Object array in place over an inclusive index range by recursive quicksort: Sort calls
 * Partition, which swaps elements through exchange around the range's first element, then sorts
 * each side.
 */
package COM.cymelia.digipaper.util.qsort;

import COM.cymelia.digipaper.util.CanCompareData;

public class QuickSort {

  private static void exchange (Object[] array, int idx1, int idx2) {
    Object tmp = array[idx1];
    array[idx1] = array[idx2];
    array[idx2] = tmp;
  }

  // Hoare partition of array[p..r] around array[p]; returns the split index.
  private static int Partition(Object[] array, int p, int r, CanCompareData comparator) {
    Object x = array[p];
    int i = p-1;
    int j = r+1;
    while(true) {
      do {
        j--;
      } while(comparator.compare(array[j], x) > 0);
      do {
        i++;
      } while(comparator.compare(x, array[i]) > 0);
      if(i < j) {
        exchange(array, i, j);
      } else {
        return j;
      }
    }
  }

  public static void Sort (Object[] array, int p, int r, CanCompareData comparator) {
    if(p < r) {
      // For [3,1,2] with p=0 and r=2, partition yields [2,1,3] and q=1, so the halves sorted next
      // are 0..1 and 2..2.
      int q = Partition(array, p, r, comparator);
      Sort(array, p, q, comparator);
      Sort(array, q+1, r, comparator);
    }
  }
}
