package unnamed;

import java.awt.geom.Rectangle2D;

/**
 * Parallel arrays hold one entry per element slot, and the same slot index is used across all of
 * them. hashTable maps a bucket to the last slot found there, or -1 if the bucket is empty.
 */
public final class ObjectIndex {

  // Offsets within a bounds record
  private static final int X1 = 0;

  private static final int Y1 = 1;
  private static final int X2 = 2;
  private static final int Y2 = 3;
  private static final int ID_COUNT = 4;

  //Flags
  private static final int EMPH = 0x00000001;

  private static final int REL = 0x00000002;
  private static final int SEL = 0x00000004;
  private static final int FLAG_MASK = EMPH | REL | SEL;
  private static final int FOCUS = 0x00000008;

  public Object[] objects;
  public double[] bounds;   // four entries per object: x1, y1, x2, y2
  public int[] flags;       // lower 16 bits flags, upper 16 bits element type id

  public int[] hashTable;
  public int[] sortKeys;
  public int[] sortOrder;

  public int size;
  public boolean modified = true;

  /**
   * The index is sorted, if contents is changed in a way which makes the index unordered, this is set.
   */
  private boolean unsorted = false;

  /**
   * Creates a new, empty index.
   */
  public ObjectIndex() {
    size = 0;
    objects = new Object[8];
    // Four doubles per slot, so slot i owns bounds[4*i] to bounds[4*i+3].
    bounds = new double[ID_COUNT * objects.length];
    flags = new int[objects.length];
    hashTable = new int[1024];

    sortKeys = new int[objects.length];

    sortOrder = new int[objects.length];

    // -1 marks an empty bucket. findInBucket only trusts entries greater than -1.
    for (int i = 0; i < hashTable.length; i++) {
      hashTable[i] = -1;
    }
  }

  /**
   * Pairing function to decrease the number of hash collisions.
   */
  private static int pairingHash(int atno, int charoffset) {
    // For example, atno=2 and charoffset=3 give ((5*6)>>1)+2 = 17, so swapped arguments land in
    // different buckets.
    return Math.abs(((atno + charoffset) * (atno + charoffset + 1) >> 1) + atno);
  }

  /**
   * Grows all internal arrays of this index.
   */
  private void grow() {
    // Capacity doubles, for example from 8 to 16 slots, and bounds grows to 8x the old slot count,
    // which is 4 doubles for each new slot. Only the first size entries are copied.
    Object[] oldObjects = objects;
    double[] oldBounds = bounds;
    int[] oldFlags = flags;
    int[] oldKeys = sortKeys;
    int[] oldOrder = sortOrder;

    objects = new Object[oldObjects.length << 1];
    bounds = new double[oldObjects.length << 3];
    flags = new int[oldObjects.length << 1];


    sortKeys = new int[oldObjects.length << 1];

    sortOrder = new int[oldObjects.length << 1];

    System.arraycopy(oldObjects, 0, objects, 0, size);
    System.arraycopy(oldBounds, 0, bounds, 0, size << 2);
    System.arraycopy(oldFlags, 0, flags, 0, size);

    System.arraycopy(oldKeys, 0, sortKeys, 0, size);

    System.arraycopy(oldOrder, 0, sortOrder, 0, size);
  }

  /**
   * Inserts an element into this index.
   *
   * @param id     the element type identifier.
   * @param key    the sort order used to sort this element relative to other elements in this index.
   * @return the element index.
   */
  public final int put(Object object, int id, int key) {
    // The bucket comes from the element's hashCode and type id taken modulo the table length.
    int hash = pairingHash(object.hashCode(), id) % hashTable.length;

    int idx;
    // If the object/id pair is already present, only its sort key is replaced. Its bounds and
    // flags are kept.
    if ((idx = findInBucket(object, id, hash)) > -1) {
      unsorted |= sortKeys[idx] != key;
      sortKeys[idx] = key;
      return idx;
    }

    if (size == objects.length) {
      grow();
    }

    idx = size;
    objects[idx] = object;

    // A new slot starts with zero bounds until a painter calls setBounds.
    bounds[X2 + idx * ID_COUNT] = bounds[Y2 + idx * ID_COUNT] =
            bounds[X1 + idx * ID_COUNT] = bounds[Y1 + idx * ID_COUNT] = 0;
    flags[idx] = 0;

    sortKeys[idx] = key;

    // The bucket now points at the new slot and overwrites any earlier occupant. findInBucket
    // still reaches that one through its linear scan.
    hashTable[hash] = idx;
    // A new element is appended at the end of the sort order.
    sortOrder[idx] = idx;

    // This must run after flags is cleared so the upper 16 bits hold exactly this id.
    setSerial(idx, id);
    // The order is descending by key. For example, appending key 5 after a last key of 3 marks the
    // index as unsorted.
    unsorted |= ((idx > 0) && sortKeys[sortOrder[idx - 1]] < key);
    ++size;

    return idx;
  }

