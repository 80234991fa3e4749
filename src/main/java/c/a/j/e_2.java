/*
 * Buffers values in bxM until its single observer subscribes, then replays them and forwards new
 * ones through drain; a second subscriber is refused with an IllegalStateException. bGN is both
 * the disposable handed to the observer and a work counter that lets one thread at a time run the
 * delivery loop, which is j normally or k after fusion is accepted in fD. Termination runs the
 * optional bGM callback once, and dispose or termination clears the observer reference.
 */
package c.a.j;

import c.a.e.c.g_2;
import c.a.s;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class e_2<T> extends d_2<T> {

    public static <T> e_2<T> OQ() {
        return new e_2<T>(bufferSize(), true);
    }

    public static <T> e_2<T> fQ(int capacityHint) {
        return new e_2<T>(capacityHint, true);
    }

    public static <T> e_2<T> a(int capacityHint, Runnable onTerminate) {
        return new e_2<T>(capacityHint, onTerminate, true);
    }

    final c.a.e.f.c_2<T> bxM;

    final AtomicReference<Runnable> bGM;

    /**
     * When false, a stored error is delivered at once and buffered values are dropped; each
     * factory here passes true.
     */
    final boolean bxg;

    final AtomicReference<s<? super T>> bAE;

    /**
     * Set by the first subscriber; any later subscriber is refused.
     */
    final AtomicBoolean byM;

    final c.a.e.d.b_2<T> bGN;

    boolean bGO;

    volatile boolean done;
    Throwable error;

    volatile boolean bvG;

    e_2(int capacityHint, boolean delayError) {
        this.bxM = new c.a.e.f.c_2<T>(c.a.e.b.b_2.n(capacityHint, "capacityHint"));
        this.bGM = new AtomicReference<Runnable>();
        this.bxg = delayError;
        this.bAE = new AtomicReference<s<? super T>>();
        this.byM = new AtomicBoolean();
        this.bGN = new a_2();
    }

    e_2(int capacityHint, Runnable onTerminate, boolean delayError) {
        this.bxM = new c.a.e.f.c_2<T>(c.a.e.b.b_2.n(capacityHint, "capacityHint"));
        this.bGM = new AtomicReference<Runnable>(c.a.e.b.b_2.requireNonNull(onTerminate, "onTerminate"));
        this.bxg = delayError;
        this.bAE = new AtomicReference<s<? super T>>();
        this.byM = new AtomicBoolean();
        this.bGN = new a_2();
    }

    @Override
    protected void subscribeActual(s<? super T> observer) {
        if (!byM.get() && byM.compareAndSet(false, true)) {
            // The observer gets bGN before it is published, so if it disposes inside onSubscribe
            // the reference is cleared instead of draining.
            observer.onSubscribe(bGN);
            bAE.lazySet(observer);
            if (bvG) {
                bAE.lazySet(null);
            } else {
                drain();
            }
        } else {
            c.a.e.a.d_2.a(new IllegalStateException("Only a single observer allowed."), observer);
        }
    }

    // runs the termination callback at most once
    void OR() {
        Runnable r = bGM.get();
        // compareAndSet lets only one of a racing onError, onComplete and dispose run the
        // callback.
        if (r != null && bGM.compareAndSet(r, null)) {
            r.run();
        }
    }

    @Override
    public void onSubscribe(c.a.b.b_2 d) {
        if (done || bvG) {
            d.dispose();
        }
    }

    @Override
    public void onNext(T t) {
        c.a.e.b.b_2.requireNonNull(t, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (done || bvG) {
            return;
        }

        bxM.offer(t);
        drain();
    }

    @Override
    public void onError(Throwable error) {
        c.a.e.b.b_2.requireNonNull(error, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (done || bvG) {
            c.a.h.a_2.onError(error);
            return;
        }

        // error is written before the volatile done, so a drain that reads done as true also sees
        // it.
        this.error = error;
        done = true;

        OR();

        drain();
    }

    @Override
    public void onComplete() {
        if (done || bvG) {
            return;
        }

        done = true;

        OR();

        drain();
    }

    /**
     * Normal delivery loop. done is read before polling, so done plus an empty poll means nothing
     * else can arrive. When the queue runs dry, missed is given back. For example, missed 1 with
     * two drain calls meanwhile leaves bGN at 2, so the loop runs again, and the next dry pass
     * subtracts 2 to reach 0.
     */
    void j(s<? super T> observer) {
        int missed = 1;

        g_2<T> q = bxM;
        boolean failFast = !bxg;

        while (!bvG) {

            boolean d = done;

            T o = bxM.poll();

            boolean empty = o == null;

            if (d) {
                if (failFast) {
                    if (a(q, observer)) {
                        return;
                    }
                    // No error is stored, so the check is skipped from now on and completion
                    // follows once the queue is empty.
                    failFast = false;
                }

                if (empty) {
                    l(observer);
                    return;
                }
            }

            if (empty) {
                missed = bGN.addAndGet(-missed);
                if (missed == 0) {
                    return;
                }
            } else {
                observer.onNext(o);
            }

        }
        bAE.lazySet(null);
        q.clear();
    }

    /**
     * Fused loop: the observer polls bGN itself, so onNext(null) only signals that values or
     * termination are ready. After done, it terminates right after that signal.
     */
    void k(s<? super T> observer) {
        int missed = 1;

        c.a.e.f.c_2<T> q = bxM;
        boolean failFast = !bxg;

        for (; ; ) {

            if (bvG) {
                bAE.lazySet(null);
                q.clear();
                return;
            }

            boolean d = done;

            if (failFast && d) {
                if (a(q, observer)) {
                    return;
                }
            }

            observer.onNext(null);

            if (d) {
                l(observer);
                return;
            }

            missed = bGN.addAndGet(-missed);
            if (missed == 0) {
                break;
            }
        }
    }

    /**
     * A stored error takes priority over completion.
     */
    void l(s<? super T> observer) {
        bAE.lazySet(null);
        Throwable ex = error;
        if (ex != null) {
            observer.onError(ex);
        } else {
            observer.onComplete();
        }
    }

    /**
     * Returns true after dropping buffered values and delivering a stored error, and false when
     * none is stored.
     */
    boolean a(g_2<T> queue, s<? super T> observer) {
        Throwable ex = error;
        if (ex != null) {
            bAE.lazySet(null);
            queue.clear();
            observer.onError(ex);
            return true;
        }
        return false;
    }

    void drain() {
        // Only the caller that moves the count from 0 runs a loop; the others leave their
        // increment for it to count as missed work.
        if (bGN.getAndIncrement() != 0) {
            return;
        }

        int missed = 1;
        s<? super T> observer = this.bAE.get();
        // Without an observer, the count is given back and values stay buffered for the drain in
        // subscribeActual.
        while (observer == null) {
            missed = bGN.addAndGet(-missed);
            if (missed == 0) {
                return;
            }
            observer = bAE.get();
        }

        if (bGO) {
            k(observer);
        } else {
            j(observer);
        }
    }

    final class a_2 extends c.a.e.d.b_2<T> {

        private static final long serialVersionUID = 7926949470189395511L;

        @Override
        public int fD(int mode) {
            // only the asynchronous mode (2) is supported
            if ((mode & 2) != 0) {
                // From now on, drain takes k instead of j.
                e_2.this.bGO = true;
                return 2;
            }
            return 0;
        }

        @Override
        public T poll() {
            return e_2.this.bxM.poll();
        }

        @Override
        public boolean isEmpty() {
            return e_2.this.bxM.isEmpty();
        }

        @Override
        public void clear() {
            e_2.this.bxM.clear();
        }

        @Override
        public void dispose() {
            if (!e_2.this.bvG) {
                e_2.this.bvG = true;

                e_2.this.OR();

                e_2.this.bAE.lazySet(null);
                // Clears here only if no drain is running; a running loop sees bvG and clears the
                // queue itself.
                if (e_2.this.bGN.getAndIncrement() == 0) {
                    e_2.this.bAE.lazySet(null);
                    e_2.this.bxM.clear();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return e_2.this.bvG;
        }

    }
}
