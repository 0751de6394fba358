/*
 * Wraps a supplier so that its result is computed on the first get and reused afterwards. The null
 * check is repeated inside the lock, so concurrent first calls compute the value once.
 */
package cern.nxcals.common.utils;

import java.util.function.Supplier;

/**
 * Computes its value on the first get, once, and keeps it.
 */
public class Lazy<T> implements Supplier<T> {
    private Supplier<T> supplier;
    private volatile T value;

    public Lazy(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() {
        if (supplier != null) {
            synchronized (this) {
                if (supplier != null) {
                    value = supplier.get();
                    // Dropping the supplier marks the value as computed; if the supplier throws,
                    // it stays set and the next get tries again.
                    supplier = null;
                }
            }
        }
        return value;
    }
}
