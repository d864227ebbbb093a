package sum.cside;

import sum.core.ClassRepository;

/**
 * Repository: what the instrumented code reads from the class repository (sum.core.ClassRepository).
 * last_TOS_id / last_thread_id are the method hash and thread id of the last call-stack sample.
 */
public class Repository {
	public static volatile int last_TOS_id;
	public static volatile long last_thread_id;

	public static MethodMap gMM() {
		return ClassRepository.getMethodStore();
	}
}
