package cn.brilelix.partybuild.data.server.base;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Realm access of the servers: objects of a class found by field values (a null or empty map
 * matches all), stored (replacing those with the same primary key) and deleted.
 */
public class BaseServer {

    private final Realm mRealm;

    public BaseServer() {
        mRealm = Realm.getDefaultInstance();
    }

    public void closeRealm() {
        mRealm.close();
    }

    public <E extends RealmObject> List<E> queryRealmObjectFromRealm(Class<E> clazz, Map<String, Object> map) {
        return where(clazz, map).findAll();
    }

    public void insertRealmObjects(List<? extends RealmObject> objects) {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(objects);
        mRealm.commitTransaction();
    }

    public void deleRealmObjectFromRealm(Class<? extends RealmObject> clazz, Map<String, Object> map) {
        mRealm.beginTransaction();
        where(clazz, map).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }

    /**
     * Stores the object as the only one of its class.
     */
    protected <E extends RealmObject> void keepOnly(Class<E> clazz, E object) {
        deleRealmObjectFromRealm(clazz, null);
        insertRealmObjects(Collections.singletonList(object));
    }

    private <E extends RealmObject> RealmQuery<E> where(Class<E> clazz, Map<String, Object> map) {
        RealmQuery<E> query = mRealm.where(clazz);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                query.equalTo(entry.getKey(), entry.getValue());
            }
        }
        return query;
    }
}
