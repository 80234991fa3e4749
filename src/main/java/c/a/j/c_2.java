/*
 * Serializes the four observer signals so the d_2 in bGL is called by one thread at a time. A
 * caller that finds no emission running sets bFT under the lock, calls bGL itself, then runs OF. A
 * caller that finds bFT set wraps its signal through n, adds it to bFU and returns. OF replays
 * queued entries through test, which passes each to n.b with bGL. After onError or onComplete sets
 * done, onNext is ignored and a further onError goes to c.a.h.a_2.onError.
 */
package c.a.j;

import c.a.e.j.n;
import c.a.s;

final class c_2<T> extends d_2<T> implements c.a.e.j.a_2.a_3<Object> {

    final d_2<T> bGL;

    /**
     * True while one thread is calling bGL; it is read and written only under the lock on this.
     */
    boolean bFT;

    /**
     * Holds signals for the emitting thread; it is created with capacity hint 4 when first needed
     * and taken by OF.
     */
    c.a.e.j.a_2<Object> bFU;

    volatile boolean done;

    c_2(d_2<T> bGL) {
        this.bGL = bGL;
    }

    @Override
    protected void subscribeActual(s<? super T> observer) {
        bGL.subscribe(observer);
    }

    @Override
    public void onSubscribe(c.a.b.b_2 disposable) {
        boolean done = this.done;
        int alreadyDone = 1;
        if (!done) {
            synchronized (this) {
                if (!this.done) {
                    if (bFT) {
                        // another thread is emitting: queue the event for it
                        c.a.e.j.a_2<Object> queue = this.bFU;
                        if (queue == null) {
                            queue = new c.a.e.j.a_2<Object>(4);
                            this.bFU = queue;
                        }
                        queue.add(n.l(disposable));

                        return;
                    }
                    bFT = true;
                    alreadyDone = 0;
                }
            }
        }

        // Once terminated, an incoming disposable is disposed instead of reaching bGL.
        if (alreadyDone != 0) {
            disposable.dispose();
        } else {
            bGL.onSubscribe(disposable);

            OF();
        }
    }

    @Override
    public void onNext(T value) {
        if (done) {
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }

            if (bFT) {
                c.a.e.j.a_2<Object> queue = this.bFU;
                if (queue == null) {
                    queue = new c.a.e.j.a_2<Object>(4);
                    this.bFU = queue;
                }
                queue.add(n.aa(value));
                return;
            }

            bFT = true;
        }

        bGL.onNext(value);

        OF();
    }

    @Override
    public void onError(Throwable e) {
        if (done) {
            c.a.h.a_2.onError(e);
            return;
        }

        boolean alreadyDone;
        synchronized (this) {
            if (done) {
                alreadyDone = true;
            } else {
                // done is set before queueing, so no signal can be queued behind the error.
                done = true;
                alreadyDone = false;
                if (bFT) {
                    c.a.e.j.a_2<Object> queue = this.bFU;
                    if (queue == null) {
                        queue = new c.a.e.j.a_2<Object>(4);
                        this.bFU = queue;
                    }

                    queue.Y(n.y(e));

                    return;
                }

                bFT = true;
            }
        }

        if (alreadyDone) {
            c.a.h.a_2.onError(e);
            return;
        }

        bGL.onError(e);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            if (bFT) {
                c.a.e.j.a_2<Object> queue = this.bFU;
                if (queue == null) {
                    queue = new c.a.e.j.a_2<Object>(4);
                    this.bFU = queue;
                }

                queue.add(n.OA());
                return;
            }
            bFT = true;
        }

        bGL.onComplete();
    }

    // replays queued events until the queue stays empty
    void OF() {
        // Each pass takes the whole queue under the lock and replays it outside the lock, and
        // signals queued meanwhile land in a new queue for the next pass. bFT clears only when no
        // queue is left, under the same lock that queuers hold.
        for (; ; ) {
            c.a.e.j.a_2<Object> queue;
            synchronized (this) {
                queue = this.bFU;
                if (queue == null) {
                    bFT = false;
                    return;
                }
                this.bFU = null;
            }
            queue.a(this);
        }
    }

    @Override
    public boolean test(Object o) {
        return n.b(o, bGL);
    }
}
