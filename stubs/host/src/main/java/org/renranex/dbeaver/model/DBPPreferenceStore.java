// Stand-in for the host platform: the preferences of a connection; the stand-in has the host's defaults only.
package org.renranex.dbeaver.model;

import java.util.Map;

import org.renranex.utils.CommonUtils;

public class DBPPreferenceStore {

    private static final Map<String, String> DEFAULTS = Map.of(
        "resultset.binary.stringMaxLength", "32");

    public int getInt(String name) {
        return CommonUtils.toInt(DEFAULTS.get(name));
    }
}
