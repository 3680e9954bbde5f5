// Stand-in for the platform's wizard step option: title, description, status.
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class StepsOption {

    public void setTitle(LocaleString title) {
    }

    public void setDescription(LocaleString description) {
    }

    public void setStatus(String status) {
    }
}
