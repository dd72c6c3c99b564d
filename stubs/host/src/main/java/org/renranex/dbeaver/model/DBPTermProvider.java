// Stand-in for the host platform: a data source that names its object types.
package org.renranex.dbeaver.model;

public interface DBPTermProvider {

    String getObjectTypeTerm(String path, String objectType, boolean plural);
}
