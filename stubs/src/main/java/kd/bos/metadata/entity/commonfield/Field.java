// Stand-in for the platform's field metadata: a field's key, caption and whether it must be filled.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    private final boolean mustInput;

    public Field(String key, LocaleString name, String parentId, boolean mustInput) {
        super(key, name, parentId);
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
