package unnamed;

import java.util.Enumeration;

/**
 * A hashtable keyed by int. The key itself is the hash, so equal hashes mean equal keys and no
 * equals check is needed. Buckets chain Entry objects.
 */
public class SimpleHashtable {

    private transient Entry table[];

    private transient int count;

    private int threshold;

    private int loadFactor;

    private transient int modCount = 0;

    private static EmptyEnumeration emptyEnumerator = new EmptyEnumeration();
    private static NullIterator emptyIterator = new NullIterator();

    public SimpleHashtable(int initialCapacity, int loadFactor) {
	if (initialCapacity < 0)
	    throw new IllegalArgumentException("Illegal Capacity: "
		    + initialCapacity);
	if (loadFactor <= 0)
	    throw new IllegalArgumentException("Illegal Load: " + loadFactor);
	if (initialCapacity == 0)
	    initialCapacity = 1;
	this.loadFactor = loadFactor;
	table = new Entry[initialCapacity];
	// loadFactor is an integer, so threshold is the number of entries allowed before growth.
	// Capacity 11 with load 1 rehashes when the 12th key is added.
	threshold = initialCapacity * loadFactor;
    }

    public SimpleHashtable(int initialCapacity) {
	this(initialCapacity, 1);
    }

    public SimpleHashtable() {
	this(11, 1);
    }

    /**
     * Returns the number of keys in this hashtable.
     */
    public synchronized int size() {
	return count;
    }

    /**
     * Returns true if the specified key is in this hashtable.
     */
    public synchronized boolean containsKey(int key) {
	Entry tab[] = table;
	int hash = key;
	// Clearing the sign bit keeps the bucket index non-negative for negative keys.
	for (Entry e = tab[(hash & 0x7FFFFFFF) % tab.length]; e != null; e = e.next)
	    if (e.hash == hash)
		return true;
	return false;
    }

    /**
     * Returns the value to which the specified key is mapped in this
     * hashtable.
     * 
     * @param key
     *                a key in the hashtable.
     * @return the value to which the key is mapped in this hashtable; null if
     *         the key is not mapped to any value in this hashtable.
     */
    public synchronized Object get(int key) {
	Entry tab[] = table;
	int hash = key;
	for (Entry e = tab[(hash & 0x7FFFFFFF) % tab.length]; e != null; e = e.next)
	    if (e.hash == hash)
		return e.value;
	return null;
    }

    protected void rehash() {
	int oldCapacity = table.length;
	Entry oldTable[] = table;
	// Capacity grows as 2n + 1: 11, 23, 47. Each chain comes out reversed, which lookups do not
	// depend on.
	int newCapacity = oldCapacity * 2 + 1;
	Entry newTable[] = new Entry[newCapacity];
	modCount++;
	threshold = newCapacity * loadFactor;
	table = newTable;
	for (int i = oldCapacity; i-- > 0;) {
	    for (Entry old = oldTable[i]; old != null;) {
		Entry e = old;
		old = old.next;
		int index = (e.hash & 0x7FFFFFFF) % newCapacity;
		e.next = newTable[index];
		newTable[index] = e;
	    }
	}
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable. The value cannot be
     * <code>null</code>.
     * 
     * @param key
     *                the hashtable key.
     * @param value
     *                the value.
     * @return the previous value to which the <code>key</code> was mapped in
     *         this hashtable, or null if the <code>key</code> did not have a
     *         previous mapping.
     */
    public synchronized Object put(int key, Object value) {
	

	if (value == null) {
	    throw new NullPointerException();
	}
	// Makes sure the key is not already in the hashtable.
	Entry tab[] = table;
	int hash = key;
	int index = (hash & 0x7FFFFFFF) % tab.length;
	// An existing key only gets its value replaced, leaving count and modCount unchanged.
	for (Entry e = tab[index]; e != null; e = e.next) {
	    if (e.hash == hash) {
		Object old = e.value;
		e.value = value;
		return old;
	    }
	}

	modCount++;
	// Growth is checked before the new entry goes in, so the index is recomputed for the larger
	// table.
	if (count >= threshold) {
	    rehash();
	    tab = table;
	    index = (hash & 0x7FFFFFFF) % tab.length;
	}

	// Creates the new entry.
	Entry e = new Entry(hash, key, value, tab[index]);
	tab[index] = e;
	count++;
	return null;
    }

    /**
     * Removes the key (and its corresponding value) from this hashtable. This
     * method does nothing if the key is not in the hashtable.
     * 
     * @param key
     *                the key that needs to be removed.
     * @return the value to which the key had been mapped in this hashtable,
     *         or null if the key did not have a mapping.
     */
    public synchronized Object remove(int key) {
	Entry tab[] = table;
	int hash = key;
	int index = (hash & 0x7FFFFFFF) % tab.length;
	for (Entry e = tab[index], prev = null; e != null; prev = e, e = e.next) {
	    if (e.hash == hash) {
		modCount++;
		if (prev != null)
		    prev.next = e.next;
		else
		    tab[index] = e.next;

		count--;
		Object oldValue = e.value;
		// Drops the value reference from the unlinked entry.
		e.value = null;
		return oldValue;
	    }
	}
	return null;
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public synchronized void clear() {
	Entry tab[] = table;
	modCount++;
	for (int index = tab.length; --index >= 0;)
	    tab[index] = null;
	count = 0;
    }

    /**
     * Returns the hashcode for this Hashtable.
     */
    public synchronized int hashCode() {

	int hash = 0;
	// The negative mark stops endless recursion: if the table holds itself as a value, the nested
	// call sees the mark and returns 0.
	if (count == 0 || loadFactor < 0)
	    return hash;

	// a negative loadFactor marks that the hash code is being computed
	loadFactor = -loadFactor; // mark hashCode computation
	Entry tab[] = table;
	for (int i = 0; i < tab.length; i++) {
	    for (Entry e = tab[i]; e != null; e = e.next) {
		hash += e.key ^ e.value.hashCode();
	    }
	}
	loadFactor = -loadFactor; // mark hashCode computation completed

	return hash;
    }

    /**
     * Returns an enumeration of the values in this hashtable (type 1).
     * 
     * @return an enumeration of the values in this hashtable.
     * @see Enumeration
     */
    public synchronized Enumeration elements() {
	return getEnumeration(1);
    }

    /**
     * An empty table returns the one shared enumerator instead of allocating.
     */
    private Enumeration getEnumeration(int type) {
	if (count == 0) {
	    return emptyEnumerator;
	}
	return new HashEnumerator(this, type, false);
    }

    /**
     * Package-level access to the bucket array and modCount.
     */
    static Entry[] tableOf(SimpleHashtable h) {
	return h.table;

    }

    static int modCountOf(SimpleHashtable h) {
	return h.modCount;

    }
}
