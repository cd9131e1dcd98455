/*
 * Decodes a bilevel image stored as a two-dimensional run code into a PackedImage, one row at a
 * time, with each row's black runs coded against the runs of the row above. DecompressMMR sets up
 * two run arrays. For each row it calls DecompressMMRRow to fill the coding runs from the bit
 * stream, appends two end sentinels, paints the runs into the row's 64-bit words with
 * PaintRunsLine, then calls SwapRows so the finished row becomes the reference for the next. Input
 * bits pass through an int accumulator that FillAccumulator refills with bit-reversed bytes and
 * EmptyAccumulator drains, so the static decode tables are indexed by the accumulator's low bits.
 * The first row is decoded against a reference with no black runs, and extension or illegal codes,
 * unassigned make-up codes and rows with too many runs raise MalformedTKPException.
 */
package COM.cymelia.digipaper.applet.MMR;

import COM.cymelia.digipaper.applet.WJRim.MalformedTKPException;
import COM.cymelia.digipaper.applet.WJRim.PackedImage;

public class MMR {

    /**
     * Bytes of the compressed stream, read from mCompressedDataOffset onward as FillAccumulator
     * loads them.
     */
    byte mCompressedData[];
    /**
     * Index of the next byte FillAccumulator will load; it only moves forward and stops at
     * mCompressedData.length.
     */
    int mCompressedDataOffset; // in bytes
    /**
     * Destination bitmap; its width and height bound the decode, and its data rows receive the
     * painted runs.
     */
    PackedImage mImage;

    /**
     * Runs of the row being decoded. Entry 0 is a fixed run at -1, entries 1 to mRunsOffset-1 hold
     * decoded black runs as inclusive Left..Right pixel ranges, and two sentinels follow them.
     */
    Run32 mCodingRuns[];
    /**
     * Runs of the row above, laid out the same way; for the first row they describe a row with no
     * black runs.
     */
    Run32 mReferenceRuns[];
    /**
     * Index just past the last decoded run of the current row, so the sentinels go at this index
     * and the next, and PaintRunsLine paints runs 1 to mRunsOffset-1.
     */
    int mRunsOffset;
    /**
     * Buffered input bits with the next unread stream bit at bit 0; because bytes are bit-reversed
     * on load, masking the low bits yields the next code bits in reading order, ready to index the
     * reversed decode tables.
     */
    int mAccumulator;
    /**
     * Count of valid bits in mAccumulator; FillAccumulator raises it above 16 while input remains
     * and EmptyAccumulator lowers it.
     */
    int mAccumulatorSize; // in bits

    /**
     * Row being decoded; PaintRunsLine also uses it as the destination row index.
     */
    int mLines; //Counter for number of lines
    static final int codeLength=1;
static final int codeBits=0;
    /**
     * Decodes the whole image row by row, starting at compressedDataOffset. The accumulator and
     * run count are reset first so a decoder object can be reused. Within each row the order
     * matters: decode, append sentinels, paint, and swap last so the row just painted serves as
     * the reference for the next.
     */
    public void DecompressMMR(byte compressedData[], int compressedDataOffset, PackedImage packedImage) throws MalformedTKPException{
        mAccumulator=0;mAccumulatorSize=0;mRunsOffset=0;
        mCompressedData = compressedData;
        mCompressedDataOffset = compressedDataOffset;
        mImage = packedImage;

        // A row of width w holds at most (w+1)/2 black runs, reached when black and white pixels
        // alternate; 3 more slots hold the fixed run 0 and the two end sentinels. For w = 5 that
        // gives 3 + 3 = 6 slots.
        mReferenceRuns = new Run32[(mImage.width+1)/2+3];
        mCodingRuns = new Run32[(mImage.width+1)/2+3];
        // Each slot gets its own Run32; SwapRows later exchanges only the array references, so
        // these objects are reused for every row.
        for (int i = 0;i<(mImage.width+1)/2+3;i++){
            mReferenceRuns[i]=new Run32();
            mCodingRuns[i]=new Run32();
        }
        // initialize RefRuns and CodeRuns
        mCodingRuns[0].Right = mCodingRuns[0].Left = -1;
        // Slot 0 of both arrays stays at -1 for the whole decode, because row decoding writes from
        // index 1; it gives the scans a run lying left of every pixel.
        mReferenceRuns[0].Right = mReferenceRuns[0].Left = -1;
        // The first reference row holds no black runs: an empty run at the width (Left = width,
        // Right = width - 1) and a sentinel from width to Integer.MAX_VALUE, which stop the
        // searches for b1 and b2 at the right edge instead of running off the array.
        mReferenceRuns[1].Left = mImage.width;
        mReferenceRuns[1].Right = mImage.width - 1;
        mReferenceRuns[2].Left = mImage.width;
        mReferenceRuns[2].Right = Integer.MAX_VALUE;

        for (mLines = 0;mLines<mImage.height;mLines++){
            DecompressMMRRow();
            // These sentinels mirror the initial reference row's end; DecompressMMRRow has checked
            // there is room for both. After the swap they ensure the next row's scans of
            // mReferenceRuns reach a Left of at least width and a Right of Integer.MAX_VALUE.
            mCodingRuns[mRunsOffset].Left   = mImage.width;
            mCodingRuns[mRunsOffset].Right  = mImage.width - 1;
            mCodingRuns[mRunsOffset+1].Left = mImage.width;
            mCodingRuns[mRunsOffset+1].Right= Integer.MAX_VALUE;
            PaintRunsLine();
            SwapRows();
        }

    }

/**
 * Entry k has the low 32 - k bits set (0xFFFFFFFF shifted right by k); with pixel 0 at the most
 * significant bit it covers pixels k through 31. Example: entry 4 is 0x0FFFFFFF, pixels 4 to 31.
 */
static final long[] leftMask32 = {
    0xFFFFFFFFL, 0x7FFFFFFFL, 0x3FFFFFFFL,
    0x1FFFFFFFL, 0x0FFFFFFFL, 0x07FFFFFFL,
    0x03FFFFFFL, 0x01FFFFFFL, 0x00FFFFFFL,
    0x007FFFFFL, 0x003FFFFFL, 0x001FFFFFL,
    0x000FFFFFL, 0x0007FFFFL, 0x0003FFFFL,
    0x0001FFFFL, 0x0000FFFFL, 0x00007FFFL,
    0x00003FFFL, 0x00001FFFL, 0x00000FFFL,
    0x000007FFL, 0x000003FFL, 0x000001FFL,
    0x000000FFL, 0x0000007FL, 0x0000003FL,
    0x0000001FL, 0x0000000FL, 0x00000007L,
    0x00000003L, 0x00000001L
};
/**
 * Entry k has the top k + 1 of 32 bits set, covering pixels 0 through k; entry 0 is 0x80000000,
 * pixel 0 alone, and entry 31 covers all 32.
 */
static final long[] rightMask32 = {
    0x80000000L, 0xC0000000L, 0xE0000000L,
    0xF0000000L, 0xF8000000L, 0xFC000000L,
    0xFE000000L, 0xFF000000L, 0xFF800000L,
    0xFFC00000L, 0xFFE00000L, 0xFFF00000L,
    0xFFF80000L, 0xFFFC0000L, 0xFFFE0000L,
    0xFFFF0000L, 0xFFFF8000L, 0xFFFFC000L,
    0xFFFFE000L, 0xFFFFF000L, 0xFFFFF800L,
    0xFFFFFC00L, 0xFFFFFE00L, 0xFFFFFF00L,
    0xFFFFFF80L, 0xFFFFFFC0L, 0xFFFFFFE0L,
    0xFFFFFFF0L, 0xFFFFFFF8L, 0xFFFFFFFCL,
    0xFFFFFFFEL, 0xFFFFFFFFL,
};
    int mDest;

/**
 * 64-bit forms of the edge masks, filled once by initMask64; PaintRunsLine checks mMask64init and
 * builds them on first use.
 */
static long rightMask64[]=new long[64];
static long leftMask64[]=new long[64];
static boolean mMask64init = false;


