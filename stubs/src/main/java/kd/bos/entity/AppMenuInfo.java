// Stand-in for the platform's app menu: a menu of an app that opens a form.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {
    private final String id;
    private final String appId;
    private final LocaleString name;
    private final String formId;

    public AppMenuInfo(String id, String appId, LocaleString name, String formId) {
        this.id = id;
        this.appId = appId;
        this.name = name;
        this.formId = formId;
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
}
