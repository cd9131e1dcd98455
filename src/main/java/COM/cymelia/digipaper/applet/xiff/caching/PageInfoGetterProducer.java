/*
 * Hands each caller a new PageInfoGetter, and all of them share the one PageInfoReader. The
 * request data is ignored.
 */
package COM.cymelia.digipaper.applet.xiff.caching;

import COM.cymelia.digipaper.applet.xiff.PageInfoReader;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.caching.CanProduceGetters;

/**
 * A instance_getter_producer that produces instances of PageInfoGetter
 *
 */
public class PageInfoGetterProducer
    implements CanProduceGetters {
    
    protected PageInfoReader pi_reader;
    public PageInfoGetterProducer(PageInfoReader pi_reader) {
        this.pi_reader = pi_reader;
    }
    
    public CanGetObjects newGetter(Object request_data) {
        return new PageInfoGetter(pi_reader);
    }
}
