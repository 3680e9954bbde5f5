/*
 * Declares a form plugin with no handlers of its own.
 */
package kd.scm.adm.formplugin.edit;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AdmPrintConvertPdfEdit extends AbstractFormPlugin {

}
