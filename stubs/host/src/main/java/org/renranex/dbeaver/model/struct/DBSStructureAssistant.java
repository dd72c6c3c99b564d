// Stand-in for the host platform: the object search of a data source.
package org.renranex.dbeaver.model.struct;

public interface DBSStructureAssistant {
}
