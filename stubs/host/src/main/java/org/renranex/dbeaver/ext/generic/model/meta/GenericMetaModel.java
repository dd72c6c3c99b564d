// Stand-in for the host platform: the meta model of a generic JDBC data source (how it reads its catalog); the stand-in reads none.
package org.renranex.dbeaver.ext.generic.model.meta;

public class GenericMetaModel {
}
