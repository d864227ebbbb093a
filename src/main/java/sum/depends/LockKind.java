package sum.depends;

/**
 * Helper enumeration for the kinds of lock handling states.
 * 
 *
 */

enum LockKind {

    NONE,
    // lock indicates lock.lock() as input
    LOCK,
    // lock_q indicates lock.lock() with preceded local var load of the lock
    LOCK_Q ,
    // trylock indicates lock.trylock() as input
    TRYLOCK,
    // trylock indicates lock.trylock() with preceded local var load of the lock
    TRYLOCK_Q,
    // try_acquire indicates lock.tryAcquire() as input
    TRY_ACQUIRE,
    // variable number of the trylock(), respectively tryAcquire() result is set
    TRYLOCK_RESULT_VARNR_SET,
    /**
     * Same as the entry above, for tryAcquire() instead of trylock().
     */
    TRY_ACQUIRE_RESULT_VARNR_SET,
    // result of trylock(), respectively tryAcquire() is loaded
    TRYLOCK_RESULT_LOADED,
    /**
     * Same as the entry above, for a loaded tryAcquire() result.
     */
    TRY_ACQUIRE_RESULT_LOADED,
    // setting label to next instruction
    LOCK_LABEL_NEXT,
    TRY_ACQUIRED_LABEL_NEXT,
    UNLOCKED;

}
