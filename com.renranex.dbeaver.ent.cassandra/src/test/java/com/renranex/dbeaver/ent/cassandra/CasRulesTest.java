/*
 * Checks the Cassandra plug-in's conversion rules without a live cluster: how driver types map to
 * data kinds, ids and value handlers, how handlers turn text into column values, how bytes are
 * wrapped for editing, how content is read from a chunked stream and how filter values become CQL
 * literals. Handlers come from a CasValueHandlerProvider given a formatter profile, and each
 * column is a CasUserTypeAttribute built around a driver type. Null sessions, monitors and data
 * sources are passed wherever the checked code runs without one.
 */
package com.renranex.dbeaver.ent.cassandra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.datastax.driver.core.DataType;
import com.renranex.dbeaver.ent.cassandra.data.CasBooleanValueHandler;
import com.renranex.dbeaver.ent.cassandra.data.CasContentBytes;
import com.renranex.dbeaver.ent.cassandra.data.CasContentValueHandler;
import com.renranex.dbeaver.ent.cassandra.data.CasListValueHandler;
import com.renranex.dbeaver.ent.cassandra.data.CasMapValue;
import com.renranex.dbeaver.ent.cassandra.data.CasMapValueHandler;
import com.renranex.dbeaver.ent.cassandra.data.CasNumberValueHandler;
import com.renranex.dbeaver.ent.cassandra.data.CasSetValueHandler;
import com.renranex.dbeaver.ent.cassandra.data.CasStringValueHandler;
import com.renranex.dbeaver.ent.cassandra.data.CasTimestampValueHandler;
import com.renranex.dbeaver.ent.cassandra.data.CasUUIDValueHandler;
import com.renranex.dbeaver.ent.cassandra.data.CasValueHandlerProvider;
import com.renranex.dbeaver.ent.cassandra.model.CasCQLDialect;
import com.renranex.dbeaver.ent.cassandra.model.CasDataType;
import com.renranex.dbeaver.ent.cassandra.model.CasUserTypeAttribute;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDPreferences;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.impl.data.formatters.DataFormatterProfile;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

class CasRulesTest {

    /**
     * The method reference builds a new DataFormatterProfile each time the preferences are asked,
     * so every handler gets a profile straight from that constructor.
     */
    private final DBDPreferences preferences = DataFormatterProfile::new;
    private final CasValueHandlerProvider provider = new CasValueHandlerProvider();

    /**
     * Only the driver type varies; the same attribute serves as the column given to the provider
     * and as the type given to getValueFromObject.
     */
    private static CasUserTypeAttribute typed(DataType type) {
        return new CasUserTypeAttribute(null, 1, "f", type);
    }

    private DBDValueHandler handler(DataType type) {
        return provider.getHandler(preferences, typed(type));
    }

    /** Driver types map to data kinds and to their protocol ids, which differ from the enum order. */
    @Test
    void mapsTypesToKindsAndIds() {
        assertEquals(DBPDataKind.NUMERIC, CasUtils.getDataKind(DataType.smallint()));
        assertEquals(DBPDataKind.DATETIME, CasUtils.getDataKind(DataType.date()));
        assertEquals(DBPDataKind.OBJECT, CasUtils.getDataKind(DataType.inet()));
        assertEquals(DBPDataKind.ARRAY, CasUtils.getDataKind(DataType.map(DataType.text(), DataType.cint())));
        assertEquals(DBPDataKind.BINARY, CasUtils.getDataKind(DataType.duration()));
        // 32 is 0x20, the native protocol's list id, and 13 is 0x0D, its varchar id.
        assertEquals(32, CasUtils.getTypeNameID(DataType.list(DataType.cint())));
        assertEquals(13, CasUtils.getTypeNameID(DataType.Name.VARCHAR));
    }

    /** The provider picks a handler by the driver type of Cassandra objects and by the type name of others. */
    @Test
    void picksHandlersByType() {
        // The number and timestamp handlers are checked by class; the timestamp handler's
        // constructor takes the formatter profile, so there is no single instance to compare with.
        // The others are shared INSTANCE singletons, checked by identity.
        assertInstanceOf(CasNumberValueHandler.class, handler(DataType.varint()));
        assertInstanceOf(CasTimestampValueHandler.class, handler(DataType.timestamp()));
        assertSame(CasStringValueHandler.INSTANCE, handler(DataType.ascii()));
        assertSame(CasUUIDValueHandler.INSTANCE, handler(DataType.timeuuid()));
        assertSame(CasListValueHandler.INSTANCE, handler(DataType.list(DataType.cint())));
        assertSame(CasSetValueHandler.INSTANCE, handler(DataType.set(DataType.text())));
        assertSame(CasMapValueHandler.INSTANCE, handler(DataType.map(DataType.text(), DataType.cint())));
        assertSame(CasContentValueHandler.INSTANCE, handler(DataType.inet()));
        // CasDataType is not an attribute, so these two lines exercise the lookup by type name; a
        // CUSTOM type name gets the content handler.
        assertSame(CasBooleanValueHandler.INSTANCE, provider.getHandler(preferences, new CasDataType(null, DataType.Name.BOOLEAN)));
        assertSame(CasContentValueHandler.INSTANCE, provider.getHandler(preferences, new CasDataType(null, DataType.Name.CUSTOM)));
    }

