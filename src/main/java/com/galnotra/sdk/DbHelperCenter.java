/*
 * Builds the account database helper the first time id 0 is asked for, and closes every open
 * helper before the base class clears the cache.
 */
package com.galnotra.sdk;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK process's databases by id: 0 is the account store.
 */
public class DbHelperCenter extends BaseCenter<SQLiteOpenHelper> {

    @Override
    public SQLiteOpenHelper createManager(int type) {
        switch (type) {
            case 0:
                return new AccountDbHelper(SdkContext.getInstance().getContext());
            // Any other id gives null, which BaseCenter does not cache.
            default:
                return null;
        }
    }

    public SQLiteOpenHelper getDbHelper(int id) {
        return get(id);
    }

    @Override
    public synchronized void onDestroy() {
        for (SQLiteOpenHelper helper : getModules()) {
            helper.close();
        }
        super.onDestroy();
    }
}
