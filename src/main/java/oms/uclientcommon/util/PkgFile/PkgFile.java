/*
 * Stores byte arrays under string keys in one file that holds data regions and a chain of
 * 12304-byte index headers, each with 512 item headers. An item is named by a packed header id and
 * item id, and its hash field marks its state: free (linked through its offset field), deleted
 * with reusable space (linked through its flag field, in ascending length as items are added), or
 * live (holding the key's String.hashCode, indexed in m_avlItems). open must run first, to load or
 * create the file and rebuild lists, tree and counters from the headers. Changes go to the headers
 * in memory and flushIndex writes them back; each data read or write reopens the file.
 */
package oms.uclientcommon.util.PkgFile;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Only the public methods are synchronized; the package-private helpers change the shared lists
 * and counters without locking and are reached through those methods.
 */
public class PkgFile {
    /**
     * Item headers per index header, so a valid item id lies in 0..511; every decoded item offset
     * is checked against this and against the header count before use.
     */
    final int ITEM_CNT = 512;

    /**
     * Index header buffers in file-chain order, so a header id is an index into this list. Each is
     * a 12304-byte buffer whose position is kept at 0, because asIntBuffer views start at the
     * buffer's current position.
     */
    ArrayList m_lstHeaders;

    /**
     * Number of live keys; open counts them from the headers, and writeData and delData adjust it.
     */
    int m_nTotalFileCnt;

    /**
     * End of the file as this class sees it; appended data and new index headers are placed here,
     * and it grows by their size.
     */
    long m_fileSize;

    /**
     * Free item count and head of the free list, -1 when empty; each free item stores the next one
     * in its offset field.
     */
    int m_freeItemCnt;
    int m_freeItemOffset;

    /**
     * Deleted item count and head of the deleted list, -1 when empty; each deleted item stores the
     * next one in its flag field.
     */
    int m_deletedItemCnt;
    int m_deletedItemOffset;

    /**
     * Byte totals of deleted and live items, built by open and kept up by the list and write
     * methods.
     */
    long m_deletedSpaceSize;
    long m_useSpaceSize;

    String m_strPath;

    /**
     * Maps a key's String.hashCode to its packed item offset; a negative result from get is
     * treated everywhere here as a missing key.
     */
    AVLTree m_avlItems = null;

    /**
     * Cutoff compared with each live item's update time in openExist; items written before it
     * become deleted items, and a value of 0 or less keeps everything.
     */
    long m_delOldFileBefore;

    final byte[] locker = new byte[0];


    /**
     * The header list starts empty and m_avlItems stays null until open succeeds, so lookups and
     * writes need a successful open first.
     */
    public PkgFile () {
        m_lstHeaders = new ArrayList (1);
    }

    /**
     * Puts an item onto the deleted list at the place its length dictates, marks it with
     * DEL_ITEM_HASH and adds its length to the deleted space; out-of-range ids are ignored.
     */
    void addDelItem (final int fHeaderId, final int itemId) {
        final int fHeaderCnt = m_lstHeaders.size ();

        if (itemId < 0 || itemId >= ITEM_CNT) {
            return;
        }
        if (fHeaderId < 0 || fHeaderId >= fHeaderCnt) {
            return;
        }

        ByteBuffer buf;
        IntBuffer ib;
        final int itemHdrOffset = FileHeader.getItemHeaderOffset (itemId);
        // itemLen is read from the item's own header; its offset and length fields are left as
        // they are, so the deleted item still covers the same bytes.
        final int itemLen = ItemHeader.getLength ((buf = (ByteBuffer)m_lstHeaders.get (fHeaderId)).asIntBuffer (), itemHdrOffset);

        // the deleted list is kept in ascending order of length
        int prefDelHeaderId, prefDelItemId, curDelItem, curDelHeaderId, curDelItemId, curDelItemHdrOffset, curDelItemLen;
        // Walks while each listed item is no longer than itemLen, so prefDel ends at the last such
        // item and curDelItem at the first longer one or -1. Example: with lengths 10, 20, 30 and
        // itemLen 20, the walk passes 10 and 20 and stops at 30, so the new item goes after the
        // existing 20; equal lengths keep insertion order.
        for (
                prefDelHeaderId = -1,
                        prefDelItemId = -1,
                        curDelItem = m_deletedItemOffset;
                curDelItem >= 0 && (curDelItemId = FileHeader.getItemOffsetItemId (curDelItem)) >= 0 && curDelItemId < ITEM_CNT && (curDelHeaderId = FileHeader.getItemOffsetHeaderId (curDelItem)) >= 0 && curDelHeaderId < fHeaderCnt && (curDelItemLen = ItemHeader.getLength ((ib = ((ByteBuffer)m_lstHeaders.get (curDelHeaderId)).asIntBuffer ()), curDelItemHdrOffset = FileHeader.getItemHeaderOffset (curDelItemId))) <= itemLen;
                prefDelHeaderId = curDelHeaderId,
                        prefDelItemId = curDelItemId,
                        curDelItem = ItemHeader.getFlag (ib, curDelItemHdrOffset)
                )

        ;
        // No item was passed, so the new one becomes the head and links to the old head, which is
        // -1 for an empty list.
        if (prefDelHeaderId < 0 || prefDelItemId < 0) {
            ItemHeader.setFlag ((buf = (ByteBuffer)m_lstHeaders.get (fHeaderId)).asIntBuffer (), itemHdrOffset, m_deletedItemOffset);
            ItemHeader.setHash (buf.asIntBuffer (), itemHdrOffset, ItemHeader.DEL_ITEM_HASH);
            m_deletedItemOffset = FileHeader.makeItemOffset (fHeaderId, itemId);
        }
        else {
            // Splice between the predecessor and curDelItem, the item that ended the walk.
            ItemHeader.setFlag ((buf = (ByteBuffer)m_lstHeaders.get (prefDelHeaderId)).asIntBuffer (), FileHeader.getItemHeaderOffset (prefDelItemId), FileHeader.makeItemOffset (fHeaderId, itemId));
            ItemHeader.setFlag ((buf = (ByteBuffer)m_lstHeaders.get (fHeaderId)).asIntBuffer (), itemHdrOffset, curDelItem);
            ItemHeader.setHash (buf.asIntBuffer (), itemHdrOffset, ItemHeader.DEL_ITEM_HASH);
        }
        m_deletedItemCnt++;
        m_deletedSpaceSize += itemLen;
    }

