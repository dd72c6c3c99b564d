/*
 * Runs one Redis command given as tokens by calling the matching Jedis method through reflection.
 * The first token names the command and is looked up in RedisUtils.COMMAND_METHODS; the remaining
 * tokens are converted to the chosen overload's parameter types. The returned object is kept, and
 * openResultSet wraps it in a RedisResultSetSimple starting at the statement's offset.
 */
package com.renranex.dbeaver.ent.redis.exec;

import com.renranex.dbeaver.ent.redis.RedisUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.qm.QMUtils;
import org.renranex.dbeaver.utils.GeneralUtils;
import org.renranex.utils.BeanUtils;

import redis.clients.jedis.Jedis;

public class RedisCommandStatement extends RedisBaseStatement {

    protected Object result;
    /**
     * Command name first, then its arguments as text; the name alone also serves as the query
     * string.
     */
    private final String[] command;

    public RedisCommandStatement(RedisSession session, String[] command) {
        super(session, command[0], 0, 0);
        this.command = command;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);

        try {
            result = evaluateCommand(command, session.getJedis());

            // A null reply means openResultSet will return no result set.
            return result != null;
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, -1, executeError);
        }
    }

    /**
     * For "get foo" the tokens are ["get","foo"]; the one-parameter get(String) overload fits and
     * is invoked with "foo".
     */
    private Object evaluateCommand(String[] parts, Jedis jedis) throws DBCException {
        String cmdId = parts[0].toLowerCase(Locale.ENGLISH);
        Method[] cmdMethods = RedisUtils.COMMAND_METHODS.get(cmdId);
        if (cmdMethods == null) {
            throw new DBCException("Unrecognized command [" + cmdId + "]");
        }

        // The overload invoked is the first one whose plain parameters take exactly the given
        // tokens; when none does, the first registered one.
        Method cmdMethod = cmdMethods[0];
        for (Method method : cmdMethods) {
            if (fitsArguments(method, parts)) {
                cmdMethod = method;
                break;
            }
        }
        final Class[] argTypes = cmdMethod.getParameterTypes();
        // With the fallback overload, surplus tokens beyond its parameter count are ignored, but
        // too few tokens fail here, e.g. "(1<2)" for one token against two parameters.
        if (argTypes.length > parts.length - 1) {
            throw new DBCException("Too few parameters for command '" + cmdId + "' ("
                + (parts.length - 1) + "<" + argTypes.length + ")");
        }
        final Object[] args = new Object[argTypes.length];

        try {
            for (int i = 0; i < argTypes.length; i++) {
                Class pType = argTypes[i];
                // Parameters of any other type stay null in args.
                if (pType.isPrimitive() ||
                    BeanUtils.isNumericType(pType) || BeanUtils.isBooleanType(pType) ||
                    pType == String.class) {
                    args[i] = GeneralUtils.convertString(parts[1 + i], pType);
                }
            }

            return cmdMethod.invoke(jedis, args);
        } catch (IllegalAccessException e) {
            throw new DBCException(e, session.getDataSource());
        } catch (InvocationTargetException e) {
            // Unwrapping reports the error raised inside Jedis rather than the reflection wrapper.
            throw new DBCException(e.getTargetException(), session.getDataSource());
        }
    }

    /**
     * True only when the token count equals the parameter count and every parameter is primitive,
     * numeric, boolean or String and its token converts; a conversion that throws a
     * RuntimeException rejects the overload.
     */
    private static boolean fitsArguments(Method method, String[] parts) {
        Class<?>[] argTypes = method.getParameterTypes();
        if (argTypes.length != parts.length - 1) {
            return false;
        }
        for (int i = 0; i < argTypes.length; i++) {
            Class<?> pType = argTypes[i];
            if (!pType.isPrimitive() && !BeanUtils.isNumericType(pType) && !BeanUtils.isBooleanType(pType) && pType != String.class) {
                return false;
            }
            try {
                GeneralUtils.convertString(parts[1 + i], pType);
            } catch (RuntimeException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public RedisBaseResultSet openResultSet() throws DBCException {
        if (result == null) {
            return null;
        }
        // The result set starts at the statement's offset, which setLimit may have changed.
        return new RedisResultSetSimple(this, result, offset);
    }
}
