package sum.depends;

import org.objectweb.asm.Label;

/**
 * ExceptionRange: Holds a possible Throwable caught by exception Handler
 * at the range started at start and ended by end.
 */
public class ExceptionRange {
    // label at the start of the range
    Label start;
    // label entered after the risky code
    Label end;
    // label the exception handling code starts with
    Label handler;
    // exception descriptor the range is designed for
    String type;
    
    /**
     * Labels are stored as given, not copied; a null type, which ASM uses for finally blocks, is
     * kept unchanged.
     */
    public ExceptionRange(Label start,Label end,Label handler,String excpDesc) {
        this.start = start;
        this.end = end;
        this.handler = handler;
        this.type = excpDesc;
    }
    
    public Label getStart() {
        return start;
    }
    
    public Label getEnd() {
        return end;
    }
    
    public Label getHandler() {
        return handler;
    }
    
    public String getType() {
        return type;
    }
}
