/*
 * Plain serializable bean of an id and a display name, each with its own getter and setter, null
 * until set.
 */
package element;

import java.io.Serializable;

/** A category tab of the hand-draw elements. */
public class ElementCategory implements Serializable {
    private String id;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
