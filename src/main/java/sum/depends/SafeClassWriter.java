/*
 * Writes classes with ASM while answering ASM's common-superclass query without loading classes:
 * it reads class files as resources and walks their super names. The class being written cannot be
 * found that way, so recordVisit stores its own name and super name, and getCommonSuperClass
 * replaces that name by its super name before walking. recordVisit must therefore be used for the
 * class header before ASM asks for a common superclass.
 */
package sum.depends;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * SafeClassWriter
 * Uses the ASM ClassWriter as super class, since getCommonSuper class computation is 
 * incompatible to the environment for special classes like Proxy classes. If one type is
 * java/lang/Object it is the result, otherwise the parent classes
 * are searched and compared.
 * 
 *
 */
class SafeClassWriter extends ClassWriter {

    private final static String OBJECT_NAME = "java/lang/Object";
    
    /**
     * Class files are looked up through the loader that loaded this writer, not the loader of the
     * class being transformed, so types it cannot see end the walk.
     */
    private final ClassLoader loader = SafeClassWriter.class.getClassLoader();

    private String currentName;

    private String currentSuperName;

    public SafeClassWriter(final int flags) {
        super(flags);
    }

    public SafeClassWriter(final ClassReader classReader, final int flags) {
        super(classReader, flags);
    }
    
    @Override
    protected final String getCommonSuperClass(final String type1, final String type2) {
        
        if (type1.equals(type2)) {
            return type1;
        }
        if (type1.equals(OBJECT_NAME) || type2.equals(OBJECT_NAME)) {
            return OBJECT_NAME;
        }
        // The current class is replaced by its recorded super name and the query retried; e.g.
        // current a/B with super a/A asked with a/C becomes a/A versus a/C.
        if (type1.equals(currentName)) {
            return getCommonSuperClass(currentSuperName, type2);
        }

        if (type2.equals(currentName)) {
            return getCommonSuperClass(type1, currentSuperName);
        }

        // Both hierarchies are walked one level per round in turn, and the first super name
        // already in the set is returned. Example: a/B and a/C both extending a/A; the set holds
        // a/B and a/C, the first step adds a/A, the second step finds a/A again and returns it.
        final Set<String> superClasses = new HashSet<String>();
        superClasses.add(type1);
        superClasses.add(type2);
        try {
            // walk up the parent classes of both types until a common
            // ancestor is found
            boolean enabled1 = true;
            boolean enabled2 = true;
            String val1 = type1;
            String val2 = type2;
            String failing = null;
            while (enabled1 || enabled2) {
                if (enabled1) {
                    final InputStream parent1 = loader.getResourceAsStream(val1 + ".class");
                    if (parent1 != null) {
                        try {
                            val1 = new ClassReader(parent1).getSuperName();
                        } finally {
                            parent1.close();
                        }
                        // A null super name ends this side's walk.
                        if (val1 == null)
                            enabled1 = false;
                        else {
                            // check if both class hierarchies have a common
                            // ancestor
                            if (!superClasses.add(val1))
                                return val1;
                        }
                    } else {
                        // class file not found: stop walking this hierarchy
                        failing = type1;
                        enabled1 = false;
                    }
                }
                if (enabled2) {
                    final InputStream parent2 = loader.getResourceAsStream(val2 + ".class");
                    if (parent2 != null) {
                        try {
                            val2 = new ClassReader(parent2).getSuperName();
                        } finally {
                            parent2.close();
                        }
                        if (val2 == null)
                            enabled2 = false;
                        else {
                            if (!superClasses.add(val2))
                                return val2;
                        }
                    } else {
                        // class file not found: stop walking this hierarchy
                        failing = type2;
                        enabled2 = false;
                    }
                }
            }
            // Reaching here means neither chain met the other; the message names the input type
            // whose class file was missing, if any.
            if (failing != null)
                throw new RuntimeException(failing + " no common superclass : " + type1 + " and " + type2);
            throw new RuntimeException(" no common superclass : " + type1 + " and " + type2);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    protected final void recordVisit(final int version, final int access, final String name, final String signature,
            final String superName, final String[] interfaces) {
        currentName = name;
        currentSuperName = superName;
        super.visit(version, access, name, signature, superName, interfaces);
   }
}
