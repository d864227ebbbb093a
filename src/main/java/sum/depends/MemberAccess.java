/*
 * Holds one member access: owner, name, offset and handled flag from the constructor, plus limit
 * and index defaulting to -1 and two values defaulting to 0.
 */
package sum.depends;

class MemberAccess
{
	String owner;
	String name;
	int offset;
	int limit;
	int index;
	int firstValue;
	int secondValue;
	boolean handled;

	MemberAccess(String owner, String name, int offset, boolean handled)
	{
		this.owner = owner;
		this.name = name;
		this.offset = offset;
		this.handled = handled;
		limit = -1;
		index = -1;
		firstValue = 0;
		secondValue = 0;
	}

	/**
	 * Sets offset to -1 rather than its constructor value and leaves secondValue as it was.
	 */
	public void reset()
	{
		owner = null;
		name = null;
		offset = -1;
		limit = -1;
		handled = false;
		index = -1;
		firstValue = 0;
	}

	void setFirstValue(int firstValue)
	{
		this.firstValue = firstValue;
	}

	int getFirstValue()
	{
		return firstValue;
	}

	void setSecondValue(int secondValue)
	{
		this.secondValue = secondValue;
	}

	int getSecondValue()
	{
		return secondValue;
	}

	void setOwner(String owner)
	{
		this.owner = owner;
	}

	void setName(String name)
	{
		this.name = name;
	}

	void setLimit(int limit)
	{
		this.limit = limit;
	}

	int getLimit()
	{
		return this.limit;
	}

	void setIndex(int index)
	{
		this.index = index;
	}

	int getIndex()
	{
		return this.index;
	}

	boolean isHandled()
	{
		return handled;
	}
}
