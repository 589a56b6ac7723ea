/*
 * Declares a package-private abstract Runnable with no members; subclasses supply run().
 */
package app.concurrent;

abstract class EmptyRunnable implements Runnable {
}
