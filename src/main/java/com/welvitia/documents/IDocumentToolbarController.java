/*
 * Contract for the toolbar helper of a document screen, which is configured from a View and then
 * refreshed.
 */
package com.welvitia.documents;

import android.view.View;

public interface IDocumentToolbarController<T extends AbstractDocumentItemModel> {


    public void update();

    public void configToolbar(View view);
}
