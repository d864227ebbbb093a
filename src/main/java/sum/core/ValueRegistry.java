package sum.core;

import java.util.HashMap;

/**
 * Table values of the scopes.
 * 
 */
class ValueRegistry {

	/**
	 * map linking a value to the scope
	 */
	private HashMap<String, TableDef> valuesByName = new HashMap<String, TableDef>();

	/**
	 * Store the table definition in the registry relative to its scope
	 * 
	 * @param table
	 *            the table to register
	 */
	void register(TableDef table) {
		// A table whose name is already registered replaces the earlier one.
		valuesByName.put(table.getName(), table);
	}

	/**
	 * get the table by name
	 * 
	 * @return table from name
	 */
	TableDef find(String name) {
		return valuesByName.get(name);
	}

	/**
	 * get all the scope names registered
	 * 
	 * @return array of strings which are scope names
	 */
	String[] names() {
		// Order follows HashMap iteration, not registration. The array is empty when nothing is
		// registered.
		return valuesByName.keySet().toArray(new String[] {});
	}
}