    //
    // Top level decode table codes:
    //
    static final byte  cVertM3Offset = 0,  // go to vertical mode  Vr = R - 3
    cVertM2Offset = 1,  // go to vertical mode  Vr = R - 2
    cVertM1Offset = 2,  // go to vertical mode  Vr = R - 1
    cVert0Offset  = 3,  // go to vertical mode  Vr = R
    cVertP1Offset = 4,  // go to vertical mode  Vr = R + 1
    cVertP2Offset = 5,  // go to vertical mode  Vr = R + 2
    cVertP3Offset = 6,  // go to vertical mode  Vr = R + 3
    cPassCode     = 7,  // go to pass mode
    cHorizCode    = 8,  // go to horizontal mode
    cExtensionCode= 9,  // not supported
    cIllegalCode  = 10; // not supported
    /**
     * Seven low bits index the top-level table, which covers every mode code: the longest length
     * among mmrRevVertCodeLengths, cMMRPassLen and cMMRHorizLen is 7.
     */
    static final int cTopLevelCodeMask = 0x7F;
    /**
     * Maps the next 7 stream bits to one of the mode codes above; since an entry depends only on
     * the code's own bits, entries repeat for every setting of the bits that follow it. The caller
     * drops the code's length once its mode is known.
     */
    static final byte[] mmrRevTopLevelDecodes = {
        cIllegalCode, 3, 2, 3, cHorizCode, 3, 4, 3,
        cPassCode, 3, 2, 3, cHorizCode, 3, 4, 3,
        cVertM2Offset, 3, 2, 3, cHorizCode, 3, 4, 3,
        cPassCode, 3, 2, 3, cHorizCode, 3, 4, 3,
        cVertM3Offset, 3, 2, 3, cHorizCode, 3, 4, 3,
        cPassCode, 3, 2, 3, cHorizCode, 3, 4, 3,
        cVertP2Offset, 3, 2, 3, cHorizCode, 3, 4, 3,
        cPassCode, 3, 2, 3, cHorizCode, 3, 4, 3,
        cExtensionCode, 3, 2, 3, cHorizCode, 3, 4, 3,
        cPassCode, 3, 2, 3, cHorizCode, 3, 4, 3,
        cVertM2Offset, 3, 2, 3, cHorizCode, 3, 4, 3,
        cPassCode, 3, 2, 3, cHorizCode, 3, 4, 3,
        cVertP3Offset, 3, 2, 3, cHorizCode, 3, 4, 3,
        cPassCode, 3, 2, 3, cHorizCode, 3, 4, 3,
        cVertP2Offset, 3, 2, 3, cHorizCode, 3, 4, 3,
        cPassCode, 3, 2, 3, cHorizCode, 3, 4, 3  };

    //
    // White term decode table codes:
    //
    static final int  cBlackCode       = 0, // terminatingCode terminates black run
    cWhiteCode       = 1, // terminatingCode terminates white run
    cWhiteTermDecodeMask = 0xFF,
    cTermDecodeTableLengthOffset = 0x100,
    cBlackLSBitsMask = 0x0F,
    cShortBlackTermDecodeMask = 0x3F,
    cShortTermDecodeTableLengthOffset = 0x40,
    cBlackTermDecodeMask = 0xFF;

    /**
     * The first 256 bytes give a run length for each value of the next 8 bits, with anything above
     * 63 marking a make-up code rather than a terminating one; the second 256 bytes, at
     * cTermDecodeTableLengthOffset, give how many bits that code takes. Both halves are indexed by
     * mAccumulator & cWhiteTermDecodeMask.
     */
    static final byte[] mmrRevWhiteTermDecodes = {
    // Run lengths (values above 63 are not terminating codes)
    99, 3, 11, 5, 12, 9, 99, 6, 20, 99, 24, 14, 28, 4, 2, 7,
    23, 3, 27, 5, 39, 16, 99, 6, 19, 8, 55, 99, 10, 4, 2, 7,
    45, 3, 11, 5, 53, 9, 99, 6, 35, 99, 51, 15, 63, 4, 2, 7,
    13, 3, 99, 5, 43, 17, 99, 6, 1, 8, 99, 99, 10, 4, 2, 7,
    29, 3, 11, 5, 12, 9, 99, 6, 33, 99, 49, 14, 61, 4, 2, 7,
    47, 3, 59, 5, 41, 16, 99, 6, 31, 8, 57, 99, 10, 4, 2, 7,
    22, 3, 11, 5, 26, 9, 99, 6, 37, 99, 25, 15, 99, 4, 2, 7,
    13, 3, 18, 5, 21, 17, 99, 6, 1, 8, 99, 99, 10, 4, 2, 7,
    99, 3, 11, 5, 12, 9, 99, 6, 20, 99, 24, 14, 28, 4, 2, 7,
    23, 3, 27, 5, 40, 16, 99, 6, 19, 8, 56, 99, 10, 4, 2, 7,
    46, 3, 11, 5, 54, 9, 99, 6, 36, 99, 52, 15, 0, 4, 2, 7,
    13, 3, 99, 5, 44, 17, 99, 6, 1, 8, 99, 99, 10, 4, 2, 7,
    30, 3, 11, 5, 12, 9, 99, 6, 34, 99, 50, 14, 62, 4, 2, 7,
    48, 3, 60, 5, 42, 16, 99, 6, 32, 8, 58, 99, 10, 4, 2, 7,
    22, 3, 11, 5, 26, 9, 99, 6, 38, 99, 25, 15, 99, 4, 2, 7,
    13, 3, 18, 5, 21, 17, 99, 6, 1, 8, 99, 99, 10, 4, 2, 7,

    // Code lengths in bits
    0, 4, 5, 4, 6, 5, 0, 4, 7, 0, 7, 6, 7, 4, 4, 4,
    7, 4, 7, 4, 8, 6, 0, 4, 7, 5, 8, 0, 5, 4, 4, 4,
    8, 4, 5, 4, 8, 5, 0, 4, 8, 0, 8, 6, 8, 4, 4, 4,
    6, 4, 0, 4, 8, 6, 0, 4, 6, 5, 0, 0, 5, 4, 4, 4,
    8, 4, 5, 4, 6, 5, 0, 4, 8, 0, 8, 6, 8, 4, 4, 4,
    8, 4, 8, 4, 8, 6, 0, 4, 8, 5, 8, 0, 5, 4, 4, 4,
    7, 4, 5, 4, 7, 5, 0, 4, 8, 0, 7, 6, 0, 4, 4, 4,
    6, 4, 7, 4, 7, 6, 0, 4, 6, 5, 0, 0, 5, 4, 4, 4,
    0, 4, 5, 4, 6, 5, 0, 4, 7, 0, 7, 6, 7, 4, 4, 4,
    7, 4, 7, 4, 8, 6, 0, 4, 7, 5, 8, 0, 5, 4, 4, 4,
    8, 4, 5, 4, 8, 5, 0, 4, 8, 0, 8, 6, 8, 4, 4, 4,
    6, 4, 0, 4, 8, 6, 0, 4, 6, 5, 0, 0, 5, 4, 4, 4,
    8, 4, 5, 4, 6, 5, 0, 4, 8, 0, 8, 6, 8, 4, 4, 4,
    8, 4, 8, 4, 8, 6, 0, 4, 8, 5, 8, 0, 5, 4, 4, 4,
    7, 4, 5, 4, 7, 5, 0, 4, 8, 0, 7, 6, 0, 4, 4, 4,
    6, 4, 7, 4, 7, 6, 0, 4, 6, 5, 0, 0, 5, 4, 4, 4

    // End of table
    }; // mmrRevWhiteTermDecodes

