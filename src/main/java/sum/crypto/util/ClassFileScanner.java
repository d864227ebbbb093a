/*
 * ASM class visitor that records the internal name of each visited class, plus those declaring
 * public static void main(String[]). visitMethod files a main method under currentClassName, so
 * each class's visit call must come before its methods. getPackageName works only when exactly one
 * class has been collected. clearClassNames empties both lists for reuse.
 */
package sum.crypto.util;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.util.ArrayList;

public class ClassFileScanner extends ClassVisitor {

    ArrayList<String> classNames = null;
    ArrayList<String> mainClassNames = null;
    String currentClassName = null;

    public ClassFileScanner() {
        // ASM9 is the API level this visitor implements; there is no delegate visitor.
        super(Opcodes.ASM9);
        classNames = new ArrayList<String>();
        mainClassNames = new ArrayList<String>();
    }

    void clearClassNames() {
        classNames.clear();
        mainClassNames.clear();
    }

    @Override
    public void visit(int version, int access, String name,
            String signature, String superName, String[] interfaces) {

        classNames.add( name );
        currentClassName = name;
    }

    // Records the classes that declare a main method
    @Override
    public MethodVisitor visitMethod( int access,
                                      String name,
                                      String desc,
                                      String signature,
                                      String[] exceptions )  {

        // With no delegate, ClassVisitor returns null here, so method bodies are not visited.
        MethodVisitor x = super.visitMethod(access, name, desc, signature, exceptions);
        // Both the public and static bits must be set, and the descriptor must match exactly; a
        // varargs main compiles to the same descriptor and is recorded too.
        if ((access & (Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC)) == (Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC) &&
            name.equals("main") && desc.equals("([Ljava/lang/String;)V")) {
            mainClassNames.add(currentClassName);
        }
        return x;
    }


    public String getPackageName() {
        try {
            String pn=null;
            // Zero collected classes raise the exception as well as several.
            if ( classNames.size() == 1 )
                return packageOf(classNames.get(0)); 
            else
                throw new Exception("Invalid usage: collector contains more than one class file");
        }
        catch(Exception ex) {
            throw ClassFileScanner.<RuntimeException>sneakyThrow(ex);
        }
    }

    // Returns the part of an internal class name before the last '/'
    private String packageOf( String fullClassName ) {
        // Example: "a/b/Foo" gives "a/b"; a name with no '/' (default package) gives "".
        int packageEndAt = fullClassName.lastIndexOf('/');
        if ( packageEndAt > -1 )
            return fullClassName.substring(0, packageEndAt);
        else 
            return "";

    }

    /**
     * Returns the field itself, so callers see later additions and the effect of clearClassNames.
     */
    protected ArrayList<String> getClassNames() {
        return classNames;
    }

    protected ArrayList<String> getMainClassNames() {
        return mainClassNames;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
