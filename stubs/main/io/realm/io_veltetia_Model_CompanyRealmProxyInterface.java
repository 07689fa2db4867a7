// Stand-in for the interface Realm's annotation processor generates (not run here): the accessors the model overrides.
package io.realm;

import io.veltetia.Model.Client;

public interface io_veltetia_Model_CompanyRealmProxyInterface {
    RealmList<Client> realmGet$clients();
    long realmGet$id();
    String realmGet$name();
    void realmSet$clients(RealmList<Client> value);
    void realmSet$id(long value);
    void realmSet$name(String value);
}