    //
    // Black term decode tables
    //
    static final byte[] mmrRevBlackShortTermDecodes = {
    // Run lengths (values above 63 are not terminating codes)
    99, 3, 1, 2, 6, 3, 4, 2, 9, 3, 1, 2, 5, 3, 4, 2,
    99, 3, 1, 2, 6, 3, 4, 2, 7, 3, 1, 2, 5, 3, 4, 2,
    99, 3, 1, 2, 6, 3, 4, 2, 8, 3, 1, 2, 5, 3, 4, 2,
    99, 3, 1, 2, 6, 3, 4, 2, 7, 3, 1, 2, 5, 3, 4, 2,

    // Code lengths in bits
    0, 2, 3, 2, 4, 2, 3, 2, 6, 2, 3, 2, 4, 2, 3, 2,
    0, 2, 3, 2, 4, 2, 3, 2, 5, 2, 3, 2, 4, 2, 3, 2,
    0, 2, 3, 2, 4, 2, 3, 2, 6, 2, 3, 2, 4, 2, 3, 2,
    0, 2, 3, 2, 4, 2, 3, 2, 5, 2, 3, 2, 4, 2, 3, 2

    // End of table
    }; // mmrRevBlackShortTermDecodes

    /**
     * Used only when the next 4 bits are all zero: those 4 are dropped first and the following 8
     * bits index this table, whose lengths at cTermDecodeTableLengthOffset count only the bits
     * after the dropped 4. The 64-entry short table covers every other case, indexed by 6 bits
     * with its lengths at cShortTermDecodeTableLengthOffset.
     */
    static final byte[] mmrRevBlackLongTermDecodes = {
    // Run lengths (values above 63 are not terminating codes)
    99, 10, 13, 15, 18, 11, 17, 12, 99, 10, 23, 20, 25, 11, 14, 12,
    99, 10, 13, 99, 56, 11, 30, 12, 99, 10, 57, 21, 54, 11, 14, 12,
    99, 10, 13, 15, 52, 11, 48, 12, 99, 10, 44, 36, 99, 11, 14, 12,
    99, 10, 13, 28, 60, 11, 40, 12, 99, 10, 16, 0, 99, 11, 14, 12,
    99, 10, 13, 15, 18, 11, 17, 12, 99, 10, 50, 34, 99, 11, 14, 12,
    99, 10, 13, 26, 99, 11, 32, 12, 99, 10, 61, 42, 99, 11, 14, 12,
    99, 10, 13, 15, 99, 11, 62, 12, 99, 10, 46, 38, 99, 11, 14, 12,
    99, 10, 13, 19, 24, 11, 22, 12, 99, 10, 16, 0, 99, 11, 14, 12,
    99, 10, 13, 15, 18, 11, 17, 12, 99, 10, 23, 20, 25, 11, 14, 12,
    99, 10, 13, 99, 99, 11, 31, 12, 99, 10, 58, 21, 99, 11, 14, 12,
    99, 10, 13, 15, 99, 11, 49, 12, 99, 10, 45, 37, 99, 11, 14, 12,
    99, 10, 13, 29, 99, 11, 41, 12, 99, 10, 16, 0, 99, 11, 14, 12,
    99, 10, 13, 15, 18, 11, 17, 12, 99, 10, 51, 35, 99, 11, 14, 12,
    99, 10, 13, 27, 59, 11, 33, 12, 99, 10, 99, 43, 99, 11, 14, 12,
    99, 10, 13, 15, 55, 11, 63, 12, 99, 10, 47, 39, 53, 11, 14, 12,
    99, 10, 13, 19, 24, 11, 22, 12, 99, 10, 16, 0, 99, 11, 14, 12,

    // Code lengths in bits
    0, 3, 4, 5, 6, 3, 6, 3, 0, 3, 7, 7, 7, 3, 4, 3,
    0, 3, 4, 0, 8, 3, 8, 3, 0, 3, 8, 7, 8, 3, 4, 3,
    0, 3, 4, 5, 8, 3, 8, 3, 0, 3, 8, 8, 0, 3, 4, 3,
    0, 3, 4, 8, 8, 3, 8, 3, 0, 3, 6, 6, 0, 3, 4, 3,
    0, 3, 4, 5, 6, 3, 6, 3, 0, 3, 8, 8, 0, 3, 4, 3,
    0, 3, 4, 8, 0, 3, 8, 3, 0, 3, 8, 8, 0, 3, 4, 3,
    0, 3, 4, 5, 0, 3, 8, 3, 0, 3, 8, 8, 0, 3, 4, 3,
    0, 3, 4, 7, 7, 3, 7, 3, 0, 3, 6, 6, 0, 3, 4, 3,
    0, 3, 4, 5, 6, 3, 6, 3, 0, 3, 7, 7, 7, 3, 4, 3,
    0, 3, 4, 0, 0, 3, 8, 3, 0, 3, 8, 7, 0, 3, 4, 3,
    0, 3, 4, 5, 0, 3, 8, 3, 0, 3, 8, 8, 0, 3, 4, 3,
    0, 3, 4, 8, 0, 3, 8, 3, 0, 3, 6, 6, 0, 3, 4, 3,
    0, 3, 4, 5, 6, 3, 6, 3, 0, 3, 8, 8, 0, 3, 4, 3,
    0, 3, 4, 8, 8, 3, 8, 3, 0, 3, 0, 8, 0, 3, 4, 3,
    0, 3, 4, 5, 8, 3, 8, 3, 0, 3, 8, 8, 8, 3, 4, 3,
    0, 3, 4, 7, 7, 3, 7, 3, 0, 3, 6, 6, 0, 3, 4, 3

    }; // mmrRevBlackLongTermDecodes

    /**
     * Bit lengths of the pass and horizontal mode codes, dropped once the top-level table
     * identifies them.
     */
    static final int cMMRPassLen = 4, cMMRHorizLen = 3;

    /**
     * Bit length of each vertical code, indexed by top-level codes 0 to 6; code - cVert0Offset
     * turns the same code into an offset of -3 to +3.
     */
    static byte[] mmrRevVertCodeLengths = { 7, 6, 3, 1, 3, 6, 7 };


    // Second-level decode tables

    static final int cWeirdWhiteCode =   1664;


    // 0x0?
    static int[][] mmrRevWhiteNonTermNib0Decodes = {
                   new int[2], /* 0x00 */ new int[2], /* 0x01 */ new int[2], /* 0x02 */
                   new int[2], /* 0x03 */ new int[2], /* 0x04 */ new int[2], /* 0x05 */
                   new int[2], /* 0x06 */ new int[2], /* 0x07 */
        { 0, 11 }, /* 0x08 */ new int[2], /* 0x09 */ new int[2], /* 0x0A */ new int[2], /* 0x0B */
                   new int[2], /* 0x0C */ new int[2], /* 0x0D */ new int[2], /* 0x0E */
                   new int[2] /* 0x0F */
    };


