// Stand-in for the platform's form view interface as plug-ins see it.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IDataModel getModel();

    IPageCache getPageCache();

    String getEntityId();

    String getPageId();

    <T extends Control> T getControl(String key);

    Control getRootControl();

    <T> T getService(Class<T> type);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> props);

    void addCustomControls(String... keys);

    void createControlIndex(List<Control> controls);

    void showForm(FormShowParameter parameter);

    void showMessage(String msg);

    void showMessage(String msg, String detail, MessageTypes type);

    void showTipNotification(String msg);

    void showTipNotification(String msg, Integer delay);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void returnDataToParent(Object data);

    OperationResult invokeOperation(String operateKey);

    void openUrl(String url);

    void close();
}
