package sum.depends;

/**
 * CallState: Helper enum type for the states of a method call.
 *
 */
public enum CallState {

    /**
     * Declaration order defines ordinal values and compareTo results.
     */
    NONE,ENTERED,POST_ENTRY,EXITED,EXITED_EXCP;

}
