// Stand-in for the portal card plug-in base: after binding, the card is refreshed with its settings.
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;

public class GridCardPlugin extends AbstractFormPlugin {

    /** Binding a card loads its content: refreshCard gets the card's settings (the custom params as text). */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, String> config = new HashMap<>();
        getView().getFormShowParameter().getCustomParams()
                .forEach((k, v) -> config.put(k, v == null ? null : v.toString()));
        refreshCard(config);
    }

    /** Loads the card's content; card plug-ins override it. */
    protected void refreshCard(Map<String, String> allConfigMap) {
    }
}
