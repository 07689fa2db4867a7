// Stand-in for the interface Realm's annotation processor generates (not run here): the accessors the model overrides.
package io.realm;

public interface io_veltetia_Model_ActiveIngredentRealmProxyInterface {
    int realmGet$id();
    String realmGet$name();
    String realmGet$unit();
    void realmSet$id(int value);
    void realmSet$name(String value);
    void realmSet$unit(String value);
}
