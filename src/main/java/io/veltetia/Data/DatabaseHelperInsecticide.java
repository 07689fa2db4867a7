/*
 * Lists all stored Insecticide records and writes one record with insertOrUpdate in its own
 * transaction, using the Realm the caller passes in.
 */
package io.veltetia.Data;

import io.veltetia.Model.Insecticide;
import io.realm.Realm;

import java.util.List;

public class DatabaseHelperInsecticide {

    public static List<Insecticide> getInsecticides(Realm realm) {
        return realm.where(Insecticide.class).findAll();
    }

    public static void insertnsecticide(Realm realm, Insecticide i) {
        realm.beginTransaction();
        realm.insertOrUpdate(i);
        realm.commitTransaction();
    }
}
