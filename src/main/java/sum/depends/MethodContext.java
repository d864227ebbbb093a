package sum.depends;

/**
 * Holds a method identifying number, the FrameStack execution state
 * before the method call, and the execution state of the called method
 * measured by its associated event kind.
 * 
 */
class MethodContext {
    // method identifying number (to compare if equal methods)
    private int id;
    // indicates if called method was entered or exited
    private EventKind state;
    // execution context of method call
    private FrameStack path;

    /**
     * The path is stored as given, so later pushes on that FrameStack show up through getPath.
     */
    MethodContext(int id,FrameStack path,EventKind context) {
        this.id = id;
        this.path = path;
        this.state = context;
    }

    protected int getId() {
        return id;
    }

    protected FrameStack getPath() {
        return path;
    }

    protected EventKind getState() {
        return state;
    }
}
