/*
 * Picks a value handler from the type's data kind. Most kinds get a shared singleton, while
 * NUMERIC builds a new MongoNumberValueHandler from the preferences' formatter profile on each
 * call.
 */
package com.renranex.dbeaver.ent.mongodb.data.handlers;

import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.data.DBDPreferences;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.data.DBDValueHandlerProvider;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public class MongoValueHandlerProvider implements DBDValueHandlerProvider {
    public MongoValueHandlerProvider() {
    }

    @Nullable
    @Override
    public DBDValueHandler getHandler(DBPDataSource dataSource, DBDPreferences preferences, DBSTypedObject type) {
        switch (type.getDataKind()) {
            case BOOLEAN:
                return MongoBooleanValueHandler.INSTANCE;
            case NUMERIC:
                // A new handler is made on each call, so its formatter comes from the preferences
                // passed in.
                return new MongoNumberValueHandler(preferences.getDataFormatterProfile());
            case STRING:
                return MongoStringValueHandler.INSTANCE;
            case DATETIME:
                return MongoTimestampValueHandler.INSTANCE;
            case BINARY:
                return MongoContentValueHandler.INSTANCE;
            case STRUCT:
                return MongoMapValueHandler.INSTANCE;
            case DOCUMENT:
                return MongoDocumentValueHandler.INSTANCE;
            case ARRAY:
                return MongoListValueHandler.INSTANCE;
            case ROWID:
                return MongoIdValueHandler.INSTANCE;
            default:
                // Every data kind not listed above falls back to the string handler.
                return MongoStringValueHandler.INSTANCE;
        }
    }
}