    /**
     * Pushes an item onto the head of the free list; its offset field is overwritten with the
     * link, so any data position it held is gone. Out-of-range ids are ignored.
     */
    void addFreeItem (final int fHeaderId, final int itemId) {
        int fHeaderCnt;

        if (itemId < 0 || itemId >= ITEM_CNT) {
            return;
        }
        if (fHeaderId < 0 || fHeaderId >= (fHeaderCnt = m_lstHeaders.size ())) {
            return;
        }

        ByteBuffer buf;
        final int itemHdrOffset = FileHeader.getItemHeaderOffset (itemId);
        ItemHeader.setOffset ((buf = (ByteBuffer)m_lstHeaders.get (fHeaderId)).asIntBuffer (), itemHdrOffset, m_freeItemOffset);
        ItemHeader.setHash (buf.asIntBuffer (), itemHdrOffset, ItemHeader.FREE_ITEM_HASH);
        m_freeItemOffset = FileHeader.makeItemOffset (fHeaderId, itemId);
        m_freeItemCnt++;
    }

    /**
     * Joins deleted items whose byte ranges touch, so several small holes become one reusable one,
     * and each absorbed item header returns to the free list. The deleted space total stays the
     * same; only the item count drops.
     */
    void catDelSpace () {
        if (m_deletedItemCnt < 1) {
            return;
        }

        final int fHeaderCnt = m_lstHeaders.size ();
        // deleted items keyed by the file offset where their data ends
        AVLTree avlDelItems = new AVLTree (m_deletedItemCnt, 10);
        int delItem, delHeaderId, delItemId, delItemHdrOffset;
        IntBuffer ib;
        int prefDelHeaderId, prefDelItemId;
        int changed;
        // First pass keys each deleted item by its end position, offset plus length, so an item's
        // start can be matched to a neighbour's end; a malformed link stops the walk.
        for (
                delItem = m_deletedItemOffset;
                delItem >= 0;
                delItem = ItemHeader.getFlag (ib, delItemHdrOffset)
        ) {
            if ((delItemId = FileHeader.getItemOffsetItemId (delItem)) < 0 || delItemId >= ITEM_CNT || (delHeaderId = FileHeader.getItemOffsetHeaderId (delItem)) < 0 || delHeaderId >= fHeaderCnt)
            {
                break;
            }

            avlDelItems.set (
                    ItemHeader.getOffset ((ib = ((ByteBuffer) m_lstHeaders.get(delHeaderId)).asIntBuffer ()), delItemHdrOffset = FileHeader.getItemHeaderOffset (delItemId))
                            +
                            ItemHeader.getLength (ib, delItemHdrOffset)
                    ,
                    delItem
            );
        }

        // join each deleted item onto the deleted item that ends right where it starts, until nothing changes
        for (changed = 1; changed != 0;) {
            changed = 0;
            prefDelHeaderId = -1;
            prefDelItemId = -1;
            for (
                    delItem = m_deletedItemOffset;
                    delItem >= 0;
            ) {
                if ((delItemId = FileHeader.getItemOffsetItemId (delItem)) < 0 || delItemId >= ITEM_CNT || (delHeaderId = FileHeader.getItemOffsetHeaderId (delItem)) < 0 || delHeaderId >= fHeaderCnt)
                {
                    break;
                }

                ib = ((ByteBuffer) m_lstHeaders.get(delHeaderId)).asIntBuffer ();
                delItemHdrOffset = FileHeader.getItemHeaderOffset (delItemId);
                final int delItemLen = ItemHeader.getLength (ib, delItemHdrOffset);
                final int delItemOffsetOffset = ItemHeader.getOffset (ib, delItemHdrOffset);
                // The next link is taken now so the walk can continue past this item after it is
                // unlinked below.
                delItem = ItemHeader.getFlag (ib, delItemHdrOffset);

                boolean bJoined = false;
                // Looks for a deleted item ending exactly where this one starts. Example: A at 100
                // with length 50 is keyed 150 and B at 150 with length 30 is keyed 180; visiting B
                // finds A, A's length becomes 80, key 150 is dropped and key 180 now maps to A.
                final int prevItem = avlDelItems.get (delItemOffsetOffset);
                if (prevItem >= 0) {
                    final int prevItemId = FileHeader.getItemOffsetItemId (prevItem);
                    final int prevHeaderId = FileHeader.getItemOffsetHeaderId (prevItem);
                    if (prevItemId >= 0 && prevItemId < ITEM_CNT && prevHeaderId >= 0 && prevHeaderId < fHeaderCnt)
                            {
                        changed = 1;
                        bJoined = true;
                        final IntBuffer prevIb = ((ByteBuffer) m_lstHeaders.get(prevHeaderId)).asIntBuffer ();
                        final int prevItemHdrOffset = FileHeader.getItemHeaderOffset (prevItemId);
                        final int prevItemLen = ItemHeader.getLength (prevIb, prevItemHdrOffset);
                        ItemHeader.setLength (prevIb, prevItemHdrOffset, delItemLen + prevItemLen);
                        avlDelItems.delete (delItemOffsetOffset);
                        avlDelItems.set (delItemOffsetOffset + delItemLen, prevItem);
                        // The absorbed item no longer owns any bytes; it is unlinked through its
                        // predecessor or the head and pushed onto the free list.
                        ItemHeader.setHash (ib, delItemHdrOffset, ItemHeader.FREE_ITEM_HASH);
                        if (prefDelHeaderId < 0 || prefDelItemId < 0) {
                            m_deletedItemOffset = delItem;
                        }
                        else {
                            ItemHeader.setFlag (((ByteBuffer)m_lstHeaders.get (prefDelHeaderId)).asIntBuffer (), FileHeader.getItemHeaderOffset (prefDelItemId), delItem);
                        }
                        addFreeItem (delHeaderId, delItemId);
                        m_deletedItemCnt--;
                        System.out.println ("Join: " + delItemOffsetOffset + "," + delItemLen + "+" + prevItemLen + ",cnt:" + m_deletedItemCnt);
                    }
                }
                // After a join the predecessor stays the same, because the absorbed item left the
                // list between it and the next item.
                if (!bJoined) {
                    prefDelHeaderId = delHeaderId;
                    prefDelItemId = delItemId;
                }
            }
        }
    }

