/*
 * A serializable data holder for one inscription template, with no checks. It is filled through
 * its setters and read through its getters.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/** An inscription (signature text) template: name, description and the files it uses. */
public class InscriptionItem implements Serializable {
    private String name;
    private String details;
    /**
     * Starts as an empty list, so getPaths is never null unless setPaths is handed null.
     */
    private ArrayList<String> paths = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }
    public ArrayList<String> getPaths() { return paths; }
    public void setPaths(ArrayList<String> paths) { this.paths = paths; }
}
