/*
 * Helpers shared by the Redis plugin: a reflective registry of Jedis methods keyed by lowercase
 * command name, a parser for INFO-style "key:value" text, and key browsing. The registry is filled
 * once by the static initializer when the class loads; isCommand and the command statement read it
 * to resolve a typed command to a method. getKeys opens a metadata session, SCANs the chosen
 * database and groups names by the data source's key divider into one level of a folder-like tree
 * of RedisKey objects.
 */
package com.renranex.dbeaver.ent.redis;

import com.renranex.dbeaver.ent.redis.exec.RedisSession;
import com.renranex.dbeaver.ent.redis.model.RedisDataSource;
import com.renranex.dbeaver.ent.redis.model.RedisDatabase;
import com.renranex.dbeaver.ent.redis.model.RedisKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.utils.ArrayUtils;
import org.renranex.utils.CommonUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

public class RedisUtils {

    private static final Log log = Log.getLog(RedisUtils.class);

    /**
     * Shared marker for a key with no sub-keys; getKeys checks for it by identity, and since it is
     * an immutable empty list it must never be added to.
     */
    public static final List<String> NULL_SUB_KEYS = Collections.emptyList();
    /**
     * Maps a lowercase command name to every eligible Jedis overload, in the order getMethods
     * returned them, which Java does not specify; evaluateCommand falls back to the first entry.
     */
    public static Map<String, Method[]> COMMAND_METHODS = new HashMap<>();

