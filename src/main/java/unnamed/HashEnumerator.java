package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks a SimpleHashtable's buckets from the last to the first. Type 1 yields the values, any
 * other type the keys as Integer. As an iterator it fails once the table changes under it.
 */
class HashEnumerator implements Enumeration {
    SimpleHashtable owner;
    Entry[] table;
    int index;
    Entry entry;
    int type;
    boolean iterator;
    int expectedModCount;

    HashEnumerator(SimpleHashtable owner, int type, boolean iterator) {
        this.owner = owner;
        this.table = SimpleHashtable.tableOf(owner);
        this.index = this.table.length;
        this.type = type;
        this.iterator = iterator;
        this.expectedModCount = SimpleHashtable.modCountOf(owner);
    }

    public boolean hasMoreElements() {
        while (this.entry == null && this.index > 0) {
            this.entry = this.table[--this.index];
        }
        return this.entry != null;
    }

    public Object nextElement() {
        if (this.iterator && SimpleHashtable.modCountOf(this.owner) != this.expectedModCount) {
            throw new IllegalStateException();
        }
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        Entry e = this.entry;
        this.entry = e.next;
        return this.type == 1 ? e.value : new Integer(e.key);
    }
}
