package com.renranex.dbeaver.ent.examples;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.app.IApplicationContext;

/**
 * The arguments of an example application: "--name value" pairs; a name given several times keeps
 * all its values in order.
 */
class ExampleArguments {

    private final Map<String, List<String>> values = new LinkedHashMap<>();

    ExampleArguments(IApplicationContext context) {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        // Stops one before the end, so a trailing "--name" with no value is dropped. A token
        // without "--" is skipped. No arguments give an empty map.
        for (int i = 0; args != null && i < args.length - 1; i++) {
            if (args[i].startsWith("--")) {
                // The pre-increment consumes the value, so the loop continues after it.
                values.computeIfAbsent(args[i].substring(2), k -> new ArrayList<>()).add(args[++i]);
            }
        }
    }

    String get(String name) {
        List<String> list = values.get(name);
        // Returns the first of repeated values, or null for an absent name.
        return list == null ? null : list.get(0);
    }

    List<String> getAll(String name) {
        return values.getOrDefault(name, List.of());
    }
}
