/*
 * Lists the FAQ categories and fetches them again whenever the background service notifies its
 * observers. The activity registers as an observer in onCreate and unregisters in onDestroy.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldevo.support.R;
import com.teldevo.support.Support;
import com.teldevo.support.adapter.FaqRecyclerViewAdapter;
import com.teldevo.support.service.DaikeBackgroundService;

import java.util.Observable;
import java.util.Observer;

/**
 * The FAQ home: the categories as the last FAQ sync saved them, listed again when a sync ends.
 */
public class HomeActivity extends Activity implements Observer {

    private FaqRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Support.orientation);
        setContentView(R.layout.dk__activity_home);
        RecyclerView list = (RecyclerView) findViewById(R.id.dk__home_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FaqRecyclerViewAdapter(this);
        list.setAdapter(adapter);
        adapter.fetch();
        // Registration happens after the first fetch, so a sync that ends later refreshes the
        // list.
        DaikeBackgroundService.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the observer keeps the service from holding or calling a destroyed activity.
        DaikeBackgroundService.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object result) {
        // update may arrive on the service's thread, so the adapter refresh is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.fetch();
            }
        });
    }
}