    /**
     * Deletes any file at m_strPath and writes a fresh one holding only the first index header
     * with all 512 items free; returns false if any step throws.
     */
    boolean createNew () {
        RandomAccessFile file = null;
        FileChannel mappedFile;

        File of = new File (m_strPath);
        if (of.exists ()) of.delete ();

        try {
            file = new RandomAccessFile (of, "rw");
            mappedFile = file.getChannel ();

            // 12304 bytes is the size of every index header, and m_fileSize starts at it so the
            // first data is appended right after.
            ByteBuffer hb = ByteBuffer.allocateDirect (12304);
            IntBuffer ib = hb.asIntBuffer ();
            FileHeader.setFileMark (ib);
            FileHeader.setExtHeaderOffset (ib, -1);
            FileHeader.setFileVer (ib, FileHeader.File_Verison);
            m_lstHeaders = new ArrayList (1);
            m_lstHeaders.add (hb);

            final int fHeaderCnt = m_lstHeaders.size ();
            m_avlItems = new AVLTree (fHeaderCnt * ITEM_CNT + 16, ITEM_CNT + 16);

            m_fileSize = 12304;
            m_nTotalFileCnt = 0;

            m_deletedItemOffset = -1;
            m_freeItemOffset = -1;
            m_deletedItemCnt = 0;
            m_freeItemCnt = 0;
            m_deletedSpaceSize = m_useSpaceSize = 0;

            int tItemId;
            int tItemHeaderOffset;
            // Items 0 to 511 are pushed in turn, so the free list runs from item 511 down to item
            // 0, whose offset field holds the -1 that ends the list.
            for (
                    tItemId = 0;
                    tItemId < ITEM_CNT;
                    tItemId++
            ) {
                ItemHeader.setLength (ib, tItemHeaderOffset = FileHeader.getItemHeaderOffset (tItemId), 0);
                ItemHeader.setFlag (ib, tItemHeaderOffset, 0);
                ItemHeader.setHash (ib, tItemHeaderOffset, ItemHeader.FREE_ITEM_HASH);
                ItemHeader.setOffset (ib, tItemHeaderOffset, m_freeItemOffset);
                m_freeItemOffset = FileHeader.makeItemOffset (0, tItemId);
                m_freeItemCnt++;
            }

            // The channel is passed in, so flushIndex writes through it and leaves closing to the
            // finally block here.
            if (!flushIndex (mappedFile)) {
                return false;
            }
            System.out.println ("Create new file: " + m_strPath);

            return true;
        }
        catch (Throwable e) {
            e.printStackTrace ();
        }
        finally {
            if (file != null) {
                try {file.close ();} catch (Throwable e) {}
            }
        }

        return false;
    }

