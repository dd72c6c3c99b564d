package com.renranex.dbeaver.ent.redis;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    /**
     * imageDescriptorFromPlugin finds the bundle by this id, so it must match the plug-in's bundle
     * name.
     */
    public static final String PLUGIN_ID = "com.renranex.dbeaver.ent.redis";

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // The path is resolved inside this plug-in's bundle.
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
}