    /** Text typed for a column becomes a value of the column's class; values of that class pass as they are. */
    @Test
    void convertsTextToColumnValues() throws Exception {
        // The expected 42 boxes to Integer, so the int handler must return an Integer, not a Long;
        // the bigint line checks Long the same way.
        assertEquals(42, handler(DataType.cint()).getValueFromObject(null, typed(DataType.cint()), "42", false));
        assertEquals(42L, handler(DataType.bigint()).getValueFromObject(null, typed(DataType.bigint()), "42", false));
        // Twenty-one digits, beyond the long range, so only an exact BigInteger parse matches.
        assertEquals(new BigInteger("123456789012345678901"), handler(DataType.varint()).getValueFromObject(null, typed(DataType.varint()), "123456789012345678901", false));
        // BigDecimal equality includes scale, so the parse must keep "1.50" at scale 2; 1.5 would
        // fail.
        assertEquals(new BigDecimal("1.50"), handler(DataType.decimal()).getValueFromObject(null, typed(DataType.decimal()), "1.50", false));
        Long number = 7L;
        // assertSame: a Long given to an int column comes back as the very object, not narrowed to
        // Integer.
        assertSame(number, handler(DataType.cint()).getValueFromObject(null, typed(DataType.cint()), number, false));
        UUID uuid = UUID.randomUUID();
        assertEquals(uuid, handler(DataType.uuid()).getValueFromObject(null, typed(DataType.uuid()), uuid.toString(), false));
        assertEquals(true, handler(DataType.cboolean()).getValueFromObject(null, typed(DataType.cboolean()), "true", false));
        // Bad UUID text surfaces as IllegalArgumentException, not as the DBCException the
        // timestamp handler throws for bad text.
        assertThrows(IllegalArgumentException.class, () -> handler(DataType.uuid()).getValueFromObject(null, typed(DataType.uuid()), "nope", false));
    }

    /** Timestamps are parsed and shown in the profile's pattern; numbers are milliseconds; bad text is refused. */
    @Test
    void convertsTimestamps() throws Exception {
        DBSTypedObject column = typed(DataType.timestamp());
        DBDValueHandler handler = handler(DataType.timestamp());
        Date date = (Date) handler.getValueFromObject(null, column, "2024-01-02 03:04:05.678", false);
        // Parsing and formatting go through the same profile formatter, so the text comes back
        // unchanged.
        assertEquals("2024-01-02 03:04:05.678", handler.getValueDisplayString(column, date, DBDDisplayFormat.UI));
        // An int reaches the Number branch: 1000 milliseconds.
        assertEquals(new Date(1000), handler.getValueFromObject(null, column, 1000, false));
        assertThrows(DBCException.class, () -> handler.getValueFromObject(null, column, "yesterday", false));
    }

    /** A missing collection becomes an empty one; a value of another kind is refused. */
    @Test
    void checksCollectionValues() throws Exception {
        DataType listType = DataType.list(DataType.cint());
        // List.of() equals any empty List, so the handler's own list class does not matter.
        assertEquals(List.of(), handler(listType).getValueFromObject(null, typed(listType), null, false));
        DataType mapType = DataType.map(DataType.text(), DataType.cint());
        // Text shaped like a map is not parsed into one but refused.
        assertThrows(DBCException.class, () -> handler(mapType).getValueFromObject(null, typed(mapType), "{a=1}", false));
    }

    /** Bytes are wrapped as content for editing and unwrapped for the driver, map keys and values too. */
    @Test
    void wrapsAndUnwrapsValues() {
        ByteBuffer bytes = ByteBuffer.wrap(new byte[] {1, 2});
        Object wrapped = CasUtils.wrapValue(null, bytes);
        assertInstanceOf(CasContentBytes.class, wrapped);
        // assertSame: unwrapping returns the original buffer, not a copy.
        assertSame(bytes, CasUtils.unwrapValue(null, wrapped));
        assertSame("text", CasUtils.wrapValue(null, "text"));
        CasMapValue map = new CasMapValue(null, Map.of("k", bytes), DataType.map(DataType.text(), DataType.blob()));
        // The raw map of a CasMapValue holds the wrapped value, not the buffer.
        assertInstanceOf(CasContentBytes.class, ((Map<?, ?>) map.getRawValue()).get("k"));
        // unwrapValue on the whole CasMapValue yields a plain map equal to the input.
        assertEquals(Map.of("k", bytes), CasUtils.unwrapValue(null, map));
    }

    /** Content updated from a storage whose stream comes in chunks keeps every byte. */
    @Test
    void updatesContentFromChunks() throws Exception {
        // The stream joins two streams, and SequenceInputStream's array read returns bytes from
        // the current one only, so a first read gets just 1 and updateContents must keep reading
        // until the end to collect 2 and 3.
        CasContentBytes storage = new CasContentBytes(null, ByteBuffer.wrap(new byte[] {1, 2, 3})) {
            @Override
            public InputStream getContentStream() {
                return new SequenceInputStream(new ByteArrayInputStream(new byte[] {1}), new ByteArrayInputStream(new byte[] {2, 3}));
            }
        };
        CasContentBytes content = new CasContentBytes(null);
        content.updateContents(null, storage);
        // array() is the whole backing array, so it must hold exactly the three bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, content.getData().array());
    }

    /** Filter values are written as CQL literals: UUIDs bare, dates and text quoted; no filter leaves the query as is. */
    @Test
    void writesFilterLiterals() {
        UUID uuid = UUID.randomUUID();
        assertEquals(uuid.toString(), CasCQLDialect.INSTANCE.escapeScriptValue(null, uuid, uuid.toString()));
        // The literal comes from the given text; the Date, here the current time, does not appear
        // in it.
        assertEquals("'2024-01-02'", CasCQLDialect.INSTANCE.escapeScriptValue(null, new Date(), "2024-01-02"));
        // A single quote inside text is doubled.
        assertEquals("'it''s'", CasCQLDialect.INSTANCE.escapeScriptValue(null, "it's", "it's"));
        assertEquals("SELECT * FROM t", CasUtils.transformCQL(null, "SELECT * FROM t", new DBDDataFilter()));
    }
}
