/*
 * Stores pairwise comparison results under an order-independent pair key and gives each lock state
 * and position a stable index, all in static maps shared process-wide. assignIndex leaves its
 * result in firstIndex or secondIndex rather than returning it.
 */
package sum.core;

// ResultTable.java -- keeps results of the pair comparison

import java.util.HashMap;

class ResultTable
{
	// attributes
	static int firstIndex = -1;
	static int secondIndex = -1;
	
	private static HashMap<String, Integer> resultMap = new HashMap<String, Integer>();
	static int nextIndex = 0;
	private static IndexMap indexMap = new IndexMap();


	//get the key as it is used for hashing
	static String pairKey (int idx1, int idx2)
	{
		Object oo = null;
		StringBuilder buf;
		// Smaller index first, so (7,3) and (3,7) both give "3_7".
		if (idx1 <= idx2)
		{
			buf = new StringBuilder (String.valueOf(idx1));
			buf.append("_");
			buf.append(String.valueOf(idx2));
		}
		else
		{
			buf = new StringBuilder (String.valueOf(idx2));
			buf.append("_");
			buf.append(String.valueOf(idx1));			
		}
			
		return buf.toString();
	}


	static void putResult (int idx1, int idx2, int compareResult)
	{
		resultMap.put (pairKey(idx1, idx2), new Integer(compareResult));
	}
	
	
	//Retrieve result of pair comparison, 0 if none was stored
	static int getResult (int idx1, int idx2)
	{
		int result = 0;	
		String key = pairKey(idx1, idx2);			
		Object oobj = resultMap.get(key);
		
		if (oobj != null) 
			result = ((Integer) oobj).intValue();

		// A missing pair reads as 0; a stored value above 9 or below 0 throws.
		if ((9 < result) || (result < 0))
			throw (new RuntimeException ("results of the getDnsResult() must be from 0 to 8"));
		
		return result;
	}


	static void assignIndex (LockState ls,  int pos, int whichone) 
	{
		int index = -1;
		String key = KeyBuilder.buildKey (ls, pos);
		Integer iobj = indexMap.get(key);
		
		if ( iobj != null ) 
		{
	  
			index = iobj.intValue();
		}
		else
		{
			// Indexes start at 1 and grow by one per new key, so getCount equals the number of
			// distinct keys.
			++nextIndex;
			indexMap.put(key, nextIndex);	
			index = nextIndex;
		}
		
		if (whichone == 1)
			firstIndex = index;
		else
			secondIndex= index;
	}

	static int getCount ()
	{
		return nextIndex;
	}
}
