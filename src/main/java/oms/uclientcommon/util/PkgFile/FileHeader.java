/*
 * Defines the layout of the first four ints of an IntBuffer used as a file header: a two-int mark
 * at indices 0 and 1, a version at 2 and an extension header offset at 3. Static accessors write
 * and read those absolute positions. The class also packs a header index and an item index into
 * one int, and turns a header index into the buffer position of that item header, which follows
 * these four ints.
 */
package oms.uclientcommon.util.PkgFile;

import java.nio.IntBuffer;

class FileHeader
{
    public static final int FileMark_High = 1114600017;
    public static final int FileMark_Low  = 1934650215;
    public static final int File_Verison = 1;

static final int FileMark=0;
static final int FileVer=2;
static final int ExtHeaderOffset=3;
public static final int SIZE = 4;

    public static void setFileMark(IntBuffer buf)
    {
        buf.put(FileMark,FileMark_High);
        buf.put(FileMark+1,FileMark_Low);
    }
    public static int getFileMarkHigh(IntBuffer buf)
    {
        return buf.get(FileMark);
    }
    public static int getFileMarkLow(IntBuffer buf)
    {
        return buf.get(FileMark + 1);
    }
    public static void setFileVer(IntBuffer buf,int ver)
    {
        buf.put(FileVer,ver);
    }
    public static int getFileVer(IntBuffer buf)
    {
        return buf.get(FileVer);
    }

    public static void setExtHeaderOffset(IntBuffer buf,int offset)
    {
        buf.put(ExtHeaderOffset,offset);
    }

    public static int getExtHeaderOffset(IntBuffer buf)
    {
        return buf.get(ExtHeaderOffset);
    }
    //高16位表示哪个head，低16位表示item id
    public static int makeItemOffset(int itemHeaderIndex ,int itemIdx)
    {
        // Example: header 2 and item 5 give 0x00020005. An item index above 0xffff keeps only its
        // low 16 bits, and a header index likewise keeps only its low 16 bits after the shift.
        int offset = (itemHeaderIndex << 16);
        offset = offset & 0xffff0000;
        offset = offset  |  (itemIdx & 0xffff );
        return offset;
    }
    //get item offset head id
    public static int getItemOffsetHeaderId(int val)
    {
        // The mask drops the sign bits an arithmetic shift copies in, so a value packed with
        // header index 0x8000 decodes to 0x8000 rather than to a negative number.
        return (val >> 16) & 0xffff;
    }
    //get item offset item id
    public static int getItemOffsetItemId(int val)
    {
        return  val & 0xffff;
    }
    //item header index -> item header offset
    public static int getItemHeaderOffset(int headerIdx)
    {
        // Item headers follow the four-int file header back to back, ItemHeader.SIZE ints each:
        // index 0 starts at 4, and index 2 at 4 + 2*6 = 16.
        return SIZE + headerIdx * ItemHeader.SIZE;
    }

}
