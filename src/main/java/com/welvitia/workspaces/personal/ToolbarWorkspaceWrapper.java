/*
 * Sets up the workspace toolbar so that choosing the manuals tab leaves this activity for another
 * one. The target is the class named by the incoming intent's "class_switch_from" extra, with
 * BiblioActivity as the fallback. The new intent names this workspace activity in the same extra,
 * so the other screen can switch back the same way. The id of the currently open folder is passed
 * along when there is one.
 */
package com.welvitia.workspaces.personal;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import com.welvitia.biblio.BiblioActivity;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.hereaderepubv2.R;

public class ToolbarWorkspaceWrapper extends AbstractToolbarWrapper {

    protected ToolbarWorkspaceWrapper(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void setUpMainToolbar(int resId) {
        super.setUpMainToolbar(resId);

        setDefaultTab(1);
        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Matches the tab by its localized label, so only the manuals tab starts the
                // switch.
                if (mActivity.getResources().getString(R.string.tab_manuels).equals(tab.getText())) {
                    Intent i = mActivity.getIntent();
                    Class c = BiblioActivity.class;

                    if (i != null) {
                        String className = i.getStringExtra("class_switch_from");
                        if (className != null) {
                            try {
                                // If the name cannot be resolved, the stack trace is printed and
                                // the BiblioActivity default is kept.
                                c = Class.forName(className);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Intent intent = new Intent(mActivity, c);
                    intent.putExtra("class_switch_from", PersonalWorkspaceActivity.class.getCanonicalName());
                    // Assumes the workspace navigation has a current controller; getCurrent is
                    // null before start or after clear.
                    FolderItemModel mod = PersonalWorkspaceController.getInstance().getNavigation().getCurrent().getItemsManager().getFolder();
                    if (mod != null) {
                        intent.putExtra("last_consult_folder_id", mod.getId());
                    }
                    // Together with overridePendingTransition(0, 0) and finish, these flags let
                    // the switch happen without a transition animation, and reorder-to-front
                    // reuses an existing instance of the target activity in the task instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(0, 0);
                    mActivity.finish();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
