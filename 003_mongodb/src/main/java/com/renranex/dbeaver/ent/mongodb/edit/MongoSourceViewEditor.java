package com.renranex.dbeaver.ent.mongodb.edit;

import com.renranex.dbeaver.ent.mongodb.model.MongoFunction;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.ui.editors.sql.SQLEditorNested;

/**
 * Nested SQL editor that shows a MongoFunction's source.
 */
public class MongoSourceViewEditor extends SQLEditorNested<MongoFunction> {

    @Override
    protected boolean isReadOnly()
    {
        return false;
    }

    @Override
    protected String getSourceText(DBRProgressMonitor monitor) throws DBException {
        // Text is read from the function model; the progress monitor is not used.
        return getSourceObject().getSource();
    }

    @Override
    protected void setSourceText(String sourceText) {

    }
}
