// Stand-in for the mobile list plug-in base: served by the same list view as desktop lists.
package kd.bos.list.plugin;

public class AbstractMobListPlugin extends AbstractListPlugin {
}
