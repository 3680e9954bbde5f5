// Stand-in for the platform's entry grid control: columns, paging, selected rows, row-click and hyperlink listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends AbstractGrid {
    private String entryKey;
    private boolean splitPage;
    private int pageRows = 20;
    private int[] selectRows = new int[0];
    private final List<Control> items = new ArrayList<>();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryKey() {
        return entryKey == null ? getKey() : entryKey;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public List<Control> getItems() {
        return items;
    }

    public int getPageRow() {
        return pageRows;
    }

    public void setPageRows(int rows) {
        this.pageRows = rows;
    }

    /** Moves to a page; a paged grid then fetches that page's rows through onFetchPageData. */
    public void setPageIndex(int pageIndex) {
        getEntryState().setCurrentPageIndex(pageIndex);
        if (splitPage) {
            onFetchPageData(pageIndex, pageRows);
        }
    }

    /** The view shows its data again (updateView): a paged grid fetches its current page. */
    public void bindData() {
        setPageIndex(getEntryState().getCurrentPageIndex());
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Host: the rows the user selected. */
    public void setSelectRows(int... rows) {
        this.selectRows = rows;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperListeners;
    }

    /** Fills the model with one page of rows; the plain grid keeps the model's rows as they are. */
    protected boolean onFetchPageData(int pageIndex, int pageRows) {
        return false;
    }
}
