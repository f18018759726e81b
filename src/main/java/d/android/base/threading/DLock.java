package d.android.base.threading;

/**
 * Reentrant lock keyed on the Linux thread id; the owner may call beginLock repeatedly and must
 * call endLock the same number of times to release it.
 */
public class DLock {
	public static final DLock default_lock = new DLock();

	private final int defaultWaitMilliSecs = 10;
	private final int defaultMaxWaitMilliSecs = 1000;
	private final boolean defaultThrowExceptionIfWaitExceeded = false;
	
	/**
	 * 0 means unowned, so a thread id of 0 could never hold the lock.
	 */
	private volatile int lockThreadId = 0;
	private Object lockObj = new Object();
	private volatile int lockCount = 0;
	
	public boolean beginLock() {
		return beginLock(defaultThrowExceptionIfWaitExceeded);
	}
	
	public boolean beginLock(boolean throwExIfDeadLock) {
		return beginLock(defaultMaxWaitMilliSecs, throwExIfDeadLock);
	}
	
	public boolean beginLock(int maxWaitMilliSecs) {
		return beginLock(maxWaitMilliSecs, defaultThrowExceptionIfWaitExceeded);
	}
	
	public boolean beginLock(int maxWaitMilliSecs,  boolean throwExIfDeadLock) {
		// Integer division: 1000 / 10 gives 100 tries; anything under 10 ms gives 0 tries and
		// fails at once if the lock is held.
		int maxTries = maxWaitMilliSecs / defaultWaitMilliSecs;
		return beginLock(maxTries, defaultWaitMilliSecs, throwExIfDeadLock);
	}	
	
	public boolean beginLock(int maxTries, int waitMilliSecsBetweenTries) {
		return beginLock(maxTries, waitMilliSecsBetweenTries, defaultThrowExceptionIfWaitExceeded);
	}
	
	public boolean beginLock(int maxTries, int waitMilliSecsBetweenTries, boolean throwExIfDeadLock) {
		int currentThreadId = android.os.Process.myTid();
		
		// A waiting thread waits on lockObj, which frees the monitor, so the owner's endLock can
		// run meanwhile.
		synchronized (lockObj) {
			if (this.lockThreadId == 0) {				
				this.lockThreadId = currentThreadId;
				this.lockCount = 1;
			}
			else if (this.lockThreadId == currentThreadId) this.lockCount++;
			else {
				for (int i = 0; i < maxTries; i++) {
					// An interrupt or other exception during the wait returns false without
					// taking the lock. wait(0) would wait until notified, which endLock never does,
					// so a pause of 0 ms waits 1 ms.
					try { lockObj.wait(waitMilliSecsBetweenTries == 0 ? 1 : waitMilliSecsBetweenTries); }
					catch (Exception ex) { return false; }
					
					if (this.lockThreadId == 0) {
						this.lockThreadId = currentThreadId;
						this.lockCount = 1;
						return true;
					}
				}
				
				if (throwExIfDeadLock) {
					throw new RuntimeException("Lock faild because of possible deadlock or too long operations");
				}
				
				return false;
			}
			
			return true;
		}
	}	
	
	public void endLock()
	{
		int currentThreadId = android.os.Process.myTid();
		
		synchronized (lockObj) {
			// Calls from a thread that does not own the lock are ignored.
			if (this.lockThreadId == currentThreadId) {
				lockCount--;
				
				if (lockCount <= 0) {
					lockCount = 0;
					lockThreadId = 0;
				}
			}
		}
	}
}
