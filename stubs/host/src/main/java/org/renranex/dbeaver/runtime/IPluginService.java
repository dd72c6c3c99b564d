// Stand-in for the host platform: a plug-in's service, activated when the program starts and deactivated when it stops.
package org.renranex.dbeaver.runtime;

public interface IPluginService {

    void activateService();

    void deactivateService();
}
