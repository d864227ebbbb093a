package sum.ee.xml;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the sum.ee.xml package.
 *
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public ClassesInfo createClassesInfo() {
        return new ClassesInfo();
    }

    public ClassesInfo.XClasses createClassesInfoXClasses() {
        return new ClassesInfo.XClasses();
    }

    public ClassesInfo.XClasses.XClass createClassesInfoXClassesXClass() {
        return new ClassesInfo.XClasses.XClass();
    }

    public ClassesInfo.XLibs createClassesInfoXLibs() {
        return new ClassesInfo.XLibs();
    }

    public ClassesInfo.XLibs.XLib createClassesInfoXLibsXLib() {
        return new ClassesInfo.XLibs.XLib();
    }
}
