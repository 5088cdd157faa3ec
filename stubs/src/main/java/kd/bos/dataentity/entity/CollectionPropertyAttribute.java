// Stand-in for the platform's annotation naming the item type of a collection property.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CollectionPropertyAttribute {

    Class<?> collectionItemPropertyType();
}
