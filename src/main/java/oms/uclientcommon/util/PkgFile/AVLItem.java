/*
 * Treats an int array as a pool of fixed six-int tree node records, each addressed by the index of
 * its first slot. Static get and set accessors cover the parent, left, right, balance factor, key
 * and data slots. The accessors check no bounds, so callers test an index with isOffsetValid
 * first, and the tree code stores -1 in link slots to mean no node.
 */
package oms.uclientcommon.util.PkgFile;

class AVLItem
{
    public static final int MEM_SIZE = 6;

    static final int Parent_Offset = 0;
    static final int Left_Offset = 1;
    static final int Right_Offset = 2;
    static final int Bf_Offset = 3;
    static final int Key_Offset = 4;
    static final int Data_Offset = 5;
    /**
     * A record at an index is usable only when all six slots fit inside the array: with a 12-int
     * array, index 6 passes (6 + 6 = 12) but 7 fails, as does any negative index such as the -1
     * link.
     */
    public static boolean isOffsetValid(int[] mem,int index)
    {
        if(index < 0 || (index + MEM_SIZE >mem.length))
            return false;
        return true;
    }
    public static int getParent(int[] mem,int index)
    {
        return mem[index + Parent_Offset];
    }
    public static void setParent(int[] mem,int index,int val)
    {
        mem[index + Parent_Offset] = val;
    }

    public static int getLeft(int[] mem,int index)
    {
        return mem[index + Left_Offset];
    }
    public static void setLeft(int[] mem,int index,int val)
    {
        mem[index + Left_Offset] = val;
    }

    public static int getRight(int[] mem,int index)
    {
        return mem[index + Right_Offset];
    }
    public static void setRight(int[] mem,int index,int val)
    {
        mem[index + Right_Offset] = val;
    }

    public static int getBf(int[] mem,int index)
    {
        return mem[index + Bf_Offset];
    }
    public static void setBf(int[] mem,int index,int val)
    {
        mem[index + Bf_Offset] = val;
    }

    public static int getKey(int[] mem,int index)
    {
        return mem[index + Key_Offset];
    }
    public static void setKey(int[] mem,int index,int val)
    {
        mem[index + Key_Offset] = val;
    }

    public static int getData(int[] mem,int index)
    {
        return mem[index + Data_Offset];
    }
    public static void setData(int[] mem,int index,int val)
    {
        mem[index + Data_Offset] = val;
    }

}
