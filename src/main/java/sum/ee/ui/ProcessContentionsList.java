package sum.ee.ui;

import java.util.ArrayList;

import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;

/**
 *     List of contention field names. The instance of
 * the list is accessed by a static getInstance() method. The data is stored in
 * the DefaultListModel object.
 *
 */
public final class ProcessContentionsList extends DefaultListModel {

    //~ Instance fields --------------------------------------------------------

    /** Singleton instance */
    private static ProcessContentionsList instance = null;

    /** Logger */
    private static final Logger logger = Logger.getLogger(ProcessContentionsList.class.getName());

    //~ Constructors -----------------------------------------------------------

    /**
     *     Private constructor for implementation of Singleton.
     */
    private ProcessContentionsList() {
        super();

    } /* End of ctor ProcessContentionsList() */

    //~ Methods ----------------------------------------------------------------

    /**
     * Returns the single instance of the list
     *
     * @return An <code> Instance</code> of an object
     */
    public static ProcessContentionsList getInstance() {

        // Created on the first call and reused afterwards; nothing here replaces it.
        if (null == instance) {
            instance = new ProcessContentionsList();
        }

        return instance;

    } /* End of getInstance() */

    /**
     * Populates the list with the contention fields of the given process info.
     *
     * @param aProcessInfoObj An <code> ProcessInfo</code> holding the contention fields
     * @return a <code> boolean </code> reference. If there are any identifiers,
     * 		   true is returned; false otherwise.
     */
    protected boolean reload(ProcessInfo aProcessInfoObj) {

        // The model is not cleared, so entries from an earlier reload stay and repeated names get
        // suffixes.
        ArrayList<NamedToggle> fieldNames = aProcessInfoObj.getContentionFieldInfoList();

        // A null list leaves the model untouched and reports false.
        if (fieldNames == null) {
            return false;
        }

        for (NamedToggle namedToggle : fieldNames) {
            addElement(namedToggle);  // This calls our addElement method
            }

        // True when the model holds any element, including ones added before this call.
        return (!isEmpty());

    } /* End of reload() */

    /**
     * Checks whether an element with the given field name is already
     * in the list.
     */

    private boolean isFieldNameInList(String aNewFieldName) {

        boolean isFieldNameInList = false;
        int numChunksInList = super.getSize();

        /* Look for the name among the elements already in the list */
        try {

            // Scans every element without stopping at the first hit. A failure, such as an element
            // that is not a NamedToggle, is logged and the result found so far is returned.
            for (int i = 0; i < numChunksInList; i++) {

                if (aNewFieldName.equals(((NamedToggle)super.get(i)).getName())) {
                    isFieldNameInList = true;
                }

            }
        }
        catch (Exception anExcp) {
            logger.error(anExcp, anExcp);
        }

        return isFieldNameInList;

    }

    /**
     * Some field names may appear more than once. addElement()
     * has to make them unique by adding ",#" at the end where "#" - is
     * a unique number starting with 1.
     * 
     *  In order to modify the element being added, a new NamedToggle
     *  instance is created with the modified name. Then the new object
     *  is written to DefaultListModel.
     */
    @Override
    public void addElement(Object anObject) {

        // Objects other than NamedToggle are dropped without being added.
        if (anObject instanceof NamedToggle) {

        	NamedToggle namedToggle    = (NamedToggle)anObject; 
        	String anElem    = (String)(namedToggle.getName());
        	boolean isEnabled = namedToggle.isEnabled();
        	boolean isVisible = namedToggle.isVisible();

            if (!isFieldNameInList(anElem)) {
                super.addElement(namedToggle);  
            }
            else {
                // The first free suffix is used: adding "x" three times gives "x", "x,1" and
                // "x,2". An existing "x,1" is skipped the same way.
                int counter = 1;

                StringBuilder sb = new StringBuilder(anElem);
                sb.append(",1");

                while (isFieldNameInList(sb.toString())) {
                    counter++;
                    sb.delete(0, sb.length());
                    sb.append(anElem);
                    sb.append(",");
                    sb.append(String.valueOf(counter));
                }
                // The new NamedToggle carries the suffixed name and the original enabled and
                // visible flags; the passed object itself is not stored.
                super.addElement(new NamedToggle(sb.toString(), isEnabled, isVisible));

            }
        }
    } /* End of addElement() */

} /* End of ProcessContentionsList class */
