package sum.core;

import java.util.HashMap;

///! generic container class

public class ItemTable
{
	//fields
	protected HashMap<Integer, LockState> items = new HashMap<Integer, LockState>();
	//constructor
	ItemTable ()
	{
	}


	//Add a new LockState to the table
	void addItem (LockState obj)
	{
		// Keyed by getHash. A later state with the same hash replaces the earlier one.
		int key = obj.getHash();

		items.put (key, obj);
	}

	//Get the LockState with the given key
	LockState getItem (Integer keyO)
	{
		// Null when no state has this key.
		LockState item = items.get(keyO);
		
		return item;
	}

	//Check if the table contains any item
	boolean hasItems ()
	{
		return !items.isEmpty();
	}
	
	public HashMap<Integer, LockState> getItems ()
	{
		return items;
	}
}
