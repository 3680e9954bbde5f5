// Stand-in for the portal's grid container of cards: trigger() reloads its cards, counted for the host.
package kd.bos.ext.form.container;

import kd.bos.form.container.Container;

public class GridContainer extends Container {

    private int triggerCount;

    /** Asks the container to reload its cards; the stand-in counts the requests. */
    public void trigger() {
        triggerCount++;
    }

    public int getTriggerCount() {
        return triggerCount;
    }
}
