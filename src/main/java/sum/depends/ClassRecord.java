/*
 * Holds the data collected for one class: its name, signature and flags, plus a map from a method
 * key to a MethodRecord. Most setters create the record for a key on first use and then forward to
 * it, so callers need not register the key first. addOffset and setOffsets are the exceptions;
 * they need addRecordIfAbsent or another creating setter to have run for that key. removeIfEmpty
 * prunes a record that ends with no trace entries and no ids.
 */
package sum.depends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import sum.core.MemberInfo;

public class ClassRecord
{

  
	/**
	 * One record per method key; the keys are strings chosen by the callers.
	 */
	private HashMap<String, MethodRecord> methodRecords;
	private String className;
	private String signature;
	private int flags;
	
	
	protected ClassRecord(String n, String s, int f)
	{
		methodRecords = new HashMap<String, MethodRecord>();
        className = n;
        signature = s;
        flags = f;
	}
	
    /**
     * Clears all method records and blanks the class data so the object can be reused. Name and
     * signature become empty strings, not null.
     */
    public void reset() 
    {
    	methodRecords.clear();
        className = "";
        signature = "";
        flags = 0;
    }

    public String  getClassName() { return className; }
    public String  getSignature()       { return signature; }
    public final int getFlags() { return flags; }

    
    public void addOffset(String key, int  offset)
    {
		// Throws NullPointerException when the key has no record yet. Putting the same object back
		// leaves the map's contents unchanged.
		MethodRecord mr = methodRecords.get(key);
		mr.addOffset(offset);
		methodRecords.put(key, mr);
    }
    
    public void setOffsets(String key, ArrayList<Integer> offsets)
    {
		// Has the same precondition as addOffset. The list is stored by reference, so later
		// changes made by the caller show through.
		MethodRecord mr = methodRecords.get(key);
		mr.setOffsets(offsets);
		methodRecords.put(key, mr);
    }

    /**
     * Creates an empty record only when the key is absent; an existing record keeps all its data.
     */
    public void addRecordIfAbsent(String key)
    {
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
    }
    
    MethodRecord recordFor(String key)
    {
    	return methodRecords.get(key);  // may be null
    }
    
    void addFieldEntry(String key, int state, int pc)
    {
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		// Appends a (state, pc) pair. Repeated pairs are kept as separate entries, and lookups in
		// MethodRecord stop at the first match.
		mr.addFieldEntry(state, pc);
    }

    void addAaloadEntry(String key, int state, int pc)
    {
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.addAaloadEntry(state, pc);
    }

    void setTraceEntries(String key, ArrayList<TraceEntry> traceEntries)
    {
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.setTraceEntries(traceEntries);
    }

    
	/**
	 * Replaces any earlier array and keeps this one by reference.
	 */
	protected void setMembers(String key, MemberInfo[] members)
	{
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.setMembers(members);
	}

    
    void markUsesSemaphore(String key)
    {
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.markUsesSemaphore();
    }
	
    void markFlagTwo(String key)
    {
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.markFlagTwo();
    }
	
    void markAllFieldsFinal(String key)
    {
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.markAllFieldsFinal();
    }
	
    void setIds(String key, ArrayList<Integer> ids)
    {
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.setIds(ids);
    }

    void markRemoved(String key)
    {
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.markRemoved();
    }
    
	private void dump()
	{
		System.out.println("class: " + className);
		Set<Map.Entry<String, MethodRecord>> set = methodRecords.entrySet();
		Iterator<Map.Entry<String, MethodRecord>> itr = null;
		int offsetCount;
		int fieldEntryCount;
		int aaloadEntryCount;
		

		itr = set.iterator();
		while (itr.hasNext())
		{
			Map.Entry<String, MethodRecord> entry = itr.next();
			System.out.println(entry.getKey().toString());
			
			MethodRecord mr = entry.getValue();
			offsetCount = mr.offsetCount();
			System.out.println("offsets:");
			for (int i = 0; i < offsetCount; i++)
				System.out.println("[" + String.valueOf(mr.getOffset(i)) + "]");
			System.out.println("reflection getField instrumentation info: ");
			fieldEntryCount = mr.fieldEntryCount();
			for (int i = 0; i < fieldEntryCount; i++)
				System.out.println(mr.fieldEntryValueAt(i));
			System.out.println("reflection AALOAD instrumentation info: ");
			aaloadEntryCount = mr.aaloadEntryCount();
			for (int i = 0; i < aaloadEntryCount; i++)
				System.out.println(mr.aaloadEntryValueAt(i));
		}
		
	}

	void setNames(String key, ArrayList<String> names)
	{
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.setNames(names);
	}
	
	/**
	 * Has the same effect as setNames: both store the list through MethodRecord.setNames.
	 */
	void setNamesAlt(String key, ArrayList<String> names)
	{
		MethodRecord mr = methodRecords.get(key);
		if (null == mr)
		{
			mr = new MethodRecord();
			
			methodRecords.put(key, mr);
		}
		mr.setNames(names);
	}

	/**
	 * A record is dropped only when its trace list is null or empty and its ids were never set; an
	 * empty but non-null ids list keeps it. Throws NullPointerException if the key has no record.
	 */
	void removeIfEmpty(String key)
	{
		MethodRecord mr = methodRecords.get(key);
		
		if ((true == mr.hasNoTraces()) && (null == mr.getIds()))
		{
			methodRecords.remove(key);
		}
	}

}
