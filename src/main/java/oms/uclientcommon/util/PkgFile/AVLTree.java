/*
 * Keeps an int-to-int map as an AVL tree whose nodes are six-int records inside the array held by
 * a MemAllocator, linked by record offsets, with -1 for no node. The synchronized methods get,
 * set, delete, count and print wrap package-level helpers: avl_find descends by key, avl_insert
 * links a filled record and retraces balance factors upward, and avl_delete unlinks a record and
 * retraces, using the four rotation methods. A balance factor is left height minus right height,
 * so growth on the left adds one and shrinkage there subtracts one. set must write key and data
 * into the record before avl_insert, which reads the key to place it.
 */
package oms.uclientcommon.util.PkgFile;

public class AVLTree
{
    public static void main(String[] args)
    {
    }
    /**
     * Number of keys stored; raised only when avl_insert succeeds and lowered on each delete of a
     * found key.
     */
    int m_nCnt=0;
    /**
     * Offset of the root record, or -1 for an empty tree; rotations and avl_delete replace it when
     * the root changes.
     */
    int m_rootOffset = -1;
    MemAllocator m_mem = null;
    public AVLTree(int iniItemCnt, int increCnt)
    {
        // Record size is AVLItem.MEM_SIZE, and both counts are raised to floors, so AVLTree(10, 4)
        // passes 32 and 16 to the allocator.
        m_mem = new MemAllocator(AVLItem.MEM_SIZE,Math.max(iniItemCnt,32),Math.max(increCnt,16));
    }

    public synchronized int count()
    {
        return m_nCnt;
    }
    /**
     * Returns the data stored under key, or Integer.MIN_VALUE when avl_find reports no record, so
     * a stored Integer.MIN_VALUE reads the same as a missing key.
     */
    public synchronized int get(int key)
    {
        int ret =Integer.MIN_VALUE;
        int find = avl_find(key);
        int []memary = m_mem.getMem();
        if (AVLItem.isOffsetValid(memary,find))
        {
            ret=AVLItem.getData(memary,find);
        }
        return ret;
    }
    /**
     * Overwrites the data in place when key already exists. Otherwise it allocates a record, fills
     * key and data, and links it, freeing the record again if avl_insert refuses it. A negative
     * offset from alloc leaves the tree and count unchanged, and the caller gets no signal.
     */
    public synchronized void set(int key,int val)
    {
        int find = avl_find(key);
        int []memary = m_mem.getMem();
        if (AVLItem.isOffsetValid(memary,find))
        {
            AVLItem.setData(memary,find,val);
        }
        else
        {
            int off = m_mem.alloc();
            if(off >= 0)
            {
                // The array is fetched again after alloc rather than reused from before it, so the
                // writes go to the array the allocator holds now.
                memary = m_mem.getMem();
                AVLItem.setKey(memary,off,key);
                AVLItem.setData(memary,off,val);
                if(avl_insert(off))
                    m_nCnt++;
                else
                    m_mem.free(off);
            }
        }
    }
    public synchronized void delete(int key)
    {
        int find = avl_find(key);
        int []memary = m_mem.getMem();
        if (AVLItem.isOffsetValid(memary,find))
        {
            // avl_delete may swap contents with the in-order predecessor, so the record to free is
            // the one it returns, not the offset avl_find gave; after such a swap, the found
            // record holds the predecessor's key and data and stays in the tree.
            int off=avl_delete(find);
            m_mem.free(off);
            m_nCnt--;
        }
    }

