// Stand-in for the host platform: tells whether a lazy property of an object is already read.
package org.renranex.dbeaver.model.meta;

public interface IPropertyCacheValidator<OBJECT_TYPE> {

    boolean isPropertyCached(OBJECT_TYPE object, Object propertyId);
}
