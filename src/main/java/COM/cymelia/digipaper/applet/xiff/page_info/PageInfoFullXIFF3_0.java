package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.WJRim.PackedImage;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.applet.xiff.ifd_info.IFDInfoBinaryImage;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.qsort.QuickSortVector;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

/**
 * This class implements the rendering logic for a full xiff 3.0 page.
 * 
 * The images of the page are sorted by layer.  The images in the
 * background layers are drawn first.  Then, for each following layer,
 * the binary images of an even (selector) layer are combined into one
 * mask, which is drawn onto the page and set as the mask of the images
 * in the layer just above it, which are then drawn.
 */
public class PageInfoFullXIFF3_0 extends PageInfoBlankPage {
        protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
        /**
         * Images with ImageLayer at most this value are drawn first, without masks.
         */
        protected static int BACKGROUND_LAYER = 1;

    protected static IFDInfoComparator_XIFF3_0_Layout comp_layout = new IFDInfoComparator_XIFF3_0_Layout();
    protected static Comparator_YCoord_Edge ycoord_edge_comp = new Comparator_YCoord_Edge();
    protected static Comparator_XCoord_LeftEdge xcoord_left_edge_comp = new Comparator_XCoord_LeftEdge();

    /**
     * toImage only reads this list; it rebuilds ifd_infos from it on every call, so toImage can be
     * repeated.
     */
    protected Vector orig_ifd_infos;
    protected IFD primary_ifd;
    protected IFDInfo ifdinfo_for_primary_ifd;

