/*
 * Merges several token dictionaries into one decoder and reads canonical Huffman token codes from
 * a bit stream. Retrieve builds a cache key from the list of dictionary indices and returns the
 * decoder cached in the XIFFFile if there is one. Otherwise it starts a GetDictionaryThread for
 * each dictionary not yet loaded, waits on each thread's semaphore, then builds and caches a new
 * decoder. The constructor joins the dictionaries' use counts, tokens and JPEG buffers in list
 * order, so a token's overall index is its local index plus the sizes of all earlier dictionaries.
 * Huffman.createCodes then turns the merged use counts into the tables that readTokenCode walks.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.WJRim.PackedImage;
import COM.cymelia.digipaper.applet.xiff.DictionaryEntry;
import COM.cymelia.digipaper.applet.xiff.XIFFException;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.util.Vector;

public class TokenDecoder {
	
	protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
	
  int mAllUse[];
  PackedImage mAllToks[], mAllToks_bp2[];
  int  mFirstCodes[];
  int mTokenIndex[][];
  int mMinCode;

  byte[][] jpeg_buffers;
  public boolean iAmGray;

  TokenDecoder(TokenDictionary[] dicts) {
    int jpegcount = 0, usecount = 0, tokcount = 0;

    // An empty dicts array throws here, before the loop runs.
    if(dicts[0].toks_bp2 != null) {
      iAmGray = true;
    }
    for (int j = 0; j < dicts.length; j++) {
      if(dicts[j].toks_bp2 != null) iAmGray = true;	// gray if any is; the others' black tokens go in both planes
      if(dicts[j].jpeg_buffers != null) {
	jpegcount += dicts[j].jpeg_buffers.length;
      }
      usecount += dicts[j].uses.length;
      tokcount += dicts[j].toks.length;
    }
    mAllUse = new int[usecount];
    mAllToks = new PackedImage[tokcount];
    if(iAmGray) {
      mAllToks_bp2 = new PackedImage[tokcount];
    }
    
    jpeg_buffers = new byte[jpegcount][];

    int usepos = 0, tokspos = 0, jpegpos = 0;

    for (int j = 0; j < dicts.length; j++) {
      if(dicts[j].jpeg_buffers != null) {
	System.arraycopy(dicts[j].jpeg_buffers, 0, jpeg_buffers, jpegpos, dicts[j].jpeg_buffers.length);
	jpegpos += dicts[j].jpeg_buffers.length;
      }
      System.arraycopy(dicts[j].uses, 0, mAllUse, usepos, dicts[j].uses.length);
      usepos = usepos + dicts[j].uses.length;
      System.arraycopy(dicts[j].toks, 0, mAllToks, tokspos, dicts[j].toks.length);
      if(iAmGray) {
	// Copies toks.length entries even when reading from toks_bp2, so a second plane needs at least
	// as many tokens as the first.
	System.arraycopy(dicts[j].toks_bp2 != null ? dicts[j].toks_bp2 : dicts[j].toks, 0, mAllToks_bp2, tokspos, dicts[j].toks.length);
      }
      tokspos = tokspos + dicts[j].toks.length;
    }
    mFirstCodes = new int[32];
    mTokenIndex = new int[32][];
    // The returned value is the number of bits readTokenCode reads before it starts extending a
    // code.
    mMinCode = Huffman.createCodes(mAllUse, mFirstCodes, mTokenIndex);
  }

  /* To read a token code: use canonical Huffman.
     This routine returns an index of the character (pixel sequence). */

  int readTokenCode(Bitfile bf) {
    int code, l;
    code = bf.readCode(mMinCode);

    // The code grows one bit at a time while it is below the first code of its current length;
    // e.g. if mFirstCodes[2] is 2 and the first two bits are 01, then 1 < 2, so one more bit b is
    // read, giving (1<<1)|b at length 3.
    for (l = mMinCode; code < mFirstCodes[l]; l++, code = (code<<1) | bf.readCode(1));
    // The distance from the first code of the final length picks the token within that length's
    // list.
    return mTokenIndex[l][code - mFirstCodes[l]];
  }

  /* Retrieve a TokenDecoder as specified by the sequence of dictionary indices.
  */
  static TokenDecoder Retrieve(int[] dicts, XIFFFile xiff_file, Vector dcs_q) throws XIFFException {
    
    // Each index is preceded by a space, so [3, 12] gives " 3 12"; the same dictionaries in
    // another order get a separate cache entry.
    String key = "";
    TokenDecoder ret = null;
    
	  for(int j = 0; j < dicts.length; j++) {
	  	key += " ";
		  key += dicts[j];
	  }
    
    ret = (TokenDecoder)xiff_file.getTokenDecoder(key);
    
    if(ret == null) {

		  dbg.dprint("Retrieving non-cached token decoder", DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
  	  
		  TokenDictionary[] dict = new TokenDictionary[dicts.length];
		  DictionaryEntry  new_dict_entry;
		  GetDictionaryThread[] gdt = new GetDictionaryThread[dicts.length]; 

		  /* spawn a GetDictionaryThread for any dictionarys we don't have */
		  for(int j = 0; j < dicts.length; j++) {
		  	new_dict_entry = (DictionaryEntry)xiff_file.SymLib().get(new Integer(dicts[j]));
				if(new_dict_entry.dictionary == null) { /* spawn get dict thread */
					// The thread is added to dcs_q while holding that vector's lock, and it is
					// started only after the lock is released.
					synchronized (dcs_q) {
				
						dbg.dprint("Spawning thread to get dictionary: " + dicts[j], DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
							
						new_dict_entry.thread = new GetDictionaryThread(new_dict_entry, xiff_file);
						gdt[j] = new_dict_entry.thread;
						dcs_q.addElement(new_dict_entry.thread);
					}  /* end of synchronized(dcs_q)*/
					new_dict_entry.thread.start();
				} else {
					dbg.dprint("Getting cached dictionary : " + dicts[j], DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
						
					dict[j] = new_dict_entry.dictionary;
				}
		 }

			dbg.dprint("Waiting for GetDictionaryThreads to finish", DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
		
	  // wait for all our threads to finish 
		for(int j = 0; j < gdt.length; j++) {
			if(gdt[j] != null) {
					// The wait is skipped if the thread has already ended; otherwise P blocks on
					// the thread's semaphore.
					synchronized(gdt[j]) {
						if(gdt[j].isAlive()) {
							gdt[j].sem.P();
						}
					}
				
					// A finished thread that left token_dictionary null aborts the whole retrieval
					// with an XIFFException, and nothing is cached.
					if(gdt[j].token_dictionary == null) {
					 dbg.dprint("TokenDecoder: can't access dictionary: " + dicts[j], DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
					 throw new XIFFException("TokenDecoder can't access dictionary: " + dicts[j]);
					}
					dict[j] = gdt[j].token_dictionary;
		  }
			
	  }

		dbg.dprint("GetDictionaryThreads are finished now.", DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
		dbg.dprint("About to create new TokenDecoder", DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
	  
		// By this point every slot of dict has been filled, either from the symbol library or by a
		// thread.
		ret = new TokenDecoder(dict);
		xiff_file.putTokenDecoder(key, ret);

	  return ret;
	} else {
		dbg.dprint("Retrieving cached token decoder", DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
		return ret;
	}
  }
	
}
