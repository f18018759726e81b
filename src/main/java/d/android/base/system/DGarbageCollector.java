package d.android.base.system;

public class DGarbageCollector {

	/**
	 * Starts the garbage collector to reclaim background memory not needed by the system anymore.
	 */
	public static void collect() {
		// Only a request; the runtime may ignore it.
		System.gc();
	}

}
