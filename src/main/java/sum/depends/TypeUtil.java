package sum.depends;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * TypeUtil
 * The class collects utility functions for converting ASM type 
 * specific values into readable text strings.
 * 
 */
public class TypeUtil {
    /**
     * Cuts a name to the prefix before the last .
     * 
     * @param name: the name to 'unqualify'
     * @return parent name or an '' string if no . is contained
     */
    public static String parentName(String name) {
        // Example: "a.b.C" gives "a.b"; "C", without a dot, gives "".
        String result = "";
        int pos = name.lastIndexOf('.');
        if (pos > -1)
            result = name.substring(0,pos);

        return result;
    }

     /**
     * Cuts a name to the prefix including the last .
     * 
     * @param name
     * @return the parent prefix or an '' string if the 
     *  . was not found
     */
    public static String parentPrefix(String name) {
        // Example: "a.b.C" gives "a.b.", keeping the dot; "C" gives "".
        String result = "";
        int pos = name.lastIndexOf('.');
        if (pos > -1)
            result = name.substring(0,pos+1);

        return result;
    }

    /**
     * ASM Type values are transformed to a readable string.
     * 
     * @param type
     * @return the readable string
     */
    public static String typeToString(Type type) {
        // Object types give the internal slash form, e.g. java/lang/String; sorts not listed, such
        // as METHOD, give an empty string.
        String result = "";
        int sort = type.getSort();
        switch (sort) {
        case Type.BOOLEAN :
            result = "boolean";
            break;
        case Type.ARRAY :
            result = typeToString(type.getElementType());
            for (int i = 0; i < type.getDimensions(); i++)
                result += " []";
            break;
        case Type.BYTE :
            result = "byte";
            break;
        case Type.CHAR :
            result = "char";
            break;
        case Type.DOUBLE :
            result = "double";
            break;
        case Type.FLOAT :
            result = "float";
            break;
        case Type.INT :
            result = "int";
            break;
        case Type.LONG :
            result = "long";
            break;
        case Type.SHORT :
            result = "short";
            break;
        case Type.OBJECT :
            result = type.getInternalName();
            break;
        case Type.VOID :
            result = "void";
            break;
        default:break;
        }

        return result;
    }

    /**
     * ASM access values for class, field, and method entries are 
     * transformed into a readable string.
     * 
     * @param access
     * @return a string representation of access flags
     */
    public static String accessToString(int access) {
        // Example: 0x0019 gives "final static public ": names follow descending bit order, each
        // with a trailing space; 0 gives "".
        StringBuilder rb = new StringBuilder();
        boolean isEnum = false;
        // enum classes are final implicitly, so final is not printed for them
        // Flags are removed from the highest bit down; each 'access >= X' test means bit X is set
        // only because all higher bits were subtracted before, so the order of these blocks must
        // be kept.
        if (access >= Opcodes.ACC_ENUM) {
            isEnum = true;
            access = access - Opcodes.ACC_ENUM;
        }

        // The annotation bit is removed without any output.
        if (access>= Opcodes.ACC_ANNOTATION)
            access = access - Opcodes.ACC_ANNOTATION;
        if (access>= Opcodes.ACC_SYNTHETIC) {
            rb.append("synthetic ");
            access = access - Opcodes.ACC_SYNTHETIC;
        }
        if (access >= Opcodes.ACC_STRICT) {
            rb.append("strictfp ");
            access = access - Opcodes.ACC_STRICT;
        }

        if (access >= Opcodes.ACC_ABSTRACT) {
            rb.append("abstract ");
            access = access - Opcodes.ACC_ABSTRACT;
        }

        if (access >= Opcodes.ACC_INTERFACE) {
            rb.append("interface ");
            access = access - Opcodes.ACC_INTERFACE;
        }
        if (access >= Opcodes.ACC_NATIVE) {
            rb.append("native ");
            access = access - Opcodes.ACC_NATIVE;
        }
        if (access >= Opcodes.ACC_TRANSIENT) {
            rb.append("transient ");
            access = access - Opcodes.ACC_TRANSIENT;
        }
        if (access >= Opcodes.ACC_VOLATILE) {
            rb.append("volatile ");
            access = access - Opcodes.ACC_VOLATILE;
        }
        if (access >= Opcodes.ACC_SYNCHRONIZED) {
            rb.append("synchronized ");
            access = access - Opcodes.ACC_SYNCHRONIZED;
        }
        // The final bit is always subtracted, even when its name is suppressed for enums, so the
        // lower tests stay valid.
        if (access >= Opcodes.ACC_FINAL) {
            if (! isEnum)
                rb.append("final ");
            access = access - Opcodes.ACC_FINAL;
        }
        if (access >= Opcodes.ACC_STATIC) {
            rb.append("static ");
            access = access - Opcodes.ACC_STATIC;
        }
        if (access >= Opcodes.ACC_PROTECTED) {
            rb.append("protected ");
            access = access - Opcodes.ACC_PROTECTED;
        }
        if (access >= Opcodes.ACC_PRIVATE) {
            rb.append("private ");
            access = access - Opcodes.ACC_PRIVATE;
        }
        if (access >= Opcodes.ACC_PUBLIC) {
            rb.append("public ");
            access = access - Opcodes.ACC_PUBLIC;
        }

        return rb.toString();
    }

