package com.welvitia.reader.annotations.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.database.PageUtils;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.DocumentBackground;
import com.welvitia.reader.annotations.panel.PaletteHolder;
import com.welvitia.reader.annotations.util.ColorUtils;
import com.welvitia.reader.annotations.util.DocumentSizeHolder;
import com.welvitia.reader.annotations.util.DocumentUtils;
import com.welvitia.reader.annotations.widget.PaletteView;

/**
 * Popup asking for the title, the page format (one of the DocumentSizeHolder sizes), the background
 * pattern and the background colour of a graphic document. Subclasses give the popup title, the
 * values shown first and what is done with the values once confirmed.
 */
abstract class AbstractDocumentFormatDialog {

    /**
     * Radio buttons of the format group, index for index with FORMATS.
     */
    private static final int[] FORMAT_IDS = {
            R.id.format_portrait_small,
            R.id.format_portrait_large,
            R.id.format_landscape_small,
            R.id.format_landscape_large};

    private static final Rect[] FORMATS = {
            DocumentSizeHolder.PORTRAIT_SMALL,
            DocumentSizeHolder.PORTRAIT_LARGE,
            DocumentSizeHolder.LANDSCAPE_SMALL,
            DocumentSizeHolder.LANDSCAPE_LARGE};

    /**
     * Radio buttons of the background group, index for index with BACKGROUNDS.
     */
    private static final int[] BACKGROUND_IDS = {
            R.id.background_empty,
            R.id.background_grid,
            R.id.background_line};

    private static final DocumentBackground[] BACKGROUNDS = {
            DocumentBackground.EMPTY,
            DocumentBackground.GRID,
            DocumentBackground.LINE};

    protected final Context context;
    protected final AbstractBaseContextController controller;

    AbstractDocumentFormatDialog(Context context, AbstractBaseContextController controller) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * String resource of the popup title.
     */
    protected abstract int getDialogTitle();

    protected String getInitialTitle() {
        return "";
    }

    protected Rect getInitialFormat() {
        return DocumentSizeHolder.PORTRAIT_SMALL;
    }

    protected DocumentBackground getInitialBackground() {
        return DocumentBackground.EMPTY;
    }

    /**
     * Null selects the first colour of the document palette.
     */
    protected Integer getInitialColor() {
        return null;
    }

    /**
     * Called once the popup is closed with a title that is not blank.
     *
     * @param finishButton the button that confirmed the popup
     * @param format       a copy of the chosen size, free to be kept as a frame
     */
    protected abstract void onFinish(View finishButton, String title, Rect format, DocumentBackground background, int color);

    public void show() {
        PopupBuilder dialogBuilder = new PopupBuilder(context);
        dialogBuilder.setTitle(context.getString(getDialogTitle()));
        LayoutInflater inflater = LayoutInflater.from(context);
        View body = inflater.inflate(R.layout.popup_document_create_graphic, null);
        dialogBuilder.setContent(body);

        View footer = inflater.inflate(R.layout.popup_shared_footer_valid_finish_cancel, null);
        dialogBuilder.setFooter(footer);

        final AlertDialog dialog = dialogBuilder.create();

        final EditText title = (EditText) body.findViewById(R.id.popup_document_title);
        final RadioGroup formatGroup = (RadioGroup) body.findViewById(R.id.popup_document_format);
        final RadioGroup backgroundGroup = (RadioGroup) body.findViewById(R.id.popup_document_background);
        final PaletteView palette = (PaletteView) body.findViewById(R.id.popup_document_palette);
        palette.setColors(PaletteHolder.DOCUMENT);

        title.setText(getInitialTitle());
        formatGroup.check(FORMAT_IDS[indexOf(FORMATS, getInitialFormat())]);
        backgroundGroup.check(BACKGROUND_IDS[indexOf(BACKGROUNDS, getInitialBackground())]);
        // A colour that is not in the palette leaves no swatch checked; it is then kept as it is.
        final int initialColor = getInitialColor() != null ? getInitialColor() : palette.getColor(0);
        palette.selectColor(initialColor);

        footer.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        footer.findViewById(R.id.popup_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String titleString = title.getText().toString();
                // Same rule as the note and folder popups: a blank title keeps the popup open and
                // marks the field red.
                if (!titleString.trim().isEmpty()) {
                    dialog.dismiss();

                    Rect format = FORMATS[indexOfId(FORMAT_IDS, formatGroup.getCheckedRadioButtonId())];
                    DocumentBackground background = BACKGROUNDS[indexOfId(BACKGROUND_IDS, backgroundGroup.getCheckedRadioButtonId())];
                    Integer color = palette.getCurrentColor();
                    onFinish(view, titleString, new Rect(format), background, color != null ? color : initialColor);
                } else {
                    title.setBackgroundResource(R.drawable.edittext_error);
                    title.setTextColor(context.getResources().getColor(R.color.red));
                }
            }
        });

        dialog.show();
    }

    /**
     * Draws the graphic's background and shapes into its cover file, as the sync restore does, so
     * the grid thumbnail and the consultation page show the new format at once.
     */
    protected static void renderCover(Context context, GraphicItemModel graphic) {
        EditorModel editorModel = PageUtils.loadModel(new IdenticalContext(), graphic.json);
        int color = ColorUtils.stringToColor(graphic.backgroundColor);
        DocumentBackground background = findBackground(graphic.backgroundPortraitUrl);
        Bitmap backgroundImage = null;
        if (background.getPortraitResId() != 0) {
            backgroundImage = BitmapFactory.decodeResource(context.getResources(), background.getPortraitResId());
        }
        EPUBUtils.render(editorModel, backgroundImage, color, graphic.getCover());
    }

    /**
     * The background whose portrait url is url; EMPTY when none matches.
     */
    protected static DocumentBackground findBackground(String url) {
        DocumentBackground background = DocumentUtils.findPortraitBackground(url);
        return background != null ? background : DocumentBackground.EMPTY;
    }

    /**
     * The format equal to size; PORTRAIT_SMALL when none matches.
     */
    protected static Rect findFormat(Rect size) {
        Rect format = size == null ? null : DocumentSizeHolder.findBySize(new Rect(size.width(), size.height()));
        return format != null ? format : DocumentSizeHolder.PORTRAIT_SMALL;
    }

    private static int indexOf(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }

    private static int indexOfId(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return 0;
    }
}
