/*
 * Mutable record of four independent string values plus an ordered list of strings that may
 * contain duplicates.
 */
package sum.util;

import java.util.ArrayList;
import java.util.List;

public class ItemRecord {

	private String firstValue;
	private String secondValue;
	private String thirdValue;
	private String fourthValue;
	/**
	 * Never null. getItems hands out this live list, so callers' changes to it change the record.
	 */
	private List<String> items = new ArrayList<String>();

	public final void addItem(String item) {
		items.add(item);
	}
	
	public final void setFirstValue(String value) {
        firstValue = value;
	}
	public final String getFirstValue() {
        return firstValue;
	}

	public final void setSecondValue(String value) {
        secondValue = value;
	}
	public final String getSecondValue() {
        return secondValue;
	}

	public final void setFourthValue(String value) {
        fourthValue = value;
	}
	public final String getFourthValue() {
        return fourthValue;
	}

	public final void setThirdValue(String value) {
        thirdValue = value;
	}
	public final String getThirdValue() {
        return thirdValue;
	}

	/**
	 * Appends every element in order; a null list makes ArrayList.addAll throw
	 * NullPointerException.
	 */
	public final void addItems(List<String> val) {
        items.addAll(val);
	}
	public final List<String> getItems() {
		return items;
	}
}
// end of ItemRecord
