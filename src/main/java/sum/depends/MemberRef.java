/*
 * Describes a class member by owner, name and descriptor, plus an index and a depth; index -1 and
 * depth 0 mean unset, the state that reset restores.
 */
package sum.depends;

/**
 * MemberRef: References a member at a member identifying index number,
 * the owner class name and the member name and its descriptor.
 *
 */

class MemberRef {
    String owner;
    String name;
    String descriptor;
    int index = -1;
    int depth = 0;

    MemberRef() {
    }

    MemberRef(int index, String owner, String name, String descriptor) {
        this.index = index;
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
    }

    String getOwner() {
        return owner;
    }

    String getName() {
        return name;
    }

    String getDescriptor() {
        return descriptor;
    }

    void assign(int index, String owner, String name, String descriptor) {
        this.index = index;
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;

    }

    /**
     * Sets depth instead of index, leaving index unchanged; assign in turn leaves depth unchanged,
     * so mixing both keeps the other field's earlier value unless reset runs first.
     */
    void assignWithDepth(int depth, String owner, String name, String descriptor) {
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
        this.depth = depth;
    }

    int getIndex() {
        return index;
    }

    final void reset() {
        depth = 0;
        index = -1;
     owner = null;
     name = null;
     descriptor = null;
    }
}
