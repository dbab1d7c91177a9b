/*
 * Full-screen activity for editing one graphic document, identified by an int id carried in the
 * launching Intent. onCreate reads the document, sets up the rich-text editor API, wires an Editor
 * to its view, its toolbox, rich-text and shape-popup controllers and a tool panel in the left
 * drawer, then loads the document's JSON into an EditorModel and applies its background. While the
 * activity is started, it and its editor are registered on the event bus, so recording clicks open
 * a playback dialog. Each pause renders a thumbnail into the document cover, writes the editor
 * model back as JSON, pushes the document and saves panel settings.
 */
package com.welvitia.editors.graphic;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.welvitia.components.rteditor.RTEditorManager;
import com.welvitia.components.rteditor.rteditor.LinkPopupManager;
import com.welvitia.components.rteditor.rteditor.api.RTApi;
import com.welvitia.components.rteditor.rteditor.api.RTMediaFactoryImpl;
import com.welvitia.components.rteditor.rteditor.api.RTProxyImpl;
import com.welvitia.components.rteditor.toolbar.HorizontalRTToolbar;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.custome.widget.CheckableImageButton;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.AnnotationControllerPanelFragment;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.ToolbarWrapper;
import com.welvitia.reader.annotations.DocumentToolboxController;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.GraphicEditor;
import com.welvitia.reader.annotations.PlaybackDialogFragment;
import com.welvitia.reader.annotations.RichTextEditorController;
import com.welvitia.reader.annotations.ToolPanelController;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.database.PageUtils;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.editor.ShapeActionPopupController;
import com.welvitia.reader.annotations.event.RecordingClickedEvent;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.util.ColorUtils;
import com.welvitia.reader.annotations.util.DocumentUtils;
import com.welvitia.reader.annotations.widget.DocumentEditorView;
import com.dralavio.misc.BusProvider;
import com.squareup.otto.Subscribe;

public class GraphicEditorActivity extends FragmentActivity implements GraphicEditor {

    private DocumentEditorView editorView;
    private EditorModel editorModel;
    private Editor editor;
    private ToggleButton editorMode;

    private DocumentToolboxController toolboxController;
    private RichTextEditorController richTextEditorController;
    private ShapeActionPopupController shapeActionPopupController;
    private ToolPanelController toolPanelController;

    private TextView title;
    private Button action;

    /**
     * Placeholder replaced in onCreate by the document that loadDocument reads.
     */
    private GraphicItemModel graphicDocument = new GraphicItemModel();

    private static final String EXTRA_ID = "extra_id";

    /**
     * The id put here under EXTRA_ID is what loadDocument reads back.
     */
    public static Intent createIntent(int docId) {
        return new Intent(Application.getContext(), GraphicEditorActivity.class)
                .putExtra(EXTRA_ID, docId);
    }

