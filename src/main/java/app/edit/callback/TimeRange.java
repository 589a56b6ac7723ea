/*
 * Gives the start and end values of a time range.
 */
package app.edit.callback;

public interface TimeRange {
    int getStart();
    int getEnd();
}
