/*
 * Chooses the value handler for a column type. getHandler takes a driver DataType.Name straight
 * from a CasTypedObject, or otherwise upper-cases the type name and matches it against the enum.
 * It then maps that name to a handler. Strings, booleans, UUIDs and collections get shared
 * singletons, while numbers and timestamps get new handlers built with the preferences' formatter
 * profile. Names that fail to resolve, INET and any name without a case fall back to
 * CasContentValueHandler.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.datastax.driver.core.DataType;
import com.renranex.dbeaver.ent.cassandra.model.CasTypedObject;

import org.eclipse.swt.graphics.Image;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDPreferences;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.data.DBDValueHandlerProvider;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

/**
 * Cassandra value handler provider
 */
public class CasValueHandlerProvider implements DBDValueHandlerProvider {

    /**
     * Logger that records unrecognised type names at debug level.
     */
    static final Log log = Log.getLog(CasValueHandlerProvider.class);

    @Override
    public Image getTypeImage(DBSTypedObject typedObject) {
        // The icon comes from the type's data kind through DBUtils, regardless of which handler
        // getHandler would return.
        return DBUtils.getDataIcon(typedObject).getImage();
    }

    @Nullable
    @Override
    public DBDValueHandler getHandler(DBDPreferences preferences, DBSTypedObject typedObject) {
        DataType.Name typeName;
        if (typedObject instanceof CasTypedObject) {
            // For Cassandra model objects the driver type is read directly, so no name parsing is
            // needed.
            typeName = ((CasTypedObject) typedObject).getCasDataType().getName();
        } else {
            try {
                // Example: "text" becomes "TEXT" and resolves to DataType.Name.TEXT; an unknown
                // name makes valueOf throw, and the broad catch turns that into the content
                // handler fallback.
                typeName = DataType.Name.valueOf(typedObject.getTypeName().toUpperCase());
            } catch (Exception e) {
                log.debug("Unknown Cassandra data type: " + typedObject.getTypeName());
                return CasContentValueHandler.INSTANCE;
            }
        }
        switch (typeName) {
        case ASCII:
        case TEXT:
        case VARCHAR:
            return CasStringValueHandler.INSTANCE;
        case BIGINT:
        case COUNTER:
        case DECIMAL:
        case DOUBLE:
        case FLOAT:
        case INT:
        case VARINT:
            // Number and timestamp handlers are built on every call because each one carries the
            // type name or the formatter profile from the given preferences.
            return new CasNumberValueHandler(typeName, preferences.getDataFormatterProfile());
        case BOOLEAN:
            return CasBooleanValueHandler.INSTANCE;
        case INET:
            return CasContentValueHandler.INSTANCE;
        case TIMESTAMP:
            return new CasTimestampValueHandler(preferences.getDataFormatterProfile());
        case UUID:
        case TIMEUUID:
            return CasUUIDValueHandler.INSTANCE;
        case LIST:
            return CasListValueHandler.INSTANCE;
        case SET:
            return CasSetValueHandler.INSTANCE;
        case MAP:
            return CasMapValueHandler.INSTANCE;
        }
        // Reached for any enum name that is not listed in the switch.
        return CasContentValueHandler.INSTANCE;
    }
}