  /**
   * Returns the element index of the specified object/id pair.
   */
  public final int indexOf(Object object, int id) {
    return findInBucket(object, id, pairingHash(object.hashCode(), id) % hashTable.length);
  }

  /**
   * Returns the index of the object from the specified hash bucket.
   */
  private int findInBucket(Object object, int id, int hash) {
    // Fast path: a bucket hit counts only when both the object identity and the type id match.
    if (hashTable[hash] > -1 && getObject(hashTable[hash]) == object
            && getSerial(hashTable[hash]) == id) {
      return hashTable[hash];
    }
    // Fallback scan on a collision or a stale bucket. It compares identity with ==, not equals,
    // and refreshes the bucket so the next lookup takes the fast path.
    for (int i = 0; i < size; i++) {
      if (objects[i] == object && getSerial(i) == id) {
        hashTable[hash] = i; // update the hash bucket
        return i;
      }
    }

    return -1;
  }

  /**
   * This method moves the block of elements from <code>fromIdx</code> up to the end of the index so that it
   * starts at <code>toIdx</code>.
   */
  private void moveRange(int fromIdx, int toIdx) {
    // The tail [fromIdx, size) is shifted to start at toIdx, and size changes by toIdx - fromIdx.
    // For example, remove(2) with size 5 copies 2 slots from 3 down to 2, leaving size 4.
    int length = size - fromIdx;

    System.arraycopy(objects, fromIdx, objects, toIdx, length);
    System.arraycopy(bounds, X1 + fromIdx * ID_COUNT, bounds, X1 + toIdx * ID_COUNT,
            length * ID_COUNT);
    System.arraycopy(flags, fromIdx, flags, toIdx, length);
    System.arraycopy(sortKeys, fromIdx, sortKeys, toIdx, length);

    // update sort order and hashtable
    for (int i = 0, j = 0; i < size; i++) {
      // Compacts sortOrder while keeping its order. Entries in the moved block are renumbered,
      // entries below toIdx are kept, and entries in [toIdx, fromIdx) are dropped.
      if (sortOrder[i] >= fromIdx) {
        sortOrder[j++] = sortOrder[i] + toIdx - fromIdx;
      } else if (sortOrder[i] < toIdx) {
        sortOrder[j++] = sortOrder[i];
      }
    }

    // Buckets that point into the moved block are renumbered, and buckets that point into the
    // removed gap are cleared to -1.
    for (int i = 0; i < hashTable.length; i++) {
      if (hashTable[i] >= Math.min(fromIdx, toIdx)) {
        hashTable[i] = hashTable[i] >= fromIdx ? hashTable[i] + toIdx - fromIdx : -1;
      }
    }

    size += toIdx - fromIdx;
  }

  /**
   * Removes the element at the specified index.
   */
  public final void remove(int idx) {
    moveRange(idx + 1, idx);
    // modified is raised when the index becomes empty.
    modified |= (size == 0);
  }

  private int getFlags(int idx) {
    // Only the lower 16 bits are flags. The upper 16 bits hold the element type id.
    return flags[idx] & 0xFFFF;
  }

  private void setFlag(int idx, boolean enable, int mask) {
    flags[idx] = enable ? flags[idx] | mask : flags[idx] & ~mask;
  }

  private boolean hasAllFlags(int idx, int mask) {
    if (((getFlags(idx) & mask) == mask)) {
      return true;
    } else return false;
  }

  private boolean hasAnyFlagIn(int idx, int mask) {
    if ((getFlags(idx) & mask) > 0) {
      return true;
    } else return false;
  }

  public final void setFocused(int idx, boolean enable) {
    setFlag(idx, enable, FOCUS);
  }

