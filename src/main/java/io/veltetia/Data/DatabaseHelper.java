/*
 * Keeps one shared static Realm handle that getInstance opens lazily from the default
 * configuration and reopens whenever it has been closed. The transaction helpers and close all act
 * on that same handle.
 */
package io.veltetia.Data;

import io.realm.Realm;

public class DatabaseHelper {

    private static Realm mRealmInstance = null;

    protected static Realm getInstance() {
        if (mRealmInstance == null || mRealmInstance.isClosed()) {
            mRealmInstance = Realm.getDefaultInstance();
        }

        return mRealmInstance;
    }

    protected static void beginTransaction() {
        getInstance().beginTransaction();
    }

    protected static void commitTransaction() {
        getInstance().commitTransaction();
    }

    public static void close() {
        if (mRealmInstance != null && !mRealmInstance.isClosed())
            mRealmInstance.close();
    }
}
