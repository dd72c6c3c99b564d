// Stand-in for the host platform: the annotation that shows a getter as a property of an object.
package org.renranex.dbeaver.model.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Property {

    boolean viewable() default false;

    boolean editable() default false;

    boolean expensive() default false;

    int order() default Integer.MAX_VALUE;

    String category() default "";

    Class<?> valueTransformer() default Object.class;
}