    /**
     * Removes a key: its hash leaves the tree and its item moves to the deleted list so its bytes
     * can be reused, while the data stays on disk. Missing keys are ignored, and the index reaches
     * the file only if bFlush is true or a later flush runs.
     */
    public synchronized void delData (final String strKey, final boolean bFlush) {
        if (strKey == null || strKey.length () < 1) {
            return;
        }

        final int fHeaderCnt = m_lstHeaders.size ();
        final int hash = strKey.hashCode ();
        int item;
        if ((item = m_avlItems.get (hash)) < 0) {
            return;
        }
        final int itemId = FileHeader.getItemOffsetItemId (item);
        final int fHeaderId = FileHeader.getItemOffsetHeaderId (item);
        if (itemId < 0 || itemId >= ITEM_CNT || fHeaderId < 0 || fHeaderId >= fHeaderCnt) {
            return;
        }
        m_avlItems.delete (hash);
        m_nTotalFileCnt--;
        // Used space is reduced before addDelItem, which adds the same length to the deleted
        // space.
        m_useSpaceSize -= ItemHeader.getLength (((ByteBuffer)m_lstHeaders.get (fHeaderId)).asIntBuffer (), FileHeader.getItemHeaderOffset (itemId));
        addDelItem (fHeaderId, itemId);
        if (bFlush) flushIndex (null);
    }

    public synchronized void flush () {
        flushIndex (null);
    }

    /**
     * Writes every header buffer to its file position: the first at 0, each next one at the offset
     * stored in the previous header's extension field. With a null channel it opens the file
     * itself and closes it afterwards; a passed channel is left open for the caller. Returns false
     * on any error.
     */
    boolean flushIndex (FileChannel mapFile) {
        boolean bTmpMapFile;
        RandomAccessFile file = null;

        try {
            if (mapFile == null) {
                file = new RandomAccessFile (m_strPath, "rw");
                mapFile = file.getChannel ();
                bTmpMapFile = true;
            }
            else {
                bTmpMapFile = false;
            }
        }
        catch (Throwable e) {
            e.printStackTrace ();
            if (file != null) {
                try {file.close ();} catch (Throwable e1) {}
            }

            return false;
        }

        boolean bRet = false;
        ByteBuffer htb = null;
        try {
            final int fHeaderCnt = m_lstHeaders.size ();
            int offset = 0;
            for (
                    int fHeaderId = 0;
                    fHeaderId < fHeaderCnt;
                    fHeaderId++
            ) {
                htb = (ByteBuffer)m_lstHeaders.get (fHeaderId);
                // Position 0 is set so the whole buffer is written, and set again after because
                // the write moves it to the end, while asIntBuffer below and elsewhere views from
                // the current position.
                htb.position (0);
                mapFile.position (offset);
                mapFile.write (htb);
                htb.position (0);

                // A negative extension offset ends the chain early; otherwise the loop stops after
                // the last buffer in the list.
                if ((offset = FileHeader.getExtHeaderOffset (htb.asIntBuffer ())) < 0) {
                    break;
                }
            }
            bRet = true;
        }
        catch (Throwable e2) {
            e2.printStackTrace ();
        }
        finally {
            if (bTmpMapFile && file != null) {
                try {file.close ();}catch (Throwable t) {}
            }
        }

        return bRet;
    }

    public synchronized int getDataCnt () {
        return m_nTotalFileCnt;
    }

    /**
     * Returns the stored flag of a live key, or -1 if the key is empty, absent or maps to an
     * out-of-range item.
     */
    public synchronized int getDataFlag (final String strKey) {
        if (strKey == null || strKey.length () < 1) {
            return -1;
        }

        int fHeaderCnt;
        final int hash = strKey.hashCode ();
        int offset;
        if ((offset = m_avlItems.get (hash)) < 0) {
            return -1;
        }
        final int itemId = FileHeader.getItemOffsetItemId (offset);
        final int fHeaderId = FileHeader.getItemOffsetHeaderId (offset);
        if (itemId < 0 || itemId >= ITEM_CNT || fHeaderId < 0 || fHeaderId >= (fHeaderCnt = m_lstHeaders.size ())) {
            return -1;
        }

        return ItemHeader.getFlag (((ByteBuffer) m_lstHeaders.get(fHeaderId)).asIntBuffer(), FileHeader.getItemHeaderOffset (itemId));
    }

    /**
     * Returns the data length in bytes of a live key, or -1 when it cannot be found.
     */
    public synchronized int getDataLength (final String strKey) {
        if (strKey == null || strKey.length () < 1) {
            return -1;
        }

        int fHeaderCnt;
        final int hash = strKey.hashCode ();
        int offset;
        if ((offset = m_avlItems.get (hash)) < 0) {
            return -1;
        }
        final int itemId = FileHeader.getItemOffsetItemId (offset);
        final int fHeaderId = FileHeader.getItemOffsetHeaderId (offset);
        if (itemId < 0 || itemId >= ITEM_CNT || fHeaderId < 0 || fHeaderId >= (fHeaderCnt = m_lstHeaders.size ())) {
            return -1;
        }

        return ItemHeader.getLength (((ByteBuffer)m_lstHeaders.get (fHeaderId)).asIntBuffer (), FileHeader.getItemHeaderOffset (itemId));
    }

    /**
     * Returns the System.currentTimeMillis value stored at the key's last write, or -1 when it
     * cannot be found.
     */
    public synchronized long getDataUpdateTm (final String strKey) {
        if (strKey == null || strKey.length () < 1) {
            return -1;
        }

        int fHeaderCnt;
        final int hash = strKey.hashCode ();
        int offset;
        if ((offset = m_avlItems.get (hash)) < 0) {
            return -1;
        }
        final int itemId = FileHeader.getItemOffsetItemId (offset);
        final int fHeaderId = FileHeader.getItemOffsetHeaderId (offset);
        if (itemId < 0 || itemId >= ITEM_CNT || fHeaderId < 0 || fHeaderId >= (fHeaderCnt = m_lstHeaders.size ())) {
            return -1;
        }

        return ItemHeader.getUpdateTm (((ByteBuffer)m_lstHeaders.get (fHeaderId)).asIntBuffer (), FileHeader.getItemHeaderOffset (itemId));
    }

