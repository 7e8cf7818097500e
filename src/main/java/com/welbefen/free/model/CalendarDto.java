package com.welbefen.free.model;

/**
 * A calendar of the calendar provider: its id, display name and colour.
 */
public class CalendarDto {

    private long id;
    private String name;
    /**
     * A packed ARGB colour int, as the calendar provider stores it, not a resource id.
     */
    private int color;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
