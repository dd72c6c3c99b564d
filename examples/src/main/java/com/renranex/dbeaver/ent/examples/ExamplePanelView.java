package com.renranex.dbeaver.ent.examples;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The workbench view where the examples put what the host shows beside its result viewer: a result
 * set panel or a value's panel editor.
 */
public class ExamplePanelView extends ViewPart {

    /**
     * The id under which showView opens this view.
     */
    static final String ID = "com.renranex.dbeaver.ent.examples.panel";

    private Composite placeholder;

    @Override
    public void createPartControl(Composite parent) {
        // The view's own parent is the placeholder. Panels are added to it later as children and
        // stacked by the one-column grid.
        placeholder = parent;
        placeholder.setLayout(new GridLayout(1, false));
    }

    @Override
    public void setFocus() {
        placeholder.setFocus();
    }

    Composite getPlaceholder() {
        return placeholder;
    }

    void setPanelTitle(String title) {
        setPartName(title);
    }
}
