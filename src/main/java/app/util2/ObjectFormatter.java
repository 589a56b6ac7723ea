/*
 * Converts one object of its declared type into log text for Logger.
 */
package app.util2;

public interface ObjectFormatter<T> {
    String lineSeparator = System.getProperty("line.separator");

    Class<T> getType();

    String format(T obj);
}
