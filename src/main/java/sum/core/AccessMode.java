package sum.core;

///! types of field access

public enum AccessMode {INVALID, READ, WRITE, READWRITE};
