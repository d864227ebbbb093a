/*
 * JAXB binding of an XML tree: classesContent holds classContent entries, each with fields and
 * methods, and each method with params, accessed-field segments and allocations. With FIELD access
 * JAXB binds the protected fields themselves, so each element is named after its field unless
 * @XmlElement renames it, and the getters and setters are not used by JAXB. Every list getter
 * creates its list on first call, so a missing repeated element reads as an empty list. A missing
 * wrapper object such as fields, methods or params stays null.
 */
package sum.depends.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element classesContent: the static model of the classes of one class path folder
 * (class_content.xml), written by DependencyClassVisitor and read by ClassContentCache.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "classesContent")
public class ClassesContent {
	/**
	 * Entries are written as repeated classContent elements directly under the root, with no
	 * wrapping element around them.
	 */
	@XmlElement(name = "classContent")
	protected List<ClassContent> classContentList;
	// the live list: callers add to it
	public List<ClassContent> getClassContentList() {
		// After unmarshalling a document with no classContent elements the field is still null, so
		// reads should go through this getter and not the field.
		if (classContentList == null) {
			classContentList = new ArrayList<ClassContent>();
		}
		return classContentList;
	}
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class ClassContent {
		protected String name;
		protected String superName;
		/**
		 * Stored and serialized as a plain int; nothing in this file decodes it.
		 */
		protected int access;
		protected Fields fields;
		protected Methods methods;
		/**
		 * These are serialized as elements named TFlag, LFlag and CFlag, exactly the field names.
		 * A flag whose element is missing reads as false.
		 */
		protected boolean TFlag;
		protected boolean LFlag;
		protected boolean CFlag;
		public String getName() { return name; }
		public void setName(String value) { this.name = value; }
		public String getSuperName() { return superName; }
		public void setSuperName(String value) { this.superName = value; }
		public int getAccess() { return access; }
		public void setAccess(int value) { this.access = value; }
		public Fields getFields() { return fields; }
		public void setFields(Fields value) { this.fields = value; }
		public Methods getMethods() { return methods; }
		public void setMethods(Methods value) { this.methods = value; }
		public boolean isTFlag() { return TFlag; }
		public void setTFlag(boolean value) { this.TFlag = value; }
		public boolean isLFlag() { return LFlag; }
		public void setLFlag(boolean value) { this.LFlag = value; }
		public boolean isCFlag() { return CFlag; }
		public void setCFlag(boolean value) { this.CFlag = value; }
	/**
	 * Despite its indentation this class is nested inside ClassContent, which is why ObjectFactory
	 * imports it as ClassContent.Fields.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Fields {
		/**
		 * Repeated field elements sit inside the fields wrapper element of one classContent.
		 */
		@XmlElement(name = "field")
		protected List<Field> fieldList;
		// the live list: callers add to it
		public List<Field> getFieldList() {
			if (fieldList == null) {
				fieldList = new ArrayList<Field>();
			}
			return fieldList;
		}
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Field {
			protected String name;
			protected int access;
			protected String type;
			public String getName() { return name; }
			public void setName(String value) { this.name = value; }
			public int getAccess() { return access; }
			public void setAccess(int value) { this.access = value; }
			public String getType() { return type; }
			public void setType(String value) { this.type = value; }
		}
	}
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Methods {
		/**
		 * Repeated method elements sit inside the methods wrapper element.
		 */
		@XmlElement(name = "method")
		protected List<Method> methodList;
		// the live list: callers add to it
		public List<Method> getMethodList() {
			if (methodList == null) {
				methodList = new ArrayList<Method>();
			}
			return methodList;
		}
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Method {
			protected String name;
			protected String returnType;
			protected String sign;
			protected int access;
			/**
			 * params, accSegments and allocs are optional wrappers that remain null when their
			 * element is absent, so callers check them before calling their list getters.
			 */
			protected Params params;
			protected AccSegments accSegments;
			protected Allocs allocs;
			public String getName() { return name; }
			public void setName(String value) { this.name = value; }
			public String getReturnType() { return returnType; }
			public void setReturnType(String value) { this.returnType = value; }
			public String getSign() { return sign; }
			public void setSign(String value) { this.sign = value; }
			public int getAccess() { return access; }
			public void setAccess(int value) { this.access = value; }
			public Params getParams() { return params; }
			public void setParams(Params value) { this.params = value; }
			public AccSegments getAccSegments() { return accSegments; }
			public void setAccSegments(AccSegments value) { this.accSegments = value; }
			public Allocs getAllocs() { return allocs; }
			public void setAllocs(Allocs value) { this.allocs = value; }
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "")
			public static class Params {
				@XmlElement(name = "param")
				protected List<Param> paramList;
				// the live list: callers add to it
				public List<Param> getParamList() {
					if (paramList == null) {
						paramList = new ArrayList<Param>();
					}
					return paramList;
				}
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "")
				public static class Param {
					protected String type;
					public String getType() { return type; }
					public void setType(String value) { this.type = value; }
				}
			}
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "")
			public static class Allocs {
				/**
				 * new is a Java keyword and cannot name a field, so the list field newList is
				 * mapped to repeated new elements holding plain strings.
				 */
				@XmlElement(name = "new")
				protected List<String> newList;
				// the live list: callers add to it
				public List<String> getNewList() {
					if (newList == null) {
						newList = new ArrayList<String>();
					}
					return newList;
				}
			}
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "")
			public static class AccSegments {
				/**
				 * Segments keep the order in which they appear in the XML; nothing here sorts them
				 * by offset.
				 */
				@XmlElement(name = "seg")
				protected List<Seg> segList;
				// the live list: callers add to it
				public List<Seg> getSegList() {
					if (segList == null) {
						segList = new ArrayList<Seg>();
					}
					return segList;
				}
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "")
				public static class Seg {
					/**
					 * This segment's own Fields is a different class from ClassContent.Fields even
					 * though the simple names match.
					 */
					protected int offset;
					protected String type;
					protected Fields fields;
					public int getOffset() { return offset; }
					public void setOffset(int value) { this.offset = value; }
					public String getType() { return type; }
					public void setType(String value) { this.type = value; }
					public Fields getFields() { return fields; }
					public void setFields(Fields value) { this.fields = value; }
					@XmlAccessorType(XmlAccessType.FIELD)
					@XmlType(name = "")
					public static class Fields {
						@XmlElement(name = "field")
						protected List<Field> fieldList;
						// the live list: callers add to it
						public List<Field> getFieldList() {
							if (fieldList == null) {
								fieldList = new ArrayList<Field>();
							}
							return fieldList;
						}
						@XmlAccessorType(XmlAccessType.FIELD)
						@XmlType(name = "")
						public static class Field {
							/**
							 * Unlike the class-level Field, this one carries an access type, a
							 * resolved string, two int values and four flags.
							 */
							protected String name;
							protected String accType;
							protected String fieldType;
							protected String resolved;
							/**
							 * An int whose element is absent reads as 0.
							 */
							protected int readValue;
							protected int writeValue;
							/**
							 * Because access is FIELD, the XML elements are named finalFlag,
							 * question, staticFlag and volatileFlag after the fields, not final,
							 * static or volatile after the accessors.
							 */
							protected boolean finalFlag;
							protected boolean question;
							protected boolean staticFlag;
							protected boolean volatileFlag;
							public String getName() { return name; }
							public void setName(String value) { this.name = value; }
							public String getAccType() { return accType; }
							public void setAccType(String value) { this.accType = value; }
							public String getFieldType() { return fieldType; }
							public void setFieldType(String value) { this.fieldType = value; }
							public String getResolved() { return resolved; }
							public void setResolved(String value) { this.resolved = value; }
							public int getReadValue() { return readValue; }
							public void setReadValue(int value) { this.readValue = value; }
							public int getWriteValue() { return writeValue; }
							public void setWriteValue(int value) { this.writeValue = value; }
							public boolean isFinal() { return finalFlag; }
							public void setFinal(boolean value) { this.finalFlag = value; }
							public boolean isQuestion() { return question; }
							public void setQuestion(boolean value) { this.question = value; }
							public boolean isStatic() { return staticFlag; }
							public void setStatic(boolean value) { this.staticFlag = value; }
							public boolean isVolatile() { return volatileFlag; }
							public void setVolatile(boolean value) { this.volatileFlag = value; }
						}
					}
				}
			}
		}
	}
	}
}
