// Stand-in for the shared SkyEye service configuration: the enabled config record from the store (srm_skyeyeconfig).
package kd.scm.common.skyeye.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SkyEyeConfig {

    /** The enabled srm_skyeyeconfig record; null when there is none (verification is then off). */
    public static DynamicObject getSkyEyeConfig() {
        return QueryServiceHelper.queryOne("srm_skyeyeconfig", "id,enable", new QFilter[]{new QFilter("enable", "=", "1")});
    }
}