    public static boolean isStatic(int access) {
        boolean result = (access & Opcodes.ACC_STATIC) == Opcodes.ACC_STATIC;
        return result; 
    }

    public static boolean isSynchronized(int access) {
        boolean result = (access & Opcodes.ACC_SYNCHRONIZED) == Opcodes.ACC_SYNCHRONIZED;
        return result; 
    }

    /**
     * ASM Type values are transformed into a type descriptor.
     * 
     * @param type
     * @return the descriptor string
     */
    public static String typeDescriptor(Type type) {
        // Primitives map to their JVM descriptor letter; object types give the bare internal name
        // without L and ;, and arrays the element result plus " []" per dimension, e.g. String[] gives
        // "java/lang/String []". Sorts not listed give null, unlike the empty string of
        // typeToString.
        String result = null;
        int sort = type.getSort();
        switch (sort) {
        case Type.BOOLEAN :
            result = "Z";
            break;
        case Type.ARRAY :
            result = typeDescriptor(type.getElementType());
            for (int i = 0; i < type.getDimensions(); i++)
                result += " []";
            break;
        case Type.BYTE :
            result = "B";
            break;
        case Type.CHAR :
            result = "C";
            break;
        case Type.DOUBLE :
            result = "D";
            break;
        case Type.FLOAT :
            result = "F";
            break;
        case Type.INT :
            result = "I";
            break;
        case Type.LONG :
            result = "J";
            break;
        case Type.SHORT :
            result = "S";
            break;
        case Type.OBJECT :
            result = type.getInternalName();
            break;
        case Type.VOID :
            result = "V";
            break;
        default:break;
        }

        return result;
    }

    
    /**
     * Translates type codes into readable strings, also with considering
     * array types.
     * 
     * @param typeCode
     * @return the readable description
     */
    public static String parseTypeCode(String typeCode){
        // Accepts a decimal ASM sort number, optionally followed by " []": "7 []" gives "long []"
        // and "5" gives "int". Text that is not a number is returned unchanged; numbers outside
        // 0..8 give an empty name, or only " []" for an array.
        int code = -1;      
        boolean array = false;
        try {
            if (typeCode.endsWith(" []")) {
                array = true;
                int len = typeCode.length();             
                String n = typeCode.substring(0,len-3); // if typecode = 7 [] then pick 7 from rest
                code = Integer.parseInt(n);
            } else { // just a simple type
                code = Integer.parseInt(typeCode);
            }
        } catch (NumberFormatException ex) {
            return typeCode;
        }

        StringBuilder strb = new StringBuilder();
        switch (code) {
        case Type.VOID: // 0
            strb.append("void");
            break;
        case Type.BOOLEAN: // 1
            strb.append("boolean"); // Name of the primitive type 
            break;
        case Type.CHAR: // 2
            strb.append("char");
            break;
        case Type.BYTE: // 3
            strb.append("byte");
            break;
        case Type.SHORT: // 4
            strb.append("short");
            break;
        case Type.INT: // 5
            strb.append("int");
            break;
        case Type.FLOAT: // 6
            strb.append("float");
            break;
        case Type.LONG: // 7
            strb.append("long");
            break;
        case Type.DOUBLE: // 8
            strb.append("double");
            break;
        default: break;
        }

        if (array)
            strb.append(" []");
            
        return strb.toString();
    }

