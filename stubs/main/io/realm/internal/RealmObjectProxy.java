// Stand-in for Realm's runtime interface of generated proxy classes: no proxies exist here (no annotation processor),
// so model constructors never take their `this instanceof RealmObjectProxy` branch.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
