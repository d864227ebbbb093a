package sum.core;

import java.util.ArrayList;

import sum.util.NamedCount;

/**
 * ScoreList: the reference arguments of a method, as (type, slot) pairs in the order added.
 */
class ScoreList
{
	private final ArrayList<NamedCount> scores = new ArrayList<NamedCount>();

	void add(String type, int slot)
	{
		scores.add(new NamedCount(type, slot));
	}

	int count()
	{
		return scores.size();
	}

	NamedCount getScore(int ix)
	{
		return scores.get(ix);
	}

	ArrayList<Integer> getScoreValues()
	{
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (NamedCount score : scores)
			values.add(score.getCount());
		return values;
	}
}
