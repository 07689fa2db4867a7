// Stand-in for the interface Realm's annotation processor generates (not run here): the accessors the model overrides.
package io.realm;

import io.veltetia.Model.Department;

public interface io_veltetia_Model_ClientBranchRealmProxyInterface {
    long realmGet$clientID();
    RealmList<Department> realmGet$departments();
    long realmGet$id();
    String realmGet$name();
    String realmGet$title();
    void realmSet$clientID(long value);
    void realmSet$departments(RealmList<Department> value);
    void realmSet$id(long value);
    void realmSet$name(String value);
    void realmSet$title(String value);
}
