package sum.depends;

/**
 * FrameEntry is used by FrameStack data structure to represents type and name
 * of variables within a method call frame, useful for method call parameter
 * loading instructions as aload, istore, dload, ...
 *
 */

class FrameEntry {

    // type name, initializes the pushed variable
    String internalName;
    // type descriptor in type syntax format (e.g. Ljava/lang/String;)
    String typeDesc;
    // line number of element push 
    int line;
    // index in instruction list
    int index;
    // flag stored with the entry
    boolean flagged;
    // true if marked as released
    boolean released;
    // copy of a referenced member, if any
    MemberRef snapshot = null;


    /**
     * FrameEntry constructor.
     * 
     * @param internalName
     * @param typeDesc
     * @param flagged
     * @param line
     * @param snapshot: copied if not null
     * @param index
     */
    FrameEntry(String internalName, String typeDesc, boolean flagged,int line, 
            MemberRef snapshot,int index) {
        this.internalName = internalName;
        this.typeDesc = typeDesc;
        this.line = line;
        this.index = index;
        this.flagged = flagged;
        // The snapshot is rebuilt from index, owner, name and descriptor only; its depth is not
        // copied and starts at 0.
        if (snapshot != null)
            this.snapshot =
                    new MemberRef(snapshot.getIndex(),snapshot.getOwner(), snapshot.getName(),
                    snapshot.getDescriptor());
    }

    /**
     * Initializing FrameEntry constructor without type descriptor and internal name.
     */
    FrameEntry(boolean released,int line,int index) {
        // Leaves typeDesc and internalName null, so getTypeName, getPackageName and getSimpleName
        // need an entry built by the other constructor.
        this.line = line;
        this.released = released;
        this.index = index;
    }

    final String getInternalName() {
        return internalName;
    }

    final int getIndex() {
        return index;
    }

    final int getLine() {
        return line;
    }

    final String getTypeDesc() {
        return typeDesc;
    }

    /**
     * Removes the first and the last character of the type descriptor,
     * i.e. the surrounding L...; of an object type descriptor.
     * 
     * @return the type name retrieved from the descriptor
     */
    final String getTypeName() {
        // go to cut the 'L...;' delimiters to get type name
        return typeDesc.substring(1, typeDesc.length() - 1);
    }

    /**
     * The package is retrieved from the internal name of the frame entry.
     * @return the package
     */
    final String getPackageName() {
        // Requires a '/' in the internal name: java/lang/String gives java/lang.
        String result = null;
        int pos = internalName.lastIndexOf('/');
        result = internalName.substring(0,pos);

        return result;
    }

    final String getSimpleName() {
        // Example: java/lang/String gives String; a name without '/' is returned whole, since
        // pos+1 is 0.
        int pos = internalName.lastIndexOf('/');
        return internalName.substring(pos+1);
    }

    boolean isReleased() {
        return released;
    }

    void setReleased(boolean released) {
        this.released = released;
    }

    boolean isFlagged() {
        return flagged;
    }

    MemberRef getSnapshot() {
        return snapshot;
    }
}