    /**
     * Takes space of at least length bytes from the deleted list, walking from its head and using
     * the first item long enough; a longer item is split, and a free item header takes the tail
     * back onto the deleted list. Returns the packed offset of the item whose space starts at its
     * old offset, or -1 if nothing fits; its length field still holds the full old length, so the
     * caller must set it.
     */
    int getDelItem (final int length) {
        if (length < 1) {
            return -1;
        }

        final int fHeaderCnt = m_lstHeaders.size ();
        int curDelItem, tItemLen, tItemOffsetOffset, nxtDelItem, preDelItem, tItemHdrOffset, tItemId, tFHeaderId;
        IntBuffer tIntBuf;
        for (curDelItem = m_deletedItemOffset, preDelItem = -1;
             curDelItem >= 0 && (tItemId = FileHeader.getItemOffsetItemId (curDelItem)) >= 0 && tItemId < ITEM_CNT && (tFHeaderId = FileHeader.getItemOffsetHeaderId (curDelItem)) >= 0 && tFHeaderId < fHeaderCnt;
             preDelItem = curDelItem, curDelItem = nxtDelItem
                ) {
            tIntBuf = ((ByteBuffer)m_lstHeaders.get (tFHeaderId)).asIntBuffer ();
            tItemHdrOffset = FileHeader.getItemHeaderOffset (tItemId);
            tItemLen = ItemHeader.getLength (tIntBuf, tItemHdrOffset);
            tItemOffsetOffset = ItemHeader.getOffset (tIntBuf, tItemHdrOffset);
            nxtDelItem = ItemHeader.getFlag (tIntBuf, tItemHdrOffset);

            if (tItemLen >= length) {
                int nNewDelItem;
                // Example: a request for 40 bytes and an item at 1000 with length 100 give a new
                // deleted item at 1040 with length 60, and the item at 1000 is returned.
                if (tItemLen > length) {
                    // the unused tail of the space goes back to the deleted list as a new item
                    if ((nNewDelItem = getFreeItem ()) < 0) {
                        System.err.println ("Failed to alloc free item");
                        return -1;
                    }

                    // The header count is read again because getFreeItem may have appended a new
                    // header.
                    final int fHeaderCnt1 = m_lstHeaders.size ();
                    if ((tItemId = FileHeader.getItemOffsetItemId (nNewDelItem)) < 0 || tItemId >= ITEM_CNT || (tFHeaderId = FileHeader.getItemOffsetHeaderId (nNewDelItem)) < 0 || tFHeaderId >= fHeaderCnt1) {
                        break;
                    }

                    tIntBuf = ((ByteBuffer)m_lstHeaders.get (tFHeaderId)).asIntBuffer ();
                    tItemHdrOffset = FileHeader.getItemHeaderOffset (tItemId);
                    ItemHeader.setHash (tIntBuf, tItemHdrOffset, ItemHeader.DEL_ITEM_HASH);
                    ItemHeader.setOffset (tIntBuf, tItemHdrOffset, tItemOffsetOffset + length);
                    ItemHeader.setLength (tIntBuf, tItemHdrOffset, tItemLen - length);
                }
                else {
                    nNewDelItem = -1;
                }

                // Unlinks the chosen item; its whole length leaves the deleted space, and the
                // tail's share comes back when addDelItem re-inserts it in length order.
                if (preDelItem < 0) {
                    m_deletedItemOffset = nxtDelItem;
                }
                else {
                    ItemHeader.setFlag (((ByteBuffer)m_lstHeaders.get (FileHeader.getItemOffsetHeaderId (preDelItem))).asIntBuffer (), FileHeader.getItemHeaderOffset (FileHeader.getItemOffsetItemId (preDelItem)), nxtDelItem);
                }
                m_deletedItemCnt--;
                m_deletedSpaceSize -= tItemLen;
                if (nNewDelItem >= 0) {
                    addDelItem (FileHeader.getItemOffsetHeaderId (nNewDelItem), FileHeader.getItemOffsetItemId (nNewDelItem));
                }

                return curDelItem;
            }
        }

        return -1;
    }

    public synchronized int getDeletedItemCnt () {
        return m_deletedItemCnt;
    }

    public synchronized long getDeletedSpace () {
        return m_deletedSpaceSize;
    }

    public synchronized long getFileSize () {
        return m_fileSize;
    }