    static {
        for (Method method : Jedis.class.getMethods()) {
            // Only public instance methods that are not deprecated, don't return byte arrays and
            // take no array parameters are kept, so each parameter maps to at most one text token.
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers()) && !method.isAnnotationPresent(Deprecated.class) && method.getReturnType() != byte[].class) {
                // Check for array parameter
                boolean skipMethod = false;
                for (Class pType : method.getParameterTypes()) {
                    if (pType.isArray()) {
                        skipMethod = true;
                        break;
                    }
                }
                if (skipMethod) {
                    continue;
                }
                // Lowercasing with a fixed locale makes GET, Get and get hit one entry regardless
                // of the default locale.
                String methodName = method.getName().toLowerCase(Locale.ENGLISH);
                Method[] methods = COMMAND_METHODS.get(methodName);
                if (methods == null) {
                    methods = new Method[] { method };
                } else {
                    // A later overload of the same name is appended after the earlier ones.
                    methods = ArrayUtils.add(Method.class, methods, method);
                }
                COMMAND_METHODS.put(methodName, methods);
            }
        }
    }

    /**
     * Splits each line at its first colon, so "a:b:c" gives key "a" and value "b:c"; lines without
     * a colon are skipped, reading stops at the first empty line, and keys keep their insertion
     * order.
     */
    public static Map<String,String> parseInfo(String info) {
        Map<String,String> infoMap = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new StringReader(info))) {
            for (;;) {
                String line = reader.readLine();
                if (line == null || line.isEmpty()) {
                    break;
                }
                int divPos = line.indexOf(':');
                if (divPos == -1) {
                    continue;
                }
                String key = line.substring(0, divPos);
                String value = line.substring(divPos + 1);
                infoMap.put(key, value);
            }
        } catch (IOException e) {
            // Any IOException is logged and whatever was parsed so far is returned.
            log.error(e);
        }
        return infoMap;
    }

    /**
     * Returns one RedisKey per distinct name at one tree level: top-level names when parentKey is
     * null, otherwise the names under parentKey. With divider ":" and parent "user", key
     * "user:1:name" becomes child "1" with sub-key "name", and "user:2" becomes a plain child "2".
     * Without splitSubKeys each scanned name is kept whole.
     */
    public static List<RedisKey> getKeys(@NotNull DBRProgressMonitor monitor, @NotNull RedisDataSource dataSource, @NotNull RedisDatabase database, @Nullable RedisKey parentKey, @Nullable String pattern, boolean splitSubKeys) throws DBCException {
        DBPConnectionConfiguration cfg = dataSource.getContainer().getConnectionConfiguration();
        String divider = dataSource.getKeyDivider();
        if (parentKey != null && !splitSubKeys) {
            // No sub-keys for folder
            return Collections.emptyList();
        }
        // Connection properties cap the scan: at most keyRead names are consumed in total (default
        // 10000), while patternRead (default 100000) is only the COUNT hint per SCAN call when a
        // pattern is used.
        final int keyRead = CommonUtils.toInt(cfg.getProperty("@dbeaver-redis.key.read.count"), 10000);
        final int patternRead = CommonUtils.toInt(cfg.getProperty("@dbeaver-redis.pattern.read.count"), 100000);

        monitor.beginTask("Read keys", 1);

        try (RedisSession session = (RedisSession) DBUtils.openMetaSession(monitor, dataSource, "Read keys")) {
            // The connection is switched to this database first, since SCAN walks the selected
            // database only.
            session.getJedis().select(database.getId());
            ScanParams params = new ScanParams();
            String readPattern = null;
            String parentKeyName = null;
            if (parentKey != null) {
                parentKeyName = parentKey.getFullyQualifiedName(DBPEvaluationContext.DML);
                // Children of "user" are found with MATCH "user:*", or "user:" followed by the
                // caller's pattern.
                readPattern = parentKeyName + divider;
                if (!CommonUtils.isEmpty(pattern)) {
                    readPattern += pattern;
                } else {
                    readPattern += "*";
                }
            } else if (!CommonUtils.isEmpty(pattern)) {
                readPattern = pattern;
            }
            if (readPattern != null) {
                params.match(readPattern);
                params.count(patternRead);
            } else {
                params.count(keyRead);
            }

            // TreeMap keeps the resulting keys sorted by name.
            Map<String, List<String>> keyMap = new TreeMap<>();

            int keyReadCount = 0;
            int iterationCount = 0;

            String cursor = "0";
            log.debug("Read Redis keys " + readPattern);
            // Each SCAN call resumes from the previous cursor; cancelling the monitor stops
            // between calls and keeps what was gathered.
            while (!monitor.isCanceled()) {
                ScanResult<String> scanResult = session.getJedis().scan(cursor, params);
                cursor = scanResult.getStringCursor();
                iterationCount++;
                for (String name : scanResult.getResult()) {
                    // The counter is incremented even for the name that trips the limit, so once
                    // it is hit keyReadCount exceeds keyRead and the loop below stops.
                    if (keyReadCount++ >= keyRead) {
                        break;
                    }

                    if (parentKey != null && splitSubKeys && name.startsWith(parentKeyName)) {
                        // Strips the parent name and one divider so splitting happens relative to
                        // the parent.
                        name = name.substring(parentKeyName.length());
                        if (name.startsWith(divider)) {
                            name = name.substring(divider.length());
                        }
                    }
                    // Only the first divider splits, so "1:name:first" gives name "1" and sub-key
                    // "name:first".
                    int divPos = splitSubKeys ? name.indexOf(divider) : -1;
                    String addSubKey = null;
                    if (divPos != -1) {
                        addSubKey = name.substring(divPos + divider.length());
                        name = name.substring(0, divPos);
                    }

                    if (addSubKey != null) {
                        // Add sub-key
                        List<String> subKeys = keyMap.get(name);
                        // The shared empty marker is replaced with a fresh list before adding,
                        // because it must stay empty for every other key.
                        if (subKeys == null || subKeys == NULL_SUB_KEYS) {
                            subKeys = new ArrayList<>();
                            keyMap.put(name, subKeys);
                        }
                        subKeys.add(addSubKey);
                    } else {
                        // Regular key, make sure it is in the map (and keep existing sub-keys if any)
                        if (!keyMap.containsKey(name)) {
                            keyMap.put(name, NULL_SUB_KEYS);
                        }
                    }
                }
                // Zero cursor means the scan is complete
                if (keyReadCount >= keyRead || cursor.equals("0")) {
                    break;
                }
            }
            log.debug("Read " + keyReadCount + " keys in " + iterationCount + " iterations");
            // True only when fewer than keyRead names were counted; when the cap may have cut the
            // scan short, sub-key lists can be incomplete and are not attached.
            boolean allKeysRead = keyReadCount < keyRead;

            List<RedisKey> result = new ArrayList<>();
            for (Map.Entry<String, List<String>> kse : keyMap.entrySet()) {
                RedisKey redisKey = new RedisKey(
                    dataSource,
                    database,
                    parentKey,
                    kse.getKey(),
                    !kse.getValue().isEmpty());
                result.add(redisKey);
                if (allKeysRead) {
                    Collections.sort(kse.getValue());
                    redisKey.setSubKeys(kse.getValue(), divider);
                }
            }

            return result;
        } finally {
            // Runs whether the scan finishes or throws; try-with-resources has already closed the
            // session by then.
            monitor.done();
        }
    }

    public static boolean isCommand(String command) {
        // Registry keys are lowercase, so an uppercase name such as GET returns false.
        return COMMAND_METHODS.containsKey(command);
    }

}