    // 0x2?
    static int[][] mmrRevWhiteNonTermNib2Decodes = {
                   new int[2], /* 0x00 */ new int[2], /* 0x01 */ new int[2], /* 0x02 */
       { 1472, 5 }, /* 0x03 */ new int[2], /* 0x04 */ new int[2], /* 0x05 */
                   new int[2], /* 0x06 */ new int[2], /* 0x07 */ new int[2], /* 0x08 */
                   new int[2], /* 0x09 */ new int[2], /* 0x0A */
       { 1600, 5 }, /* 0x0B */ new int[2], /* 0x0C */ new int[2], /* 0x0D */ new int[2], /* 0x0E */
                   new int[2] /* 0x0F */
    };


    // 0x6?
    static int[][] mmrRevWhiteNonTermNib6Decodes = {
          { cWeirdWhiteCode, 2 }, /* 0x00 */
            { 576, 4 }, /* 0x01 */
            { 448, 4 }, /* 0x02 */
           { 1216, 5 }, /* 0x03 */
          { cWeirdWhiteCode, 2 }, /* 0x04 */
                { 960, 5 }, /* 0x05 */
                { 704, 5 }, /* 0x06 */
            { 256, 3 }, /* 0x07 */
          { cWeirdWhiteCode, 2 }, /* 0x08 */
                { 832, 5 }, /* 0x09 */
                { 512, 4 }, /* 0x0A */
           { 1344, 5 }, /* 0x0B */
          { cWeirdWhiteCode, 2 }, /* 0x0C */
                { 1088, 5 }, /* 0x0D */
                { 640, 4 }, /* 0x0E */
            { 256, 3 /* (redundant code) */ }  /* 0x0F */
    };


    // 0x9?
    static int[][] mmrRevWhiteNonTermNib9Decodes = {
        { 128, 1 } , /* 0x00 */ new int[2] , /* 0x01 */
        { 128, 1 } , /* 0x02 */ new int[2] , /* 0x03 */
        { 128, 1 } , /* 0x04 */ new int[2] , /* 0x05 */
        { 128, 1 } , /* 0x06 */ new int[2] , /* 0x07 */
        { 128, 1 } , /* 0x08 */ new int[2] , /* 0x09 */
        { 128, 1 } , /* 0x0A */ new int[2] , /* 0x0B */
        { 128, 1 } , /* 0x0C */ new int[2] , /* 0x0D */
        { 128, 1 } , /* 0x0E */ new int[2]   /* 0x0F */
    };


    // 0xA?
    static int[][] mmrRevWhiteNonTermNibADecodes = {
                   new int[2] , /* 0x00 */ new int[2] , /* 0x01 */ new int[2] , /* 0x02 */
                   { 192, 2 } , /* 0x03 */ new int[2] , /* 0x04 */ new int[2] , /* 0x05 */
                   new int[2] , /* 0x06 */ { 192, 2 } , /* 0x07 */ new int[2] , /* 0x08 */
                   new int[2] , /* 0x09 */ new int[2] , /* 0x0A */ { 192, 2 } , /* 0x0B */
                   new int[2] , /* 0x0C */ new int[2] , /* 0x0D */ new int[2] , /* 0x0E */
                   { 192, 2 } /* 0x0F */
    };


    // 0xB?
    static int[][] mmrRevWhiteNonTermNibBDecodes = {
                   new int[2] , /* 0x00 */ { 64, 1} , /* 0x01 */ new int[2]  /* 0x02 */,
                   { 64, 1} , /* 0x03 */ new int[2] , /* 0x04 */ { 64, 1} ,
                   new int[2] , /* 0x06 */ { 64, 1} , /* 0x07 */ new int[2] ,
                   {  64, 1} , /* 0x09 */ new int[2] , /* 0x0A */ {  64, 1} ,
                   new int[2] , /* 0x0C */ {  64, 1} , /* 0x0D */ new int[2] , /* 0x0E */
                   {  64, 1} /* 0x0F */
    };


    // 0xC?
    static final int[][] mmrRevWhiteNonTermNibCDecodes = {
        null , /* 0x00 */ null , /* 0x01 */ null , /* 0x02 */
        null , /* 0x03 */ null , /* 0x04 */ null , /* 0x05 */
                                            {320, 4} , /* 0x06 */ null , /* 0x07 */ null , /* 0x08 */
        null , /* 0x09 */ null , /* 0x0A */ null , /* 0x0B */
        null , /* 0x0C */ null , /* 0x0D */ {384, 4} , /* 0x0E */
                                                                null  /* 0x0F */
    };

    /**
     * White make-up codes decode two nibbles deep: the first 4 code bits pick a table here, null
     * being rejected, and the next 4 pick a {runLength, bitsStillToDrop} pair. A zero length, as
     * in the new int[2] entries, marks an unassigned code. A length of 5 means one more bit adds
     * 64. A length above 5, as in the {0, 11} entry, sends decoding on into the black tables.
     */
    static final int[][][] mmrRevWhite1stNibbleNonTermDecodes = {
        mmrRevWhiteNonTermNib0Decodes,         // 0x0?
            null,                           // 0x1?
            mmrRevWhiteNonTermNib2Decodes,  // 0x2?
            null,                           // 0x3?
            null,                           // 0x4?
            null,                           // 0x5?
            mmrRevWhiteNonTermNib6Decodes,  // 0x6?
            null,                           // 0x7?
            null,                           // 0x8?, nothing defined
            mmrRevWhiteNonTermNib9Decodes,  // 0x9?
            mmrRevWhiteNonTermNibADecodes,  // 0xA?
            mmrRevWhiteNonTermNibBDecodes,  // 0xB?
            mmrRevWhiteNonTermNibCDecodes,  // 0xC?
            null,                           // 0xD?, nothing defined
            null,                           // 0xE?, nothing defined
            null                            // 0xF?, not used
    };


      // 0x3?
    static final int[][] mmrRevBlackNonTermNib3Decodes = {
        null,             // 0x00
        {128, 4},        // 0x01
        null,             // 0x02
        null,             // 0x03
        null,             // 0x04
        null,             // 0x05
        null,             // 0x06
        null,             // 0x07
        null,             // 0x08
                 {192, 4},        // 0x09
        null,             // 0x0A
        null,             // 0x0B
        null,             // 0x0C
        null,             // 0x0D
        null,             // 0x0E
        null              // 0x0F
    };


    // 0x4?
    static final int[][] mmrRevBlackNonTermNib4Decodes = {
        null,             // 0x00
        null,             // 0x01
        null,             // 0x02
        null,             // 0x03
        null,             // 0x04
                 {1408, 5},       // 0x05
                 {768, 5},        // 0x06
        null,             // 0x07
        null,             // 0x08
                 {1280, 5},       // 0x09
                 {640, 5},        // 0x0A
                 {1536, 5},       // 0x0B

        null,             // 0x0C
        null,             // 0x0D
        null,             // 0x0E
        null              // 0x0F
    };


    // 0x8?
    static final int[][] mmrRevBlackNonTermNib8Decodes = {
                 {1792, 3},       // 0x00
                 {1856, 3},       // 0x01
                 {2112, 4},       // 0x02
                 {2368, 4},       // 0x03
                 {1984, 4},       // 0x04
                 {1920, 3},       // 0x05
                 {2240, 4},       // 0x06
                 {2496, 4},       // 0x07
                 {1792, 3},       // 0x08
                 {1856, 3},       // 0x09
                 {2176, 4},       // 0x0A
                 {2432, 4},       // 0x0B
                 {2048, 4},       // 0x0C
                 {1920, 3},       // 0x0D
                 {2304, 4},       // 0x0E
                 {2560, 4}        // 0x0F
    };


