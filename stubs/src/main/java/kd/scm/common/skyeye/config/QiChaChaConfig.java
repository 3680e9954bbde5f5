// Stand-in for the shared QiChaCha service configuration: the enabled config record from the store (srm_qichachaconfig).
package kd.scm.common.skyeye.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class QiChaChaConfig {

    /** The enabled srm_qichachaconfig record; null when there is none (verification is then off). */
    public static DynamicObject getQiChaChaConfig() {
        return QueryServiceHelper.queryOne("srm_qichachaconfig", "id,enable", new QFilter[]{new QFilter("enable", "=", "1")});
    }
}
