// Stand-in for the platform's form metadata: a form's key, name, parent and application.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    private final String bizappNumber;

    public FormMetadata(String key, LocaleString name, String bizappNumber) {
        super(key, name);
        this.bizappNumber = bizappNumber;
    }

    public String getBizappNumber() {
        return bizappNumber;
    }
}
