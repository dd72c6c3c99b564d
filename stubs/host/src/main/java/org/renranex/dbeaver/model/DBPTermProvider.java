// Stand-in for the host platform: a data source that names its object types itself.
package org.renranex.dbeaver.model;

public interface DBPTermProvider {

    /**
     * The name of an object type (such as "cluster"), plural if asked; null when unknown.
     */
    String getObjectTypeTerm(String language, String type, boolean plural);
}
