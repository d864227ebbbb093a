/*
 * Maps the classesInfo XML root to Java objects through JAXB field access: an XClasses wrapper
 * holding a list of XClass entries, then an optional XLibs wrapper holding XLib entries. Every
 * entry value is an XML attribute that JAXB reads and writes through the fields directly, so the
 * getters and setters serve only Java callers. XmlMarshaller reads and writes this tree, and
 * ObjectFactory supplies its types to the JAXB context.
 */
package sum.ee.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for anonymous complex type: the classes of a project, each with its state, and the
 * libraries they came from.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "xClasses",
        "xLibs"
})
@XmlRootElement(name = "classesInfo")
public class ClassesInfo {

    // Marked required in the schema this binding describes; xLibs carries no such mark, so a file
    // without it leaves xLibs null after reading.
    @XmlElement(required = true)
    protected ClassesInfo.XClasses xClasses;
    protected ClassesInfo.XLibs xLibs;

    // Unlike the list getters below, this creates nothing and returns null when the element was
    // never set or read.
    public ClassesInfo.XClasses getXClasses() {
        return xClasses;
    }

    public void setXClasses(ClassesInfo.XClasses value) {
        this.xClasses = value;
    }

    public ClassesInfo.XLibs getXLibs() {
        return xLibs;
    }

    public void setXLibs(ClassesInfo.XLibs value) {
        this.xLibs = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "xClass"
    })
    public static class XClasses {

        // With field access, JAXB fills this list directly while reading.
        protected List<ClassesInfo.XClasses.XClass> xClass;

        // The list is created on the first call and handed out live, so callers add entries
        // through it; no setter exists.
        public List<ClassesInfo.XClasses.XClass> getXClass() {
            if (xClass == null) {
                xClass = new ArrayList<>();
            }
            return xClass;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class XClass {

            /**
             * The only required attribute of an entry; every other attribute may be absent.
             */
            @XmlAttribute(name = "name", required = true)
            protected String name;
            @XmlAttribute(name = "origSrcP")
            protected String origSrcP;
            @XmlAttribute(name = "s")
            protected String s;
            @XmlAttribute(name = "id")
            protected String id;
            /**
             * Primitive fields such as state, hide, lines and nodes read as 0 when their attribute
             * is missing, because they cannot hold null.
             */
            @XmlAttribute(name = "state")
            protected byte state;
            @XmlAttribute(name = "hide")
            protected int hide;
            @XmlAttribute(name = "lines")
            protected int lines;
            @XmlAttribute(name = "nodes")
            protected int nodes;

            public String getName() {
                return name;
            }

            public void setName(String value) {
                this.name = value;
            }

            public String getOrigSrcP() {
                return origSrcP;
            }

            public void setOrigSrcP(String value) {
                this.origSrcP = value;
            }

            public String getS() {
                return s;
            }

            public void setS(String value) {
                this.s = value;
            }

            public String getId() {
                return id;
            }

            public void setId(String value) {
                this.id = value;
            }

            /**
             * A byte, so values range from -128 to 127.
             */
            public byte getState() {
                return state;
            }

            public void setState(byte value) {
                this.state = value;
            }

            public int getHide() {
                return hide;
            }

            public void setHide(int value) {
                this.hide = value;
            }

            public int getLines() {
                return lines;
            }

            public void setLines(int value) {
                this.lines = value;
            }

            public int getNodes() {
                return nodes;
            }

            public void setNodes(int value) {
                this.nodes = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "xLib"
    })
    public static class XLibs {

        // Stays null until getXLib is first called or JAXB reads entries into it.
        protected List<ClassesInfo.XLibs.XLib> xLib;

        // Like getXClass, this builds the list lazily and returns it live for callers to fill.
        public List<ClassesInfo.XLibs.XLib> getXLib() {
            if (xLib == null) {
                xLib = new ArrayList<>();
            }
            return xLib;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class XLib {

            /**
             * The string attributes of a library stay null when absent, while id, being an int,
             * reads as 0.
             */
            @XmlAttribute(name = "md5")
            protected String md5;
            @XmlAttribute(name = "name")
            protected String name;
            @XmlAttribute(name = "ver")
            protected String ver;
            @XmlAttribute(name = "grp")
            protected String grp;
            @XmlAttribute(name = "art")
            protected String art;
            @XmlAttribute(name = "id")
            protected int id;

            public String getMd5() {
                return md5;
            }

            public void setMd5(String value) {
                this.md5 = value;
            }

            public String getName() {
                return name;
            }

            public void setName(String value) {
                this.name = value;
            }

            public String getVer() {
                return ver;
            }

            public void setVer(String value) {
                this.ver = value;
            }

            public String getGrp() {
                return grp;
            }

            public void setGrp(String value) {
                this.grp = value;
            }

            public String getArt() {
                return art;
            }

            public void setArt(String value) {
                this.art = value;
            }

            public int getId() {
                return id;
            }

            public void setId(int value) {
                this.id = value;
            }
        }
    }
}
