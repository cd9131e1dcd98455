/*
 * Builds and wires the viewer's caching pipeline, where each layer is fed by the one below it.
 * Page descriptors come from a PageInfoReader through a PageInfo prefetcher and cache. Page images
 * come through a second prefetcher whose getters ask the PageInfo prefetcher for descriptors.
 * Thumbnails are built on the image prefetcher through a third cache. Objects are created first
 * and the caucus members are registered at the end, so every constructor receives its
 * collaborators by reference before they are filled.
 */
package COM.cymelia.digipaper.applet.xiff.caching;

import COM.cymelia.digipaper.applet.xiff.PageInfoReader;
import COM.cymelia.digipaper.applet.xiff.TIFFException;
import COM.cymelia.digipaper.applet.xiff.XIFFException;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.ifd_info.IFDInfoBinaryImage_getter_producer;
import COM.cymelia.digipaper.applet.xiff.ifd_info.IFDInfoJPEG_getter_producer;
import COM.cymelia.digipaper.applet.xiff.ifd_info.IFDInfo_getter_producer;
import COM.cymelia.digipaper.applet.xiff.ifd_info.tc.IFDInfoPosBlockColor_getter;
import COM.cymelia.digipaper.applet.xiff.ifd_info.tc.IFDInfoPosBlockGray_getter;
import COM.cymelia.digipaper.applet.xiff.ifd_info.tc.IFDInfoPosBlockMonochrome_getter;
import COM.cymelia.digipaper.applet.xiff.ifd_info.tc.IFDInfoPosBlock_getter_producer;
import COM.cymelia.digipaper.applet.xiff.page_info.PageInfoFakePage_getter;
import COM.cymelia.digipaper.applet.xiff.page_info.PageInfoFullXIFF3_0_getter;
import COM.cymelia.digipaper.applet.xiff.page_info.PageInfoStraightDigipaper_getter;
import COM.cymelia.digipaper.applet.xiff.thumbnails.ThumbnailGetterBottom;
import COM.cymelia.digipaper.applet.xiff.thumbnails.ThumbnailGetterTop;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.adt.SynchronousCaucus;
import COM.cymelia.digipaper.util.caching.CachingPrefetcher;
import COM.cymelia.digipaper.util.caching.CanProduceGettersCaucus;
import COM.cymelia.digipaper.util.caching.GenericCache;
import COM.cymelia.digipaper.util.caching.GenericGetter;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

/**
 * create all of the objects in the cache system
 *
 */
public class CacheSystemCreator {
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
    
    /**
     * Returns a caucus whose only member is an XIFFFileFromOneURL_getter. That getter casts the
     * sent data to RequestForDocument and bids 50 for file or unknown document types and 0 for
     * directories.
     */
    public static SynchronousCaucus create_xifffile_getter() {
        SynchronousCaucus xiff_getter_tree = new SynchronousCaucus();
        XIFFFileFromOneURL_getter xiff_getter
            = new XIFFFileFromOneURL_getter();
        xiff_getter_tree.addCaucusMember(xiff_getter);

        return xiff_getter_tree;
    }

    /**
     * Shared by the whole class; each call to create_caches replaces both caches with new
     * instances.
     */
    protected static GenericCache image_cache = null;
    protected static GenericCache page_info_cache = null;
    
