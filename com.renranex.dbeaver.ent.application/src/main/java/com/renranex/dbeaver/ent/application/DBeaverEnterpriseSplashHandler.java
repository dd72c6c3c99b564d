/*
 * Splash handler that adds nothing and inherits all splash behaviour from its base handler.
 */
package com.renranex.dbeaver.ent.application;

import org.renranex.dbeaver.core.application.DBeaverSplashHandler;

public class DBeaverEnterpriseSplashHandler extends DBeaverSplashHandler {

}
