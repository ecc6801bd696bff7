/*
 * Holds an FAQ category's id and name, and a list of its articles that callers fill through
 * getArticles.
 */
package com.teldevo.support.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An FAQ category with its articles, in the desk's order.
 */
public class Category {

    private final String id;
    private final String name;
    private final List<Article> articles = new ArrayList<>();

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list itself, not a copy, so adding to it changes the category.
     */
    public List<Article> getArticles() {
        return articles;
    }
}
