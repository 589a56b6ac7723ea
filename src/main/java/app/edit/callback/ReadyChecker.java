/*
 * Answers whether something is ready.
 */
package app.edit.callback;

public interface ReadyChecker {
    boolean isReady();
}
