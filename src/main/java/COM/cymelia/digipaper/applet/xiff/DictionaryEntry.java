package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.applet.xiff.ifd_info.tc.GetDictionaryThread;
import COM.cymelia.digipaper.applet.xiff.ifd_info.tc.TokenDictionary;

/** small container class used to hold a token dictionary
  * and the thread fetching it */

public class DictionaryEntry { public int offset, size; public TokenDictionary dictionary; public GetDictionaryThread thread; }
