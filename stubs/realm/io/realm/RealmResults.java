/*
 * Stand-in for Realm Java's RealmResults: the objects a query found, able to remove them from the
 * in-memory store.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Class<E> clazz;

    RealmResults(Class<E> clazz) {
        this.clazz = clazz;
    }

    public boolean deleteAllFromRealm() {
        synchronized (Realm.lock()) {
            return Realm.table(clazz).removeAll(this);
        }
    }
}