    /**
     * Pops the head of the free list and returns its packed offset, or -1 if the head does not
     * decode to a valid item. When the list is empty it first adds a whole new index header of 512
     * free items, so the pop has an item to take.
     */
    int getFreeItem () {
        if (m_freeItemOffset < 0) {
            ByteBuffer bb1;
            IntBuffer ib;
            int tFHeaderCnt = m_lstHeaders.size ();

            System.out.println ("add header: " + (tFHeaderCnt + 1));

            // the new header is appended at the end of the file and linked from the last one
            FileHeader.setExtHeaderOffset (((ByteBuffer)m_lstHeaders.get (tFHeaderCnt - 1)).asIntBuffer (), (int)m_fileSize);
            // The new header takes 12304 bytes at the old file end, so later appended data goes
            // after it; this needs at least one header in the list, which open provides.
            m_fileSize += 12304;

            bb1 = ByteBuffer.allocateDirect (12304);
            ib = bb1.asIntBuffer ();
            FileHeader.setExtHeaderOffset (ib, -1);
            FileHeader.setFileMark (ib);

            m_lstHeaders.add (bb1);
            int tItemId;
            int tItemHeaderOffset;
            for (
                    tItemId = 0;
                    tItemId < ITEM_CNT;
                    tItemId++
            ) {
                ItemHeader.setLength (ib, tItemHeaderOffset = FileHeader.getItemHeaderOffset (tItemId), 0);
                ItemHeader.setFlag (ib, tItemHeaderOffset, 0);
                ItemHeader.setHash (ib, tItemHeaderOffset, ItemHeader.FREE_ITEM_HASH);
                ItemHeader.setOffset (ib, tItemHeaderOffset, m_freeItemOffset);
                // The new buffer's list index, tFHeaderCnt, is its header id; after the loop the
                // free list head is its item 511.
                m_freeItemOffset = FileHeader.makeItemOffset (tFHeaderCnt, tItemId);
                m_freeItemCnt++;
            }
            // Writes the new header and the changed link in the previous one at once, extending
            // the file to the new size.
            flushIndex (null);
        }

        final int fHeaderCnt = m_lstHeaders.size ();
        final int headerId = FileHeader.getItemOffsetHeaderId (m_freeItemOffset);
        final int itemId = FileHeader.getItemOffsetItemId (m_freeItemOffset);
        int nt;
        if (itemId < 0 || itemId >= ITEM_CNT || headerId < 0 || headerId >= fHeaderCnt) {
            return -1;
        }

        // A free item's offset field holds the next free item, which becomes the new head.
        nt = ItemHeader.getOffset (((ByteBuffer)m_lstHeaders.get (headerId)).asIntBuffer (), FileHeader.getItemHeaderOffset (itemId));
        final int freeItem = m_freeItemOffset;
        m_freeItemOffset = nt;
        m_freeItemCnt--;

        return freeItem;
    }

    public synchronized long getUsedSpace () {
        return m_useSpaceSize;
    }

    /**
     * Sets the path and expiry cutoff, then loads the file there. If that fails and bCreateNew is
     * true, createNew deletes whatever is at the path, including a file that failed validation,
     * and starts an empty one.
     */
    public synchronized boolean open (final String strPath, final boolean bCreateNew, final long delOldFileBefore) {
        if (strPath == null || strPath.length () < 1) {
            return false;
        }

        m_strPath = strPath;
        this.m_delOldFileBefore = delOldFileBefore;

        if (openExist ()) return true;

        if (!bCreateNew) return false;

        return createNew ();
    }

