// Stand-in for the host platform: its helpers on database objects.
package org.renranex.dbeaver.model;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.data.DBDBinaryFormatter;
import org.renranex.dbeaver.model.data.DBDDataFormatter;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDPreferences;
import org.renranex.dbeaver.model.data.DBDValue;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.data.DBDValueHandlerProvider;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.sql.SQLDataSource;
import org.renranex.dbeaver.model.sql.SQLDialect;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.registry.DriverDescriptor;
import org.renranex.dbeaver.utils.GeneralUtils;

public class DBUtils {

    /**
     * Opens a session for reading metadata on the data source's meta context.
     */
    @NotNull
    public static DBCSession openMetaSession(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSource dataSource, @NotNull String task) {
        return dataSource.getDefaultContext(true).openSession(monitor, DBCExecutionPurpose.META, task);
    }

    /**
     * Finds an object by name, first with the exact name, then ignoring case.
     */
    @Nullable
    public static <T extends DBPNamedObject> T findObject(@Nullable Collection<T> theList, String objectName) {
        if (theList == null || objectName == null) {
            return null;
        }
        for (T object : theList) {
            if (object.getName().equals(objectName)) {
                return object;
            }
        }
        for (T object : theList) {
            if (object.getName().equalsIgnoreCase(objectName)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Tells the navigator that an object became (or stopped being) the selected default one. The
     * stand-in has no navigator: nothing listens.
     */
    public static void fireObjectSelect(@NotNull DBSObject object, boolean select) {
    }

    private static final Pattern PLAIN_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /**
     * The name as it is when the dialect would read it back the same unquoted (a plain identifier in
     * the case the database stores unquoted names in) or has no quote; else quoted with the
     * dialect's quote (doubled inside the name).
     */
    @NotNull
    public static String getQuotedIdentifier(@NotNull DBPDataSource dataSource, @NotNull String name) {
        if (!(dataSource instanceof SQLDataSource)) {
            return name;
        }
        SQLDialect dialect = ((SQLDataSource) dataSource).getSQLDialect();
        String quote = dialect.getIdentifierQuoteString();
        DBPIdentifierCase storedCase = dialect.storesUnquotedCase();
        // A reserved word that matches the plain pattern is left unquoted in this stub, while the
        // host also quotes keywords.
        if (quote == null || PLAIN_IDENTIFIER.matcher(name).matches() && (storedCase == DBPIdentifierCase.MIXED
            || name.equals(storedCase == DBPIdentifierCase.LOWER ? name.toLowerCase(Locale.ENGLISH) : name.toUpperCase(Locale.ENGLISH)))) {
            return name;
        }
        return quote + name.replace(quote, quote + quote) + quote;
    }

    @NotNull
    public static String getQuotedIdentifier(@NotNull DBSObject object) {
        return getQuotedIdentifier(object.getDataSource(), object.getName());
    }

    /**
     * The names of the path's objects (null ones skipped), each quoted as the dialect writes it,
     * joined with dots.
     */
    @NotNull
    public static String getFullQualifiedName(@NotNull DBPDataSource dataSource, @NotNull DBPNamedObject... path) {
        StringBuilder name = new StringBuilder();
        for (DBPNamedObject object : path) {
            if (object != null) {
                name.append(name.length() == 0 ? "" : ".").append(getQuotedIdentifier(dataSource, object.getName()));
            }
        }
        return name.toString();
    }

    /**
     * The qualified name of a qualified object; the quoted name of any other object.
     */
    @NotNull
    public static String getObjectFullName(@NotNull DBPNamedObject object, DBPEvaluationContext context) {
        if (object instanceof DBPQualifiedObject) {
            return ((DBPQualifiedObject) object).getFullyQualifiedName(context);
        }
        if (object instanceof DBSObject && ((DBSObject) object).getDataSource() != null) {
            return getQuotedIdentifier((DBSObject) object);
        }
        return object.getName();
    }

    @NotNull
    public static String getFullTypeName(@NotNull DBSTypedObject typedObject) {
        return typedObject.getTypeName();
    }

    /**
     * Orders objects by name, ignoring case.
     */
    @NotNull
    public static <T extends DBPNamedObject> Comparator<T> nameComparator() {
        return (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    }

    /**
     * The raw value a value object wraps; any other value as it is.
     */
    public static Object getRawValue(Object value) {
        return value instanceof DBDValue ? ((DBDValue) value).getRawValue() : value;
    }

    @NotNull
    public static String getDefaultValueDisplayString(@Nullable Object value, @NotNull DBDDisplayFormat format) {
        return value == null ? "[NULL]" : value.toString();
    }

    /**
     * Parses a number of the given type from its text (Number: a decimal).
     */
    public static Number convertStringToNumber(String text, Class<? extends Number> type, DBDDataFormatter formatter) {
        return (Number) GeneralUtils.convertString(text.trim(), type);
    }

    /**
     * The handler of the type's values from the value handler provider registered with the data
     * source's driver, given the connection's preferences; null when none is registered.
     */
    @Nullable
    public static DBDValueHandler findValueHandler(@NotNull DBPDataSource dataSource, @NotNull DBSTypedObject type) {
        DBPDataSourceContainer container = dataSource.getContainer();
        if (!(container.getDriver() instanceof DriverDescriptor)) {
            return null;
        }
        DBDValueHandlerProvider provider = ((DriverDescriptor) container.getDriver()).getValueHandlerProvider();
        return provider == null ? null : provider.getHandler(dataSource, (DBDPreferences) container, type);
    }

    /**
     * The stand-in has no icons.
     */
    @NotNull
    public static DBPImage getDataIcon(@NotNull DBSTypedObject typedObject) {
        return () -> null;
    }

    @NotNull
    public static String getDefaultBinaryFileEncoding(@NotNull DBPDataSource dataSource) {
        return StandardCharsets.UTF_8.name();
    }

    /**
     * Bytes are shown in hex.
     */
    @NotNull
    public static DBDBinaryFormatter getBinaryPresentation(@NotNull DBPDataSource dataSource) {
        return (bytes, offset, length) -> HexFormat.of().formatHex(bytes, offset, offset + length);
    }
}
