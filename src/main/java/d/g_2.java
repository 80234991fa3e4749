/*
 * Immutable two-value holder with value equality. getFirst and OT both return first, and OS and OU
 * both return second. Null parts are allowed in hashCode, equals and toString, and i.h builds
 * instances.
 */
package d;

import java.io.Serializable;

public final class g_2<A, B> implements Serializable {
    private final A first;
    private final B second;

    public final A getFirst() {
        return this.first;
    }

    public final B OS() {
        return this.second;
    }

    public g_2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public String toString() {
        // The pair ("a", 1) prints as (a, 1).
        return "(" + this.first + ", " + this.second + ')';
    }

    public final A OT() {
        return this.first;
    }

    public final B OU() {
        return this.second;
    }

    public int hashCode() {
        A first = this.first;
        // The hash is first's hash times 31 plus second's hash, with null counting as 0, so hashes
        // 2 and 5 give 67.
        int result = (first != null ? first.hashCode() : 0) * 31;
        B second = this.second;
        return result + (second != null ? second.hashCode() : 0);
    }

    public boolean equals(Object other) {
        // The same instance returns true at once. Otherwise other must be a g_2 whose two parts
        // both match by d.c.b.i.i.
        if (this != other) {
            if (other instanceof g_2) {
                g_2 pair = (g_2)other;
                if (d.c.b.i.i(this.first, pair.first) && d.c.b.i.i(this.second, pair.second)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
