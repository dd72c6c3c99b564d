// Stand-in for the host platform: the inline editor of numbers; the stand-in has no screens, so it gives back
// the value it was opened on. Its conversion of text to numbers is real.
package org.renranex.dbeaver.model.impl.data.editors;

import java.text.ParseException;

import org.renranex.dbeaver.model.data.DBDDataFormatter;
import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;

public class NumberInlineEditor implements DBDValueEditor {

    protected final DBDValueController controller;

    public NumberInlineEditor(DBDValueController controller, NumberEditorHelper helper) {
        this.controller = controller;
    }

    @Override
    public Object extractEditorValue() {
        return controller.getValue();
    }

    /**
     * Parses the text with the formatter into a number of the given class; null for empty text, the text
     * itself when it is no number.
     */
    public static Object convertStringToNumber(String text, Class<? extends Number> hintType, DBDDataFormatter formatter) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return formatter.parseValue(text.trim(), hintType);
        } catch (ParseException | NumberFormatException e) {
            return text;
        }
    }
}
