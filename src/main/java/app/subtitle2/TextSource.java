/*
 * Supplies a text string on demand.
 */
package app.subtitle2;

public interface TextSource {
    String getText();
}
