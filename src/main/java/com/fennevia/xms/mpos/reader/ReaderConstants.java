/*
 * An empty class that declares no members.
 */
package com.fennevia.xms.mpos.reader;

public class ReaderConstants {
}
