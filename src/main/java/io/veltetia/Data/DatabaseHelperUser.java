/*
 * Stores the user and companies in the caller's Realm and reads them back. insertUser and
 * logOutUser both call deleteAll, which empties every class in that Realm, so saving a user also
 * discards all other stored records, not only earlier users.
 */
package io.veltetia.Data;

import io.veltetia.Model.Company;
import io.veltetia.Model.User;
import io.realm.Realm;

import java.util.List;

public class DatabaseHelperUser {

    public static void insertUser(Realm realm, User u) {
        realm.beginTransaction();
        realm.deleteAll();
        realm.insertOrUpdate(u);
        realm.commitTransaction();
    }

    public static void insertCompany(Realm mRealmInstance, Company company) {
        mRealmInstance.beginTransaction();
        mRealmInstance.insertOrUpdate(company);
        mRealmInstance.commitTransaction();
    }

    public static List<Company> getCompanyes(Realm mRealmInstance) {
        return mRealmInstance.where(Company.class).findAll();
    }

    public static User getUser(Realm realm) {
        // After insertUser this is the only user; after logOutUser it returns null.
        return realm.where(User.class).findFirst();
    }

    public static void logOutUser(Realm realm) {
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }
}