    /**
     * Reads and checks the index headers of an existing file, then rebuilds the tree, both lists
     * and all counters from them; returns false if the file is missing, too short, lacks the file
     * mark, or any step throws.
     */
    boolean openExist () {
        if (m_strPath == null || m_strPath.length () < 1) {
            return false;
        }

        File of = new File (m_strPath);
        if (!of.exists ()) {
            return false;
        }
        m_fileSize = of.length ();

        RandomAccessFile file = null;
        FileChannel mapFile;
        boolean bRet = false;
        ByteBuffer tb = null;
        ByteBuffer htb = null;
        IntBuffer ib = null;

        try {
            file = new RandomAccessFile (of, "rw");
            mapFile = file.getChannel ();

            // A file shorter than one header cannot hold the first index header.
            if (12304 > m_fileSize) {
                throw new Exception ("Invalid file size");
            }
            tb = ByteBuffer.allocateDirect (12304);
            mapFile.position (0);
            mapFile.read (tb);
            tb.position (0);
            ib = tb.asIntBuffer ();
            if (FileHeader.FileMark_High != FileHeader.getFileMarkHigh (ib) || FileHeader.FileMark_Low != FileHeader.getFileMarkLow (ib)) {
                throw new Exception ("Invalid file mark");
            }
            int fileVer = FileHeader.getFileVer (ib);
            m_lstHeaders = new ArrayList (1);
            m_lstHeaders.add (tb);

            // follow the chain of extension headers; a broken link cuts the chain at the previous header
            int nNxtFHeaderPos = FileHeader.getExtHeaderOffset (ib);
            // The loop continues only for positions at or past 12304, so -1, 0 or any value inside
            // the first header ends the chain.
            for (
                    htb = tb;
                    nNxtFHeaderPos >= 12304;
                    nNxtFHeaderPos = FileHeader.getExtHeaderOffset (ib)
            ) {
                // A header must lie wholly inside the file; setting the previous link to 0, here
                // and at the mark check, drops this and any later headers from the chain.
                if (nNxtFHeaderPos > m_fileSize - 12304) {
                    FileHeader.setExtHeaderOffset (htb.asIntBuffer (), 0);
                    break;
                }
                tb = ByteBuffer.allocateDirect (12304);
                mapFile.position (nNxtFHeaderPos);
                mapFile.read (tb);
                tb.position (0);
                ib = tb.asIntBuffer ();
                if (FileHeader.FileMark_High != FileHeader.getFileMarkHigh (ib) || FileHeader.FileMark_Low != FileHeader.getFileMarkLow (ib)) {
                    FileHeader.setExtHeaderOffset (htb.asIntBuffer (), 0);
                    break;
                }
                m_lstHeaders.add (tb);
                htb = tb;
            }

            final int fHeaderCnt = m_lstHeaders.size ();
            m_avlItems = new AVLTree (fHeaderCnt * ITEM_CNT + 16, ITEM_CNT + 16);
            ByteBuffer tB;
            // Counters and list heads restart from empty because the scan below rebuilds them by
            // pushing and inserting each item.
            m_nTotalFileCnt = 0;
            m_deletedItemOffset = -1;
            m_freeItemOffset = -1;
            m_deletedItemCnt = 0;
            m_freeItemCnt = 0;
            m_deletedSpaceSize = m_useSpaceSize = 0;

            for (
                    int headerId = 0;
                    headerId < fHeaderCnt;
                    headerId++
            ) {
                tB = (ByteBuffer)m_lstHeaders.get (headerId);
                ib = tB.asIntBuffer ();
                for (
                        int itemId = 0;
                        itemId < ITEM_CNT;
                        itemId++
                ) {
                    int tItemHeaderOffset = FileHeader.getItemHeaderOffset (itemId);
                    int hash = ItemHeader.getHash (ib, tItemHeaderOffset);
                    // Each item is sorted by its hash field: the free and deleted markers rebuild
                    // their lists, and any other value is a live key's hash.
                    if (hash == ItemHeader.FREE_ITEM_HASH) {
                        addFreeItem (headerId, itemId);
                    }
                    else if (ItemHeader.DEL_ITEM_HASH == hash) {
                        addDelItem (headerId, itemId);
                    }
                    else {
                        long updatetm = ItemHeader.getUpdateTm (ib, tItemHeaderOffset);
                        // Expired live items become deleted items; with m_delOldFileBefore at
                        // 1000, an item updated at 999 is dropped and one updated at 1000 is kept.
                        if (m_delOldFileBefore > 0 && updatetm < m_delOldFileBefore) {
                            ItemHeader.setHash (ib, tItemHeaderOffset, ItemHeader.DEL_ITEM_HASH);
                            addDelItem (headerId, itemId);
                        }
                        else {
                            // The stored hash is the key's String.hashCode, so the tree is rebuilt
                            // without the key text.
                            m_avlItems.set (hash, FileHeader.makeItemOffset (headerId, itemId));
                            m_useSpaceSize += ItemHeader.getLength (ib, tItemHeaderOffset);
                            m_nTotalFileCnt++;
                        }
                    }
                }
            }

            // Only a change in the deleted count, meaning catDelSpace joined something, triggers
            // this write; headers changed by expiry or a cut chain otherwise wait for the next
            // flush.
            int oldDeletedItemCnt = m_deletedItemCnt;
            catDelSpace ();

            if (oldDeletedItemCnt != m_deletedItemCnt) {
                flushIndex (mapFile);
            }

            System.out.println (
                    "ver: " + fileVer + "," +
                            "fileSize: " + m_fileSize + "," +
                            "totalFileCnt: " + m_nTotalFileCnt + "," +
                            "freeItemCnt: " + m_freeItemCnt + "," +
                            "deletedItemCnt: " + m_deletedItemCnt + "," +
                            "useSpaceSize: " + m_useSpaceSize + "," +
                            "deletedSpaceSize: " + m_deletedSpaceSize + "," +
                            "freeItemOffset: " + m_freeItemOffset + "," +
                            "deletedItemOffset: " + m_deletedItemOffset + "," +
                            m_strPath
            );

            bRet = true;
        }
        catch (Throwable e) {
            e.printStackTrace ();
        }
        finally {
            if (file != null) {
                try {file.close ();} catch (Throwable t) {}
            }
        }

        return bRet;
    }

    /**
     * Returns a new array holding a key's data, read from the file at the item's offset, or null
     * if the key is empty, absent, or the read throws.
     */
    public synchronized byte[] readData (final String strKey) {
        if (strKey == null || strKey.length () < 1) {
            return null;
        }

        int fHeaderCnt;
        final int hash = strKey.hashCode ();
        int offset;
        if ((offset = m_avlItems.get (hash)) < 0) {
            return null;
        }
        final int itemId = FileHeader.getItemOffsetItemId (offset);
        final int fHeaderId = FileHeader.getItemOffsetHeaderId (offset);
        if (itemId < 0 || itemId >= ITEM_CNT || fHeaderId < 0 || fHeaderId >= (fHeaderCnt = m_lstHeaders.size ())) {
            return null;
        }

        ByteBuffer tB;
        IntBuffer ib;
        int toffset, dataLen;
        tB = (ByteBuffer)m_lstHeaders.get (fHeaderId);
        ib = tB.asIntBuffer ();
        int tItemHeaderOffset = FileHeader.getItemHeaderOffset (itemId);
        toffset = ItemHeader.getOffset (ib, tItemHeaderOffset);
        dataLen = ItemHeader.getLength (ib, tItemHeaderOffset);

        RandomAccessFile file = null;
        FileChannel mapFile;
        byte[] data;

        try {
            // The array is sized from the stored length and filled by one channel read at the
            // stored offset.
            data = new byte[dataLen];

            file = new RandomAccessFile (m_strPath, "rw");
            mapFile = file.getChannel ();

            mapFile.position (toffset);
            mapFile.read (ByteBuffer.wrap (data));
        }
        catch (Throwable e) {
            e.printStackTrace ();
            data = null;
        }
        finally {
            if (file != null) {
                try {file.close ();} catch (Throwable e) {}
            }
        }

        return data;
    }

