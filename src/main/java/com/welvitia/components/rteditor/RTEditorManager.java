/*
 * Keeps one shared RTManager behind a lazily created singleton and forwards toolbar and editor
 * registration to it. init must run before configToolbar or configEditor, because both use the
 * RTManager that init creates.
 */
package com.welvitia.components.rteditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.welvitia.components.richtextedit.ui.RichTextEditPanel;
import com.welvitia.components.rteditor.rteditor.RTManager;
import com.welvitia.components.rteditor.rteditor.api.RTApi;
import com.welvitia.components.rteditor.toolbar.HorizontalRTToolbar;

public class RTEditorManager {
    private static RTEditorManager INSTANCE;
    private RTManager mRTManager;
    private Activity view;

    public RTEditorManager() {
    }

    public static RTEditorManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new RTEditorManager();
        return INSTANCE;
    }

    /**
     * Replaces any earlier RTManager with one built from the given api and saved state. It returns
     * the shared INSTANCE rather than the receiver, so calls chain as expected from getInstance().
     */
    public RTEditorManager init(Activity view, RTApi api, Bundle savedInstanceState) {
        this.view = view;
        mRTManager = new RTManager(api, savedInstanceState);
        return INSTANCE;
    }

    public void configToolbar(ViewGroup view, HorizontalRTToolbar rtToolbar) {
        mRTManager.registerToolbar(view, rtToolbar);
    }

    public void configEditor(RichTextEditPanel rtEditText) {
        mRTManager.registerEditor(rtEditText, true);
    }
}