    // 0xA?
    static int[][] mmrRevBlackNonTermNibADecodes = {
        null,             // 0x00
        null,             // 0x01
        null,             // 0x02
        null,             // 0x03
        null,             // 0x04
        null,             // 0x05
        null,             // 0x06
        null,             // 0x07
        null,             // 0x08
        null,             // 0x09
        null,             // 0x0A
        null,             // 0x0B
        null,             // 0x0C
                 {256, 4},        // 0x0D
        null,             // 0x0E
        null              // 0x0F
    };


    // 0xC?
    static int[][] mmrRevBlackNonTermNibCDecodes = {
        null,             // 0x00
        null,             // 0x01
                 {384,4},         // 0x02
                 {64, 2},         // 0x03
              {1664,  5},         // 0x04
                 {1024, 5},       // 0x05
                 {512, 5},        // 0x06
                 {64, 2},         // 0x07
        null,             // 0x08
                 {896, 5},        // 0x09
                 {448, 4},        // 0x0A
                 {64, 2},         // 0x0B
                 {320, 4},        // 0x0C
                 {1152, 5},       // 0x0D
        null,             // 0x0E
                 {64,  2}         // 0x0F
    };

    /**
     * Same two-nibble scheme for black make-up codes, reached once the 4 leading zero bits are
     * gone. White decoding also enters here for its long codes, choosing a table by one nibble and
     * the entry by the next.
     */
    static int[][][] mmrRevBlack1stNibbleNonTermDecodes = {
        null,                           // 0x0?, not defined
        null,                           // 0x1?
        null,                           // 0x2?, not defined
        mmrRevBlackNonTermNib3Decodes,  // 0x3?
        mmrRevBlackNonTermNib4Decodes,  // 0x4?
        null,                           // 0x5?, not defined
        null,                           // 0x6?
        null,                           // 0x7?, not defined
        mmrRevBlackNonTermNib8Decodes,  // 0x8?
        null,                           // 0x9?, not defined
        mmrRevBlackNonTermNibADecodes,  // 0xA?
        null,                           // 0xB?, not defined
        mmrRevBlackNonTermNibCDecodes,  // 0xC?
        null,                           // 0xD?, not defined
        null,                           // 0xE?
        null                            // 0xF?, not used
    };

///////////////////////////////////////////////////////////////////////////////

//
// Bit-reversed value of every byte
//
static final byte reverseByte[] = {
0,
(byte)0x80, 0x40, (byte)0xC0, 0x20, (byte)0xA0, 0x60, (byte)0xE0, 0x10, (byte)0x90, 0x50,
(byte)0xD0, 0x30, (byte)0xB0, 0x70, (byte)0xF0, 0x08, (byte)0x88, 0x48, (byte)0xC8, 0x28,
(byte)0xA8, 0x68, (byte)0xE8, 0x18, (byte)0x98, 0x58, (byte)0xD8, 0x38, (byte)0xB8, 0x78,
(byte)0xF8, 0x04, (byte)0x84, 0x44, (byte)0xC4, 0x24, (byte)0xA4, 0x64, (byte)0xE4, 0x14,
(byte)0x94, 0x54, (byte)0xD4, 0x34, (byte)0xB4, 0x74, (byte)0xF4, 0x0C, (byte)0x8C, 0x4C,
(byte)0xCC, 0x2C, (byte)0xAC, 0x6C, (byte)0xEC, 0x1C, (byte)0x9C, 0x5C, (byte)0xDC, 0x3C,
(byte)0xBC, 0x7C, (byte)0xFC, 0x02, (byte)0x82, 0x42, (byte)0xC2, 0x22, (byte)0xA2, 0x62,
(byte)0xE2, 0x12, (byte)0x92, 0x52, (byte)0xD2, 0x32, (byte)0xB2, 0x72, (byte)0xF2, 0x0A,
(byte)0x8A, 0x4A, (byte)0xCA, 0x2A, (byte)0xAA, 0x6A, (byte)0xEA, 0x1A, (byte)0x9A, 0x5A,
(byte)0xDA, 0x3A, (byte)0xBA, 0x7A, (byte)0xFA, 0x06, (byte)0x86, 0x46, (byte)0xC6, 0x26,
(byte)0xA6, 0x66, (byte)0xE6, 0x16, (byte)0x96, 0x56, (byte)0xD6, 0x36, (byte)0xB6, 0x76,
(byte)0xF6, 0x0E, (byte)0x8E, 0x4E, (byte)0xCE, 0x2E, (byte)0xAE, 0x6E, (byte)0xEE, 0x1E,
(byte)0x9E, 0x5E, (byte)0xDE, 0x3E, (byte)0xBE, 0x7E, (byte)0xFE, 0x01, (byte)0x81, 0x41,
(byte)0xC1, 0x21, (byte)0xA1, 0x61, (byte)0xE1, 0x11, (byte)0x91, 0x51, (byte)0xD1, 0x31,
(byte)0xB1, 0x71, (byte)0xF1, 0x09, (byte)0x89, 0x49, (byte)0xC9, 0x29, (byte)0xA9, 0x69,
(byte)0xE9, 0x19, (byte)0x99, 0x59, (byte)0xD9, 0x39, (byte)0xB9, 0x79, (byte)0xF9, 0x05,
(byte)0x85, 0x45, (byte)0xC5, 0x25, (byte)0xA5, 0x65, (byte)0xE5, 0x15, (byte)0x95, 0x55,
(byte)0xD5, 0x35, (byte)0xB5, 0x75, (byte)0xF5, 0x0D, (byte)0x8D, 0x4D, (byte)0xCD, 0x2D,
(byte)0xAD, 0x6D, (byte)0xED, 0x1D, (byte)0x9D, 0x5D, (byte)0xDD, 0x3D, (byte)0xBD, 0x7D,
(byte)0xFD, 0x03, (byte)0x83, 0x43, (byte)0xC3, 0x23, (byte)0xA3, 0x63, (byte)0xE3, 0x13,
(byte)0x93, 0x53, (byte)0xD3, 0x33, (byte)0xB3, 0x73, (byte)0xF3, 0x0B, (byte)0x8B, 0x4B,
(byte)0xCB, 0x2B, (byte)0xAB, 0x6B, (byte)0xEB, 0x1B, (byte)0x9B, 0x5B, (byte)0xDB, 0x3B,
(byte)0xBB, 0x7B, (byte)0xFB, 0x07, (byte)0x87, 0x47, (byte)0xC7, 0x27, (byte)0xA7, 0x67,
(byte)0xE7, 0x17, (byte)0x97, 0x57, (byte)0xD7, 0x37, (byte)0xB7, 0x77, (byte)0xF7, 0x0F,
(byte)0x8F, 0x4F, (byte)0xCF, 0x2F, (byte)0xAF, 0x6F, (byte)0xEF, 0x1F, (byte)0x9F, 0x5F,
(byte)0xDF, 0x3F, (byte)0xBF, 0x7F, (byte)0xFF
};

//
/**********************************************
/
/  FUNCTION:    initMask64
/
/  PURPOSE:     Build the 64 bit masks from the 32 bit ones
/
***********************************************/
//
private static void initMask64()
{
    // For a pixel k below 32 the edge lies in the high half of the 64-bit word: the right mask is
    // the 32-bit mask moved up, and the left mask also sets the whole low half. Example: k = 4
    // gives a left mask of 0x0FFFFFFFFFFFFFFF, pixels 4 to 63.
    for (int i = 0; i < 32; i++) {
        rightMask64[i] = rightMask32[i] << 32;
        leftMask64[i]  = (leftMask32[i] << 32) | 0xFFFFFFFFL;
    }
    // For k of 32 or more the edge lies in the low half: the right mask keeps the whole high half
    // set and the left mask is the 32-bit mask unchanged. Example: k = 40 gives a right mask of
    // 0xFFFFFFFFFF800000, pixels 0 to 40.
    for (int i = 32; i < 64; i++) {
        rightMask64[i] = rightMask32[i - 32] | (0xFFFFFFFFL << 32);
        leftMask64[i]  = leftMask32[i - 32];
    }
    mMask64init = true;
}

//
/**********************************************
/
/  FUNCTION:    FillAccumulator
/
/  PURPOSE:     Fill bits in accumulator
/
***********************************************/
//
void FillAccumulator()
{
    // Holds one input byte as 0..255 for indexing reverseByte; the & 0x00FF keeps a negative
    // signed byte from producing a negative index.
    short  kacheInt;

    // Refills only when 16 or fewer bits remain, and at most two bytes are added, so the buffer
    // never holds more than 16 + 8 + 8 = 32 bits.
    if (mAccumulatorSize > 16)
        return;

    // Speed up decompression by fetching in two-byte increments
    if (mCompressedDataOffset <= mCompressedData.length - 2)
    {

        // Fetch two bytes of mCompressedData
        kacheInt = (short)(mCompressedData[mCompressedDataOffset]&0x00FF);
        // The byte is bit-reversed and placed above the bits already held, so its first stream bit
        // lands at the lowest free position. Example: with 3 bits held, the byte fills bits 3 to
        // 10.
        mAccumulator |= (reverseByte[kacheInt]&0x00FF) << mAccumulatorSize;
        mAccumulatorSize += 8;

        kacheInt = (short)(mCompressedData[mCompressedDataOffset+1]&0x00FF);
        mAccumulator |= (reverseByte[kacheInt]&0x00FF) << mAccumulatorSize;
        mAccumulatorSize += 8;

        mCompressedDataOffset += 2;
    }

    // Deal with any remainder
    else if (mCompressedDataOffset == mCompressedData.length - 1)
    {
        // Fetch last byte of mCompressedData
        kacheInt = (short)(mCompressedData[mCompressedDataOffset]&0x00FF);
        // Exactly one byte is left, so it is loaded alone. Once the data is used up neither branch
        // runs, and later lookups see the zero bits that EmptyAccumulator's unsigned shift brings
        // in.
        mAccumulator |= (reverseByte[kacheInt]&0x00FF) << mAccumulatorSize;
        mAccumulatorSize += 8;
        mCompressedDataOffset++;
    }
}

//
/**********************************************
/
/  FUNCTION:    EmptyAccumulator
/
/  PURPOSE:     Lose bits in accumulator
/
***********************************************/
//
void EmptyAccumulator( int bitCount ) throws MalformedTKPException
{
    // The unsigned shift discards the consumed low bits and brings zeros in from the top, so no
    // sign bits spread into the lookup masks; callers pass the length the tables report for the
    // code just read.
    mAccumulator >>>= bitCount;
    mAccumulatorSize -= bitCount;
}

