/*
 * Stores string key/value pairs as user data on an Android account, and holds writes in an
 * in-memory map until an account is bound. Before bindAccount, writes and reads use pendingData.
 * Binding then copies the buffered values to AccountManager on the handler's thread and empties
 * the buffer. After binding, reads and writes go straight to AccountManager. Arrays are kept as
 * one newline-joined string, and removals are passed on to nextStore when it is set.
 */
package com.galnotra.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountDataStore extends BaseDataStore {
    public final AccountManager accountManager;
    public Account account;
    public final ConcurrentHashMap<String, String> pendingData = new ConcurrentHashMap<>();

    public AccountDataStore(Context context) {
        accountManager = AccountManager.get(context);
    }

    /**
     * A null account is ignored and any earlier binding stays in place. The flush is posted, so it
     * runs later on the handler's thread, not inside this call.
     */
    public void bindAccount(final Account account) {
        if (account != null) {
            this.account = account;
            if (pendingData != null && pendingData.size() > 0) {
                // write the values collected before an account was bound
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // putData takes the same lock, so a direct write cannot interleave
                            // with this loop over the buffer.
                            synchronized (pendingData) {
                            if (pendingData != null && pendingData.size() > 0 && accountManager != null) {
                                for (Map.Entry<String, String> entry: pendingData.entrySet()) {
                                    if (entry == null)
                                        continue;
                                    accountManager.setUserData(account, entry.getKey(), entry.getValue());
                                }
                                pendingData.clear();
                            }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void removeData(String dataName) {
        if (pendingData != null && pendingData.containsKey(dataName))
            pendingData.remove(dataName);
        // Writing null clears the stored value. Failures are swallowed so that forwarding to
        // nextStore still happens.
        try {
            if (account != null && accountManager != null)
                accountManager.setUserData(account, dataName, null);
        } catch (Exception e) { }
        if (nextStore != null)
            nextStore.removeData(dataName);
    }

    @Override
    public void putData(String dataName, String value) {
        // Before binding, a null name or value is dropped without any signal.
        if (account == null) {
            if (dataName != null && value != null)
                pendingData.put(dataName, value);
            return;
        }

        if (dataName != null && value != null) {
            try {
                synchronized (pendingData) {
                    // The buffered copy is dropped before the direct write, so a flush still
                    // pending from bindAccount cannot later overwrite this newer value with an
                    // older one.
                    pendingData.remove(dataName);
                    accountManager.setUserData(account, dataName, value);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void putDataArray(String dataName, String[] array) {
        // The elements are joined with "\n", so {"a","b"} is stored as "a\nb". An element that
        // contains a newline comes back as several elements.
        if (dataName != null && array != null)
            putData(dataName, TextUtils.join("\n", array));
    }

    @Override
    public String getData(String dataName) {
        // When no account is bound, only buffered values are visible.
        if (account == null) {
            return pendingData.get(dataName);
        } else {
            try {
                return accountManager.getUserData(account, dataName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String[] getDataArray(String dataName) {
        String text = getData(dataName);
        // A missing or empty value gives null, not an empty array. String.split drops trailing
        // empty strings, so {"a",""} comes back as {"a"}.
        if (TextUtils.isEmpty(text)) {
            return null;
        } else {
            String[] result = text.split("\n");
            return result;
        }
    }
}
