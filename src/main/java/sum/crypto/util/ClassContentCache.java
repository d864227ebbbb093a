/*
 * Holds one directory's class-content model, an XML-bound ClassesContent tree, and answers lookups
 * of classes, fields, methods and access segments in it. The constructor checks the directory
 * under the class-path root, fixes the path of class_content.xml inside it and starts with an
 * empty model. save and exportXml write that model through one static XmlMarshaller, created when
 * the class loads. The lookups scan lists in order and return the first match or null.
 */
package sum.crypto.util;

import org.objectweb.asm.Type;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import sum.depends.TypeUtil;
import sum.depends.xml.ClassesContent;
import sum.depends.xml.ClassesContent.ClassContent;
import sum.depends.xml.ObjectFactory;
import sum.depends.xml.XmlMarshaller;
import sum.ee.ui.MainView;

public final class ClassContentCache {
    static final Logger LOG = Logger.getLogger(ClassContentCache.class.getName());
    private static XmlMarshaller marshaller = null;
    private static ObjectFactory factory=new ObjectFactory();
    static {
        try {
            marshaller = new XmlMarshaller();
        } catch (Exception e) {
            String text = "ClassesContentSingleton.<init> : Failed to get instance of XmlMarshaller: " + e;
            LOG.error(text);
            throw new RuntimeException(text);
        }
    }
    // Private data in this cache ...
    private ClassesContent content=null;
    /**
     * Full path of class_content.xml inside the checked directory; set once by the constructor.
     */
    private String contentFile=null;
    private String directory=null;

    //
    // Constructor
    //
    ClassContentCache(String directory) {
        try {
            this.directory = directory;
            // Root and directory are joined with no separator in between, so one of them must
            // supply it.
            String path = MainView.getClassPathRoot()+this.directory;
            if ( false == new File(path).isDirectory() ) {
                throw new Exception("Error: parameter= "+directory+" is not a directory under root: "+MainView.getClassPathRoot() );
            }
            this.contentFile = path+File.separatorChar+"class_content.xml";

            // Provide an initial empty collection
            if ( null == content ) content = factory.createClassesContent();
        } catch (Exception ex) {
            // The checked exception is rethrown as it is, so callers see the original type
            // although the constructor declares none.
            throw ClassContentCache.<RuntimeException>sneakyThrow(ex);
        }
    }

    /**
     * Overwritten to prevent cloning of this object
     * 
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
    
    public synchronized void save() {
        try {
            // Writes only when the file's parent directory exists; failures are logged and not
            // passed to the caller.
            if ( new File(contentFile).getParentFile().exists() )
                marshaller.writeToFile(content, contentFile);
        }
        catch(Exception ex) {
            LOG.error(ex.toString());
        }
    }

    public synchronized String exportXml() {
        String xml=null;
        try {
            // Returns null when marshalling fails, after logging the error.
            xml = marshaller.marshalToString(content);
        }
        catch(Exception ex) {
            LOG.error(ex.toString());
        }
        return xml;
    }

    public ClassContent findClassContent(String key) {
        ClassContent cc=null;
        // Keys starting with "sum/" always give null; other keys are compared by exact equality
        // with each class name, and the first match wins.
        if ( !key.startsWith("sum/") ) {
            for (ClassContent x : this.getClassList() ) {
                if ( key.equals(x.getName()) ) {
                    cc = x;
                    break;
                }
            }
        }
        return cc;
    }

    public List<ClassContent> getClassList() {
        return content.getClassContentList();
    }

    public int getClassCount() {
        return content.getClassContentList().size();
    }

    // Getting all required information from the "model"
    public ClassContent.Fields.Field findField(String fieldName, List<ClassContent.Fields.Field> fields) {
        ClassContent.Fields.Field field;

        for ( ClassContent.Fields.Field candidate : fields ) {
            if ( candidate.getName().equals(fieldName) ) {
                field = candidate;
                return field;
            }
        }
        return null;
    }

    /**
     * A method matches on exact name and return type, then on argument types. Each ASM Type in
     * locals becomes a descriptor with '/' replaced by '.', and is compared with the parameter
     * type at the same position. A missing params element matches only an empty locals array.
     */
    public ClassContent.Methods.Method findMethodByTypes( String currMethod, String currType, Type[] locals, List<ClassContent.Methods.Method> methods ) {
        ClassContent.Methods.Method mthd = null;
        int locals_count;
        Iterator mi = methods.iterator();
        while (mi.hasNext()) {
            Object mx = mi.next();
            mthd = (ClassContent.Methods.Method) mx;

            if (mthd.getName().equals(currMethod) && mthd.getReturnType().equals(currType)) {
                ClassContent.Methods.Method.Params parms = mthd.getParams();
                if (null == parms && locals.length == 0) {
                    return mthd;
                }
                // Worked case: with two locals and two params, a mismatch at position 0 breaks
                // with y=0, so the search moves on; y reaches 2 only if both match. An empty param
                // list matches empty locals, since y starts at 0, which equals locals_count.
                if ((null != parms) && (locals.length == parms.getParamList().size() )) {
                    locals_count = locals.length;
                    List<ClassContent.Methods.Method.Params.Param> pList = parms.getParamList();
                    int y = 0;
                    while (y < locals_count) {
                        String method_type=TypeUtil.typeDescriptor(locals[y]);
                        method_type=method_type.replace('/', '.');
                        String parm_type = pList.get(y).getType();
                        if (method_type.equals(parm_type) == false) {
                            break;
                        }
                        y = y + 1;
                    }

                    if (y == locals_count) {
                        return mthd;
                    }
                }
            }
        }
        // Reset so a failed search returns null rather than the last candidate examined.
        mthd=null;
        return mthd;
    }

