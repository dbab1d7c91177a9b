/*
 * Controls the library screen's menu popup and two related dialogs. The constructor inflates the
 * menu and wires all five items to onClick, which only dismisses the popup. It also sizes the
 * popup to wrap its content, and toggle, show and hide then drive it as a dropdown under
 * toggleButton. checkActionsConencted and checkActionsDownloading decide which of the account and
 * admin items are visible, while toggleAdminMode marks the admin item as selected.
 * showAdminModePopup and the static showAboutPopup build their dialogs through PopupBuilder.
 */
package com.welvitia.biblio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.Popup;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.shared.Actions;
import com.welvitia.user.models.UserAuthentification;

public class BiblioMenuController implements View.OnClickListener {

    private Popup popup;
    private View toggleButton;
    private BiblioActivity activity;

    private View accountButton;
    private View adminButton;

    public BiblioMenuController(Activity activity, View toggleButton) {
        this.activity = (BiblioActivity)activity;

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.popup_biblio_menu, null);

        accountButton = contentView.findViewById(R.id.popup_menu_account);
        accountButton.setOnClickListener(this);

        adminButton = contentView.findViewById(R.id.popup_menu_admin);
        adminButton.setOnClickListener(this);

        contentView.findViewById(R.id.popup_menu_about).setOnClickListener(this);
        contentView.findViewById(R.id.popup_menu_help).setOnClickListener(this);
        contentView.findViewById(R.id.popup_menu_cgu).setOnClickListener(this);

        this.toggleButton = toggleButton;

        popup = new Popup(activity);
        popup.setContent(contentView);
        // The wrap-content layout mode governs the window size, overriding the 1-pixel width and
        // height set next.
        popup.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setWidth(1);
        popup.setHeight(1);
    }

    @Override
    public void onClick(View view) {
        // Each menu item only dismisses the popup here; no item-specific action runs in this
        // class.
        hide();
    }

    public void showAdminModePopup() {
        final LayoutInflater layoutInflater = activity.getLayoutInflater();

        PopupBuilder popupBuilder = new PopupBuilder(activity);
        popupBuilder.setTitle(activity.getString(R.string.menu_device));

        final View contentView = layoutInflater.inflate(R.layout.popup_biblio_admin_mode_content, null);
        popupBuilder.setContent(contentView);

        final View footerView = layoutInflater.inflate(R.layout.popup_shared_footer_connect_cancel, null);
        popupBuilder.setFooter(footerView);

        final AlertDialog dialog = popupBuilder.create();

        footerView.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog is not dismissed here; it is passed with the form view to the activity's
        // login confirmation.
        footerView.findViewById(R.id.popup_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.confirmActionByLogin(contentView, null, dialog);
            }
        });

        dialog.show();
    }

    /**
     * Static so it can be shown from any Context; the contact link passes the given user on to the
     * contact navigation.
     */
    public static void showAboutPopup(final Context context, final UserAuthentification.UserDetails user) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        PopupBuilder popupBuilder = new PopupBuilder(context);
        View contentView = layoutInflater.inflate(R.layout.popup_biblio_about_content, null);

        popupBuilder.setTitle(context.getString(R.string.menu_about));

        contentView.findViewById(R.id.popup_about_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Actions.navigateToContact(context, user);
            }
        });

        popupBuilder.setContent(contentView);

        AlertDialog dialog = popupBuilder.create();
        dialog.show();
    }

    public void hide() {
        popup.dismiss();
    }

    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    public boolean isVisible() {
        return popup.isShowing();
    }

    public void show() {

        // Get position offset
        int space = activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_position_x);
        int space2 = activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_position_y);

        // Show popup at offseted position
        popup.showAsDropDown(toggleButton, -space, space2);
    }

    public void toggleAdminMode(boolean adminModeEnabled) {
        // The selected state marks admin mode as active on the menu item.
        adminButton.setSelected(adminModeEnabled);
    }

    public void checkActionsDownloading() {
        // Hides the admin item every time it is called, without checking any download state.
        adminButton.setVisibility(View.GONE);
    }

    public void checkActionsConencted(UserAuthentification.UserDetails user) {
        // Both items start hidden, so a null user or an admin sees neither; teachers get both,
        // test accounts only the admin item, and other account types none.
        accountButton.setVisibility(View.GONE);
        adminButton.setVisibility(View.GONE);

        if (user == null)
            return;

        if(user.isAdmin())
            return;

        switch (user.accountType) {
            case TEACHER:
                adminButton.setVisibility(View.VISIBLE);
                accountButton.setVisibility(View.VISIBLE);
                break;

            case TEST:
                // Show switch button
                adminButton.setVisibility(View.VISIBLE);
                break;

            default:

                break;
        }
    }
}
