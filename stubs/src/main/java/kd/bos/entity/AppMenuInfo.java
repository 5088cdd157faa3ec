// Stand-in for the platform's app menu: a menu of an app that opens a form, or the list of a bill form.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {
    private final String id;
    private final String appId;
    private final LocaleString name;
    private final String formId;
    private final boolean list;

    public AppMenuInfo(String id, String appId, LocaleString name, String formId, boolean list) {
        this.id = id;
        this.appId = appId;
        this.name = name;
        this.formId = formId;
        this.list = list;
    }

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public LocaleString getName() {
        return name;
    }

    public String getFormId() {
        return formId;
    }

    /** The menu opens the list of its form. */
    public boolean isList() {
        return list;
    }
}
