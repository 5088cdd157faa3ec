// Stand-in for the platform's field metadata: a field's key, caption and whether it must be filled; a new field's kind
// and settings.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    private final boolean mustInput;
    private String fieldType;
    private String config;

    public Field(String key, LocaleString name, String parentId, boolean mustInput) {
        super(key, name, parentId);
        this.mustInput = mustInput;
    }

    /** A new header field of a kind ("TextField", "ComboField", ...) with its settings (combo items, base data entity). */
    public Field(String key, LocaleString name, String fieldType, String config) {
        this(key, name, null, false);
        this.fieldType = fieldType;
        this.config = config;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getConfig() {
        return config;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
