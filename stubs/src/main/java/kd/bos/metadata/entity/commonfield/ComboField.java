// Stand-in for the platform's combo field design metadata: a field with its items.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComboField extends Field {

    private List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }

    @Override
    public String getType() {
        return "combo";
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> map = super.createEditor();
        List<Map<String, Object>> list = new ArrayList<>();
        for (ComboItem item : items) {
            Map<String, Object> one = new HashMap<>();
            one.put("seq", item.getSeq());
            one.put("caption", item.getCaption() == null ? null : item.getCaption().getLocaleValue());
            one.put("value", item.getValue());
            list.add(one);
        }
        map.put("items", list);
        return map;
    }
}
