package cern.nxcals.ds.importer.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class Utils {

    private Utils() {
    }

    /**
     * Daemon threads named by the format with their number, e.g. "data-producer-%d" gives data-producer-1, ...; the
     * program ends when its main thread does.
     */
    public static ThreadFactory createThreadFactory(String nameFormat) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, String.format(nameFormat, count.incrementAndGet()));
            thread.setDaemon(true);
            return thread;
        };
    }
}
