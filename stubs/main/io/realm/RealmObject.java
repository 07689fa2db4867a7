// Stand-in for Realm's runtime: the served AAR needs a device's native library; the app only extends this base class.
package io.realm;

/**
 * Empty, unlike Realm's base class, which has isManaged(), isValid() and deleteFromRealm().
 */
public abstract class RealmObject {
}
