package sum.depends;

import java.util.ArrayList;

/**
 * FrameStack: method body frame stack. FrameEntry objects push and pop
 * all added type information Objects during the simulation of a method 
 * call to decide for array load/store-instructions.
 */
public class FrameStack {
    private ArrayList<FrameEntry> frames = null;
        
    FrameStack() {
        frames = new ArrayList<FrameEntry>();
    }
    
    /**
     * Copies the list but shares the FrameEntry objects, so markTopReleased on one stack is
     * visible in the other.
     */
    FrameStack(FrameStack fstack) {
        frames = new ArrayList<FrameEntry>();
        if (! fstack.frames.isEmpty()) {
            for (FrameEntry entry : fstack.frames) {
                frames.add(entry);
            }
        }
    }
    final ArrayList<FrameEntry> getFrames() {
        return frames;
    }

    protected int frameCount() {
        return frames.size();
    }
    
    /**
     * Computes the minimum index of all occurring frame entries.
     * @return the minimum index
     */
    int minIndex() {
        // Short.MAX_VALUE is the result for an empty stack and so also stands for no entry.
        int min = Short.MAX_VALUE;
        if (frames == null || frames.isEmpty())
            return min;
        else {
            for (FrameEntry entry : frames) {
                int index = entry.getIndex();
                if (index < min)
                    min = index;
            }
            
            return min;
        }
    }
    
    /**
     * Checks if the previous frame entry directly precedes the given index
     * and fits the given name.
     * @param name
     * @param index
     * @return the result of the check with three states:
     *   true means the name starts with the type name of the previous entry
     *   false means the previous entry has no type descriptor but is released
     *   null otherwise.
     */
    private Boolean lastMatch(String name,int index) {
        Boolean result = null;
        int frameId = frameCount() - 1;
        if (frameId > -1) {
            FrameEntry entry = frames.get(frameId);
            // Only an entry pushed at index-1, the instruction right before, can continue the
            // stack.
            if (entry.getIndex() == index-1) {
                if (entry.typeDesc != null && entry.typeDesc.length() > 1) {
                    // Example: a previous "Ljava/util/List;" matches a name starting with
                    // "java/util/List".
                    if (name.startsWith(entry.getTypeName()))
                        result = Boolean.TRUE;
                }
                else if (entry.released) {
                    result =Boolean.FALSE;
                }
            }
        }
        
        return result;
    }

    /**
     * Pushes a new frame entry; the stack is reset first unless the entry
     * follows the previous one.
     * 
     * @param varName
     * @param typeDesc ; 
     * @param flagged
     * @param line
     * @param snapshot
     * @param index ; index of stack top where push took place
     */
    void push(String varName,String typeDesc,boolean flagged,int line, MemberRef snapshot,int index) {
        // TRUE and FALSE both append; only null, meaning no adjacent entry or one neither matching
        // nor released, clears the stack first. Example: entries at 4 and 5 with a push at 9 leave
        // just the new entry.
        Boolean match = lastMatch(varName,index);
        if (match == Boolean.TRUE) {
            // compatible next entry, append
            frames.add(new FrameEntry(varName,typeDesc,flagged,line,snapshot,index));
        } 
        else if (match == Boolean.FALSE) {
            FrameEntry entry = new FrameEntry(varName,typeDesc,flagged,line,snapshot,index);
            frames.add(entry);
        }
        else {
            // no match - let us reset stack
            frames.clear();
            frames.add(new FrameEntry(varName,typeDesc,flagged,line,snapshot,index));
        }
    }

    /**
     * Returns the type descriptor of the top element.
     * 
     * @return descriptor that may be null (if no entry or entry 'released')
     */
    String topDescriptor() {
        String result = null;
        int size = frames.size();
        if (size > 0) {
            FrameEntry entry = frames.get(size-1);
            result = entry.getTypeDesc();
        }
        
        return result;
    }
    
    /**
     * Determines the source line number of the top stack element.
     * In case of the addressed stack being empty, -1 is returned.
     * @return the source line number
     */
    int topLine() {
        int size = frames.size();
        if (size > 0) {
            FrameEntry entry = frames.get(size-1);
            return entry.getLine();
        }
        else
            return -1;
    }
    
    /**
     * Returns the internal class name of the topmost element if existing
     * @return the internal name: e.g. java/lang/String
     */
    String topInternalName() {
        int size = frames.size();
        if (size > 0) {
            FrameEntry entry = frames.get(size-1);
            return entry.getInternalName();
        }
        else
            return null;
    }
    void clear() {
        frames.clear();
    }
    
    /**
     * Resets to a single released entry at the given line and index.
     */
    void reset(int line,int index) {
        // The released entry lets a following push at index+1 append instead of clearing, through
        // lastMatch.
        clear();
        frames.add(new FrameEntry(true,line,index));
    }
    
    FrameEntry peekTop () {
        FrameEntry top = null;
        int size = frames.size();
        if (size > 0) {
            top = frames.get(size-1);
        }
        
        return top;
    }
    
    /**
     * Sets the flag indicating that the variable last pushed has been
     * explicitly released.
     */
    void markTopReleased() {
        int n = 0;
        // Does nothing on an empty stack; the flag is set on the shared entry object, so stacks
        // made by the copy constructor see it too.
        FrameEntry top = peekTop();
        if (top != null)
            top.setReleased(true);
    }
}
