/*
 * Registry that JAXB looks up by package when XmlMarshaller builds a context from the name
 * sum.depends.xml, giving one create method per bound class. Each method returns a new, empty
 * instance whose lists and wrappers start null until their getters or setters fill them. The
 * segment's Fields and Field share simple names with the class-level ones, hence the qualified
 * Seg.Fields references and the distinct createSegFields and createSegField names.
 */
package sum.depends.xml;

import javax.xml.bind.annotation.XmlRegistry;

import sum.depends.xml.ClassesContent.ClassContent;
import sum.depends.xml.ClassesContent.ClassContent.Fields;
import sum.depends.xml.ClassesContent.ClassContent.Fields.Field;
import sum.depends.xml.ClassesContent.ClassContent.Methods;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.AccSegments;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.AccSegments.Seg;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Allocs;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Params;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Params.Param;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public ClassesContent createClassesContent() {
        return new ClassesContent();
    }

    public ClassContent createClassContent() {
        return new ClassContent();
    }

    public Fields createFields() {
        return new Fields();
    }

    public Field createField() {
        return new Field();
    }

    public Methods createMethods() {
        return new Methods();
    }

    public Method createMethod() {
        return new Method();
    }

    public Params createParams() {
        return new Params();
    }

    public Param createParam() {
        return new Param();
    }

    public AccSegments createAccSegments() {
        return new AccSegments();
    }

    public Seg createSeg() {
        return new Seg();
    }

    public Seg.Fields createSegFields() {
        return new Seg.Fields();
    }

    public Seg.Fields.Field createSegField() {
        return new Seg.Fields.Field();
    }

    public Allocs createAllocs() {
        return new Allocs();
    }
}
