package sum.depends;

/**
 * ThreadRecord: Holds a thread record structure to model the states
 * of a thread according to higher level synchronization concept
 * methods, particularly wait() and join().
 *
 */

class ThreadRecord {
    
    // current state of thread
    MonitorState state = MonitorState.UNKNOWN;
    // lock identifier active at state MONITORENTER
    private int lockedOn = -1;
    // the thread instance number lately used for the thread
    private int threadId;
    // flag indicating that thread object is still alive
    private boolean alive;
    // flag indicating that Thread object with threadId has been owned by the caller
    private boolean owned;
    // flag indicating that Thread instance with threadId is in waiting state
    private boolean waiting;
    // start index stored with the record
    private int startIndex;
    // end index stored with the record
    private int endIndex;
    
    /**
     * The first argument becomes threadId; a new record is always alive, and lockedOn stays -1
     * until enterMonitor is called.
     */
    public ThreadRecord(int securityNumber,boolean owned,boolean waiting, int startIndex,
            int endIndex){
        threadId = securityNumber;
        this.owned = owned;
        this.alive = true;
        this.waiting = waiting;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
    
    
    public boolean isOwned() {
        return owned;
    }
    public void setOwned(boolean owned) {
        this.owned = owned;
    }
    
    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }
    public int getThreadId() {
        return threadId;
    }
    /**
     * No method sets alive back to true, so a record marked dead stays dead.
     */
    public void markDead() {
        alive = false;
    }
    public boolean isAlive() {
        return alive;
    }
    public boolean isWaiting() {
        return waiting;
    }
    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }
    
    /**
     * Only this transition records a lock; the other transitions change the state but keep the
     * last lockedOn value.
     */
    void enterMonitor(int sec) {
        lockedOn = sec;
        state = MonitorState.MONITORENTER;
    }
    
    void afterHeldByCurrentThread() {
        state = MonitorState.AFTERHELD_BY_CURR_THR;
    }
    
    void afterWait() {
        state = MonitorState.AFTERWAIT;
    }
    
    void afterJoin() {
        state = MonitorState.AFTERJOIN;
    }
    
    void afterMonitorExit() {
        state = MonitorState.AFTERMONITOREXIT;
    }
    
    MonitorState getState() {
        return state;
    }
    
    int getLockedOn() {
        return lockedOn;
    }
    
    protected int getStartIndex() {
        return startIndex;
    }
    protected int getEndIndex() {
        return endIndex;
    }
}
