/*
 * Declares a package-private class that has no members and no behavior.
 */
package com.cylalix.device.config;

class EmptyHolder {
}