    public static Object[] create_caches(
        int page_info_cache_size, int image_cache_size,
        int thumbnail_cache_size, Component c,
        XIFFFile xiff_file, URL doc_url)
        throws IOException,
               XIFFException,
               TIFFException {

        // Slots are filled at the end, in the order image prefetcher, reader, page info cache,
        // image cache, thumbnail top, thumbnail cache.
        Object[] return_objects = new Object[7];

	dbg.dprint("This version of the applet can display full XIFF 3.0 files.",
		   DebugInfoPrinter.DBUG_CONTROL);
	
        // *****************************************************
        // create the first getter that makes PageData objects
        // *****************************************************

        SynchronousCaucus page_info_top
            = new SynchronousCaucus();
            
        // Gets its four IFD getter producers only after every object has been constructed;
        // GenericGetter below wraps this caucus as the reader's lower getter.
        CanProduceGettersCaucus page_info_bottom
            = new CanProduceGettersCaucus();
        
        GenericGetter page_info_getter
            = new GenericGetter(
                page_info_bottom);
        
        PageInfoFakePage_getter fake_getter
            = new PageInfoFakePage_getter();
        
        PageInfoStraightDigipaper_getter digipaper_getter
            = new PageInfoStraightDigipaper_getter();
        
        PageInfoFullXIFF3_0_getter full_xiff_getter
            = new PageInfoFullXIFF3_0_getter();

        IFDInfoJPEG_getter_producer jpeg_getter_prod
            = new IFDInfoJPEG_getter_producer(
                xiff_file, doc_url);

        IFDInfoBinaryImage_getter_producer
            binary_image_getter_prod
            = new IFDInfoBinaryImage_getter_producer(xiff_file);
        
        IFDInfo_getter_producer ifdinfo_getter_prod
            = new IFDInfo_getter_producer();
        
        // Passed by reference to the pos-block producer while still empty; the monochrome, color
        // and gray getters are added later, and the producer sees them through the same object.
        SynchronousCaucus pos_block_getters
            = new SynchronousCaucus();
        
        IFDInfoPosBlockMonochrome_getter pos_block_monochrome_getter
            = new IFDInfoPosBlockMonochrome_getter();
        
        IFDInfoPosBlockColor_getter pos_block_color_getter
            = new IFDInfoPosBlockColor_getter();
        
        IFDInfoPosBlockGray_getter pos_block_gray_getter
            = new IFDInfoPosBlockGray_getter();

        IFDInfoPosBlock_getter_producer pos_block_getter_prod
            = new IFDInfoPosBlock_getter_producer(
                xiff_file, pos_block_getters, doc_url);
        
        // The reader receives both the lower getter and the upper caucus of fake,
        // straight-digipaper and full XIFF 3.0 page info getters.
        PageInfoReader bottom_info_reader
            = new PageInfoReader(
                xiff_file,
                page_info_getter, page_info_top);
        
        PageInfoGetterProducer pi_getter_producer
            = new PageInfoGetterProducer(bottom_info_reader);
        
        PageInfoDisposer page_info_disposer
            = new PageInfoDisposer();
        
        // =====================================================
        // create the page info cache that will cache PageInfo objects
        // as well as the prefetcher that will direct the pi_getter_producer
        // =====================================================
        
        page_info_cache
            = new GenericCache(
                page_info_cache_size,
                page_info_disposer);
        
        // Produces PageInfoGetters through pi_getter_producer and caches their results. When an
        // entry is evicted, PageInfoDisposer nulls the descriptor's page_info.
        CachingPrefetcher instance_prefetcher
            = new CachingPrefetcher(
                pi_getter_producer,
                page_info_cache,
                true,
                page_info_cache_size,
                "for PageInfo");
        
        // *******************************************************
        // create the second getter that makes Images
        // *******************************************************
        
        PageImageDisposer image_disposer
            = new PageImageDisposer();
        
        // On eviction, PageImageDisposer clears the request's image and asks for garbage
        // collection.
        image_cache
            = new GenericCache(
                image_cache_size,
                image_disposer);

        // Each PageImageGetter receives the PageInfo prefetcher as its source, so rendering a page
        // first fetches its descriptor through the PageInfo cache.
        PageImageGetterProducer image_getter_producer
            = new PageImageGetterProducer(instance_prefetcher);
        
 	// The page info and image prefetchers pass their cache sizes as the int argument, while the
 	// thumbnail prefetcher passes false and 1.
 	CachingPrefetcher image_prefetcher
                = new CachingPrefetcher(
                    image_getter_producer,
 		    image_cache,
 		    true,
        	    image_cache_size,
        	    "for Images");

        
        // Set after construction because the reader itself needed page_info_getter in its
        // constructor, and this closes the loop in the other direction.
        page_info_getter.setRecipient(
            bottom_info_reader);

        // Thumbnails are drawn from the image prefetcher, so every thumbnail goes through the page
        // image path.
        ThumbnailGetterBottom thumbnail_bottom
            = new ThumbnailGetterBottom(
                image_prefetcher,
                xiff_file,
                c);

        GenericCache thumbnail_cache
            = new GenericCache(thumbnail_cache_size);
        thumbnail_cache.setStringDefaultDisposer(
            "Flushing a thumbnail from the cache of thumbnails.");

        CachingPrefetcher thumbnail_prefetcher
            = new CachingPrefetcher(
                thumbnail_bottom,
                thumbnail_cache,
                false,
                1,
                "for Thumbnails");
        
        // The outermost thumbnail layer, handed back to the caller at index 4.
        ThumbnailGetterTop thumbnail_top
            = new ThumbnailGetterTop(
                thumbnail_prefetcher,
                xiff_file,
                c);
        
        page_info_bottom.addCaucusMember(jpeg_getter_prod);
        page_info_bottom.addCaucusMember(binary_image_getter_prod);
        page_info_bottom.addCaucusMember(pos_block_getter_prod);
        page_info_bottom.addCaucusMember(ifdinfo_getter_prod);

        page_info_top.addCaucusMember(fake_getter);
        page_info_top.addCaucusMember(digipaper_getter);
        page_info_top.addCaucusMember(full_xiff_getter);


        pos_block_getters.addCaucusMember(pos_block_monochrome_getter);
        pos_block_getters.addCaucusMember(pos_block_color_getter);
        pos_block_getters.addCaucusMember(pos_block_gray_getter);

        return_objects[0] = image_prefetcher;
        return_objects[1] = bottom_info_reader;
        return_objects[2] = page_info_cache;
        return_objects[3] = image_cache;
        return_objects[4] = thumbnail_top;
        return_objects[5] = thumbnail_cache;
        
        return return_objects;
    }
}
