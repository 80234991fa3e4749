/*
 * Lazy value holder. bGR holds the k.bGS marker until getValue runs the initializer under the
 * lock, stores the result and drops the initializer. After that, reads return the value through
 * the volatile field without taking the lock.
 */
package d;

import java.io.Serializable;

final class h_2<T> implements c_2<T>, Serializable {
    private d.c.a.a_2<? extends T> bGQ;
    private volatile Object bGR;
    private final Object lock;

    @Override
    public T getValue() {
        Object value = this.bGR;
        if (value != k.bGS) {
            return (T) value;
        }
        Object result;
        // This second check is needed because another thread may have stored the value while this
        // one waited for the lock.
        synchronized (this.lock) {
            result = this.bGR;
            if (result == k.bGS) {
                d.c.a.a_2<? extends T> initializer = this.bGQ;
                if (initializer == null) {
                    d.c.b.i.Pe();
                }

                result = initializer.invoke();
                this.bGR = result;
                // The initializer is released only after its result is stored. If invoke throws,
                // bGR keeps the marker and a later call runs the initializer again.
                this.bGQ = (d.c.a.a_2) null;
            }
        }
        return (T) result;
    }

    public boolean isInitialized() {
        return this.bGR != k.bGS;
    }

    @Override
    public String toString() {
        // Prints the placeholder text instead of forcing the value to be computed.
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

    /**
     * Writing this object out computes the value first, then serializes a new a_2 built from that
     * value in its place.
     */
    private final Object writeReplace() {
        return new a_2<>(this.getValue());
    }

    public h_2(d.c.a.a_2<? extends T> initializer, Object lock) {
        d.c.b.i.e(initializer, "initializer");
        this.bGQ = initializer;
        this.bGR = k.bGS;
        // With a null lock, the instance locks on itself.
        this.lock = lock == null ? this : lock;
    }

    public h_2(d.c.a.a_2 initializer, Object lock, int mask, d.c.b.g_2 marker) {
        // Bit 2 of mask discards the given lock, so e_2.i's call with mask 2 always locks on the
        // instance; marker is not used.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }
}
