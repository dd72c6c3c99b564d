// Stand-in for the host platform: how the result viewer presents its rows: its panels reach the viewer through it.
package org.renranex.dbeaver.ui.controls.resultset;

public interface IResultSetPresentation {

    IResultSetController getController();
}
