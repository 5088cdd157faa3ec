// Stand-in for the sibling app's form plug-in base.
package kd.hdtc.hrdbs.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractHDTCFormPlugin extends AbstractFormPlugin {
}