    /**
     * Asks for the microphone only when it is not yet granted; the answer comes back in
     * onRequestPermissionsResult under REQUEST_PERMISSION_RECORD_AUDIO.
     */
    public void checkRuntimePermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSION_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSION_RECORD_AUDIO);
            }
        }
    }

    /**
     * Request code 1, matched in onRequestPermissionsResult to recognise the microphone request.
     */
    private final int REQUEST_PERMISSION_RECORD_AUDIO = 1;

    //check mic permit
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the microphone request code is handled; the user is told by a short toast whether
        // the permission was granted or refused.
        switch (requestCode) {
            case REQUEST_PERMISSION_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission Accordée !", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Permission Refusée !", Toast.LENGTH_SHORT).show();

                }
                return;
            }

        }
    }

    /**
     * Dialog whose OK button requests the given permission through requestPermission.
     */
    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GraphicEditorActivity.this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        GraphicEditorActivity.this.requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    private void requestPermission(String permission, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
    }

    /**
     * Uses editor and editorView, so it must run after initEditor; the viewport is set from the
     * model's frame before the model is handed to the editor.
     */
    private void loadEditorModel() {
        editorModel = PageUtils.loadModel(new IdenticalContext(), graphicDocument.json);
        updateDocumentViewport();
        editor.setModel(editorModel);
    }

    /**
     * The viewport follows the model's frame, then the view is redrawn to match.
     */
    private void updateDocumentViewport() {
        editor.setViewPort(editorModel.getFrame());
        editorView.update();
    }

    /**
     * A portrait resource id of 0 means no background image matched the stored URL, so any
     * previous image is cleared.
     */
    private void initDocumentView() {
        editorView.setBackgroundColor(ColorUtils.stringToColor(graphicDocument.backgroundColor));

        int resId = DocumentUtils.findPortraitBackground(graphicDocument.backgroundPortraitUrl).getPortraitResId();
        if (resId != 0) {
            editorView.setBackgroundImage(BitmapFactory.decodeResource(getResources(), resId));
        } else {
            editorView.setBackgroundImage(null);
        }
    }

    /**
     * Takes the document id from the Intent extras and replaces graphicDocument with the record
     * GraphicItemModel.read returns.
     */
    private void loadDocument() {
        Bundle args = getIntent().getExtras();
        if (args == null || !args.containsKey(EXTRA_ID)) {
            finish();
        }
        graphicDocument = GraphicItemModel.read(args.getInt(EXTRA_ID));
    }

    /**
     * Builds the controllers and links them both ways between editor and view. The tool panel
     * controller is created before the drawer fragment and the toolbox controller so that both
     * receive the same instance.
     */
    private void initEditor() {
        LinkPopupManager.configActivity(this);
        ViewGroup rteToolbarContainer = (ViewGroup) findViewById(R.id.rte_toolbar_container);
        HorizontalRTToolbar rteToolbar = (HorizontalRTToolbar) findViewById(R.id.rte_toolbar);
        // The toolbox gives its place to the rich-text bar while a text is edited.
        final View toolbox = findViewById(R.id.toolbox);
        richTextEditorController = new RichTextEditorController(this, findViewById(R.id.richtext_editor_layout),
                findViewById(R.id.richtext_toolbar_layout), rteToolbarContainer, rteToolbar, new ToolbarWrapper() {
            @Override
            public void show() {
                toolbox.setVisibility(View.VISIBLE);
            }

            @Override
            public void hide() {
                toolbox.setVisibility(View.INVISIBLE);
            }
        });

        editor = new Editor(this);
        editorView = (DocumentEditorView) findViewById(R.id.editor_view);
        // The tool panel opens in the left drawer, as in the consultation screen.
        toolPanelController = new ToolPanelController(this);
        toolPanelController.setToggleButton((CheckableImageButton) findViewById(R.id.toolbox_panel_toggle_button));
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolPanelController.setupCallback(new OnToolbarCheckedCallback() {
            @Override
            public void onChecked(View view) {
                drawer.openDrawer(GravityCompat.START);
            }

            @Override
            public void onUnChecked(View view) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        AnnotationControllerPanelFragment panel = AnnotationControllerPanelFragment.getInstance();
        panel.setupToolpanelController(toolPanelController);
        // commitNow attaches the panel fragment at once, before the toolbox controller is built on
        // top of the tool panel.
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_left, panel).commitNow();
        editor.setToolPanelController(toolPanelController);
        toolboxController = new DocumentToolboxController(this, editor, toolPanelController, findViewById(R.id.toolbox), editorView);
        shapeActionPopupController = new ShapeActionPopupController(editorView, editor);

        // The view listens for editor updates so that model changes are redrawn.
        editor.setOnUpdateListener(editorView);
        editor.setRichTextEditorController(richTextEditorController);
        editor.setShapeActionPopupController(shapeActionPopupController);

        editorView.setEditor(editor);
        editorView.setRichTextEditorController(richTextEditorController);
        editorView.setShapeActionPopupController(shapeActionPopupController);

        toolboxController.showEditor();
    }

    // Returns the height hidden below the visible frame when it exceeds 128dp, otherwise 0
    private int isKeyboardShown(View rootView) {

        final int defaultKeyboardHeightMinDP = 128;

        final Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);

        final DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();



        // Height of the root view below the visible window frame, in pixels.
        int heightDiff = rootView.getBottom() - r.bottom;

        // The 128dp threshold is scaled to pixels: at density 2.0 it is 256 px, so a difference of
        // 600 returns 600 and one of 200 returns 0.
        if (heightDiff > (defaultKeyboardHeightMinDP * metrics.density)) {

            int ch = rootView.getHeight();
            int db = rootView.getBottom();
            int rh = r.height();
            int right = rootView.getHeight() - r.height();
            int bar = db - ch;
            int left = rh + bar;
            int width = rootView.getWidth();


            return heightDiff;
        }

        return 0;

    }

    private void initActionBar() {

        // The title view is found by the support library's title id and shows the document title.
        title = (TextView) ButterKnife.findById(this, android.support.v4.R.id.title);
        title.setText(graphicDocument.getTitle());
    }

    private void updateActionBar(boolean charEnabled) {
        action.setVisibility(charEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public Editor getEditor() {
        return editor;
    }

    @Override
    public ToolPanelController getToolPanelController() {
        return toolPanelController;
    }

    /**
     * The editor toolbox is shown again after a configuration change such as a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toolboxController.showEditor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs full screen, with the status bar hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_graphic_editor);

        // Must come first: loadEditorModel, initDocumentView and initActionBar all read
        // graphicDocument.
        loadDocument();

        RTApi api = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
        // The rich-text editor manager is set up before initEditor builds the
        // RichTextEditorController.
        RTEditorManager.getInstance().init(this, api, savedInstanceState);

        initEditor();
        loadEditorModel();
        initDocumentView();

        initActionBar();
        checkRuntimePermissions();
    }


    @Override
    public void onPause() {
        // Saves on every pause, before the superclass call, so edits are stored whenever the
        // screen leaves the foreground.
        doSaveData();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so bus events reach the activity and
        // editor only while the screen is started.
        BusProvider.getInstance().register(this);
        BusProvider.getInstance().register(editor);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
        BusProvider.getInstance().unregister(editor);
    }


    /**
     * Order: the thumbnail is rendered first, then the model is saved and pushed, then panel
     * settings are stored.
     */
    private void doSaveData() {
        saveThumbImage();
        saveEditorModel();
        PanelControllerFactory.getInstance().saveSettings();
    }

    private void saveThumbImage() {
        // Renders the editor's current content into the document's cover.
        EPUBUtils.render(editor, editorView, graphicDocument.getCover());
    }

    private void saveEditorModel() {
        IdenticalContext context = new IdenticalContext();
        EditorModel model = editor.getModel();
        // The model is serialized back into the document's json field with a fresh
        // IdenticalContext, the same kind loadEditorModel reads with, before push is called.
        graphicDocument.json = PageUtils.saveModel(context, model);
        graphicDocument.push();
    }

    /**
     * Called by the event bus for each RecordingClickedEvent while the activity is registered;
     * opens a playback dialog for the event's source.
     */
    @Subscribe
    public void onRecordingClicked(RecordingClickedEvent event) {
        PlaybackDialogFragment.show(event.source, getSupportFragmentManager());
    }


}
