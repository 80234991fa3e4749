/*
 * Public final class adding nothing to f_2, so e_2's static i is reachable through it.
 */
package d;

public final class d_2 extends f_2 {
}
