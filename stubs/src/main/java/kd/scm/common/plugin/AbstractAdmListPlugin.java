// Stand-in for the shared base of the module's list plug-ins; it adds nothing to the platform's list plug-in.
package kd.scm.common.plugin;

import kd.bos.list.plugin.AbstractListPlugin;

public class AbstractAdmListPlugin extends AbstractListPlugin {
}
