/*
 * Keeps the picked InstrCompany in the default Realm through BaseServer: adding first deletes
 * every stored InstrCompany and then inserts the new one, so a later query sees only that pick.
 */
package cn.brilelix.partybuild.data.server;

import cn.brilelix.partybuild.data.instructor.InstrCompany;
import cn.brilelix.partybuild.data.server.base.BaseServer;

import java.util.List;

/**
 * Hands the last guide object picked in ContactActivity to the guide form.
 */
public class InstrCompanyServer extends BaseServer {

    public List<InstrCompany> queryInstrCompanysFromRealm() {
        return queryRealmObjectFromRealm(InstrCompany.class, null);
    }

    public void addInstrCompanyToRealm(InstrCompany instrCompany) {
        keepOnly(InstrCompany.class, instrCompany);
    }

    public void deleInstrCompanyFromRealm() {
        deleRealmObjectFromRealm(InstrCompany.class, null);
    }
}
