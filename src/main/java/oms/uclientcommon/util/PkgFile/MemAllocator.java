/*
 * Manages fixed-size blocks carved from one growable int array, with each block addressed by its
 * int index into that array. Free blocks form a singly linked list: a free block's first int holds
 * the offset of the next free block, and -1 ends the list. alloc takes the head of the list and
 * grows the array when the list is empty, while free puts a block back at the head. The read and
 * write methods access words by offset.
 */
package oms.uclientcommon.util.PkgFile;

public class MemAllocator {
	int m_blockCnt = 512;
	int m_blockSize = 1; // in number of integers
	int m_blockIncreament = 256;
	/**
	 * Head of the free list, or -1 when no block is free.
	 */
	int m_freeBlocksOffset = -1; // offset in integer
	int []m_mem = null;
	
	public MemAllocator(int blockSize, int blockCnt, int increamentCnt)
	{
		if (blockSize > m_blockSize)
		{
			m_blockSize = blockSize;
		}
		if (blockCnt > 0)
		{
			m_blockCnt = blockCnt;
		}
		if (increamentCnt > 0)
		{
			m_blockIncreament = increamentCnt;
		}
		m_mem = new int [m_blockSize * m_blockCnt];
		buildFreeBlockList(0);
	}
	
	/**
	 * Links every block from offset to the end of the array onto the list. With blockSize 2 and a
	 * 6-int array, this sets mem[0]=-1, mem[2]=0 and mem[4]=2, so the head becomes 4.
	 */
	private void buildFreeBlockList(int offset)
	{
		if (m_mem == null || offset < 0 || offset >= m_mem.length)
		{
			return;
		}
		
		int offsetEnd = m_mem.length;
		int blockSize = m_blockSize;
		int freeOffset = m_freeBlocksOffset;
		while(offset < offsetEnd)
		{
			m_mem[offset] = freeOffset;
			freeOffset = offset;
			offset += blockSize;
		}
		m_freeBlocksOffset = freeOffset;
	}
	
	public int alloc()
	{
		if (m_mem == null || m_freeBlocksOffset < 0)
		{
			int blockCnt = m_blockCnt + m_blockIncreament;
			int []mem = new int[m_blockSize * blockCnt];
			System.arraycopy(m_mem, 0, mem, 0, m_mem.length);
			m_mem = mem;
			// The new blocks start at the old length, and because the list was empty, the chain
			// ends at -1.
			buildFreeBlockList(m_blockCnt * m_blockSize);
			m_blockCnt = blockCnt;
		}
		
		int offset = -1;
		if (m_mem != null && (m_freeBlocksOffset >= 0) && (m_freeBlocksOffset <= m_mem.length - m_blockSize))
		{
			int nextBlock = m_mem[m_freeBlocksOffset];
			offset = m_freeBlocksOffset;
			m_freeBlocksOffset = nextBlock;
		}
		return offset;
	}
	
	public void free(int offset)
	{
		if (m_mem != null && offset >= 0 && offset <= (m_mem.length - m_blockSize))
		{
			// A freed block's first int is overwritten with the link.
			m_mem[offset] = m_freeBlocksOffset;
			m_freeBlocksOffset = offset;
		}
	}
	
	/**
	 * alloc replaces the array when it grows, so a reference obtained earlier can go stale.
	 */
	public int[] getMem()
	{
		return m_mem;
	}
	
	public int readInt(int offset)
	{
		int rtn = Integer.MIN_VALUE;
		if (m_mem != null && offset >= 0 && offset < m_mem.length)
		{
			rtn = m_mem[offset];
		}
		return rtn;
	}
	
	public long readLong(int offset)
	{
		long rtn = Integer.MIN_VALUE;
		if (m_mem != null && offset >= 0 && (offset + 1) < m_mem.length)
		{
			// The high word comes first, and the low word is masked so that its sign bit does not
			// spread into the high half.
			rtn = (((long)m_mem[offset]) << 32) | (m_mem[offset + 1] & 0xFFFFFFFFL);
		}
		return rtn;
	}
	
	public void writeInt(int offset, int num)
	{
		if (m_mem != null && offset >= 0 && offset < m_mem.length)
		{
			m_mem[offset] = num;
		}
	}
	
	public void writeLong(int offset, long num)
	{
		if (m_mem != null && offset >= 0 && (offset + 1) < m_mem.length)
		{
			m_mem[offset] = (int)(num >> 32 & 0xFFFFFFFF);
			m_mem[offset + 1] = (int)(num & 0xFFFFFFFF);
		}
	}
}