    /**
     * Prints the current coding runs to standard error as a text row: one space per white pixel
     * between the previous run's Right and this run's Left, then one X per pixel of the run. Run 0
     * at -1 makes the first gap start at pixel 0.
     */
    void PaintRunsLineDebug(){
        int i,j;
        for (i = 1; i < mRunsOffset; i++) {
            for (j = 0; j < (mCodingRuns[i].Left - mCodingRuns[i - 1].Right -  1); j++)
                System.err.write(' ');
            for (j = 0; j < (mCodingRuns[i].Right - mCodingRuns[i].Left + 1); j++)
                System.err.write('X');
        }
        System.err.write('\n');
    }

    /**
     * ORs each decoded black run of the current row into mImage.data[mLines], where each long
     * holds 64 pixels with the leftmost in the most significant bit. Bits are only set, never
     * cleared, and the sentinels at mRunsOffset and above are not painted.
     */
    void PaintRunsLine(){
        int i;
        int left,right,leftl,rightl,iLeftPixel,iRightPixel;

        if (!mMask64init)
            initMask64();

        // Run through the coding runs and paint them into the image
        for (i = 1; i < mRunsOffset; i++) {

            // For speed--get these once for faster loading.
            left   = mCodingRuns[i].Left;
            right  = mCodingRuns[i].Right;
            // Clamping keeps runs that start before pixel 0 or spill past the right edge inside
            // the row; a run left empty by clamping, or a zero-length run with Left > Right, is
            // skipped.
            if (left < 0)
                left = 0;
            if (right > mImage.width - 1)
                right = mImage.width - 1;
            if (left > right)
                continue;
            // Word index and bit offset of each end. Example: Left = 70 and Right = 200 give words
            // 1 and 3 with pixel offsets 6 and 8.
            leftl  = left / 64;
            rightl = right / 64;
            iLeftPixel  = left % 64;
            iRightPixel = right % 64;


            // Store the runs into the image.
            if (leftl!= rightl){
                 mImage.data[mLines][leftl] |= leftMask64[iLeftPixel];
              // The fill value is -1L: the int 0xFFFFFFFF is -1 and widens with sign extension, so
              // every bit is set.
              for (int j = leftl + 1; j < rightl; j++)
                mImage.data[mLines][j] |= (long)0xFFFFFFFF|((long)0xFFFFFFFF << 32);

             mImage.data[mLines][rightl] |= rightMask64[iRightPixel];
            }
            else{
                // Both ends in one word: intersecting the masks leaves only the pixels between
                // them. Example: Left = 3 and Right = 5 give rightMask64[5] & leftMask64[3], bits
                // 60 down to 58.
                long linLine = rightMask64[iRightPixel] & leftMask64[iLeftPixel];
                mImage.data[mLines][leftl] |= linLine;
            }

        } // for mRunsOffset
    } // PaintRunsLine

