package unnamed;

/**
 * SimpleHashtable's shared empty iterator, kept beside its empty enumeration; it holds nothing.
 */
class NullIterator {
}
