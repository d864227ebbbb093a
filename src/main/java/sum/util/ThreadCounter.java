/*
 * Counts live non-daemon threads across the JVM by climbing from the current thread's group to the
 * root and walking every group below it. The static field count holds the running total:
 * countUserThreads resets it and the recursive walk increments it, so the public method is
 * synchronized.
 */
package sum.util;

/**
 * Утилита для подсчета активных пользовательских потоков.
 */
public class ThreadCounter {
	private static int  count;

	/**
	 * Подсчитывает колличество активных потоков, которые созданы пользователем.
	 * 
	 * @return колличество активных потоков.
	 */
	public static synchronized int countUserThreads() {
		count = 0;
		ThreadGroup sys = Thread.currentThread().getThreadGroup().getParent();
		while(sys.getParent() != null) {
			sys = sys.getParent();
		}
		countThreadsIn(sys, 0);
		return count;
	}
	
	private static void countThreadsIn(ThreadGroup tg, int depth) {
		int threadCount = tg.activeCount();
		// Twice the estimate leaves room for threads started between activeCount and enumerate.
		Thread[] threadsInside = new Thread[threadCount * 2];   
		// false enumerates only this group's own threads, and subgroups are reached by recursion,
		// so no thread is counted twice.
		int actuallyEnumerated = tg.enumerate(threadsInside, false);
		if (actuallyEnumerated < (threadCount * 2)) {
			for (int i = 0; i < actuallyEnumerated; i++) {
				Thread t = threadsInside[i];
				boolean daemon = t.isDaemon();
				boolean alive = t.isAlive();
				boolean destroyJVM = false == t.getName().equals("DestroyJavaVM");
				if(daemon == false && alive == true && destroyJVM == true) {
					count++;
				}
            }
			
            int groupCount = tg.activeGroupCount();
			ThreadGroup[] groupsInside = new ThreadGroup[2*groupCount];
			int actuallyFound = tg.enumerate(groupsInside, false);
    		for (int i = 0; i < actuallyFound; i++) {
            	countThreadsIn(groupsInside[i], depth + 1);
			}
		}
	}
}
