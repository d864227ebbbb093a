/*
 * Read-only holder of one field's cached flags, all set once in the constructor: whether the
 * field's flags were found at all, and then whether it is volatile and whether it is final.
 */
package sum.depends;

/**
 * FlagSet: the cached flags of a foreign field (see FlagMap).
 */
class FlagSet {
    private boolean known;
    private boolean volatileFlag;
    private boolean finalFlag;

    FlagSet(boolean known,boolean volatileFlag,boolean finalFlag) {
        this.known = known;
        this.volatileFlag = volatileFlag;
        this.finalFlag = finalFlag;
    }

    boolean isKnown() {
        return known;
    }

    boolean isVolatile() {
        return volatileFlag;
    }

    boolean isFinal() {
        return finalFlag;
    }
}
