/*
 * A unit of work with no arguments or result, started by calling run.
 */
package app.edit.callback;

public interface Task2 {
    void run();
}
