/*
 * Paged entry grid that clears the model's entry rows and reloads them for each page through
 * AdmGuestBaseDataHelper, using the field list the form plugin sets on it. A page-cache flag
 * written by setPageRows makes the next fetch start at page 1.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;

// 续页时其他数据是变化，需从传动态参数重写控件
public class AdmGuestBaseDataEntryGridControl extends EntryGrid{

    private List<String> fieldKeyList = new ArrayList<>();

    private FormShowParameter parameter = null;

    public FormShowParameter getParameter() {
        return parameter;
    }

    public void setParameter(FormShowParameter parameter) {
        this.parameter = parameter;
    }

    public List<String> getFieldKeyList() {
        return fieldKeyList;
    }

    public void setFieldKeyList(List<String> fieldKeyList) {
        this.fieldKeyList = fieldKeyList;
    }

    /**
     * Clears the entry rows and loads one page; the start row is (pageIndex - 1) * pageRows, so
     * page 3 with 20 rows starts at row 40.
     */
    protected boolean onFetchPageData(int pageIndex, int pageRows) {

        // 重置pageIndex
        String reset = getView().getPageCache().get("resetCurrentPageIndex");
        // The flag is removed after one use, so only the fetch that follows a page-size change is
        // forced back to page 1.
        if ("true".equals(reset)) {
            pageIndex = 1;
            getView().getPageCache().remove("resetCurrentPageIndex");
        }
        DynamicObjectCollection entryEntities = getModel().getEntryEntity(this.getKey());
        entryEntities.clear();

        int startRowIndex = (pageIndex - 1) * pageRows;

        AdmGuestBaseDataHelper helper = new AdmGuestBaseDataHelper();
        helper.setEntryData(fieldKeyList, getView(), getModel(), startRowIndex, pageRows);
        return true;
    }

    // 修改每页行数时重新取数并回到第一页
    @Override
    public void setPageRows(int rows) {
        // The superclass page size is applied only when the fetch reports success, which this
        // fetch always does.
        AbstractGrid.GridState entryState = getEntryState();
        this.getView().getPageCache().put("resetCurrentPageIndex","true");
        if (this.onFetchPageData(entryState.getCurrentPageIndex(),
                rows))
        {
            super.setPageRows(rows);
        }
    }
}
