package cn.brilelix.partybuild.data.server;

import cn.brilelix.partybuild.data.help.Helpor;
import cn.brilelix.partybuild.data.server.base.BaseServer;

import java.util.List;

/**
 * Hands the last help object picked in HelporActivity to the record form.
 */
public class HelporServer extends BaseServer {

    public List<Helpor> queryHelporsFromRealm() {
        return queryRealmObjectFromRealm(Helpor.class, null);
    }

    public void addHelporToRealm(Helpor helpor) {
        keepOnly(Helpor.class, helpor);
    }

    public void deleHelporFromRealm() {
        deleRealmObjectFromRealm(Helpor.class, null);
    }
}
