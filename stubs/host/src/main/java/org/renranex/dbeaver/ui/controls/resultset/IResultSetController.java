// Stand-in for the host platform: the result viewer, as its presentations and panels see it.
package org.renranex.dbeaver.ui.controls.resultset;

public interface IResultSetController {

    ResultSetModel getModel();
}
