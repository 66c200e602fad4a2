/*
 * Defines a six-int item header record in an IntBuffer: offset, length, hash, a 64-bit update time
 * split over two ints, and a flag. Each accessor adds the field's position to the given index and
 * uses the buffer's absolute get and put, so the buffer's own position is untouched and the index
 * passed is the header's first slot in the buffer.
 */
package oms.uclientcommon.util.PkgFile;

import java.nio.IntBuffer;

class ItemHeader
{
    static final int Offset=0;
    static final int Length=1;
    static final int Hash=2;
    static final int UpdateTm=3;
    static final int Flag=5;
    public static final int FREE_ITEM_HASH=0;
    public static final int DEL_ITEM_HASH=0x7fffffff;
    public static final int SIZE = 6;
    public static void setOffset(IntBuffer buf,int itemIdx,int offset)
    {
        buf.put(Offset+itemIdx, offset);
    }
    public static int getOffset(IntBuffer buf,int itemIdx)
    {
        return buf.get(Offset+itemIdx);
    }

    public static void setLength(IntBuffer buf,int itemIdx,int length)
    {
        buf.put(Length+itemIdx, length);
    }

    public static int getLength(IntBuffer buf,int itemIdx)
    {
        return buf.get(Length+itemIdx);
    }

    public static void setHash(IntBuffer buf,int itemIdx,int hash)
    {
        buf.put(Hash+itemIdx, hash);
    }

    public static int getHash(IntBuffer buf,int itemIdx)
    {
        return buf.get(Hash+itemIdx);
    }
    public static void setUpdateTm(IntBuffer buf,int itemIdx,long tm)
    {
        // The time is stored high word first. Example: 0x180000000 is written as 1 and then
        // 0x80000000, which reads back as a negative int.
        buf.put(UpdateTm+itemIdx, (int)(tm>>32 & 0xffffffff));
        buf.put(UpdateTm+itemIdx+1, (int)(tm & 0xffffffff));
    }
    public static long getUpdateTm(IntBuffer buf,int itemIdx)
    {
        // Without the 0xffffffffL mask below, a negative low word such as 0x80000000 would widen
        // with 32 one bits and overwrite the high word in the OR.
        long v = ((long)buf.get(UpdateTm+itemIdx) << 32 );
        // low word is unsigned
        v |= buf.get(UpdateTm + itemIdx+1) & 0xffffffffL;
        return v;
    }

    public static void setFlag(IntBuffer buf,int itemIdx,int flag)
    {
        buf.put(Flag+itemIdx, flag);
    }

    public static int getFlag(IntBuffer buf,int itemIdx)
    {
        return buf.get(Flag+itemIdx);
    }

    public static boolean isOffsetValid(IntBuffer buf,int headerIdx)
    {
        // A header index is usable only if all six ints fit within the buffer's capacity: with
        // capacity 16, the last accepted index is 10.
        if(headerIdx < 0 || (headerIdx + SIZE)> buf.capacity())
            return false;
        return true;
    }
}
