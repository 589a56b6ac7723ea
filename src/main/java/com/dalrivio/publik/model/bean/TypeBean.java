package com.dalrivio.publik.model.bean;

/**
 * A category of the template and effect lists as the content server gives it: its id and name.
 */
public class TypeBean {

    private String id;
    private String name;

    public TypeBean() {
    }

    public TypeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
