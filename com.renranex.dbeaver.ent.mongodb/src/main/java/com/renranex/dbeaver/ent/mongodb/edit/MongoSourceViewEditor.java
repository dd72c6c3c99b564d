package com.renranex.dbeaver.ent.mongodb.edit;

import com.renranex.dbeaver.ent.mongodb.model.MGFunction;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.ui.editors.sql.SQLEditorNested;

/**
 * Nested SQL editor that shows an MGFunction's source.
 */
public class MongoSourceViewEditor extends SQLEditorNested<MGFunction> {

    @Override
    protected boolean isReadOnly()
    {
        return false;
    }

    @Override
    protected String getSourceText(DBRProgressMonitor monitor) throws DBException {
        // Text is read from the function model.
        return getSourceObject().getObjectDefinitionText(monitor);
    }

    @Override
    protected void setSourceText(String sourceText) {

    }
}
