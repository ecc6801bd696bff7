package com.teldevo.support.bean;

import java.io.Serializable;

/**
 * An FAQ article: its title, and its body as the desk wrote it (HTML).
 */
public class Article implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String title;
    private final String body;

    public Article(String id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
