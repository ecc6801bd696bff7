/*
 * Shows FAQ content from FaqDbManager either as collapsible categories or as a flat list of
 * articles that match a search keyword. Both modes share one mixed list of category and article
 * wrappers, and the view type follows the wrapper's class. Expanding a category splices its
 * articles in right after it, and collapsing removes them, with range notifications for just those
 * rows. Tapping an article title opens ArticleActivity with that article. Each search records a
 * metric holding the keyword and the ids of the matched articles.
 */
package com.teldevo.support.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ArticleActivity;
import com.teldevo.support.bean.Article;
import com.teldevo.support.bean.Category;
import com.teldevo.support.database.FaqDbManager;
import com.teldevo.support.database.MetricDbManager;
import com.teldevo.support.utils.DebouncedHandler;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DaiKe";
    private static final int VIEW_TYPE_CATEGORY = 0;
    private static final int VIEW_TYPE_ARTICLE = 1;

    private final FaqDbManager manager;
    private final LayoutInflater inflater;
    private final Context context;
    private final DebouncedHandler handler;
    /**
     * Mixed CategoryContainer and ArticleContainer entries; an expanded category is followed
     * directly by its articles.
     */
    private LinkedList<Object> items = new LinkedList<>();

    public FaqRecyclerViewAdapter(Context context) {
        this.context = context;
        manager = new FaqDbManager(context);
        inflater = LayoutInflater.from(context);
        handler = new DebouncedHandler(10000);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CATEGORY:
                return new CategoryViewHolder(inflater.inflate(R.layout.dk__home_category, parent, false));
            case VIEW_TYPE_ARTICLE:
                return new ArticleViewHolder(inflater.inflate(R.layout.dk__home_article, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type matches the entry's class, because getItemViewType derives it from the
        // same entry.
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).update((CategoryContainer) items.get(position));
        } else if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder) holder).update((ArticleContainer) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof CategoryContainer ? VIEW_TYPE_CATEGORY : VIEW_TYPE_ARTICLE;
    }

    /**
     * Replaces the whole list with matching articles only, so no categories are shown during a
     * search and the open state of every category is lost.
     */
    public void search(final String keyword) {
        items.clear();

        List<Article> articles = manager.getArticlesWithKeyword(keyword);

        final JSONArray array = new JSONArray();
        for (Article article : articles) {
            items.add(new ArticleContainer(article));
            array.put(article.getId());
        }
        notifyDataSetChanged();

        // The metric holds the keyword and the ids of the shown articles in result order, and is
        // posted to the handler rather than written inline. A JSON failure is only printed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MetricDbManager.getInstance().putMetric(new JSONObject().put("name", "user.searched").put("words", keyword).put("results", array));
                } catch (JSONException exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the list from new wrappers, so every category starts collapsed.
     */
    public void fetch() {
        items.clear();
        List<Category> categories = manager.getCategories();
        for (Category category : categories) {
            items.add(new CategoryContainer(category));
        }

        notifyDataSetChanged();
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv;
        private final View openArrow;
        private final View closeArrow;
        private final View line;
        private CategoryContainer category;

        CategoryViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.dk__category_name);
            openArrow = view.findViewById(R.id.dk__category_arrow_open);
            closeArrow = view.findViewById(R.id.dk__category_arrow_closed);
            line = view.findViewById(R.id.dk__categories_separate_line);

            // Tapping anywhere on the category row toggles it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle();
                }
            });
        }

        public void update(CategoryContainer category) {
            this.category = category;
            updateView();
        }

        /**
         * When a category is open its separator line is hidden and its last article shows one
         * instead, so the line moves to the bottom of the group.
         */
        private void updateView() {
            tv.setText(category.getCategory().getName());
            closeArrow.setVisibility(category.isOpen() ? View.GONE : View.VISIBLE);
            openArrow.setVisibility(category.isOpen() ? View.VISIBLE : View.GONE);
            line.setVisibility(category.isOpen() ? View.GONE : View.VISIBLE);
        }

        /**
         * The open flag must flip first, because rearrangeItems reads it to decide between
         * inserting and removing.
         */
        private void toggle() {
            category.toggle();
            updateView();
            rearrangeItems();
        }

        // Inserts or removes the category's articles right below the category row
        private void rearrangeItems() {
            // Finds this category's current row by id, since expanding other categories shifts
            // positions.
            int position = 0;
            for (; position < items.size(); position++) {
                Object item = items.get(position);
                if (item instanceof CategoryContainer && ((CategoryContainer) item).getCategory().getId().equals(category.getCategory().getId())) {
                    break;
                }
            }

            // Example: in [A, B, C], opening B with two articles finds B at 1, so offset is 2; the
            // articles go to indexes 2 and 3, giving [A, B, b1, b2, C], and range (2, 2) is
            // reported as inserted.
            int offset = position + 1;
            if (category.isOpen()) {
                for (int i = 0; i < category.getCategory().getArticles().size(); i++) {
                    ArticleContainer article = new ArticleContainer(category.getCategory().getArticles().get(i));
                    if (i == category.getCategory().getArticles().size() - 1) {
                        article.setLastInCategory(true);
                    }
                    items.add(offset + i, article);
                }
                notifyItemRangeInserted(offset, category.getCategory().getArticles().size());
            } else {
                // Collapsing removes as many rows at offset as the category has articles, relying
                // on that count being the same as when it was opened.
                for (int i = 0; i < category.getCategory().getArticles().size(); i++) {
                    items.remove(offset);
                }
                notifyItemRangeRemoved(offset, category.getCategory().getArticles().size());
            }
        }
    }

    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private View line;
        private ArticleContainer article;

        ArticleViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.dk__article_title);
            line = view.findViewById(R.id.dk__categories_separate_line);

            // Only the title text reacts to clicks.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ArticleActivity.class);
                    // With these flags, an ArticleActivity already on the back stack is brought
                    // forward and the activities above it are cleared, instead of a new one being
                    // stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // article is the wrapper bound most recently, so the click opens the row's
                    // current article.
                    intent.putExtra("article", article.getArticle());
                    context.startActivity(intent);
                }
            });
        }

        public void update(ArticleContainer article) {
            this.article = article;
            tv.setText(article.getArticle().getTitle());
            // Only the last article of an open category shows the separator; search results are
            // created without that flag, so they show none.
            line.setVisibility(article.isLastInCategory() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Open state lives in the list entry rather than the holder, so it survives recycling.
     */
    private class CategoryContainer {
        private Category category;
        private boolean open;

        CategoryContainer(Category category) {
            open = false;
            this.category = category;
        }

        public boolean isOpen() {
            return open;
        }

        Category getCategory() {
            return category;
        }

        void toggle() {
            open = !open;
        }
    }

    /**
     * lastInCategory is set only by rearrangeItems, for the final article of an opened category.
     */
    private class ArticleContainer {
        private Article article;
        private boolean lastInCategory = false;

        ArticleContainer(Article article) {
            this.article = article;
        }

        Article getArticle() {
            return article;
        }

        boolean isLastInCategory() {
            return lastInCategory;
        }

        void setLastInCategory(boolean lastInCategory) {
            this.lastInCategory = lastInCategory;
        }
    }
}