    /**
     * @param cp the Component to use to create a Graphics to draw onto
     * @param page_image the Image of the page we're adding the image
     *         that has the input layer and input index to
     * @param layer the layer that the image to be blatted belongs to
     * @param index the index that the image to be blatted is within its layer
     *
     * @return <tt>true</tt> if we successfully rendered an image indicated
     *         by the input layer and input index into <i>page_image</i>,
     *         <tt>false</tt> otherwise
     */
    protected boolean blatAnImage(Component cp,
                                  Image page_image,
                                  int layer,
                                  int index) {
        // Renders every entry matching layer and index, stops at the first failure, and returns
        // true when nothing matches.
        int i;
        int s = ifd_infos.size();
        for (i=0;i<s;i++) {
            IFDInfo ifdinfo = (IFDInfo) ifd_infos.elementAt(i);
            IFD ifd = ifdinfo.getIFD();
            if ((ifd.ImageLayer()==layer) &&
                (ifd.IndexInImageLayer()==index)) {
                if ((ifdinfo.renderImage(cp,page_image))==false) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * renders the images in the background layers of a xiff 3.0 page
     * (that is, those whose image layer is at most
     * <tt>BACKGROUND_LAYER</tt>).
     */
    protected boolean blatBackgroundImages(Component cp,Image page_image) {
        int i = 0;
        int s = ifd_infos.size();
        // Relies on ifd_infos being sorted by layer, so that the background images form a prefix.
        for (;(i<s)&&(((IFDInfo)(ifd_infos.elementAt(i))).getIFD().ImageLayer()<=BACKGROUND_LAYER);i++) {
        }
        dbg.dprint("PageInfoFullXIFF3_0 -- rendering "+i+" image(s) in image layer #"+BACKGROUND_LAYER+".",
                    DebugInfoPrinter.DBUG_CONTROL);
        boolean rv = blatImages(ifd_infos,0,i-1,cp,page_image);
        // remove the images we rendered from the working list of images
        remove_rendered_ifdinfos(i);
        return rv;
    }

    /**
     * Removes the first <tt>n</tt> elements of <i>ifd_infos</i>.
     */
    protected void remove_rendered_ifdinfos(int n) {
        int i;
        for (i=0;i<n;i++) {
            // Always removes from the front, so n must not exceed the list size.
            ifd_infos.removeElementAt(0);
        }
    }

    /**
     * Helper method for <tt>fill_uncovered_regions</tt>.<br><br>
     * 
     * <tt>entries</tt> is assumed to contain all pairs got from the ifd's
     * of the regions that are drawn in a PackedImage of width given
     * by <tt>p_img.width</tt>, starting at x-coordinate <tt>starting_x_coord</tt>
     */
    boolean fill_uncovered_regions_helper(PackedImage p_img,
                                          int starting_x_coord,
                                          Vector entries,
                                          int index_into_entries_first_edge) {
        Vector layers_that_need_coloring_in = new Vector();

        int first_y_coord,second_y_coord;
        first_y_coord =
            ((Pair_IFD_boolean)(entries.elementAt(index_into_entries_first_edge))).getYCoordinate();
        second_y_coord =
            ((Pair_IFD_boolean)(entries.elementAt(index_into_entries_first_edge+1))).getYCoordinate();
        // A zero-height strip has nothing to check.
        if (first_y_coord==second_y_coord) {
            /*
                We assume that a region was previously found, and filled
                *all the way up to* <second_y_coord>.
            */
            return true;
        }
    
        int g_xcoord = starting_x_coord;
        int right_x_coord = g_xcoord + p_img.width;
        int i;
    
        /*
            Find all the regions whose lower edge reaches at least
            down to <second_y_coord>
        */
        for (i=0;i<=index_into_entries_first_edge;i++) {
            Pair_IFD_boolean entry = (Pair_IFD_boolean) entries.elementAt(i);
            if (entry.b) {
                IFD entry_ifd = entry.i;
                // Only entries at or before the strip's first edge are considered, and only if
                // YPosition + ImageLength reaches the strip's lower edge.
                if (entry_ifd.YPosition()+entry_ifd.ImageLength >= second_y_coord) {
                    layers_that_need_coloring_in.addElement(entry_ifd);
                }
            }
        }
        /*
            Sort the layers that need to be colored in by xcoord-of-left-edge
        */
        QuickSortVector.Sort(layers_that_need_coloring_in,xcoord_left_edge_comp);
        /*
            Go through each of these, to find the areas that
            haven't been covered yet
        */
        int curr_left_x_coord = g_xcoord;
        int s = layers_that_need_coloring_in.size();
        for (i=0;i<s;i++) {
            IFD c_ifd = (IFD) layers_that_need_coloring_in.elementAt(i);
            int c_ifd_left_edge = c_ifd.XPosition();
            // Sweeps left to right: an image at x 0 with width 50 followed by one at x 60 leaves
            // the gap 50 to 60 and fails.
            if (c_ifd_left_edge > curr_left_x_coord) {
                /*
                    Then we would need to color in a black strip (this
                    shouldn't be the case, but maybe something was wrong
                    with the xiff)
                */
                dbg.dprint("WART:We would color black the rectangle specified by ("
                            +curr_left_x_coord+","+first_y_coord+"), ("+
                            c_ifd_left_edge+","+second_y_coord+").",
                            DebugInfoPrinter.DBUG_ERROR);
                return false;
            }
            curr_left_x_coord = c_ifd_left_edge + c_ifd.ImageWidth;
        }
        return true;
    }

    /**
     * We scan the <tt>IFD</tt>'s of the images that have been drawn into
     * <i>p_img</i>, (that is, the first <tt>index_into_ifd_infos</tt> <tt>IFD</tt>'s in
     * <tt>ifd_infos</tt>), and check for rectangles that have <i>not</i> been
     * covered by those images.  Filling in such rectangles is not
     * supported, so finding one is reported as a failure.<br><br>
     * 
     * @param p_img the image to check
     * @param g_xcoord the x-coordinate of the left edge of <i>p_img</i>
     * @param index_into_ifd_infos the number of elements in <tt>ifd_infos</tt>
                   that have been drawn into <i>p_img</i>, and that
                   should therefore be used in checking for uncovered
               regions.
     *
     * @return <tt>false</tt> if something went wrong, <tt>true</tt> if nothing
     *         went wrong.
     */
    boolean fill_uncovered_regions(PackedImage p_img,
                                   int g_xcoord,
                                   int index_into_ifd_infos) {
        /*
            Collect the top and bottom edges of the images, sort them
            by y-coordinate, and check the strip between each pair of
            consecutive edges.
        */
        int s1 = 2*(index_into_ifd_infos+1);
        // Every image adds two edges; e.g. 3 images give 6 edges and 5 strips between consecutive
        // edges.
        Vector edges = new Vector(s1);
        int i;
        for (i=0;i<index_into_ifd_infos;i++) {
            IFDInfo a_info = (IFDInfo) ifd_infos.elementAt(i);
            IFD a_ifd = a_info.getIFD();
            edges.addElement(new Pair_IFD_boolean(a_ifd,true));
            edges.addElement(new Pair_IFD_boolean(a_ifd,false));
        }
        QuickSortVector.Sort(edges,ycoord_edge_comp);
        // With no images s is -1, the loop is skipped and the check passes.
        int s = 2*index_into_ifd_infos - 1;
        for (i=0;i<s;i++) {
          if (fill_uncovered_regions_helper(p_img,g_xcoord,edges,i)==false) {
            return false;
          }
        }
        return true;
    }

    /**
     * Combines the masks in the first <tt>layer_to_get</tt>+1 elements of
     * <i>ifd_infos</i> (which must all be binary images) into one mask.
     * 
     * @param layer_to_get the index of the last mask in <i>ifd_infos</i>
     *     that belongs to the selector layer
     * 
     * @return An array containing, in order: a packed image describing
     *         the mask of the indicated layer, an x-coordinate and a
     *         y-coordinate for the layer, and the x and y scale factors,
     *         all of which can then be used to mask a smooth image
     *         appropriately; or <tt>null</tt> if the mask couldn't be made.
     */
    Object [] get_one_mask_for_selector_layer(int layer_to_get) {
        Object [] return_val = new Object[5];
        // A single mask is returned as is, with no bounding box or coverage check.
        if (layer_to_get==0) {
                IFDInfoBinaryImage c_ifd_info = ((IFDInfoBinaryImage)
                                                 ifd_infos.elementAt(0));
                return_val[0] = c_ifd_info.getPackedImage();
                return_val[1] = new Integer(c_ifd_info.getXpos());
                return_val[2] = new Integer(c_ifd_info.getYpos());
                return_val[3] = new Float(c_ifd_info.getScaleFactorX());
                return_val[4] = new Float(c_ifd_info.getScaleFactorY());
                return return_val;
        }
        /*
            Find the bounding box of all the masks, then draw every mask
            into one packed image, using the coordinates of each mask
            to calculate its offset into that packed image.
        */
        int i;
        dbg.dprint("PageInfoFullXIFF3_0 -- creating a composite mask for a selector layer from "+(layer_to_get+1)+" masks.",DebugInfoPrinter.DBUG_XIFF_VERBOSE);
        IFDInfoBinaryImage example_ifd = ((IFDInfoBinaryImage)
                                (ifd_infos.elementAt(0)));
        IFD first_ifd = example_ifd.getIFD();
        int lowest_x_coord, lowest_y_coord, highest_x_coord, highest_y_coord;
        lowest_x_coord = first_ifd.XPosition();
        lowest_y_coord = first_ifd.YPosition();
        highest_x_coord = first_ifd.ImageWidth;
        highest_y_coord = first_ifd.ImageLength;
        float x_scale = example_ifd.getScaleFactorX();
        float y_scale = example_ifd.getScaleFactorY();
        IFDInfoBinaryImage biggest_mask = example_ifd;
        for (i=0;i<=layer_to_get;i++) {
            IFDInfoBinaryImage c_ifd_info = ((IFDInfoBinaryImage)
                                             ifd_infos.elementAt(i));
            IFD c_ifd = c_ifd_info.getIFD();
            // Every mask in the layer must share the first mask's scale factors, or no mask is
            // made.
            if ((c_ifd_info.getScaleFactorX()!=x_scale)||
                (c_ifd_info.getScaleFactorY()!=y_scale)) {
                dbg.dprint("PageInfoFullXIFF3_0 -- sorry, but we currently can't"+
                           "handle selector layers where the images are stored at"+
                           "different resolutions (and we just found such a"+
                           "selector layer).",DebugInfoPrinter.DBUG_ERROR);
                return null;
            }
            dbg.dprint("PageInfoFullXIFF3_0 -- component mask #"+i+" has bounding"+
                       " box given by ("+c_ifd.XPosition()+","+c_ifd.YPosition()+")"+
                       ", ("+(c_ifd.XPosition()+c_ifd.ImageWidth)+","+
                       (c_ifd.YPosition()+c_ifd.ImageLength)+").",
                       DebugInfoPrinter.DBUG_XIFF_VERBOSE);
            int this_mask_x_coord;
            this_mask_x_coord = c_ifd.XPosition();
            if (this_mask_x_coord<lowest_x_coord) {
                lowest_x_coord = this_mask_x_coord;
                biggest_mask = c_ifd_info;
            } else if (this_mask_x_coord>highest_x_coord) {
                highest_x_coord = this_mask_x_coord;
                biggest_mask = null;
                // the biggest mask is the empty mask
            }
            this_mask_x_coord += c_ifd.ImageWidth;
            if (this_mask_x_coord < lowest_x_coord) {
                lowest_x_coord = this_mask_x_coord;
                biggest_mask = null;
            } else if (this_mask_x_coord>highest_x_coord) {
                highest_x_coord = this_mask_x_coord;
                biggest_mask = c_ifd_info;
            }
    
            int this_mask_y_coord;
            this_mask_y_coord = c_ifd.YPosition();
            if (this_mask_y_coord<lowest_y_coord) {
                lowest_y_coord = this_mask_y_coord;
                biggest_mask = c_ifd_info;
            } else if (this_mask_y_coord>highest_y_coord) {
                highest_y_coord = this_mask_y_coord;
                biggest_mask = null;
                // the biggest mask is the empty mask
            }
            this_mask_y_coord += c_ifd.ImageLength;
            if (this_mask_y_coord < lowest_y_coord) {
                lowest_y_coord = this_mask_y_coord;
                biggest_mask = null;
            } else if (this_mask_y_coord>highest_y_coord) {
                highest_y_coord = this_mask_y_coord;
                biggest_mask = c_ifd_info;
            }
        }
        // The tracking above only proposes a candidate; it is kept only if its box equals the
        // union box exactly.
        IFD b_ifd = (biggest_mask == null) ? null : biggest_mask.getIFD();
        if ((b_ifd != null) && ((b_ifd.XPosition() != lowest_x_coord) || (b_ifd.YPosition() != lowest_y_coord) ||
            (b_ifd.ImageWidth != highest_x_coord-lowest_x_coord) || (b_ifd.ImageLength != highest_y_coord-lowest_y_coord))) {
            biggest_mask = null; // no one mask covers the bounding box of them all
        }
        PackedImage new_packed_img = null;
        // The union must fit within the primary IFD's width and length, or no mask is made.
        if ((highest_x_coord > primary_ifd.ImageWidth) || (highest_y_coord > primary_ifd.ImageLength)) {
            dbg.dprint("PageInfoFullXIFF3_0 -- a selector layer is bigger than the primary ifd for this page (we aren't handling that situation now).",DebugInfoPrinter.DBUG_ERROR);
            return null;
        }
    
        /*
            Either use the data of the biggest mask as the packed image,
            or create a new one from the bounding rectangle.
        */
        if (biggest_mask!=null) {
            // The other masks are blatted into this image below.
            new_packed_img = biggest_mask.getPackedImage();
        } else {
            // Each side gets one extra pixel: a union from x 10 to 110 gives width 101.
            new_packed_img = new PackedImage((highest_x_coord-lowest_x_coord)+1,
                                 (highest_y_coord-lowest_y_coord)+1);
        }
        for (i=0;i<=layer_to_get;i++) {
                IFDInfoBinaryImage bi_mi = (IFDInfoBinaryImage) ifd_infos.elementAt(i);
                if (bi_mi!=biggest_mask) {
                    // Offsets are from the union's top-left, using getXpos and getYpos.
                    PackedImage.blat(new_packed_img,
                                     bi_mi.getXpos()-lowest_x_coord,
                                     bi_mi.getYpos()-lowest_y_coord,
                                     bi_mi.getPackedImage());
                }

        }
        // The masks are still at the front of ifd_infos here; the caller removes them only after
        // this returns.
        if (!fill_uncovered_regions(new_packed_img,lowest_x_coord,layer_to_get+1)) {
            dbg.dprint("Couldn't fill in uncovered regions in a selector layer (doing that is not supported currently).  Bailing!",DebugInfoPrinter.DBUG_ERROR);
            return null;
        }
        return_val[0] = new_packed_img;
        return_val[1] = new Integer(lowest_x_coord);
        return_val[2] = new Integer(lowest_y_coord);
        return_val[3] = new Float(x_scale);
        return_val[4] = new Float(y_scale);
        return return_val;
    }


    /**
     * Are there still images in <i>ifd_infos</i> left to render?
     */
    
    protected boolean imagesLeftToRender() {
        if (ifd_infos.size()<=0) {
                return false;
        }
        return true;
    }
    
    
    /*
        Calling this method removes the foreground images it renders
        from the set of images to be rendered on this page.
    */
    protected boolean blatForegroundImages(Component cp,
                                           Image page_image) {
        int last_mask_x_coord = 0;
        int last_mask_y_coord = 0;
        float last_mask_x_scale = 0;
        float last_mask_y_scale = 0;
        /*
            When this loop starts, there are still images to render
            at the next image layer
        */
        while (imagesLeftToRender()) {
            IFD first_ifd = ((IFDInfo) ifd_infos.elementAt(0)).getIFD();
            int c_image_layer = first_ifd.ImageLayer();
            int hard_coded_selector_layer_bound = c_image_layer+1;
            // Reset on every pass, while the last_mask coordinates and scales carry over from
            // earlier passes.
            PackedImage c_selector_layer_mask = null;
            /*
                Either there are selector layers to render at this layer,
                or the images that are first in the queue belong to
                an image layer without a mask
            */
            
            int i = 0;
            int s = ifd_infos.size();
            boolean there_are_selector_layers_at_this_layer=false;
            // The selector prefix holds consecutive even-layer entries up to c_image_layer + 1;
            // when the first entry is odd it is empty.
            for (;(i<s)&&
                  ((((IFDInfo) ifd_infos.elementAt(i)).getIFD().ImageLayer()<=
                  (hard_coded_selector_layer_bound))&&
                  ((((IFDInfo) ifd_infos.elementAt(i)).getIFD().ImageLayer()%2)==0));
                i++) {
                there_are_selector_layers_at_this_layer = true;
                // Any entry in the prefix that is not a binary image fails the whole page.
                if (!(((IFDInfo) ifd_infos.elementAt(i)) instanceof IFDInfoBinaryImage)) {
                        dbg.dprint("PageInfoFullXIFF3_0 -- error: selector"+
                                   " layer "+(((IFDInfo) ifd_infos.elementAt(i)).getIFD().ImageLayer())+
                                   " is not a binary image (it's a "+
                                   (((IFDInfo) ifd_infos.elementAt(i)).getClass())+".",
                                   DebugInfoPrinter.DBUG_ERROR);
                        return false;
                }
            }
            
            if (there_are_selector_layers_at_this_layer) {
                dbg.dprint("PageInfoFullXIFF3_0 -- rendering selector layer #"+
                            c_image_layer+".",DebugInfoPrinter.DBUG_CONTROL);

                // i - 1 is the index of the last mask; the masks are removed even when building
                // the composite fails.
                Object [] rv = get_one_mask_for_selector_layer((i-1));

                // removing the mask images we just used
                remove_rendered_ifdinfos(i);

                // if we couldn't make a mask for this layer, return a failure
                if (rv==null) {
                    return false;
                }

                c_selector_layer_mask = (PackedImage) rv[0];
                last_mask_x_coord = ((Integer)(rv[1])).intValue();
                last_mask_y_coord = ((Integer)(rv[2])).intValue();
                last_mask_x_scale = ((Float)(rv[3])).floatValue();
                last_mask_y_scale = ((Float)(rv[4])).floatValue();
                
                Image reconstructed_img;
                reconstructed_img = cp.createImage(c_selector_layer_mask.toImage());

                if (reconstructed_img==null) {
                    dbg.dprint("PageInfoFullXIFF3_0 -- problems creating a Java image.  Window dead?",DebugInfoPrinter.DBUG_ERROR);
                    return false;
                }

                // The mask is drawn onto the page through the primary IFD's IFDInfo before the
                // images it masks.
                IFDInfo blatInfo = ifdinfo_for_primary_ifd;
                Graphics page_image_g;
                page_image_g = page_image.getGraphics();
                    
                if (page_image_g==null) {
                    dbg.dprint("PageInfoFullXIFF3_0 -- problems getting the graphics of a Java image.  Window dead?",DebugInfoPrinter.DBUG_ERROR);
                    return false;
                }

                // draw the packed image directly into the page_image
                if ((blatInfo.drawImage_simple(reconstructed_img,
                                               page_image_g,
                                               cp,
                                               last_mask_x_coord,
                                               last_mask_y_coord,
                                               c_selector_layer_mask.width,
                                               c_selector_layer_mask.height,
                                               last_mask_x_scale,
                                               last_mask_y_scale))==false) {
                    page_image_g.dispose();
                    return false;
                }
                page_image_g.dispose();
            }

            // A layer may end the list with masks only.
            if (imagesLeftToRender()==false) {
                    return true;
            }
    
            

            /*
                Now draw the smooth images at the same layer
            */
            if (((IFDInfo) ifd_infos.elementAt(0)).getIFD().ImageLayer()<=(
                   hard_coded_selector_layer_bound)) {
                int k;
                int s2 = ifd_infos.size();
                for (k=0;k<s2;k++) {
                    IFDInfo c_ifdinfo = (IFDInfo) ifd_infos.elementAt(k);
                    IFD c_ifd = c_ifdinfo.getIFD();
                    if (c_ifd.ImageLayer()>(hard_coded_selector_layer_bound)) break;
                    // set the mask for this image
                    c_ifdinfo.setMask(c_selector_layer_mask,
                                      last_mask_x_coord,
                                      last_mask_y_coord,
                                      last_mask_x_scale,
                                      last_mask_y_scale);


                    dbg.dprint("PageInfoFullXIFF3_0 -- rendering image #"+c_ifd.IndexInImageLayer()+
                               " in image layer #"+c_ifd.ImageLayer()+".",DebugInfoPrinter.DBUG_CONTROL);
                    if ((c_ifdinfo.renderImage(cp,page_image))==false) {
                        return false;
                    }
                }
                // Removes exactly the k images rendered, which form a prefix because of the sort;
                // on a render failure nothing is removed.
                remove_rendered_ifdinfos(k);
            }
        }
        return true;
    }


    /**
     * Create an image of this page (at reasonable resolution). <br>
     */
    public Image toImage(Component cp) {
        Image page_image = null;
        boolean we_failed = false;
        dbg.dprint("PageInfoFullXIFF3_0::toImage() begins",DebugInfoPrinter.DBUG_CONTROL_VERBOSE);

            // A working copy, so that rendering can consume entries without touching
            // orig_ifd_infos.
            ifd_infos = new Vector();
            int q = orig_ifd_infos.size();
            int i;
            for (i=0;i<q;i++) {
                IFDInfo c_ifd_info = (IFDInfo) orig_ifd_infos.elementAt(i);
                ifd_infos.addElement(c_ifd_info);
            }
            /*
                sort the vector by the layout comparison function
            */
            QuickSortVector.Sort(ifd_infos,comp_layout);
            /*
                Check for errors.  If one of the ifd's has a non-null
                error message, we fail.
            */
            int s = ifd_infos.size();
            // Any error message fails the page before anything is drawn.
            for (i=0;i<s;i++) {
                String err_msg = ((IFDInfo) ifd_infos.elementAt(i)).getErrorMessage();
                if (err_msg != null) {
                    dbg.dprint("PageInfoFullXIFF3_0 -- we had the following error reading the data for an ifd: "+err_msg,DebugInfoPrinter.DBUG_ERROR);
                    we_failed = true;
                    break;
                }
            }
        // call PageInfoBlankPage to create the image we're dumping the images to,
        if (we_failed==false) {
                page_image = super.toImage(cp);
                if (!blatBackgroundImages(cp,page_image)) {
                    we_failed = true;
                } else if (!blatForegroundImages(cp,page_image)) {
                    we_failed = true;
                } else {
                    dbg.dprint("PageInfoFullXIFF3_0::toImage() ends",DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
                }
        }

        /*
            If we failed somewhere above, then set <page_image> to the
            return value from creating a fake page object.
        */
        if (we_failed) {
            String err_msg;
            err_msg = "Problem rendering XIFF 3.0 page.";
            // On failure the partly drawn image is replaced by a fresh fake page.
            page_image = (new PageInfoFakePage(err_msg)).toImage(cp);
        }

        return page_image;
    }
    
    public PageInfoFullXIFF3_0(Vector ifd_infos,
                               IFDInfo ifdinfo_for_primary_ifd) {
        // With no list passed up, the page is exactly the primary IFD's size and does not grow
        // with other images.
        super((ifdinfo_for_primary_ifd.getIFD()).ImageWidth,
                   ifdinfo_for_primary_ifd.getIFD().ImageLength);
        this.orig_ifd_infos = ifd_infos;
        /*
            Store the primary ifd, which gives access to the master
            resolution
        */
        primary_ifd = ifdinfo_for_primary_ifd.getIFD();
        this.ifdinfo_for_primary_ifd = ifdinfo_for_primary_ifd;
        float xres,yres;
        xres = primary_ifd.XResolution().toFloat();
        yres = primary_ifd.YResolution().toFloat();

        // Add in the x and y-resolutions of the master image
        int s = this.orig_ifd_infos.size();
        int i;
        for (i=0;i<s;i++) {
            IFDInfo c_ifd_info = (IFDInfo) this.orig_ifd_infos.elementAt(i);
            // Every entry gets the primary IFD's resolutions, including the primary's own entry if
            // it is in the list.
            c_ifd_info.setXResolutionOfMasterImage(xres);
            c_ifd_info.setYResolutionOfMasterImage(yres);
        }
    } 
}