    /**
     * Matches the same way as findMethodByTypes, but compares the type strings of another Params
     * object directly, with no descriptor conversion. Both params null is a match; one null and
     * the other present is not, even if the present list is empty.
     */
    public ClassContent.Methods.Method findMethodByParams(String currMethod, String currType, ClassContent.Methods.Method.Params parms,  
            List<ClassContent.Methods.Method> methods) {
        int locals_count;
        
        ClassContent.Methods.Method mthd = null;
        Iterator mi = methods.iterator();
        while (mi.hasNext()) {
            Object mx = mi.next();
            mthd = (ClassContent.Methods.Method) mx;

            if (mthd.getName().equals(currMethod) && mthd.getReturnType().equals(currType)) {
                ClassContent.Methods.Method.Params testParams = mthd.getParams();
                if (null == testParams && parms == null) {
                    return mthd;
                }
                if (null != testParams && null != parms) {
                    locals_count = testParams.getParamList().size();
                    if (parms.getParamList().size() == locals_count) {

                        List<ClassContent.Methods.Method.Params.Param> pList = testParams.getParamList();
                        List<ClassContent.Methods.Method.Params.Param> spList = parms.getParamList();
                        int y = 0;
                        while (y < locals_count) {
                            String method_type;
                            method_type = spList.get(y).getType();
                            String parm_type = pList.get(y).getType();
                            if (method_type.equals(parm_type) == false) {
                                break;
                            }
                            y = y + 1;
                        }

                        if (y == locals_count) {
                            return mthd;
                        }
                    }
                }
            }
        }
        mthd=null;
        return mthd;
    }

    //
    // private helper methods
    //
    private synchronized ClassesContent loadContent(String contentFile) {
        ClassesContent tmp=null;
        try {
            tmp=XmlMarshaller.readFromFile(contentFile);
        } catch( FileNotFoundException ex ) {
        }
        return tmp;
    }

    /**
     * Only the upper bounds are checked here; a negative index reaches List.get, which throws
     * IndexOutOfBoundsException.
     */
    public List<ClassContent.Methods.Method.AccSegments.Seg> getSegments( int classIndex, int methodIndex ) throws Exception  {
        // Check the range for indexes
        List<ClassContent> classList = this.getClassList();
        int size = classList.size();
        if ( classIndex >= size ) {
            throw new Exception("Invalid class index = "+String.valueOf(classIndex)
            +" greater than class content list size = "+String.valueOf(size) );
        }
        
        // We now can take the classnode (ClassContent) stored at this index
        String methodName=null;
        String returnType=null;
        List<ClassContent.Methods.Method.Params.Param> paramList=null;

        ClassContent ccListItem = classList.get( classIndex );
        ClassContent.Methods methodsList = ccListItem.getMethods();
        if ( null != methodsList ) {
            List<ClassContent.Methods.Method> methods = methodsList.getMethodList();
            // Check the range for indexes
            int methodListSize = methods.size();
            if ( methodIndex >= methodListSize ) {
                throw new Exception("Invalid method index = "+String.valueOf(methodIndex)
                +" greater than methods list size = "+String.valueOf(methodListSize) );
            }

            ClassContent.Methods.Method method = methods.get(methodIndex);

            ClassContent.Methods.Method.Params paramsList = null;
            ClassContent.Methods.Method.AccSegments accSegments = method.getAccSegments();
            // A method without an access-segment element yields null, not an empty list.
            if ( null == accSegments ) return null;
            List<ClassContent.Methods.Method.AccSegments.Seg> segs=accSegments.getSegList();
            return segs;
        }
        // Reached only when the class content has no methods element.
        throw new Exception( "Cannot find methods in class content of class with index="+String.valueOf(classIndex) );
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates; the
        // RuntimeException return type only lets callers write "throw" before the call.
        throw (T) thrown;
    }
}
