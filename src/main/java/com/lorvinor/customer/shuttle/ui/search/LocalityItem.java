package com.lorvinor.customer.shuttle.ui.search;

/**
 * A row of the localities list: a section header (one with a header text), or a locality of a type,
 * 0 recent, 1 popular, 2 a search match.
 */
public class LocalityItem {

    private String id;
    private String name;
    private int type;
    private String header;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setTitle(String title) {
        setHeader(title);
    }

    public boolean isHeader() {
        return header != null;
    }
}
