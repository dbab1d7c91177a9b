/*
 * Sets up a main toolbar whose second tab is selected by default and whose manuals tab leaves for
 * another activity. setUpMainToolbar calls the base setup, installs the tab listener, sets the
 * cart-table button's visibility and then starts a notification count refresh, in that order. Both
 * static helpers act on the toolbar shared through the base wrapper and look up the connected user
 * in the local database. The count is fetched from the users API on a background thread and shown
 * as a badge afterwards.
 */
package com.welvitia.reader;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.welvitia.biblio.BiblioActivity;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.custome.widget.CheckableImageButton;
import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.dralavio.network.API.EXBUsersAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarDesktopWrapper extends AbstractToolbarWrapper
{
    protected ToolbarDesktopWrapper(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void setUpMainToolbar(int pLayout)
    {
        super.setUpMainToolbar(pLayout);

        // Tab 1 is selected at setup, unlike the reader toolbar, which uses tab 0.
        setDefaultTab(1);

        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Only the tab labelled with tab_manuels navigates; clicks on other tabs do
                // nothing here.
                if (mActivity.getResources().getString(R.string.tab_manuels).equals(tab.getText())) {
                    Intent intent = mActivity.getIntent();
                    Class<?> className = BiblioActivity.class;
                    if (intent != null) {
                        // class_switch_from holds a fully qualified activity class name, as the
                        // reader toolbar puts in its workspace intent; if it is absent or
                        // Class.forName fails, the target stays BiblioActivity.
                        String bibExtra = intent.getStringExtra("class_switch_from");
                        if (bibExtra != null) {
                            try {
                                className = Class.forName(bibExtra);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Intent newIntent = new Intent(mActivity, className);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mActivity.startActivity(newIntent);
                    // overridePendingTransition(0, 0) right after startActivity suppresses the
                    // switch animation, and finish removes this activity so Back does not return
                    // to it.
                    mActivity.overridePendingTransition(0, 0);
                    mActivity.finish();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // setToolbarDesktop reads the toolbar with no null check, so it relies on the toolbar
        // already being set by the base setup; the refresh does check for it.
        setToolbarDesktop();
        refreshDesktopItemCount();
    }

    /**
     * Shows the cart-table button only for a stored connected user whose teacher id is above 0; no
     * user, or a teacher id of 0, hides it.
     */
    public static void setToolbarDesktop()
    {
        CheckableImageButton cartTableBtn = (CheckableImageButton) toolbar.findViewById(R.id.tb_cart_table);
        int connectedUserId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
        User connectedUser = HelperFactory.getHelper().getUserDAO().getByUserId(connectedUserId);
        if((connectedUser != null && connectedUser.getTeacherId() > 0))
        {
            cartTableBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            cartTableBtn.setVisibility(View.GONE);
        }
    }

    public static void refreshDesktopItemCount()
    {
        // Counts notifications on a background thread; onPostExecute then updates the badge on the
        // main thread.
        new AsyncTask<String, Integer, Long>()
        {
            protected void onPostExecute(Long result)
            {
                // Skips the update when no toolbar is set or its layout has no notification badge.
                if(toolbar != null && toolbar.findViewById(R.id.tb_desktop_notification) != null)
                {
                    View badge = toolbar.findViewById(R.id.tb_desktop_notification);
                    // 0 hides the badge; for example, a count of 5 shows it with the text "5".
                    if(result == 0)
                    {
                        badge.setVisibility(View.GONE);
                    }
                    else
                    {
                        badge.setVisibility(View.VISIBLE);
                        ((TextView) badge.findViewById(R.id.tb_desktop_notification_count)).setText(String.valueOf(result));
                    }
                }
            }

            @Override
            protected Long doInBackground(String... params)
            {
                long result = 0;
                int userid = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
                // Without a positive connected user id, no request is made and 0 is returned.
                if(userid > 0)
                {
                    try
                    {
                        User connectedUser = HelperFactory.getHelper().getUserDAO().getByUserId(userid);
                        if(connectedUser == null)
                        {
                            return result;
                        }
                        // Users with a teacher id above 0 query VIEW events, and all other users
                        // query ADD events.
                        JSONObject res = EXBUsersAPI.userNotifications(connectedUser, connectedUser.getTeacherId() > 0 ? "eventType=VIEW" : "eventType=ADD");
                        String response = "0";
                        // The count is read only when the status is SUCCESS; a null response or
                        // any other status gives "0".
                        if(res != null && res.getString("status").contentEquals("SUCCESS"))
                        {
                            response = res.getJSONObject("data").getString("count");
                        }
                        // Parses the count string; a JSONException from any lookup above skips
                        // this line and leaves the result at 0.
                        result = Integer.parseInt(response);
                    }
                    catch(JSONException e)
                    {
                    }
                }
                return result;
            }
        }.execute();
    }
}