    /**
     * Exchanges the array references so the row just decoded becomes the reference and the old
     * reference array is overwritten from index 1 for the next row; no runs are copied, and slot 0
     * of both stays at -1.
     */
    void SwapRows(){
        Run32[] linRunTrans = mCodingRuns;
        mCodingRuns = mReferenceRuns;
        mReferenceRuns = linRunTrans;
    }


//
/**********************************************
/
/  FUNCTION:    DecompressMMRRow
/
/  PURPOSE:     Decompress one row of compressed image data
/
***********************************************/
//
         /* === DecompressMMRRow ================================================
            Decompress a single row of mmr data.

            Example of a referenceRow:                | denotes run endpoints.

                         v     v              v    v       v          v
               |_________|_____|______________|____|_______|__________|_____|
                   b1    b2     b1             b2    b1       b2         b1    no more b1

            RunArray offsets:0   1      2      3     4        5         6

                       ^     ^           ^    ^        ^          ^
               _|______|_____|____|______|____|________|__________|_________
                   a0    a1    a0          a1   a0        a1        a0

            Note that the first element, RunArray[0] will always be a null run
            with Left = Right = -1, this allows the compression algorithm
            (which always is a b1,b2 run pair) to be consistent.  Notice also
            the last element of the array, RunArray[i], will be b1= b2 = Width
            this is not neccesarily a null run, but should be less than 5 bytes
            long.
            ==================================================================
         */
void DecompressMMRRow () throws MalformedTKPException
{
    int     firstLoop;
    int     a0;
    int     runIndex;
    int     refIndex;
    int     changePos;
    int     runEnd;
    int     value,number;
    byte    code,shortNum,longNum;
    int     whiteRunLength,blackRunLength,nibbleShift,nibbleRunLength;
    int[][] nibbleTable;

    // Run 0 is the fixed -1 run, so both indices start at 1; a0 is the pixel decoding has reached
    // in the coding row.
    runIndex   = 1;
    refIndex   = 1;
    a0         = 0;
    firstLoop  = 1;

    // Each pass decodes one mode code with the color at a0 being white. The row ends only when a0
    // reaches the width or a black run would start at or past it; every other way out is an
    // exception.
    rowLoop:
    for (;;)           // While there is data about to decode...
    {
        // Find the first reference run starting right of a0
        if (firstLoop == 0)
        {
            // Except on the first pass, find b1: the first reference run whose Left lies right of
            // a0. On the first pass a0 stands left of pixel 0, so a reference run starting at
            // pixel 0 still counts. The sentinel with Left = width stops this scan, since a0 is
            // below the width here.
            if (a0 >= mImage.width)  // If finished the line then break...
                break;  // Pinged off the rightedge
            while (mReferenceRuns[refIndex].Left <= a0)
                refIndex++;
        }

        firstLoop = 0;

        // Guards the writes to mCodingRuns[runIndex] below, rejecting a stream with more runs than
        // the array holds.
        if (runIndex >= mCodingRuns.length)
            throw new MalformedTKPException();

        // Decode the compressed element...
        FillAccumulator();
        // The mode code's length is dropped in each case below, after the mode is known.
        code = mmrRevTopLevelDecodes[mAccumulator & cTopLevelCodeMask];

        switch(code){
        case cVertM3Offset:
        case cVertM2Offset:
        case cVertM1Offset:
        case cVert0Offset:
        case cVertP1Offset:
        case cVertP2Offset:
        case cVertP3Offset:
            // VERTICAL -3..+3: start of a black run
            EmptyAccumulator(mmrRevVertCodeLengths[code]);
            // The new black run starts at b1 shifted by the vertical offset: code 0 gives b1 - 3,
            // code 3 gives b1 and code 6 gives b1 + 3. changeLoop then decodes where the run ends.
            changePos = mCodingRuns[runIndex].Left = mReferenceRuns[refIndex].Left + code - cVert0Offset;
            // Inside a black run that starts at changePos. This loop never completes normally; it
            // leaves only by break rowLoop, continue rowLoop or an exception, so control never
            // falls through into the top-level pass case. Pass and horizontal codes loop back
            // here.
            changeLoop:
            for ( ;; )
            {
                // A black run starting at or past the width lies outside the row; runIndex has not
                // been advanced, so the run is not kept.
                if (changePos >= mImage.width)  /* Off RHS */
                    break rowLoop;
                if (changePos < 0)
                    throw new MalformedTKPException();

                // Find b2 for this run: step back one, since the run that gave b1 may itself reach
                // changePos, then move right to the first reference run whose Right is at least
                // changePos. Run 0 (Right = -1) and the sentinel (Right = Integer.MAX_VALUE) bound
                // the scan.
                refIndex--;  /* step back to find b2 */
                while (mReferenceRuns[refIndex].Right < changePos)
                    refIndex++;

                // Get next code, which ends the black run
                FillAccumulator();
                // This code decides where the black run ends.
                code = mmrRevTopLevelDecodes[mAccumulator & cTopLevelCodeMask];
                switch(code){
                case cVertM3Offset:
                case cVertM2Offset:
                case cVertM1Offset:
                case cVert0Offset:
                case cVertP1Offset:
                case cVertP2Offset:
                case cVertP3Offset:
                    EmptyAccumulator(mmrRevVertCodeLengths[code]);
                    // Vertical: the run's last pixel is b2's Right shifted by the offset, and a0
                    // moves just past it, where the color is white again.
                    mCodingRuns[runIndex].Right = mReferenceRuns[refIndex].Right + code - cVert0Offset;
                    a0 = mCodingRuns[runIndex++].Right + 1;
                    continue rowLoop;

                case cPassCode:
                    // PASS MODE
                    EmptyAccumulator(cMMRPassLen);
                    // Pass inside a black run: the run goes on and changePos moves to the next
                    // reference run's Left, so the b2 search repeats from there.
                    if (refIndex + 1 >= mReferenceRuns.length)
                        throw new MalformedTKPException();
                    changePos = mReferenceRuns[refIndex + 1].Left;
                    break;

                case cHorizCode:
                    // Horizontal inside a black run: a black length ends this run, then a white
                    // length gives where the next black run starts, and changeLoop continues with
                    // that new run.
                    EmptyAccumulator(cMMRHorizLen);
                    for (;;)  // Peel off Black Run Length
                    {
                        FillAccumulator();
                        // Non-zero low 4 bits select the 6-bit short table; otherwise the 4 zero
                        // bits are dropped and the next 8 bits index the long table.
                        if ((mAccumulator & cBlackLSBitsMask) != 0){
                            value = mAccumulator & cShortBlackTermDecodeMask;
                            shortNum = mmrRevBlackShortTermDecodes[value];
                            longNum = mmrRevBlackShortTermDecodes[value + cShortTermDecodeTableLengthOffset];
                        }
                        else{
                            EmptyAccumulator(4);
                            value = mAccumulator & cBlackTermDecodeMask;
                            shortNum = mmrRevBlackLongTermDecodes[value];
                            longNum = mmrRevBlackLongTermDecodes[value + cTermDecodeTableLengthOffset];
                        }

                        // Terminating code: runEnd is the first pixel after the run, so Right is
                        // runEnd - 1. Example: changePos = 10 with 5 black pixels gives Right =
                        // 14.
                        if (shortNum <= 63){
                            runEnd = changePos + shortNum;
                            mCodingRuns[runIndex].Right = runEnd - 1;
                            EmptyAccumulator(longNum);
                            runIndex++;
                            // Checks the next slot before the white length writes its Left.
                            if (runIndex >= mCodingRuns.length)
                                throw new MalformedTKPException();

                            for (;;)  // Peel off White Run Length
                            {
                                FillAccumulator();
                                value = mAccumulator & cWhiteTermDecodeMask;
                                whiteRunLength = mmrRevWhiteTermDecodes[value];
                                // A terminating white code fixes where the next black run begins;
                                // since a black run has begun, the loop returns to changeLoop
                                // rather than rowLoop.
                                if (whiteRunLength <= 63){
                                    changePos = mCodingRuns[runIndex].Left = runEnd + whiteRunLength;
                                    EmptyAccumulator(mmrRevWhiteTermDecodes[cTermDecodeTableLengthOffset + value]);
                                    continue changeLoop;
                                }

                                // White make-up: the low nibble of the 8 bits already read picks
                                // the first-level table, and after dropping it the next nibble
                                // picks the entry.
                                nibbleTable = mmrRevWhite1stNibbleNonTermDecodes[value & 0x0F];
                                if (nibbleTable == null)
                                    throw new MalformedTKPException();

                                EmptyAccumulator(4);
                                number = mAccumulator & 0x0F;

                                // An entry longer than 5 bits continues in the black tables: this
                                // nibble selects the black first-level table and one more nibble
                                // selects the entry.
                                if (nibbleTable[number][1] > 5){
                                    nibbleTable = mmrRevBlack1stNibbleNonTermDecodes[number];

                                    if (nibbleTable == null)
                                        throw new MalformedTKPException();

                                    EmptyAccumulator(4);
                                    number = mAccumulator & 0x0F;
                                }

                                // A zero length marks an unassigned code and is rejected.
                                nibbleRunLength = nibbleTable[number][1];
                                if (nibbleRunLength == 0)
                                    throw new MalformedTKPException();

                                whiteRunLength = nibbleTable[number][0];

                                // Bit 4, the bit right after the nibble just read, adds 64 when
                                // set: shifting left by 2 moves it to bit 6, value 0x40. An entry
                                // of 1600 with that bit set gives 1664, equal to cWeirdWhiteCode,
                                // and is raised to 1728, while the entries listing 1664 with
                                // length 2 yield 1664.
                                if (nibbleRunLength == 5){
                                    nibbleShift = ((mAccumulator << 2) & 0x40);
                                    whiteRunLength += nibbleShift;

                                    if (whiteRunLength == cWeirdWhiteCode)
                                        whiteRunLength += 64;
                                }

                                EmptyAccumulator(nibbleRunLength);
                                // Make-up lengths add to runEnd, and the loop keeps reading white
                                // codes until a terminating one.
                                runEnd += whiteRunLength;
                            }
                        }

                        // Black make-up code
                        nibbleTable = mmrRevBlack1stNibbleNonTermDecodes[mAccumulator & 0x0F];
                        // Black make-up is reached from the long-table path, so the 4 leading zero
                        // bits are already gone; the next nibble picks the table, the one after
                        // picks the entry, and a 5-bit entry adds 64 when bit 4 is set.
                        if (nibbleTable == null)
                            throw new MalformedTKPException();

                        EmptyAccumulator(4);
                        number = mAccumulator & 0x0F;
                        nibbleRunLength = nibbleTable[number][1];

                        if (nibbleRunLength == 0)
                            throw new MalformedTKPException();

                        blackRunLength = nibbleTable[number][0];

                        if (nibbleRunLength == 5){
                            nibbleShift = ((mAccumulator << 2) & 0x40);
                            blackRunLength += nibbleShift;
                        }

                        EmptyAccumulator(nibbleRunLength);
                        // The run's Left is already stored, so moving changePos only pushes out
                        // where the terminating code ends the run.
                        changePos += blackRunLength;
                    }

                // Extension and illegal codes are not decoded here.
                default:   // cExtensionCode, cIllegalCode
                    throw new MalformedTKPException();

                } // switch
            }

        // Pass at top level: the white area extends past b2, so a0 moves to just after that
        // reference run's Right and no coding run is made.
        case cPassCode:
           // PASS MODE
           EmptyAccumulator(cMMRPassLen);
           a0 = mReferenceRuns[refIndex].Right +1;
           break;

        // Horizontal at top level: a white length from a0 gives the black run's Left, then a black
        // length gives its Right; make-up codes may precede each terminating code.
        case cHorizCode:
           EmptyAccumulator(cMMRHorizLen);
           for (;;)  // Peel off White Run Length
           {
               FillAccumulator();

               value = mAccumulator & cWhiteTermDecodeMask;
               whiteRunLength = mmrRevWhiteTermDecodes[value];

               if (whiteRunLength <= 63)
               {
                   // Example: a0 = 20 with a terminating white length of 7 puts both the run's
                   // Left and runEnd at 27.
                   runEnd = mCodingRuns[runIndex].Left = a0 + whiteRunLength;
                   EmptyAccumulator(mmrRevWhiteTermDecodes[value + cTermDecodeTableLengthOffset]);

                   for (;;)  // Peel off Black Run Length
                   {
                       FillAccumulator();

                       if ((mAccumulator & cBlackLSBitsMask) != 0){
                           value = mAccumulator & cShortBlackTermDecodeMask;
                           shortNum = mmrRevBlackShortTermDecodes[value];
                           longNum = mmrRevBlackShortTermDecodes[value + cShortTermDecodeTableLengthOffset];
                       }
                       else{
                           EmptyAccumulator(4);
                           value = mAccumulator & cBlackTermDecodeMask;
                           shortNum = mmrRevBlackLongTermDecodes[value];
                           longNum = mmrRevBlackLongTermDecodes[value + cTermDecodeTableLengthOffset];
                       }

                       if (shortNum <= 63){
                           // a0 lands on the first pixel after the black run, which is white, so
                           // rowLoop resumes there. Continuing the example with 3 black pixels: a0
                           // = 30 and Right = 29.
                           a0 = runEnd + shortNum;
                           mCodingRuns[runIndex].Right = a0 - 1;
                           EmptyAccumulator(longNum);
                           runIndex++;
                           continue rowLoop;
                       }

                       // Black make-up code
                       nibbleTable = mmrRevBlack1stNibbleNonTermDecodes[mAccumulator & 0x0F];
                       if (nibbleTable == null)
                           throw new MalformedTKPException();

                       EmptyAccumulator(4);
                       number = mAccumulator & 0x0F;
                       nibbleRunLength = nibbleTable[number][1];
                       if (nibbleRunLength == 0)
                           throw new MalformedTKPException();

                       blackRunLength = nibbleTable[number][0];
                       if (nibbleRunLength == 5)
                       {
                           nibbleShift = ((mAccumulator << 2) & 0x40);
                           blackRunLength += nibbleShift;
                       }

                       EmptyAccumulator(nibbleRunLength);
                       // Black make-up adds to runEnd, which the terminating code then extends.
                       runEnd += blackRunLength;
                   }
               }

               // White make-up code
               nibbleTable = mmrRevWhite1stNibbleNonTermDecodes[value & 0x0F];
               // White make-up before the run: the same two-nibble lookup as inside changeLoop,
               // with an entry longer than 5 bits continuing into the black tables.
               if (nibbleTable == null)
                   throw new MalformedTKPException();

               EmptyAccumulator(4);

               number = mAccumulator & 0x0F;
               if (nibbleTable[number][1] > 5){
                   nibbleTable = mmrRevBlack1stNibbleNonTermDecodes[number];

                   if (nibbleTable == null)
                       throw new MalformedTKPException();

                   EmptyAccumulator(4);
                   number = mAccumulator & 0x0F;
               }

               nibbleRunLength = nibbleTable[number][1];
               if (nibbleRunLength == 0)
                   throw new MalformedTKPException();

               whiteRunLength = nibbleTable[number][0];
               if (nibbleRunLength == 5)
               {
                   nibbleShift = ((mAccumulator << 2) & 0x40);
                   whiteRunLength += nibbleShift;
                   if (whiteRunLength == cWeirdWhiteCode)
                       whiteRunLength += 64;
               }

               EmptyAccumulator(nibbleRunLength);
               // No run has begun yet, so the white make-up length advances a0 itself; the
               // terminating white code that follows adds the rest.
               a0 += whiteRunLength;
           }

        // Extension and illegal codes are not decoded here.
        default:   // cExtensionCode, cIllegalCode
             throw new MalformedTKPException();

        } // next case
    } // for rowLoop

    // Remove the last completely clipped run
    if (mCodingRuns[runIndex - 1].Left > mCodingRuns[runIndex - 1].Right)
        runIndex--;
    // The trailing run with Left > Right, such as a zero-length black run, has just been dropped;
    // run 0 has Left = Right = -1 and is never dropped. Two more slots must remain for the
    // sentinels DecompressMMR writes at mRunsOffset and mRunsOffset + 1.
    if (runIndex + 1 >= mCodingRuns.length)
        throw new MalformedTKPException();
    // mRunsOffset counts run 0 plus the kept runs, so a row with two black runs ends with
    // mRunsOffset = 3.
    mRunsOffset = runIndex;
}
}
