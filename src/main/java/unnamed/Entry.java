package unnamed;

/**
 * A bucket entry of SimpleHashtable; the int key is its own hash.
 */
class Entry {
    int hash;
    int key;
    Object value;
    Entry next;

    Entry(int hash, int key, Object value, Entry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
