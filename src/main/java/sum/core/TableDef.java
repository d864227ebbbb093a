package sum.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import sum.util.NamedCount;

///! table of shared accesses managed by a common set of locks 

public class TableDef
{
	// basic members
	String name;
	AccessLevel visibility;
	String label;

	//attributes
	final Registry columns = new Registry();
	final ItemTable cells = new ItemTable();
	ArrayList<String> keyNames; // list of key columns
	boolean changed; // this variable is to identify whether the table has been changed.

	// flags
    boolean nullable;
    boolean primary;
    boolean indexed;
    boolean unique;
    boolean required;
	
	// operations 
	//Get this table's name
	public final String getName ()
	{
		return name;
	}
	
	
	//Get the table's name length
	int nameLength ()
	{
		return name.length();
	}

	public final Registry getColumns ()
	{
		return columns;
	}
	
	
	public final ItemTable getCells ()
	{
		return cells;
	}
	
	
	//Add a basic object to the columns
	public final void addColumn (Item col)
	{
		// Ready columns are also appended to keyNames in the order added. findBindings maps
		// summary characters to key columns by this position.
		columns.addRecord (col.getName(), col);	
		if (col.isReady())
		{
			// keyNames stays null until the first ready column, so getKeyNames can return null.
			if (null == keyNames)
				keyNames = new ArrayList<String>();
			keyNames.add (col.getName()); // accumulate detected key names
		}
	}
	
	
	//Add a LockState object to the cells
	public final void addCell (LockState cell)
	{	
		cells.addItem (cell);
	}	
	
	
	//Set this TableDef's name
	public final void setName (String nm)
	{
		name = nm;
	}

	//Set this table's label
	public void setLabel (String lab)
	{
		label = lab;
	}
	
	
	//Get this table's label
	public final String getLabel ()
	{
		return label;
	}

	
	//Set this table's visibility level
	public final void setVisibility (AccessLevel vis)
	{	
		visibility = vis;
	}
	
	public final void setNullable (boolean nullable) {
        this.nullable = nullable;
    }
	
	public final void setPrimary (boolean primary) {
        this.primary = primary;
    }
	
	public final boolean isPrimary ()
	{
		return primary;
	}
	
	public final void setIndexed (boolean indexed) {
        this.indexed = indexed;
    }
	
	boolean isIndexed ()
	{
		return indexed;
	}
	
	public final void setUnique (boolean unique) {
        this.unique = unique;
    }
	
	boolean isUnique ()
	{
		return unique;
	}

	public final void setRequired (boolean required)
	{
		this.required = required;
	}
	
	public final boolean isRequired ()
	{
		return required;
	}		
	
    ArrayList<String> getKeyNames ()
    {
    	return keyNames;
    }
    
    
    public void markChanged()
    {
    	changed = true;
    }
    
    
    public boolean isChanged()
    {
    	return changed;
    }
    
    
    /**
     * Example: ["a","b"] gives "a,b". Needs at least one key column.
     */
    String joinKeyNames ()
    {
    	StringBuilder buf = new StringBuilder();
    	
    	int max = keyNames.size();
    	for (int kdx = 0; kdx < max; kdx++)
    	{
    		if (kdx != 0)
    			buf.append(",");
    		buf.append (keyNames.get(kdx));
    	}
    	
    	return buf.toString();
    }
    
    
    /**
     * Uses the last cell whose name and signature match. There is one slot per summary character;
     * 'X' leaves its slot null, and any other character looks up the key column at the same
     * position. Null when nothing matches. On an exception, whatever was filled so far is
     * returned.
     */
    public final MemberInfo[] findBindings (String className, String access)
    {
    	MemberInfo[] bindings = null;
    	
    	try
    	{
	    	HashMap<Integer, LockState> itemList = cells.getItems();
	    			
			Set<Integer> cellSet = itemList.keySet();			
			for (Integer oo: cellSet)
			{
				LockState cell = itemList.get(oo);
				
				if ((null != cell.getName()) && 
					 cell.getName().equals(className) && cell.getSignature().equals(access))
				{
					String hashStr = cell.getSummary(); // elements codes
					if (null != hashStr)
					{
						char[] hashes = hashStr.toCharArray();
						
						bindings = new MemberInfo[hashes.length];
											 
						for (int hdx = 0; hdx < hashes.length; hdx++)								
						{													
							if (hashes[hdx] != 'X')
							{
								String columnName = keyNames.get(hdx);
								bindings[hdx] = cell.findAccess (columnName);
							}
						}					
					}	
				}
			}
    	}
    	catch (Exception e)
    	{
    		
    	}
		
		return bindings;
    }    
    
    
	//Collect usage data on all enabled columns
	public final void collectColumnInfo (ArrayList<NamedCount> list)
	{

		if (null != keyNames)
		{
	        HashMap<String, Item> columns = getColumns().getRecords();
	        for (String columnName: keyNames)
	        {
				Item item = columns.get(columnName);

				if (!item.getParent().equals(AccessLevel.PRIVATE))
				{
    		        NamedCount record = null;					
					if (item.isEnabled())
						record = new NamedCount (getName() + columnName, 1);
					else
						record = new NamedCount (getName() + columnName, 0);	
					list.add (record);
				}
				
	        }			
		}
	}	
}
