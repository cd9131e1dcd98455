package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.util.CanCompareData;

/**
 * Orders IFDInfos by their IFD's image layer. A negative layer marks a non-XIFF 3.0 image, which
 * sorts before layered ones. Within one layer, images sort by index in the layer. Otherwise the
 * lower layer comes first.
 */
public class IFDInfoComparator_XIFF3_0_Layout implements CanCompareData {
    public int compare(Object a, Object b) {
        IFD a_ = ((IFDInfo) a).getIFD();
        IFD b_ = ((IFDInfo) b).getIFD();
        int a_layer = a_.ImageLayer();
        int b_layer = b_.ImageLayer();
        if (a_layer < 0) {
            /*
             * If a is not xiff 3.0 but b is, a is smaller (that is, it
             * comes first), but if they're both not xiff 3.0, they should
             * be sorted in order of width, with the narrowest first.
             */
            if (b_layer > 0) {
                return -1;
            } else {
                // Equal widths fall through to -1, so the first argument sorts first.
                if (a_.ImageWidth > b_.ImageWidth) {
                    return 1;
                } else {
                    return -1;
                }
            }
        } else if (a_layer > 0 && b_layer < 0) {
            /*
             * If b is not xiff 3.0 but a is, b is uniformly smaller than a.
             */
            return 1;
        } else if (a_layer == b_layer) {
            /*
             * If two images are in the same layer, we arrange them
             * so that the image with the smallest index in the layer
             * comes first.
             */
            if (a_.IndexInImageLayer() > b_.IndexInImageLayer()) {
                return 1;
            } else {
                /*
                 * We assume that a != b
                 */
                return -1;
            }
        } else {
            if (a_layer > b_layer) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
