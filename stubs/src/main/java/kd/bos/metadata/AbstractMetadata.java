// Stand-in for the platform's metadata base: the key, name and parent of a form's metadata.
// The stand-in's metadata id of a form is its number.
package kd.bos.metadata;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractMetadata {
    private final String key;
    private final LocaleString name;
    private String parentId;

    protected AbstractMetadata(String key, LocaleString name) {
        this.key = key;
        this.name = name;
    }

    public String getId() {
        return key;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    /** The id (number) of the form this one inherits from, or null. */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
