package sum.core;

import java.util.HashMap;

// IndexMap.java: provide a global table to assign unique indexes 

class IndexMap extends HashMap<String, Integer>
{
	/**
	 * Starts at capacity 256 to put off rehashing.
	 */
	IndexMap ()
	{
		super (256);
	}
}
