/*
 * Orders IFDs by the x-position of their left edge so that a sort puts the leftmost image first;
 * equal positions tie.
 */
package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.util.CanCompareData;

/**
 * We order IFDs by the x-coordinate of their left edges.
 */
public class Comparator_XCoord_LeftEdge implements CanCompareData {
        public int compare(Object a, Object b) {
                IFD a_ = (IFD) a;
                IFD b_ = (IFD) b;
                int a_x_coord = a_.XPosition();
                int b_x_coord = b_.XPosition();
                // Compares rather than subtracts, so positions far apart (say Integer.MIN_VALUE
                // against 1) still give -1 without int overflow.
                if (a_x_coord > b_x_coord) {
                        return 1;
                } else if (a_x_coord == b_x_coord) {
                        return 0;
                } else {
                        return -1;
                }
        }
}
