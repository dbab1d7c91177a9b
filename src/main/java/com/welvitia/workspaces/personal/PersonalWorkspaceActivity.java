/*
 * Hosts the personal workspace screen: a full-screen layout with a toolbar, two drawers and a
 * fragment container that shows the current context of PersonalWorkspaceController's navigation
 * stack. onCreate builds the toolbar and drawer wrappers and hands this activity to the singleton
 * controller. onStart pushes a folder context taken from the intent, once per intent, and onResume
 * wires the toolbar buttons, registers both drawers and refreshes the current context. Back pops
 * the stack and puts the new current context's view into the container. A global layout listener
 * watches for the soft keyboard closing and updates the current context when it does.
 */
package com.welvitia.workspaces.personal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.welvitia.biblio.drawerfragments.MenuDrawerFragment;
import com.welvitia.comparator.ProjectorActivity;
import com.welvitia.context.folder.FolderController;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.shared.ActivityBase;
import com.welvitia.workspaces.personal.drawerfragments.CoursCarttableFragment;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PersonalWorkspaceActivity extends ActivityBase {

    /**
     * Intent extra holding the folder id that onStart opens. A missing extra gives -1.
     */
    public static final String TAG_LAST_CONSULT_FOLDER_ID = "last_consult_folder_id";
    private ToolbarWorkspaceWrapper toolbarWrapper;
    private DrawerWorkspaceWrapper drawerWorkspaceWrapper;

    /**
     * Intent extra whose value is forwarded to the cart table drawer under the argument key
     * "tag_ean".
     */
    public static final String TAG_CURRENT_EPUB_EAN = "current_epub_ean";
    public static final String TAG_CONTEXT = "PersonalWorkspace_CONTEXT";
    public static final String TAG_CONTEXT_ID = "PersonalWorkspace_ID";

    public static final String CONTEXT_BOOK_DOCUMENTS = "CONTEXT_BOOK_DOCUMENTS";

    public static final String CONTEXT_BOOK_NOTES = "CONTEXT_BOOK_NOTES";

    @Override
    public void onBackPressed() {

        // At the root of the navigation stack, back closes the activity. super.onBackPressed would
        // first pop the fragment transactions that each folder change adds to the back stack.
        if (PersonalWorkspaceController.getInstance().getNavigation().hasHistory()) {

            // After the pop, getCurrent returns the context that was below the popped one, and the
            // container is rebuilt from that context's createView.
            PersonalWorkspaceController
                    .getInstance()
                    .getNavigation()
                    .pop();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(
                    R.id.document_fragment_container,
                    PersonalWorkspaceController
                            .getInstance()
                            .getNavigation()
                            .getCurrent()
                            .createView()
            );
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.addToBackStack(null);
            // commitAllowingStateLoss does not throw if the activity state was already saved,
            // unlike the plain commit used when contexts are started.
            transaction.commitAllowingStateLoss();

            // Refreshes the restored context once it is back on top.
            PersonalWorkspaceController.getInstance().doRefreshUI();
        } else {
            finish();
        }
    }

    /**
     * Kept across stop and start, so returning to the activity does not push a second folder
     * context. onNewIntent resets it so that the next onStart opens the new intent's folder.
     */
    private boolean folderContextStarted = false;

    @Override
    protected void onStart() {

        // Read before super.onStart. It falls back to -1 with no intent or no extra. A folder
        // context is pushed only once per intent.
        int folderId = getIntent() != null ? getIntent().getIntExtra(TAG_LAST_CONSULT_FOLDER_ID, -1) : -1;

        super.onStart();


        if (!folderContextStarted) {
            // startFolderContext pushes onto the stack rather than replacing its contents, which
            // is why repeated calls would pile up folder contexts.
            PersonalWorkspaceController.getInstance().startFolderContext(folderId);
            folderContextStarted = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Calls update on the current context, if there is one, after the configuration change.
        PersonalWorkspaceController.getInstance().doRefreshUI();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature is requested before setContentView, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.workspace_activity);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        // Both wrappers are built before the controller is initialised. The drawer wrapper reads
        // the connected user from the database in its constructor.
        this.toolbarWrapper = new ToolbarWorkspaceWrapper(this);
        this.drawerWorkspaceWrapper = new DrawerWorkspaceWrapper(this);

        // On the first call this creates the singleton. On later calls it keeps the existing
        // navigation stack and only swaps in this activity and context.
        PersonalWorkspaceController.init(this, this);

        // The listener returns false, so it never consumes touches and events go on to the
        // container's normal handling.
        ButterKnife
                .findById(this, R.id.document_fragment_container)
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

        View activityRootView = findViewById(R.id.drawer_layout);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Remembers, across layout passes, whether the keyboard was seen open, so the update
            // below runs only on the change from shown to hidden.
            boolean keybordIsShown = false;

            @Override
            public void onGlobalLayout() {

                // Keyboard height in pixels, or 0 when the height difference is under the
                // threshold.
                int keyboardHeight = isKeyboardShown(activityRootView);

                View contentView = getWindow().findViewById(android.R.id.content);
                int totalHeight = contentView.getTop();

                // Repeated layout passes while the keyboard stays hidden do not call update again,
                // because the flag is cleared on the first one.
                if (keybordIsShown == true && keyboardHeight <= 0) {

                    PersonalWorkspaceController
                            .getInstance()
                            .getNavigation()
                            .getCurrent()
                            .update();

                    keybordIsShown = false;

                } else if (keyboardHeight > 0) {

                    keybordIsShown = true;
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // setIntent lets the next onStart read the new extras. A null intent leaves both the
        // intent and the flag unchanged.
        if (intent != null) {
            this.setIntent(intent);
            folderContextStarted = false;
        }
    }

    /**
     * Will be used to detect keyboard overlay.
     *
     * @param rootView
     * @return Keyboard height.
     */

    private int isKeyboardShown(View rootView) {
        /* Minimum soft keyboard height, in dp */
        final int SOFT_KEYBOARD_MIN_HEIGHT = 128;

        Rect r = new Rect();

        // r is filled with the part of the window that is still visible, whose bottom rises when a
        // keyboard covers the screen.
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        /* heightDiff = rootView bottom - visible frame bottom */
        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        boolean isKeyboardShown = heightDiff > (int) (SOFT_KEYBOARD_MIN_HEIGHT * dm.density);

        if (isKeyboardShown) {

            // The returned value is the root height minus the frame height: for a 1600 px root
            // with a 1000 px frame, 600.
            int keyboardHeight = rootView.getHeight() - r.height();

            int keyboardWidth = rootView.getWidth();

            return keyboardHeight;

        } else {

            return 0;
        }
    }

    /**
     * A fresh callback is built on every onResume, and the same instance is bound to all three
     * toolbar buttons.
     */
    private OnToolbarCheckedCallback createOnCheckedCallback() {

        return new OnToolbarCheckedCallback() {

            private int defaultCarttableIndex = 0;

            @Override
            public void onChecked(View btnView) {

                if (btnView != null) {

                    switch (btnView.getId()) {

                        case R.id.workspace_toolbar_cart_table:
                            // The EAN is forwarded only when the current intent carries it.
                            // Otherwise no drawer arguments are set here before the drawer opens.
                            if (getIntent() != null && getIntent().hasExtra(TAG_CURRENT_EPUB_EAN)) {

                                Bundle args = new Bundle();
                                args.putString("tag_ean", getIntent().getStringExtra(TAG_CURRENT_EPUB_EAN));
                                drawerWorkspaceWrapper.setupDrawerArgs(args);
                            }
                            // Opens the drawer for the dynamic content layout, which onResume
                            // registers on the END side without sliding the main screen.
                            drawerWorkspaceWrapper.openDrawer(R.layout.fragment_drawer_dynamic_content);
                            break;

                        case R.id.workspace_toolbar_projection:

                            // The projection button expects the current context to be a
                            // FolderController, because the cast throws for any other context
                            // type.
                            FolderController navigation = (FolderController) PersonalWorkspaceController.getInstance().getNavigationStackController().getCurrent();

                            List<AbstractDocumentItemModel> items = navigation.getItems();
                            List<AbstractDocumentItemModel> docs = new ArrayList<>();

                            // Folders are dropped and documents keep their order: [folder A, doc
                            // B, folder C, doc D] projects [B, D].
                            for (AbstractDocumentItemModel item : items) {
                                if (item instanceof FolderItemModel) {
                                    continue;
                                }
                                docs.add(item);
                            }

                            Intent projectorIntent = ProjectorActivity.createIntent(docs, ProjectorActivity.ProjectionMode.PROJECTION);
                            startActivity(projectorIntent);

                            break;

                        case R.id.workspace_toolbar_help:

                            // Opens the online help page in whichever app handles ACTION_VIEW for
                            // that URI.
                            Intent helpIntent = new Intent(Intent.ACTION_VIEW);
                            helpIntent.setData(Uri.parse("https://support.example/aide-en-ligne/"));
                            startActivity(helpIntent);
                            break;

                        default:
                            break;
                    }
                }
            }

            @Override
            public void onUnChecked(View btnView) {

                if (btnView != null) {

                    if (btnView.getId() == R.id.workspace_toolbar_cart_table) {
                        // Unchecking the cart table button closes the right drawer. Other buttons
                        // do nothing when unchecked.
                        DrawerWorkspaceWrapper.closeRightDrawer(true);
                    }
                }
            }
        };
    }

    @Override
    protected  void onStop(){

        // Every drawer is closed before the activity stops.
        DrawerWorkspaceWrapper.closeAllDrawer();
        super.onStop();
    }

    @Override
    public void onResume() {

        // All toolbar and drawer wiring is redone on every resume, including registDrawer, which
        // overwrites each class's slide flag.
        toolbarWrapper.setUpMainToolbar(R.id.workspace_toolbar);

        OnToolbarCheckedCallback onToolCallback = createOnCheckedCallback();

        toolbarWrapper.bindOnClickCallback(R.id.workspace_toolbar_projection, onToolCallback);
        toolbarWrapper.bindOnClickCallback(R.id.workspace_toolbar_cart_table, onToolCallback);
        toolbarWrapper.bindOnClickCallback(R.id.workspace_toolbar_help, onToolCallback);
        toolbarWrapper.bindHomeView(findViewById(R.id.toolbar_burger_menu));
        toolbarWrapper.setOnHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawerWorkspaceWrapper.openDrawer(R.layout.fragment_drawer_biblio);
            }
        });

        // The drawer layout is handed to the wrapper before registDrawer, so the wrapper's layout
        // field is set when drawers are registered.
        drawerWorkspaceWrapper.setUpDrawerLayout((CustomDrawerLayout) findViewById(R.id.drawer_layout));
        drawerWorkspaceWrapper.registDrawer(R.layout.fragment_drawer_biblio, MenuDrawerFragment.class, Gravity.START, true);
        drawerWorkspaceWrapper.registDrawer(R.layout.fragment_drawer_dynamic_content, CoursCarttableFragment.class, Gravity.END, false);

        // The base onResume runs after all wiring is done, and the current context is refreshed
        // last.
        super.onResume();

        PersonalWorkspaceController.getInstance().doRefreshUI();
    }

    public void hidePopups() {

    }
}
