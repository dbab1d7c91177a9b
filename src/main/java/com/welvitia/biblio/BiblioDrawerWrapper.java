/*
 * Drives the library screen's side drawer: it makes the main content slide with the drawer, keeps
 * the drawer closed to swipes, and dispatches menu clicks to the activity. Each openDrawer call
 * hooks this wrapper as the click listener of the current menu fragment. onClick runs the action
 * for the clicked id and then closes the drawer. The switch to the class screen waits until the
 * drawer has finished closing.
 */
package com.welvitia.biblio;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welvitia.biblio.drawerfragments.MenuDrawerFragment;
import com.welvitia.components.drawer.AbstractDrawerWrapper;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.shared.Actions;
import com.welvitia.sync.SyncDialogFragment;
import com.welvitia.user.models.UserAuthentification;
import com.dralavio.activities.StudentActivity;
import com.dralavio.activities.TeacherActivity;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.models.User;

public class BiblioDrawerWrapper extends AbstractDrawerWrapper implements
		View.OnClickListener {

	// *************************************************************************************************
	// CONSTRUCTORS
	// *************************************************************************************************

	public BiblioDrawerWrapper(AppCompatActivity activity) {
		super(activity);
	}

	@Override
	public void openDrawer(int aGravity) {
		super.openDrawer(aGravity);

		// The listener is set again on every open, so a menu fragment swapped in since the last
		// open still reports clicks here.
		Fragment menuFragment = this.getCurrentFragment();
		if (menuFragment != null && menuFragment instanceof MenuDrawerFragment) {
			((MenuDrawerFragment) menuFragment).setOnClickListener(this);
		}
	}

	@Override
	public void setUpDrawerLayout(final CustomDrawerLayout mDrawerLayout) {
		// Assigned through the class name, so the layout is held in a static field shared by every
		// wrapper instance.
		BiblioDrawerWrapper.mDrawerLayout = mDrawerLayout;

		BiblioDrawerWrapper.mDrawerLayout
				.addDrawerListener(new DrawerLayout.DrawerListener() {

					@Override
					public void onDrawerSlide(View drawerView, float slideOffset) {
						// Child 0, the content, moves by offset times drawer width: offset 0.5
						// with a 600 px drawer shifts it 300 px, so the content is pushed rather
						// than covered.
						BiblioDrawerWrapper.mDrawerLayout.getChildAt(0)
								.setTranslationX(
										slideOffset
												* drawerView.getMeasuredWidth());
					}

					@Override
					public void onDrawerStateChanged(int newState) {

					}

					@Override
					public void onDrawerOpened(View drawerView) {

					}

					@Override
					public void onDrawerClosed(View drawerView) {

					}
				});
		// Locked closed, the drawer cannot be opened by a swipe; DrawerLayout still lets
		// openDrawer open it from code.
		BiblioDrawerWrapper.mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void registDrawer(int layoutId, Class cls, Integer position) {
		super.registDrawer(layoutId, cls, position);
	};

	@Override
	protected int getDrawerWidth(int gravity) {
		// The same dimension resource sets the width for either gravity, truncated to int.
		return (int) mActivity.getResources().getDimension(
				R.dimen.drawer_width);
	}

	@Override
	public void onClick(View v) {

		// A null view is ignored entirely and the drawer stays open.
		if (v != null) {
			// This local cast shadows the field; this.mActivity still refers to the base field.
			BiblioActivity mActivity = (BiblioActivity) this.mActivity;
			switch (v.getId()) {
			case R.id.drawer_close:

				break;

            case R.id.drawer_profile:
                // The profile dialog gets the stored User for the connected id plus the activity's
                // own connected-user object.
                int mConnectedUserId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
                User mConnectedUser = HelperFactory.getHelper().getUserDAO().getByUserId(mConnectedUserId);
                AlertDialogLoader.showEditProfileDialog(this.mActivity, mConnectedUser, mActivity.getConnectedUser());
                break;

			case R.id.drawer_my_class:

				// Only registers a close listener; the switch happens when the close at the end of
				// onClick finishes.
				this.switchToClass();

				break;

            case R.id.drawer_contact:

                Actions.navigateToContact(mActivity, mActivity.getConnectedUser());
                break;

            case R.id.drawer_delete_epubs:

                mActivity.deleteEpubs();
                break;

			case R.id.drawer_help:

				Actions.navigateToHelp(mActivity);
				break;

			case R.id.drawer_disconnect:

				mActivity.getUserConnectionController().build().show();
				break;

            case R.id.drawer_save_restore:
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                SyncDialogFragment dialog = SyncDialogFragment.newInstance();
                dialog.show(fragmentManager, null);
                break;

			case R.id.drawer_cgu:

				// The three legal pages are bundled HTML assets shown in a web view dialog.
				AlertDialogLoader.showWebViewDialog(this.mActivity,
						this.mActivity.getString(R.string.menu_cgu),
						"file:///android_asset/cgu.html");

				break;

			case R.id.drawer_legal_notice:

				AlertDialogLoader.showWebViewDialog(this.mActivity,
						this.mActivity.getString(R.string.menu_legal_notices),
						"file:///android_asset/mentionslegales.html");

				break;

			case R.id.drawer_privacy_policy:

				AlertDialogLoader.showWebViewDialog(this.mActivity,
						this.mActivity.getString(R.string.menu_privacy_policy),
						"file:///android_asset/chartedonneesperso.html");

				break;

			case R.id.drawer_about:

				BiblioMenuController.showAboutPopup(this.mActivity, mActivity.getConnectedUser());
				break;

			// Close, home and unmatched ids do nothing but still fall through to the close below.
			case R.id.drawer_home:

				break;

			default:
				break;
			}

			this.closeLeftDrawer(false);
		}

	}

	// *************************************************************************************************
	// UTILITY
	// *************************************************************************************************
	private void switchToClass() {
		DrawerLayout.SimpleDrawerListener listener = new DrawerLayout.SimpleDrawerListener() {

			@Override
			public void onDrawerClosed(View drawerView) {

				// Removing itself first makes the listener run once, so later closes do not launch
				// the activity again.
				mDrawerLayout.removeDrawerListener(this);

				Intent mIntent;
				UserAuthentification.UserRole connectedUserRole = ((BiblioActivity) mActivity).getConnectedUser().getUserRole();

				// A pupil account type or pupil role opens the student screen; anything else opens
				// the teacher screen.
				if (((BiblioActivity) mActivity).getConnectedUser().accountType == UserAuthentification.UserAccountType.PUPIL
						|| connectedUserRole == UserAuthentification.UserRole.pupil) {

					mIntent = new Intent(mActivity, StudentActivity.class);

				} else {
					mIntent = new Intent(mActivity, TeacherActivity.class);
				}

				// The flag and the zero transition suppress the animation, and finish takes the
				// library screen off the back stack.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(0, 0);
				mActivity.finish();
			}
		};

		mDrawerLayout.addDrawerListener(listener);
	}
}
