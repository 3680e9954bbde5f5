// Stand-in for the platform's base-data field design metadata: the referenced entity and shown property.
package kd.bos.metadata.entity.businessfield;

import java.util.Map;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {

    private boolean viewDetail;
    private String baseEntityId;
    private String displayProp;

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    @Override
    public String getType() {
        return "basedata";
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> map = super.createEditor();
        map.put("baseEntityId", baseEntityId);
        map.put("displayProp", displayProp);
        map.put("viewDetail", viewDetail);
        return map;
    }
}
