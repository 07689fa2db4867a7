// Stand-in for the interface Realm's annotation processor generates (not run here): the accessors the model overrides.
package io.realm;

import io.veltetia.Model.ClientBranch;

public interface io_veltetia_Model_ClientRealmProxyInterface {
    RealmList<ClientBranch> realmGet$branches();
    long realmGet$companyID();
    long realmGet$id();
    String realmGet$name();
    String realmGet$title();
    void realmSet$branches(RealmList<ClientBranch> value);
    void realmSet$companyID(long value);
    void realmSet$id(long value);
    void realmSet$name(String value);
    void realmSet$title(String value);
}
