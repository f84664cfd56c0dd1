/*
 * Stores the user through keepOnly, which empties the User table before inserting, and reads the
 * stored user back.
 */
package cn.brilelix.partybuild.data.server;

import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.base.BaseServer;

import java.util.List;

/**
 * Keeps the logged-in user: one at a time.
 */
public class UserServer extends BaseServer {

    public User queryUserFromRealm() {
        List<User> users = queryRealmObjectFromRealm(User.class, null);
        // Null when no user is stored yet.
        return users.isEmpty() ? null : users.get(0);
    }

    public void addUserToRealm(User user) {
        keepOnly(User.class, user);
    }
}
