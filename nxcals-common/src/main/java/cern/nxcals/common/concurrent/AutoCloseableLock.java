package cern.nxcals.common.concurrent;

import java.util.concurrent.locks.Lock;

/**
 * A held lock that try-with-resources releases.
 */
public final class AutoCloseableLock implements AutoCloseable {
    private final Lock lock;

    private AutoCloseableLock(Lock lock) {
        this.lock = lock;
    }

    /**
     * Takes the lock, waiting for it if needed; close releases it.
     */
    public static AutoCloseableLock lock(Lock lock) {
        lock.lock();
        return new AutoCloseableLock(lock);
    }

    @Override
    public void close() {
        lock.unlock();
    }
}
