/*
 * Pairs a slot with a from and to LockState and three flags that the constructor leaves false.
 */
package sum.depends;

import sum.core.LockState;

class BranchRecord
{
	LockState	fromType;
	int		    slot;
	LockState	toType;
	boolean     checked;
	boolean     taken;
	boolean     merged;

	protected BranchRecord(LockState fromType, int slot, LockState toType)
	{
		this.fromType = fromType;
		this.slot = slot;
		this.toType = toType;
	}  
}