    /* avl_find function use binary search to find an item in a
     * AVL tree.
     * Return -1 if can not find the specified item otherwise return the found item
     * */
    int avl_find(int key)
    {
        int parent;
        // Walks down from the root, going right for a larger key and left for a smaller one, for
        // at most Integer.SIZE (32) levels. An invalid offset met on the way, including the -1
        // that ends a branch, also yields -1.
        int ret = -1;
        if(m_mem == null || m_rootOffset < 0)
            return ret;
        int[] memary = m_mem.getMem();
        parent = m_rootOffset;
        int level;
        for(level = 0 ;parent >=0 &&  level < Integer.SIZE;level++)
        {
            if(!AVLItem.isOffsetValid(memary,parent))//offset is not valid
                return ret;
            int pk = AVLItem.getKey(memary,parent);
            if(key > pk)
                parent = AVLItem.getRight(memary,parent);
            else if(key < pk)
                parent = AVLItem.getLeft(memary,parent);
            else
            {
                ret = parent;
                break;
            }
        }
        // The loop breaks on a match before level is incremented, so level reaches 32 only when 32
        // steps pass without a match or a -1 link; that case is reported and treated as not found.
        if(level >= Integer.SIZE)
        {
            ret = -1;
            System.err.println("Max depth exceed!!!!");
        }
        return ret;
    }
    /* Set a item into a AVL tree.
     * return success or not.
     * */
    boolean avl_insert(int item)
    {
        boolean ret = false;
        if(m_mem == null)
            return ret;
        int []memary = m_mem.getMem();
        if(!AVLItem.isOffsetValid(memary,item))
            return ret;

        // An empty tree (root -1) takes the item as root, with no links and balance 0.
        if(!AVLItem.isOffsetValid(memary,m_rootOffset))
        {
            AVLItem.setParent(memary,item,-1);
            AVLItem.setLeft(memary,item,-1);
            AVLItem.setRight(memary,item,-1);
            AVLItem.setBf(memary,item,0);
            m_rootOffset = item;
            ret = true;
            return ret;
        }
        ret = false;
        int parent = -1;
        int offset = m_rootOffset;
        int key = AVLItem.getKey(memary,item);
        // Descends as avl_find does, keeping parent one step behind, so that it ends on the record
        // whose empty link the new key belongs in. An equal key returns false and leaves the item
        // unlinked.
        while(AVLItem.isOffsetValid(memary,offset))
        {
            int pk = AVLItem.getKey(memary,offset);
            if(key > pk)
            {
                parent = offset;
                offset = AVLItem.getRight(memary,parent);
            }
            else if(key < pk)
            {
                parent = offset;
                offset = AVLItem.getLeft(memary,parent);
            }
            else
            {
                //exist same item,cannot insert
                return ret;
            }
        }

        // chose parent offset.
        AVLItem.setParent(memary,item,parent);
        AVLItem.setLeft(memary,item,-1);
        AVLItem.setRight(memary,item,-1);
        AVLItem.setBf(memary,item,0);
        // Keys are never equal here, so a greater key goes right and a smaller one goes left,
        // matching the descent.
        if(key > AVLItem.getKey(memary,parent))
            AVLItem.setRight(memary,parent,item);
        else
            AVLItem.setLeft(memary,parent,item);
        int child = item;
        // Retraces from the new leaf upward: each ancestor's balance rises by one when the key
        // went into its left subtree and falls by one when it went right.
        while(AVLItem.isOffsetValid(memary,parent))
        {
            int cbf = AVLItem.getBf(memary,parent);
            if(key < AVLItem.getKey(memary,parent))
                cbf++;
            else
                cbf--;
            AVLItem.setBf(memary,parent,cbf);

            // Left side two higher: a child leaning right (-1) needs the double rotation, with the
            // child's right record as the new subtree root; a child leaning left (1) needs the
            // single rotation. Either one restores the subtree's height from before the insert, so
            // retracing stops.
            if(2 == cbf)
            {
                switch(AVLItem.getBf(memary,child))
                {
                    case -1:
                        avl_lr(parent,child,AVLItem.getRight(memary,child),Integer.MAX_VALUE);
                        break;
                    case 1:
                        avl_ll(parent,child, Integer.MAX_VALUE);
                        break;
                    default:
                        break;
                }
                ret = true;
                break;
            }
            else if(-2 == cbf)
            {
                // Mirror case. Example: inserting 1, 2, 3 in turn leaves 2 at -1 and 1 at -2, so
                // avl_rr(1, 2) makes 2 the root, with 1 and 3 as children and all balances 0.
                switch(AVLItem.getBf(memary,child))
                {
                    case -1:
                        avl_rr(parent,child, Integer.MAX_VALUE);
                        break;
                    case 1:
                        avl_rl(parent,child,AVLItem.getLeft(memary,child),Integer.MAX_VALUE);
                        break;
                    default:
                        break;
                }
                ret = true;
                break;
            }
            else if(0 == cbf)
            {
                // A balance of 0 means the insert filled the shorter side, so this subtree's
                // height is unchanged and no ancestor needs updating.
                ret = true;
                break;
            }
            else
                ret = true;
            // Only a balance of 1 or -1 reaches here: the subtree grew by one, so the walk
            // continues with this record as the child.
            child = parent;
            parent = AVLItem.getParent(memary,parent);

        }
        return ret;
    }
    /* avl_ll function make a rotation in a AVL tree. Rotates its parent down
       to be X's right subtree and making X's current right subtree be the
       left subtree of its parent
   * */
    void avl_ll(int node,int leftChild,int slot)
    {
        if(m_mem == null || m_rootOffset < 0)
            return ;
        int[] memary = m_mem.getMem();

        boolean tree = false;
        // A slot equal to Integer.MAX_VALUE means the subtree root hangs from m_rootOffset. Any
        // other value is taken as an index into the record array where the link to the subtree
        // root is kept, used only when node has no valid parent. Every call in this class passes
        // Integer.MAX_VALUE.
        if(slot == Integer.MAX_VALUE)
            tree =true;
        if(!AVLItem.isOffsetValid(memary,node) || !AVLItem.isOffsetValid(memary,leftChild) || (!tree &&(slot < 0 || slot >= memary.length)))
            return;

        // node's parent now points at leftChild on the side node was on, chosen by comparing
        // node's key with the parent's key, since keys are distinct.
        int parent =AVLItem.getParent(memary,node);
        AVLItem.setParent(memary,leftChild,parent);
        if(AVLItem.isOffsetValid(memary,parent))
        {
            if(AVLItem.getKey(memary,node) > AVLItem.getKey(memary,parent))
                AVLItem.setRight(memary,parent,leftChild);
            else
                AVLItem.setLeft(memary,parent,leftChild);
        }
        else
        {
            if(tree)
                m_rootOffset = leftChild;
            else
                memary[slot] = leftChild;
        }
        // leftChild's right subtree holds keys between leftChild and node, so it becomes node's
        // left subtree before node is hung as leftChild's right child.
        int right = AVLItem.getRight(memary,leftChild);
        AVLItem.setLeft(memary,node,right);
        if(AVLItem.isOffsetValid(memary,right))
            AVLItem.setParent(memary,right,node);

        AVLItem.setParent(memary,node,leftChild);
        AVLItem.setRight(memary,leftChild,node);
        // Both balances become 0, which holds after an insert; avl_delete sets them itself when
        // leftChild was balanced before the rotation.
        AVLItem.setBf(memary,node,0);
        AVLItem.setBf(memary,leftChild,0);
    }

