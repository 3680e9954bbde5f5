// Stand-in for the platform's host process: one call that clears every in-memory state between runs.
package kd.bos.mvc;

import kd.bos.cache.CacheFactory;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.operate.MutexHelper;
import kd.bos.login.utils.MessageUtils;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.DataStore;
import kd.bos.portal.util.LoginMCServiceUtil;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.cloudkingdee.CloudDataUtils;

public final class Host {
    private Host() {
    }

    /** Clears the store, caches, outboxes, mutexes, workflow and settings. */
    public static void reset() {
        DataStore.clear();
        AppCache.reset();
        CacheFactory.reset();
        DataMutex.reset();
        MutexHelper.reset();
        MessageUtils.reset();
        MessageServiceHelper.reset();
        OperationServiceHelper.reset();
        WorkflowServiceHelper.reset();
        AttachmentServiceHelper.reset();
        PermissionServiceHelper.reset();
        DispatchServiceHelper.reset();
        UrlService.reset();
        LoginMCServiceUtil.reset();
        CloudDataUtils.reset();
    }
}
