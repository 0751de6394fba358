package cern.nxcals.api.ingestion;

import java.util.Collection;
import java.util.concurrent.Delayed;

/**
 * Elements carry their own delay, and drainTo hands over only those whose delay has run out.
 */
interface Buffer<T extends Delayed> {

    /**
     * Adds an element to this buffer.
     *
     * @param element you want to enqueue
     */
    void push(T element);

    /**
     * Moves the buffered elements that are ready to the <b>target</b>.
     *
     * @param target collection receiving the elements
     */
    void drainTo(Collection<T> target);

}
