package sum.depends;

/**
 * ThreadEntry: class holding a thread record and the variable name the 
 * thread is bound to .
 *
 */

class ThreadEntry {
    
    // thread record object 
    ThreadRecord record;
    // variable name thread is bound to
    String name;
    
    /**
     * The record is stored as given and shared, so state changes made through it elsewhere are
     * visible here.
     */
    ThreadEntry(ThreadRecord record,String name){
        this.record = record;
        this.name = name;
    }
    
    ThreadRecord getRecord() {
        return record;
    }
    
    String getName() {
        return name;
    }

}
