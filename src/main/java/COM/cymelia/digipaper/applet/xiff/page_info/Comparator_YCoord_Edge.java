package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.util.CanCompareData;

/**
 * We order Pair_IFD_boolean's by the y-coordinate specified in them.
 * <br><br>
 * If two Pair_IFD_boolean's have the same y-coordinate value, then
 * the pair with the larger x-position is bigger.
 */
public class Comparator_YCoord_Edge implements CanCompareData {
        /**
         * Sorts by y first, then by the IFD's x-position when the y values match. Zero is never
         * returned.
         */
        public int compare(Object a, Object b) {
                Pair_IFD_boolean a_ = (Pair_IFD_boolean) a;
                Pair_IFD_boolean b_ = (Pair_IFD_boolean) b;
                int a_y_coord = a_.getYCoordinate();
                int b_y_coord = b_.getYCoordinate();
                if (a_y_coord > b_y_coord) {
                        return 1;
                } else if (a_y_coord == b_y_coord) {
                        /*
                                Pairs with equal y-coordinates are never
                                reported as equal; the one with the smaller
                                x-position comes first.
                        */
                        if (a_.i.XPosition() > b_.i.XPosition()) {
                                return 1;
                        } else {
                                // Equal x-positions also end up here, so the first argument is
                                // reported as the smaller one.
                                return -1;
                        }
                } else {
                        return -1;
                }
        }
}
