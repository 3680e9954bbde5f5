// Stand-in for the shared component-template service: a bill's components (questionnaire parts) from its template.
package kd.scm.pds.common.comptpl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A template (pds_tplconfig) lists its components in the entry compentry (component ->
 * pds_component, whose bizobject is the component's entity). The bill keeps them in its entry
 * tplentry (component). Each component's data is a record of its own entity whose parentid is the
 * bill's pk (text) and pentitykey the bill's entity; it is shown as a form in the bill.
 */
public class PdsCompTplServiceImpl {

    /** Page-cache key of the component entities shown on the bill, comma separated. */
    public static final String CACHE_KEY = "pds_components";

    private PdsCompTplContext ctx;

    public void initParam(PdsCompTplContext ctx) {
        this.ctx = ctx;
    }

    /** Forgets the components shown before. */
    public void clearComponents() {
        ctx.getCache().remove(CACHE_KEY);
    }

    /** Empties the bill's template entry. */
    public void delTplentryData(DynamicObject template) {
        ctx.getModel().deleteEntryData("tplentry");
    }

    /** One tplentry row per component of the template, in the template's order. */
    public void createTplentryData(DynamicObject template) {
        DynamicObjectCollection rows = ctx.getModel().getDataEntity(true).getDynamicObjectCollection("tplentry");
        for (DynamicObject comp : components(template)) {
            rows.addNew().set("component", comp);
        }
        ctx.getView().updateView("tplentry");
    }

    /**
     * Shows each component of the template as a form in the bill (custom params parentid and
     * pentitykey); for a saved bill it first makes the component's record when it has none.
     */
    public void loadComponents(DynamicObject template) {
        Object pk = ctx.getModel().getDataEntity().getPkValue();
        boolean saved = pk != null && !"0".equals(pk.toString());
        List<String> shown = new ArrayList<>();
        for (DynamicObject comp : components(template)) {
            String entity = comp.getString("bizobject");
            if (entity == null || entity.isEmpty()) {
                continue;
            }
            if (saved && !QueryServiceHelper.exists(entity, new QFilter[]{new QFilter("parentid", "=", pk.toString())})) {
                DynamicObject data = BusinessDataServiceHelper.newDynamicObject(entity);
                data.set("parentid", pk.toString());
                if (data.getDynamicObjectType().getProperty("pentitykey") != null) {
                    data.set("pentitykey", ctx.getEntityKey());
                }
                SaveServiceHelper.save(new DynamicObject[]{data});
            }
            FormShowParameter p = new FormShowParameter();
            p.setFormId(entity);
            p.getOpenStyle().setShowType(ShowType.InContainer);
            p.getCustomParams().put("parentid", saved ? pk.toString() : null);
            p.getCustomParams().put("pentitykey", ctx.getEntityKey());
            ctx.getView().showForm(p);
            shown.add(entity);
        }
        ctx.getCache().put(CACHE_KEY, String.join(",", shown));
    }

    /** The components (pds_component) of the template's compentry rows, in order. */
    private List<DynamicObject> components(DynamicObject template) {
        List<DynamicObject> list = new ArrayList<>();
        DynamicObject tpl = BusinessDataServiceHelper.loadSingle(template.getPkValue(), "pds_tplconfig");
        if (tpl == null) {
            return list;
        }
        for (DynamicObject row : tpl.getDynamicObjectCollection("compentry")) {
            DynamicObject comp = row.getDynamicObject("component");
            if (comp != null) {
                list.add(comp);
            }
        }
        return list;
    }
}
