/*
 * Only host and ports are read, and other JSON fields are ignored. ports is a list because a task
 * can carry several, and absent fields stay null.
 */
package net.belvalio.gozer.marathon.model.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One running task of a Marathon app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task {

    private String host;
    private List<Integer> ports;

    public String getHost() {
        return host;
    }

    public List<Integer> getPorts() {
        return ports;
    }
}
