// Stand-in for the host platform: the annotation of a property read only when it is shown.
package org.renranex.dbeaver.model.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LazyProperty {

    Class<? extends IPropertyCacheValidator> cacheValidator();
}
