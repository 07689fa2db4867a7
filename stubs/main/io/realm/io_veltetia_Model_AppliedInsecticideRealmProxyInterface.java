// Stand-in for the interface Realm's annotation processor generates (not run here): the accessors the model overrides.
package io.realm;

public interface io_veltetia_Model_AppliedInsecticideRealmProxyInterface {
    String realmGet$activeIngredient();
    String realmGet$amountApplied();
    int realmGet$ingredientId();
    int realmGet$tradeId();
    String realmGet$tradeName();
    void realmSet$activeIngredient(String value);
    void realmSet$amountApplied(String value);
    void realmSet$ingredientId(int value);
    void realmSet$tradeId(int value);
    void realmSet$tradeName(String value);
}
