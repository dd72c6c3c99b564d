// Stand-in for the host platform: its helpers on database objects.
package org.renranex.dbeaver.model;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Locale;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.data.DBDBinaryFormatter;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.data.DBDValueHandlerProvider;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.sql.SQLDataSource;
import org.renranex.dbeaver.model.sql.SQLDialect;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.registry.DataSourceDescriptor;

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

    /**
     * Orders objects by name, ignoring case.
     */
    @NotNull
    public static Comparator<DBPNamedObject> nameComparator() {
        return (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    }

    /**
     * The names of the path's objects, each quoted as the data source needs, joined by dots.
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
     * The name as it is when the dialect would read it back the same unquoted (a plain identifier in the case
     * the database stores unquoted names in), else quoted with the dialect's quote.
     */
    @NotNull
    public static String getQuotedIdentifier(@NotNull DBPDataSource dataSource, @NotNull String str) {
        if (!(dataSource instanceof SQLDataSource)) {
            return str;
        }
        SQLDialect dialect = ((SQLDataSource) dataSource).getSQLDialect();
        DBPIdentifierCase storedCase = dialect.storesUnquotedCase();
        if (str.matches("[A-Za-z_][A-Za-z0-9_]*") && (storedCase == DBPIdentifierCase.MIXED
            || str.equals(storedCase == DBPIdentifierCase.LOWER ? str.toLowerCase(Locale.ENGLISH) : str.toUpperCase(Locale.ENGLISH)))) {
            return str;
        }
        String quote = dialect.getIdentifierQuoteString();
        return quote + str.replace(quote, quote + quote) + quote;
    }

    @NotNull
    public static String getFullTypeName(@NotNull DBSTypedObject typedObject) {
        return typedObject.getTypeName();
    }

    @NotNull
    public static String getDefaultValueDisplayString(@Nullable Object value, @NotNull DBDDisplayFormat format) {
        return value == null ? "[NULL]" : value.toString();
    }

    /**
     * The handler of values of the type, from the value handler provider registered with the data source's
     * provider; null when it has none.
     */
    @Nullable
    public static DBDValueHandler findValueHandler(@NotNull DBPDataSource dataSource, @NotNull DBSTypedObject typedObject) {
        DataSourceDescriptor container = (DataSourceDescriptor) dataSource.getContainer();
        DBDValueHandlerProvider provider = container.getDriver().getValueHandlerProvider();
        return provider == null ? null : provider.getHandler(dataSource, container, typedObject);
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
