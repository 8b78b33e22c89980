/*
 * Enumerates nothing, so a loop on hasMoreElements stops before ever calling nextElement.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The enumeration of an empty SimpleHashtable.
 */
class EmptyEnumeration implements Enumeration {
    public boolean hasMoreElements() {
        return false;
    }

    public Object nextElement() {
        // With no elements at all, any call is past the end, as the Enumeration contract treats
        // it.
        throw new NoSuchElementException();
    }
}
