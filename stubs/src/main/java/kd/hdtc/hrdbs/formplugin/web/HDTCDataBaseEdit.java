// Stand-in for the sibling app's base data edit plug-in base.
package kd.hdtc.hrdbs.formplugin.web;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class HDTCDataBaseEdit extends HRDataBaseEdit {
}
