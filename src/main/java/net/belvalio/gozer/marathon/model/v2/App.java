/*
 * Only id and tasks are read, and ignoreUnknown drops every other JSON field. A missing field
 * stays null, so tasks can be null.
 */
package net.belvalio.gozer.marathon.model.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A Marathon app, as read from Marathon's JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class App {

    private String id;
    private List<Task> tasks;

    public String getId() {
        return id;
    }

    public List<Task> getTasks() {
        return tasks;
    }
}