    /* avl_lr function make a 2 rotation in a AVL tree. Rotates 2's parent up to be 2's parent,
       and making 2's current parent be its right subtree.*/
    void avl_lr(int node,int leftChild,int grand,int slot)
    {
        if(m_mem == null || m_rootOffset < 0)
            return ;
        int[] memary = m_mem.getMem();
        boolean tree = false;
        if(slot == Integer.MAX_VALUE)
            tree =true;
        if(!AVLItem.isOffsetValid(memary,node) || !AVLItem.isOffsetValid(memary,leftChild) ||!AVLItem.isOffsetValid(memary,grand) || (!tree &&(slot < 0 || slot >= memary.length)))
            return;
        // grand, the right child of leftChild, rises to the subtree root, with leftChild as its
        // left child and node as its right; the slot rule is as in avl_ll.
        int parent =AVLItem.getParent(memary,node);
        AVLItem.setParent(memary,grand,parent);
        if(AVLItem.isOffsetValid(memary,parent))
        {
            if(AVLItem.getKey(memary,node) > AVLItem.getKey(memary,parent))
                AVLItem.setRight(memary,parent,grand);
            else
                AVLItem.setLeft(memary,parent,grand);
        }
        else
        {
            if(tree)
                m_rootOffset = grand;
            else
                memary[slot] = grand;
        }
        // grand's right subtree moves to node's left, and its left subtree moves to leftChild's
        // right, keeping the order leftChild < grand's left keys < grand < grand's right keys <
        // node.
        int gr = AVLItem.getRight(memary,grand);
        AVLItem.setLeft(memary,node,gr);
        if(AVLItem.isOffsetValid(memary,gr))
            AVLItem.setParent(memary,gr,node);

        gr = AVLItem.getLeft(memary,grand);
        AVLItem.setRight(memary,leftChild,gr);
        if(AVLItem.isOffsetValid(memary,gr))
            AVLItem.setParent(memary,gr,leftChild);

        AVLItem.setLeft(memary,grand,leftChild);
        AVLItem.setParent(memary,leftChild,grand);

        AVLItem.setRight(memary,grand,node);
        AVLItem.setParent(memary,node,grand);
        // New balances follow grand's old one. Example: grand at 1 had left height h and right
        // h-1, so leftChild ends with two sides of height h (0), and node has h-1 on the left
        // against h on the right (-1).
        gr = AVLItem.getBf(memary,grand);

        if(gr == 0)
        {
            AVLItem.setBf(memary,leftChild,0);
            AVLItem.setBf(memary,node,0);
        }
        else if(1 == gr)
        {
            AVLItem.setBf(memary,leftChild,0);
            AVLItem.setBf(memary,node,-1);
        }
        else
        {
            AVLItem.setBf(memary,leftChild,1);
            AVLItem.setBf(memary,node,0);
        }
        AVLItem.setBf(memary,grand,0);
    }
    /* avl_rr function make a rotation in a AVL tree. Rotates its parent down
       to be X's left subtree and making X's current left subtree be the
       right subtree of its parent
   * */
    void avl_rr(int node,int child,int slot)
    {
        if(m_mem == null || m_rootOffset < 0)
            return ;
        int[] memary = m_mem.getMem();

        boolean tree = false;
        if(slot == Integer.MAX_VALUE)
            tree =true;
        if(!AVLItem.isOffsetValid(memary,node) || !AVLItem.isOffsetValid(memary,child) || (!tree &&(slot < 0 || slot >= memary.length)))
            return;
        // Mirror of avl_ll: child, node's right child, takes node's place under node's parent or
        // as root. child's left subtree becomes node's right, and node becomes child's left child,
        // with both balances set to 0.
        int parent =AVLItem.getParent(memary,node);
        AVLItem.setParent(memary,child,parent);
        if(AVLItem.isOffsetValid(memary,parent))
        {
            if(AVLItem.getKey(memary,node) > AVLItem.getKey(memary,parent))
                AVLItem.setRight(memary,parent,child);
            else
                AVLItem.setLeft(memary,parent,child);
        }
        else
        {
            if(tree)
                m_rootOffset = child;
            else
                memary[slot] = child;
        }
        parent = AVLItem.getLeft(memary,child);
        AVLItem.setRight(memary,node,parent);
        if(AVLItem.isOffsetValid(memary,parent))
            AVLItem.setParent(memary,parent,node);

        AVLItem.setParent(memary,node,child);
        AVLItem.setLeft(memary,child,node);
        AVLItem.setBf(memary,node,0);
        AVLItem.setBf(memary,child,0);

    }
    /* avl_rl function make a 2 rotation in a AVL tree. Rotates 2's parent up to be 2's parent,
       and making 2's current parent be its left subtree.*/
    void avl_rl(int node,int child,int grand,int slot)
    {
        if(m_mem == null || m_rootOffset < 0)
            return ;
        int[] memary = m_mem.getMem();
        boolean tree = false;
        if(slot == Integer.MAX_VALUE)
            tree =true;
        if(!AVLItem.isOffsetValid(memary,node) || !AVLItem.isOffsetValid(memary,child) ||!AVLItem.isOffsetValid(memary,grand) || (!tree &&(slot < 0 || slot >= memary.length)))
            return;
        // Mirror of avl_lr: grand, child's left child, becomes the subtree root, with node on its
        // left and child on its right.
        int parent =AVLItem.getParent(memary,node);
        AVLItem.setParent(memary,grand,parent);
        if(AVLItem.isOffsetValid(memary,parent))
        {
            if(AVLItem.getKey(memary,node) > AVLItem.getKey(memary,parent))
                AVLItem.setRight(memary,parent,grand);
            else
                AVLItem.setLeft(memary,parent,grand);
        }
        else
        {
            if(tree)
                m_rootOffset = grand;
            else
                memary[slot] = grand;
        }

        // grand's left subtree becomes node's right, and its right subtree becomes child's left.
        parent = AVLItem.getLeft(memary,grand);
        AVLItem.setRight(memary,node,parent);
        if(AVLItem.isOffsetValid(memary,parent))
            AVLItem.setParent(memary,parent,node);

        parent = AVLItem.getRight(memary,grand);
        AVLItem.setLeft(memary,child,parent);
        if(AVLItem.isOffsetValid(memary,parent))
            AVLItem.setParent(memary,parent,child);

        AVLItem.setLeft(memary,grand,node);
        AVLItem.setParent(memary,node,grand);

        AVLItem.setRight(memary,grand,child);
        AVLItem.setParent(memary,child,grand);

        // With grand at 1, its taller left part goes to node, leaving node at 0. child gets the
        // shorter right part (h-1) against its own right side (h), hence -1. grand at -1 gives the
        // reverse.
        parent = AVLItem.getBf(memary,grand);
        if(parent == 0)
        {
            AVLItem.setBf(memary,child,0);
            AVLItem.setBf(memary,node,0);
        }
        else if(1 == parent)
        {
            AVLItem.setBf(memary,child,-1);
            AVLItem.setBf(memary,node,0);
        }
        else
        {
            AVLItem.setBf(memary,child,0);
            AVLItem.setBf(memary,node,1);
        }
        AVLItem.setBf(memary,grand,0);
    }
    /* avl_delete function delete a item from a AVL tree
     */
    int avl_delete(int offset)
    {
        // Returns the offset of the record actually unlinked, which the caller must free, or -1
        // when nothing was removed.
        int ret = -1;
        if(m_mem == null)
            return ret;
        int[] memary = m_mem.getMem();
        if(!AVLItem.isOffsetValid(memary,offset))
            return ret;

        int key = AVLItem.getKey(memary,offset);
        int left = AVLItem.getLeft(memary,offset);
        int right = AVLItem.getRight(memary,offset);

        // With two children, the rightmost record of the left subtree (the in-order predecessor)
        // trades key and data with offset, and the predecessor's place is unlinked instead; having
        // no right child, it has at most one child.
        if(AVLItem.isOffsetValid(memary,left)&&AVLItem.isOffsetValid(memary,right))
        {
            int next = AVLItem.getLeft(memary,offset);
            //find the rightmost item of the left subtree
            while(AVLItem.isOffsetValid(memary,right = AVLItem.getRight(memary,next)))
            {
                next = right;
            }
            ret = next;
            int skey = AVLItem.getKey(memary,ret);
            int sdata = AVLItem.getData(memary,ret);
            AVLItem.setKey(memary,next,AVLItem.getKey(memary,offset));
            AVLItem.setData(memary,next,AVLItem.getData(memary,offset));
            AVLItem.setKey(memary,offset,skey);
            AVLItem.setData(memary,offset,sdata);

            //swap data and delete the predecessor,because the predecessor has at most one child

            offset = next;
        }
        else
            ret = offset;

        // left now names the only child of the record being unlinked, or -1, and it is spliced
        // into that record's place.
        if(AVLItem.isOffsetValid(memary,AVLItem.getLeft(memary,offset) ))
            left = AVLItem.getLeft(memary,offset);
        else
            left = AVLItem.getRight(memary,offset);

        right = AVLItem.getParent(memary,offset);
        // Removing from the parent's left lowers its balance by one, and removing from the right
        // raises it by one.
        if(AVLItem.isOffsetValid(memary,right))
        {
            //offset is not root
            if(AVLItem.getLeft(memary,right) == offset)
            {
                //if offset is left of parent
                AVLItem.setBf(memary,right,AVLItem.getBf(memary,right) - 1);//-1
                AVLItem.setLeft(memary,right,left);
            }
            else
            {
                AVLItem.setBf(memary,right,AVLItem.getBf(memary,right) + 1);//+1
                AVLItem.setRight(memary,right,left);
            }

            if(AVLItem.isOffsetValid(memary,left))
                AVLItem.setParent(memary,left,right);

            // Retraces upward from the parent of the removed record. A balance of 1 or -1 means
            // the subtree kept its height, so the walk ends; 0 means it shrank, so the next
            // ancestor is adjusted; 2 or -2 calls for a rotation.
            while(AVLItem.isOffsetValid(memary,right))
            {
                int bf = AVLItem.getBf(memary,right);
                if(2 == bf)
                {
                    // A left child leaning right needs the double rotation around its right child,
                    // and one leaning left needs avl_ll; both lower the height, and right moves to
                    // the new subtree root. A balanced child keeps the height: with children of
                    // height h+1 against right's h, right ends at 1 and bl at -1, so the walk
                    // stops.
                    int bl = AVLItem.getLeft(memary,right);
                    switch(AVLItem.getBf(memary,bl))
                    {
                        case -1:
                            left=AVLItem.getRight(memary,bl);
                            avl_lr(right,bl,left, Integer.MAX_VALUE);
                            right =left;
                            break;
                        case 0:
                            avl_ll(right,bl, Integer.MAX_VALUE);
                            AVLItem.setBf(memary,bl,-1);
                            AVLItem.setBf(memary,right,1);
                            return ret;
                        case 1:
                            avl_ll(right,bl, Integer.MAX_VALUE);
                            right = bl;
                            break;
                        default:
                            break;
                    }
                }
                else if(-2 == bf)
                {
                    // Mirror for the right side: leaning right gets avl_rr, balanced gets avl_rr
                    // with balances 1 and -1 and an early return, and leaning left gets avl_rl
                    // around the right child's left record.
                    left = AVLItem.getRight(memary,right);
                    switch(AVLItem.getBf(memary,left))
                    {
                        case -1:
                            avl_rr(right,left, Integer.MAX_VALUE);
                            right = left;
                            break;
                        case 0:
                            avl_rr(right,left, Integer.MAX_VALUE);
                            AVLItem.setBf(memary,left,1);
                            AVLItem.setBf(memary,right,-1);
                            return ret;
                        case 1:
                            left = AVLItem.getLeft(memary,left);
                            avl_rl(right,AVLItem.getRight(memary,right),left,Integer.MAX_VALUE);
                            right =left;
                            break;
                        default:
                            break;
                    }
                }
                else if(0 != bf)
                    return ret;

                // The current subtree lost one level, so its parent's balance moves by one away
                // from that side, found by comparing keys, and the loop rechecks that parent.
                left = AVLItem.getParent(memary,right);
                if(!AVLItem.isOffsetValid(memary,left))
                    break;
                if(AVLItem.getKey(memary,right) < AVLItem.getKey(memary,left))
                    AVLItem.setBf(memary,left,AVLItem.getBf(memary,left) - 1);//-1
                else
                    AVLItem.setBf(memary,left,AVLItem.getBf(memary,left) + 1);//+1

                right =left;
            }
        }
        else
        {
            //offset is root item
            m_rootOffset = left;
            // With no parent, the unlinked record was the root, so its only child, or -1 for an
            // empty tree, has become the root and loses its parent link.
            if(AVLItem.isOffsetValid(memary,left))
                AVLItem.setParent(memary,left,-1);
        }
        return ret;
    }
    /**
     * Prints the subtree at offset in key order as "(key,data)" lines, so starting from the root
     * offset lists every entry by ascending key; an invalid offset such as -1 ends a branch.
     */
    public synchronized void print(int offset)
    {
        if(m_mem == null || m_rootOffset < 0)
            return;
        int[] memary = m_mem.getMem();

        if(!AVLItem.isOffsetValid(memary,offset))
            return;
        print(AVLItem.getLeft(memary,offset));
        System.out.println("(" + AVLItem.getKey(memary,offset) + "," + AVLItem.getData(memary,offset) + ")");

        print(AVLItem.getRight(memary,offset));
    }


}
