/*
 * Writes the FAQ from a manifest and the extracted archive files into the categories and articles
 * tables, then reads it back either as a tree of categories or as a keyword search.
 * saveCategoriesAndArticles needs FAQDepot to have extracted the archive first, because each
 * article's body is read from its extracted file. The position columns keep the manifest's order
 * for both readers.
 */
package com.teldevo.support.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldevo.support.bean.Article;
import com.teldevo.support.bean.Category;
import com.teldevo.support.fs.FAQDepot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The FAQ as the desk's last manifest gave it. Each article's body is the archive's file of the
 * article's "file" name.
 */
public class FaqDbManager {

    private final DatabaseHelper helper;

    public FaqDbManager(Context context) {
        helper = DatabaseHelper.get(context);
    }

    /**
     * Replaces the FAQ with the manifest's categories and articles; false, and the FAQ kept, when
     * an article's file is missing from the archive.
     */
    public boolean saveCategoriesAndArticles(JSONObject manifest) throws Exception {
        JSONArray categories = manifest.getJSONArray("categories");
        SQLiteDatabase db = helper.getWritableDatabase();
        // The deletes and inserts share one transaction. An early return, or an exception from
        // getString or insertOrThrow, ends it without setTransactionSuccessful, so everything
        // rolls back and the previous FAQ stays whole.
        db.beginTransaction();
        try {
            db.delete("categories", null, null);
            db.delete("articles", null, null);
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                ContentValues row = new ContentValues();
                row.put("id", category.getString("id"));
                row.put("name", category.getString("name"));
                // The position is the index in the manifest array, so the first category sorts
                // first; article positions restart at 0 inside each category.
                row.put("position", i);
                db.insertOrThrow("categories", null, row);
                JSONArray articles = category.getJSONArray("articles");
                for (int j = 0; j < articles.length(); j++) {
                    JSONObject article = articles.getJSONObject(j);
                    // A null body means the file is not in the extracted folder, and it aborts the
                    // whole save. For example, one missing file among ten articles keeps the old
                    // FAQ.
                    String body = FAQDepot.read(article.getString("file"));
                    if (body == null) {
                        return false;
                    }
                    ContentValues articleRow = new ContentValues();
                    articleRow.put("id", article.getString("id"));
                    articleRow.put("category_id", category.getString("id"));
                    articleRow.put("title", article.getString("title"));
                    articleRow.put("body", body);
                    articleRow.put("position", j);
                    // insertOrThrow makes a duplicate article id in the manifest throw, which also
                    // rolls the save back.
                    db.insertOrThrow("articles", null, articleRow);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public List<Category> getCategories() {
        // LinkedHashMap keeps the categories in position order while letting each article find its
        // category by id.
        Map<String, Category> categories = new LinkedHashMap<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT id, name FROM categories ORDER BY position", null)) {
            while (c.moveToNext()) {
                categories.put(c.getString(0), new Category(c.getString(0), c.getString(1)));
            }
        }
        // Because positions restart in each category, articles of different categories interleave
        // in this query, but each category's own list still ends up in its manifest order.
        try (Cursor c = db.rawQuery("SELECT id, title, body, category_id FROM articles ORDER BY position", null)) {
            while (c.moveToNext()) {
                Category category = categories.get(c.getString(3));
                // An article whose category_id matches no category row is dropped.
                if (category != null) {
                    category.getArticles().add(new Article(c.getString(0), c.getString(1), c.getString(2)));
                }
            }
        }
        return new ArrayList<>(categories.values());
    }

    /** Articles whose title or body holds the keyword. */
    public List<Article> getArticlesWithKeyword(String keyword) {
        List<Article> articles = new ArrayList<>();
        // Backslash is escaped first, then % and _, so the keyword matches literally: a_b becomes
        // %a\_b%, which matches only a real underscore. SQLite's LIKE ignores case for ASCII
        // letters, and a null keyword throws NullPointerException.
        String like = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT id, title, body FROM articles"
                + " WHERE title LIKE ? ESCAPE '\\' OR body LIKE ? ESCAPE '\\' ORDER BY position", new String[] {like, like})) {
            while (c.moveToNext()) {
                articles.add(new Article(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        return articles;
    }
}
