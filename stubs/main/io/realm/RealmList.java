// Stand-in for Realm's runtime: the served AAR needs a device's native library; a plain list, as unmanaged RealmLists are.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