    /**
     * Replaces the flag of a live key in memory and writes the index if bFlush is true; absent
     * keys are ignored. For live items the flag field is user data, while for deleted items it is
     * the list link.
     */
    public synchronized void setDataFlag (final String strKey, final int flag, final boolean bFlush) {
        if (strKey == null || strKey.length () < 1) {
            return;
        }

        final int fHeaderCnt = m_lstHeaders.size ();
        final int hash = strKey.hashCode ();
        int offset;
        if ((offset = m_avlItems.get (hash)) < 0) {
            return;
        }
        final int itemId = FileHeader.getItemOffsetItemId (offset);
        final int fHeaderId = FileHeader.getItemOffsetHeaderId (offset);
        if (itemId < 0 || itemId >= ITEM_CNT || fHeaderId < 0 || fHeaderId >= fHeaderCnt) {
            return;
        }

        ByteBuffer tB = (ByteBuffer)m_lstHeaders.get (fHeaderId);
        IntBuffer ib = tB.asIntBuffer ();
        int tItemHeaderOffset = FileHeader.getItemHeaderOffset (itemId);
        ItemHeader.setFlag (ib, tItemHeaderOffset, flag);

        if (bFlush) flushIndex (null);
    }

    /**
     * Stores data under a key, replacing any earlier value, and returns true once both data and
     * index are written; empty keys or data are refused.
     */
    public synchronized boolean writeData (final String strKey, final byte[] data, final int flag) {
        if (strKey == null || strKey.length () < 1 || data == null || data.length < 1) {
            return false;
        }

        int itemId;
        final int hash = strKey.hashCode ();
        final int dataLen = data.length;
        int toffset;
        // The old value is deleted first without a flush, so its space goes onto the deleted list
        // and may be picked up by this same write.
        if (m_avlItems.get (hash) >= 0) delData (strKey, false);

        IntBuffer ib;
        int fHeaderId;
        final int offset1;
        int tItemHeaderOffset;
        final boolean bNewData;
        // reuse deleted space if possible, otherwise append at the end of the file
        int resId = getDelItem (dataLen);
        if (resId < 0) {
            bNewData = true;
            resId = getFreeItem ();
        }
        else {
            bNewData = false;
        }
        if (resId < 0) {
            return false;
        }

        final int fHeaderCnt = m_lstHeaders.size ();
        itemId = FileHeader.getItemOffsetItemId (resId);
        fHeaderId = FileHeader.getItemOffsetHeaderId (resId);
        if (itemId < 0 || itemId >= ITEM_CNT || fHeaderId < 0 || fHeaderId >= fHeaderCnt) {
            return false;
        }

        ByteBuffer tB = (ByteBuffer)m_lstHeaders.get (fHeaderId);
        ib = tB.asIntBuffer ();
        tItemHeaderOffset = FileHeader.getItemHeaderOffset (itemId);
        offset1 = ItemHeader.getOffset (ib, tItemHeaderOffset);
        // For a free item offset1 is only the free-list link, so new data is placed at m_fileSize;
        // positions are held as int in the header, hence the cast.
        toffset = bNewData ? (int)m_fileSize : offset1;
        // Setting the key hash makes the item live in the header; the tree and counters follow
        // only after both writes succeed.
        ItemHeader.setHash (ib, tItemHeaderOffset, hash);
        ItemHeader.setOffset (ib, tItemHeaderOffset, toffset);
        ItemHeader.setLength (ib, tItemHeaderOffset, dataLen);
        ItemHeader.setUpdateTm (ib, tItemHeaderOffset, System.currentTimeMillis ());
        ItemHeader.setFlag (ib, tItemHeaderOffset, flag);

        RandomAccessFile file = null;
        FileChannel mapFile;

        try {
            file = new RandomAccessFile (m_strPath, "rw");
            mapFile = file.getChannel ();

            mapFile.position (toffset);
            mapFile.write (ByteBuffer.wrap (data));

            // The index is flushed through this file's channel, so data and headers go out within
            // one open.
            if (!flushIndex (file.getChannel ())) {
                throw new Exception ("Failed to write file");
            }

            m_avlItems.set (hash, resId);
            // Only appended data moves the file end; reused space lies inside it.
            if (bNewData) m_fileSize += dataLen;
            m_nTotalFileCnt++;
            m_useSpaceSize += dataLen;

            return true;
        }
        catch (Throwable t) {
            t.printStackTrace ();
        }
        finally {
            if (file != null) {
                try {file.close ();} catch (Throwable t) {}
            }
        }
        // On failure the item goes back where it came from: a fresh item to the free list, reused
        // space to the deleted list with length dataLen, the part getDelItem split off.
        if (bNewData) {
            addFreeItem (fHeaderId, itemId);
        }
        else {
            addDelItem (fHeaderId, itemId);
        }

        return false;
    }
}
