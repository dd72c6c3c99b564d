// Stand-in for the host platform: its logger, writing to the standard error stream.
package org.renranex.dbeaver;

/**
 * Logger of one class. Debug messages are written only when the system property
 * {@code renranex.log.debug} is true.
 */
public class Log {

    private static final boolean DEBUG = Boolean.getBoolean("renranex.log.debug");

    private final String name;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(Class<?> forClass) {
        return new Log(forClass.getSimpleName());
    }

    public void debug(Object message) {
        debug(message, null);
    }

    public void debug(Object message, Throwable t) {
        if (DEBUG) {
            write("DEBUG", message, t);
        }
    }

    public void warn(Object message) {
        warn(message, null);
    }

    public void warn(Object message, Throwable t) {
        write("WARN", message, t);
    }

    public void error(Object message) {
        error(message, null);
    }

    public void error(Object message, Throwable t) {
        write("ERROR", message, t);
    }

    private void write(String level, Object message, Throwable t) {
        if (message instanceof Throwable && t == null) {
            t = (Throwable) message;
        }
        System.err.println(level + " [" + name + "] " + message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
