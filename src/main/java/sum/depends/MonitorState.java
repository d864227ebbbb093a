package sum.depends;

/**
 * MonitorState: Helper enum type to store a state variable according
 * the monitor messages.
 * 
 *
 */
enum MonitorState { 
    /**
     * UNKNOWN is the state every new ThreadRecord starts in.
     */
    UNKNOWN,MONITORENTER,AFTERWAIT,
    AFTERMONITOREXIT, AFTERJOIN,
    // means synchronized(this) or static synchronized is active
    // until the block is released
    AFTERHELD_BY_CURR_THR};
