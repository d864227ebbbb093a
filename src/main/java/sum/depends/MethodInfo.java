package sum.depends;

/**
 * MethodInfo: holds name, descriptor, access and line range of a method.
 *
 */

class MethodInfo {
    
    String name;
    
    String desc;

    int startLine;

    int access;
    
    int endLine;

    /**
     * Only access is set here; name, descriptor and lines stay null or 0 until their setters run.
     */
    MethodInfo(int access) {
        this.access = access;
    }

    void setName(String name) {
        this.name = name;
    }

    void setStartLine(int lineNr) {
        this.startLine = lineNr;
    }

    void setEndLine(int lineNr) {
        this.endLine = lineNr;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }
}
