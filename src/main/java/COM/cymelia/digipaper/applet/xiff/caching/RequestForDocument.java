package COM.cymelia.digipaper.applet.xiff.caching;

import java.net.URL;

/**
 * This class is a request for a XIFF document
 * which is identified by a URL. It doesn't actually contain the
 * data downloaded from the URL, just the URL. 
 *
 */
public class RequestForDocument {

    protected static String TYPE_FILE_STR = "file";
    protected static String TYPE_DIRECTORY_STR = "directory";
    public static int TYPE_UNKNOWN = 0;
    public static int TYPE_FILE = 1;
    public static int TYPE_DIRECTORY = 2;

    protected URL url;
    protected String docType;

    public RequestForDocument(URL url, String type) {
        this.url = url;
        this.docType = type;
    }

    public URL getURL() { return url; }

    /**
     * Matching is exact and case-sensitive: "file" gives TYPE_FILE, but "File", any other string
     * or null gives TYPE_UNKNOWN.
     */
    public int getDocType() {
        if (docType == null)
            return TYPE_UNKNOWN;
        else if (docType.compareTo(TYPE_FILE_STR) == 0)
            return TYPE_FILE;
        else if (docType.compareTo(TYPE_DIRECTORY_STR) == 0)
            return TYPE_DIRECTORY;
        else
            return TYPE_UNKNOWN;
    }
}
