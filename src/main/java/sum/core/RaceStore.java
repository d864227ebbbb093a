package sum.core;

import java.util.ArrayList;
import java.util.List;

import sum.util.xml.tareport.Contentions;
import sum.util.xml.tareport.ObjectFactory;

/**
 * RaceStore: races held back until the classes they name are known. update() is called when
 * field locks were applied to a newly added class; the store's thread then hands the held
 * races to RaceTracker.addRaces, which writes them to the race log.
 */
class RaceStore extends Thread
{
	private static final Object signal = new Object();
	private static boolean updated = false;
	private final List<Contentions.Races.Race> races;
	private int flushed = 0;

	RaceStore(ObjectFactory factory)
	{
		super("RaceStore");
		setDaemon(true);
		races = factory.createContentionsRaces().getRace();
	}

	List<Contentions.Races.Race> getRaces()
	{
		return races;
	}

	void addRace(Contentions.Races.Race race)
	{
		synchronized(races)
		{
			races.add(race);
		}
		update();
	}

	static void update()
	{
		synchronized(signal)
		{
			updated = true;
			signal.notifyAll();
		}
	}

	public void run()
	{
		while (true)
		{
			try
			{
				synchronized(signal)
				{
					while (!updated)
						signal.wait();
					updated = false;
				}
				ArrayList<Contentions.Races.Race> list;
				synchronized(races)
				{
					list = new ArrayList<Contentions.Races.Race>(races.subList(flushed, races.size()));
					flushed = races.size();
				}
				if (!list.isEmpty())
					RaceTracker.addRaces(list);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * The key field names of the method's class (empty when it has none).
	 */
	static ArrayList<String> buildNames(LockState method)
	{
		ArrayList<String> names = method.getSite().getKeyNames();
		return names != null ? new ArrayList<String>(names) : new ArrayList<String>();
	}

	/**
	 * The key field names both methods' classes have, or null when there is none.
	 */
	static ArrayList<String> buildSharedNames(LockState first, LockState second)
	{
		ArrayList<String> names = buildNames(first);
		names.retainAll(buildNames(second));
		return names.isEmpty() ? null : names;
	}
}
