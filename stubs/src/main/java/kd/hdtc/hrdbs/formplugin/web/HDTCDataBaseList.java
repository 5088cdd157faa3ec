// Stand-in for the sibling app's base data list plug-in base.
package kd.hdtc.hrdbs.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HDTCDataBaseList extends AbstractListPlugin {
}
