// Stand-in for the platform's grid base control: paging state.
package kd.bos.form.control;

public abstract class AbstractGrid extends Control {
    private final GridState entryState = new GridState();

    protected GridState getEntryState() {
        return entryState;
    }

    /** Paging state of a grid. */
    public static class GridState {
        private int currentPageIndex = 1;

        public int getCurrentPageIndex() {
            return currentPageIndex;
        }

        public void setCurrentPageIndex(int currentPageIndex) {
            this.currentPageIndex = currentPageIndex;
        }
    }
}
