// Stand-in for the host platform: the transformer of edited object names to the case the database stores.
package org.renranex.dbeaver.model.impl;

public class DBObjectNameCaseTransformer {
}