  public final void setEmphasized(int idx, boolean enable) {
    setFlag(idx, enable, EMPH);
  }

  public final void setRelated(int idx, boolean enable) {
    setFlag(idx, enable, REL);
  }

  public final void setSelected(int idx, boolean enable) {
    setFlag(idx, enable, SEL);
  }

  public final boolean isEmphasized(int idx) {
    return hasAllFlags(idx, EMPH);
  }

  public final boolean isRelated(int idx) {
    return hasAllFlags(idx, REL);
  }

  public final boolean isSelected(int idx) {
    return hasAllFlags(idx, SEL);
  }

  public final boolean isFlagged(int idx) {
    // FOCUS counts here, although none of the single-flag getters test it.
    return hasAnyFlagIn(idx, FLAG_MASK | FOCUS);
  }

  private void setSerial(int idx, int id) {
    // The id is shifted into the upper 16 bits and the existing flags are kept. For example, id 3
    // with SEL set gives 0x30004.
    flags[idx] = (flags[idx] & 0xFFFF) | (id << 16);
  }

  // getters

  public final Object getObject(int idx) {
    return objects[idx];
  }

  public final int getSerial(int idx) {
    // The arithmetic shift returns the id as it was stored, including its sign.
    return (flags[idx] >> 16);
  }

  /**
   * Returns the union of the bounds of all elements, or a unit rectangle if the index is empty.
   */
  public final Rectangle2D getBounds() {
    // An empty index returns a 1x1 rectangle at the origin rather than a zero-size one.
    if (size == 0) {
      return new Rectangle2D.Double(0, 0, 1, 1);
    }
    // The running bounds are seeded from slot 0, so the loop starts at 1.
    double minX = bounds[X1];
    double minY = bounds[Y1];
    double maxX = bounds[X2];
    double maxY = bounds[Y2];

    for (int i = 1; i < size; i++) {
      minX = Math.min(minX, bounds[X1 + i * ID_COUNT]);
      minY = Math.min(minY, bounds[Y1 + i * ID_COUNT]);
      maxX = Math.max(maxX, bounds[X2 + i * ID_COUNT]);
      maxY = Math.max(maxY, bounds[Y2 + i * ID_COUNT]);
    }

    return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
  }

  public final void setBounds(int idx, double x1, double y1, double x2, double y2) {
    bounds[idx * ID_COUNT + X1] = x1;
    bounds[idx * ID_COUNT + Y1] = y1;
    bounds[idx * ID_COUNT + X2] = x2;
    bounds[idx * ID_COUNT + Y2] = y2;
  }

  /**
   * This method sorts the specified region of the sort order.
   *
   * @param from lowest index.
   * @param to   highest index (inclusive).
   */
  private void quickSort(int from, int to) {
    // Only the permutation in sortOrder is rearranged. The elements themselves never move.
    if (to <= from) {
      return;
    }
    final int q = partition(from, to);

    quickSort(from, q - 1);
    quickSort(q + 1, to);
  }

  /**
   * Partition algorithm for quicksort.
   */
  private int partition(int low, int high) {
    // The last entry is the pivot. The left scan skips keys greater than the pivot, so larger keys
    // end up first, giving descending order. The i != high and j != low checks stop each scan at
    // the range ends.
    final int pivot = sortKeys[sortOrder[high]];
    int i = low - 1;
    int j = high;
    do {
      while (pivot < sortKeys[sortOrder[++i]] && i != high) {
      }
      while (pivot > sortKeys[sortOrder[--j]] && j != low) {
      }
      if (i >= j) {
        break;
      }
      swap(i, j);
    } while (true);
    // This puts the pivot at its final position i, which the recursion then excludes.
    swap(i, high);
    return i;
  }

  /**
   * Swaps two items in the sort order.
   */
  private void swap(int idx1, int idx2) {
    final int tmp = sortOrder[idx1];
    sortOrder[idx1] = sortOrder[idx2];
    sortOrder[idx2] = tmp;
  }

  /**
   * Sorts the index descending by the sort key. Does nothing, if the index is already sorted.
   */
  public final void sort() {
    // Sorting runs only when the unsorted flag was raised by put.
    if (unsorted) {
      quickSort(0, size - 1);
      unsorted = false;
    }
  }

}
