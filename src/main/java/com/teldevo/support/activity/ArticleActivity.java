/*
 * Shows one FAQ article, passed in the starting intent, in the orientation set through
 * Support.setOrientation.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.Support;
import com.teldevo.support.bean.Article;

/**
 * An FAQ article: its title and its text.
 */
public class ArticleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Support.orientation);
        setContentView(R.layout.dk__activity_article);
        // The starter must put an Article under "article". Its body is HTML, so Html.fromHtml
        // turns it into styled text instead of showing the tags.
        Article article = (Article) getIntent().getSerializableExtra("article");
        ((TextView) findViewById(R.id.dk__article_name)).setText(article.getTitle());
        ((TextView) findViewById(R.id.dk__article_body)).setText(Html.fromHtml(article.getBody()));
    }
}
