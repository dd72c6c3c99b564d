/*
 * Handles numeric Cassandra values: shows them through a formatter taken from the data formatter
 * profile, chooses a number editor, turns text into numbers and binds numbers to prepared
 * statements. Each instance is tied to one Cassandra type name, and getNumberType uses it to
 * decide what class parsed text becomes. The locale and formatter are read once in the constructor
 * and then shared by display, parsing and the NumberEditorHelper getters. Binding picks the driver
 * setter from the value's runtime class, not from the column type.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.DataType;
import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDDataFormatter;
import org.renranex.dbeaver.model.data.DBDDataFormatterProfile;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.impl.data.editors.BitInlineEditor;
import org.renranex.dbeaver.model.impl.data.editors.NumberEditorHelper;
import org.renranex.dbeaver.model.impl.data.editors.NumberInlineEditor;
import org.renranex.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.ui.dialogs.data.DefaultValueViewDialog;

/**
 * Numeric value handler (number, bit, etc)
 */
public class CasNumberValueHandler extends CasBaseValueHandler implements NumberEditorHelper {


    /**
     * Cassandra type this instance serves; it drives the class that getNumberType returns.
     */
    private DataType.Name typeName;
    private Locale locale;
    private DBDDataFormatter formatter;

    public CasNumberValueHandler(DataType.Name typeName, DBDDataFormatterProfile formatterProfile) {
        this.typeName = typeName;
        // The locale is read before the formatter, so if only createFormatter fails the locale is
        // kept and the default formatter is used in its place.
        try {
            locale = formatterProfile.getLocale();
            formatter = formatterProfile.createFormatter("number");
        } catch (Exception e) {
            log.error("Can't create formatter for number value handler", e);
            formatter = DefaultDataFormatter.INSTANCE;
        }
    }

    @NotNull
    @Override
    public synchronized String getValueDisplayString(@NotNull DBSTypedObject column, @Nullable Object value, @NotNull DBDDisplayFormat format)
    {
        if (value == null) {
            return DBUtils.getDefaultValueDisplayString(null, format);
        }
        // NATIVE and EDIT show the plain toString form; every other format goes through the
        // profile formatter.
        if (format == DBDDisplayFormat.NATIVE || format == DBDDisplayFormat.EDIT) {
            return value.toString();
        } else {
            return formatter.formatValue(value);
        }
    }

    @Nullable
    @Override
    public DBDValueEditor createEditor(@NotNull DBDValueController controller) throws DBException
    {
        switch (controller.getEditType()) {
            case INLINE:
            case PANEL:
                // Values of boolean kind get a bit editor in both inline and panel modes; all
                // other values get the number editor, with this handler as its helper.
                if (controller.getValueType().getDataKind() == DBPDataKind.BOOLEAN) {
                    return new BitInlineEditor(controller);
                } else {
                    return new NumberInlineEditor(controller, this);
                }
            case EDITOR:
                return new DefaultValueViewDialog(controller);
            default:
                return null;
        }
    }

    @Override
    public int getFeatures()
    {
        return 7;
    }

    @Override
    public Class getValueObjectType()
    {
        return Number.class;
    }

    @Nullable
    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy)
        throws DBCException
    {
        if (object == null) {
            return null;
        } else if (object instanceof Number) {
            // Numbers pass through unchanged, whatever their class.
            return object;
        } else {
            // Other input is parsed from its string form into the class chosen by typeName, e.g.
            // Integer for INT or BigDecimal for DECIMAL, using the shared formatter.
            return NumberInlineEditor.convertStringToNumber(
                object.toString(),
                getNumberType(type, null),
                formatter);
        }
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public DBDDataFormatter getFormatter() {
        return formatter;
    }

    @Override
    public Class<? extends Number> getNumberType(DBSTypedObject type, Object original) {
        // An existing Number keeps its own class, so editing does not change a value's type.
        if (original instanceof Number) {
            return (Class<? extends Number>) original.getClass();
        }
        if (typeName == DataType.Name.INT) {
            return Integer.class;
        } else if (typeName == DataType.Name.BIGINT || typeName == DataType.Name.COUNTER) {
            return Long.class;
        } else if (typeName == DataType.Name.VARINT) {
            return BigInteger.class;
        } else if (typeName == DataType.Name.DECIMAL) {
            return BigDecimal.class;
        } else if (typeName == DataType.Name.FLOAT) {
            return Float.class;
        } else if (typeName == DataType.Name.DOUBLE) {
            return Double.class;
        }
        // Type names not listed above, and a null typeName, fall back to Long.
        return Long.class;
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement preparedStatement, DBSTypedObject paramType, int paramIndex, Object value)
            throws DBCException
    {
        final BoundStatement boundStatement = preparedStatement.getBoundStatement();
        // Null cannot be bound by this handler; the call fails instead of writing an unset value.
        if (value == null) {
            throw new DBCException("NULLs are not allowed for numeric types");
        } else if (value instanceof Integer) {
            boundStatement.setInt(paramIndex, (Integer) value);
        } else if (value instanceof Long) {
            boundStatement.setLong(paramIndex, (Long) value);
        } else if (value instanceof Float) {
            boundStatement.setFloat(paramIndex, (Float) value);
        } else if (value instanceof Double) {
            boundStatement.setDouble(paramIndex, (Double) value);
        } else if (value instanceof BigInteger) {
            boundStatement.setVarint(paramIndex, (BigInteger) value);
        } else if (value instanceof BigDecimal) {
            boundStatement.setDecimal(paramIndex, (BigDecimal) value);
        } else {
            // Any other Number subclass is bound as a long, e.g. a Short of 5 goes through setLong
            // with 5L.
            boundStatement.setLong(paramIndex, ((Number)value).longValue());
        }
    }


}
