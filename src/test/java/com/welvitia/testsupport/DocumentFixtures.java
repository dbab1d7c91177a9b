package com.welvitia.testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;

import org.robolectric.Robolectric;

/** The screens the personal documents are reached from. */
public final class DocumentFixtures {

    private DocumentFixtures() {
    }

    /** Picks the toolbar's "courses" tab of a screen: the personal workspace opens. */
    public static PersonalWorkspaceActivity openWorkspace(Activity from, int toolbar) {
        TabLayout tabs = from.findViewById(toolbar).findViewById(R.id.toolbar_tabs);
        tabs.getTabAt(1).select();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PersonalWorkspaceActivity.class.getName(), next.getComponent().getClassName());
        PersonalWorkspaceActivity workspace = Robolectric.buildActivity(PersonalWorkspaceActivity.class, next)
                .setup().get();
        TestSupport.settle(300);
        return workspace;
    }
}