    /**
     * Determines the valueOf descriptor for primitive types, otherwise sends an empty
     * String as result.
     *  
     * @param descriptor
     * @return the valueOf descriptor for the given argument
     */
    public static String valueOfDescriptor(String descriptor) {
        // Maps a primitive descriptor letter to the descriptor of a method taking that primitive
        // and returning String, e.g. "I" gives "(I)Ljava/lang/String;". Any other descriptor,
        // object and array ones included, gives an empty string, never null.
        String result = null; 
        if (descriptor.equals("Z"))
            result  = "(Z)Ljava/lang/String;";
        else if (descriptor.equals("C"))
            result = "(C)Ljava/lang/String;";
         else if (descriptor.equals("B"))
            result =  "(B)Ljava/lang/String;";
         else if (descriptor.equals("S"))
            result =  "(S)Ljava/lang/String;";
         else if (descriptor.equals("I"))
            result =  "(I)Ljava/lang/String;";
         else if (descriptor.equals("F"))
            result =  "(F)Ljava/lang/String;";
         else if (descriptor.equals("J"))
            result = "(J)Ljava/lang/String;";
         else if (descriptor.equals("D"))
            result = "(D)Ljava/lang/String;";
         else
            result = "";

         return result;
    }
    
    /**
     * Returns a String representation of type access.
     * 
     * @param access 1: read, 2: write, 3: read and write
     * @return a string representing the type access
     */
    public static String fieldAccessName(int access) {
        // Any value other than 1, 2 or 3 prints a message and returns null.
        String type = null;
        switch (access) {
        case 1:
            type = "R";
            break;
        case 2:
            type = "W";
            break;
        case 3:
            type = "RW";
            break;
        default: System.out.println("not initialized field access");
        break;
        }
        return type;
    }

    /**
     * A given type descriptor is checked if it fits as array type
     * for a given array store instruction with opcode sort.
     *  
     * @param sort : Opcodes.IASTORE: [I; Opcodes.FASTORE: [F ; Opcodes.DASTORE: [D ; Opcodes.AASTORE: [L; Opcodes.BASTORE: [B, [Z; 
     *  Opcodes.CASTORE: [C; Opcodes.SASTORE: [S
     * @param desc
     * @return true if it matches, otherwise false
     */
    protected static boolean matchesArrayType(int sort, String desc) {
        // BASTORE accepts both byte and boolean arrays, since the JVM uses the same store
        // instruction for both; AASTORE matches descriptors starting with "[L" or "[[". Unknown
        // opcodes give false.
        boolean result = false;
        switch (sort) {
        case Opcodes.IASTORE : if (desc.equals("[I")) result = true; 
            break;
        case Opcodes.FASTORE : if (desc.equals("[F")) result = true;
            break;
        case Opcodes.DASTORE : if (desc.equals("[D")) result = true;
            break;
        case Opcodes.AASTORE : if (desc.startsWith("[L") || desc.startsWith("[[")) result = true;
            break;
        case Opcodes.BASTORE : if (desc.equals("[B") || desc.equals("[Z")) result = true;
            break;
        case Opcodes.CASTORE : if (desc.equals("[C")) result = true;
            break;
        case Opcodes.SASTORE : if (desc.equals("[S")) result = true;
            break;
        default : break;
        }

        return result;
    }
}
