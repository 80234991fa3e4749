/*
 * Base type that is both an l and an s; OP wraps it in c_2 but never wraps a c_2 again.
 */
package c.a.j;

import c.a.l;
import c.a.s;

public abstract class d_2<T> extends l<T> implements s<T> {

    public final d_2<T> OP() {
        if (this instanceof c_2) {
            return this;
        }

        return new c_2<T>(this);
    }
}
