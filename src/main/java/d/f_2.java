/*
 * Package-private subclass of e_2 that adds no members.
 */
package d;

class f_2 extends e_2 {
}
