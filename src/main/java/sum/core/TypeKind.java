/*
 * Value kinds: void, the eight primitives and one reference kind.
 */
package sum.core;

public enum TypeKind {
    VOID,
    BOOLEAN,
    CHAR,
    BYTE,
    SHORT,
    INT,
    FLOAT,
    LONG,
    DOUBLE,
    REF;
}
