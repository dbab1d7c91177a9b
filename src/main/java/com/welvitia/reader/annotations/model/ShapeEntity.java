/*
 * Holds one placed element of an annotation page: its frame, rotation angle and rank, four flags
 * for which edits are allowed, and one field per kind of content, from pencil strokes to text,
 * forms, links, captures, recordings, resources and the rubber. Each field is annotated with its
 * JSON key, and several keys differ from the field name, such as highlighter, textArea and the
 * three Component keys. Object fields keep Java's default of null until set, while the flags start
 * false and angle and rank start at 0. The shown code does not check how many content fields are
 * set at once.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

/**
 * Objet décrivant une annotation ou une forme.
 */
public class ShapeEntity {

    @SerializedName("frame")
    protected RectEntity frame;

    /**
     * Each permission flag stays false until it is set.
     */
    @SerializedName("canRotate")
    protected boolean canRotate;

    @SerializedName("canProportionallyResize")
    protected boolean canProportionallyResize;

    @SerializedName("canFreeResize")
    protected boolean canFreeResize;

    @SerializedName("canMove")
    protected boolean canMove;

    /**
     * Stored as given, with no normalisation to a range.
     */
    @SerializedName("angle")
    protected float angle;

    @SerializedName("rank")
    protected int rank;

    @SerializedName("pencil")
    protected PencilEntity pencil;

    @SerializedName("line")
    protected LineEntity line;

    /**
     * The key highlighter differs from the field name highlight, so renaming the field keeps the
     * JSON format, but changing the annotation string stops existing JSON from mapping to it.
     */
    @SerializedName("highlighter")
    protected HighlightEntity highlight;

    @SerializedName("textArea")
    protected TextEntity text;

    @SerializedName("form")
    protected FormEntity form;

    @SerializedName("link")
    protected LinkEntity link;

    /**
     * The three Component keys each hold a wrapper whose own nested key carries the item itself.
     */
    @SerializedName("captureComponent")
    protected CaptureEntity capture;

    @SerializedName("recordingComponent")
    protected RecordingEntity recording;

    @SerializedName("resourceComponent")
    protected ResourceEntity resource;

    @SerializedName("rubber")
    protected RubberEntity rubber;


    public RectEntity getFrame() {
        return frame;
    }

    public void setFrame(RectEntity pFrame) {
        frame = pFrame;
    }

    /**
     * The flag accessors use canX names rather than get or is prefixes; Gson reads the fields, not
     * these methods.
     */
    public boolean canRotate() {
        return canRotate;
    }

    public void setCanRotate(boolean pCanRotate) {
        canRotate = pCanRotate;
    }

    public boolean canProportionallyResize() {
        return canProportionallyResize;
    }

    public void setCanProportionallyResize(boolean pCanProportionallyResize) {
        canProportionallyResize = pCanProportionallyResize;
    }

    public boolean canFreeResize() {
        return canFreeResize;
    }

    public void setCanFreeResize(boolean pCanFreeResize) {
        canFreeResize = pCanFreeResize;
    }

    public boolean canMove() {
        return canMove;
    }

    public void setCanMove(boolean pCanMove) {
        canMove = pCanMove;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float pAngle) {
        angle = pAngle;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int pRank) {
        rank = pRank;
    }

    public PencilEntity getPencil() {
        return pencil;
    }

    public void setPencil(PencilEntity pPencil) {
        pencil = pPencil;
    }

    public LineEntity getLine() {
        return line;
    }

    public void setLine(LineEntity pLine) {
        line = pLine;
    }

    public HighlightEntity getHighlight() {
        return highlight;
    }

    public void setHighlight(HighlightEntity pHighlight) {
        highlight = pHighlight;
    }

    public TextEntity getText() {
        return text;
    }

    public void setText(TextEntity pText) {
        text = pText;
    }

    public FormEntity getForm() {
        return form;
    }

    public void setForm(FormEntity pForm) {
        form = pForm;
    }

    public LinkEntity getLink() {
        return link;
    }

    public void setLink(LinkEntity pLink) {
        link = pLink;
    }

    public CaptureEntity getCapture() {
        return capture;
    }

    public void setCapture(CaptureEntity pCapture) {
        capture = pCapture;
    }

    public RecordingEntity getRecording() {
        return recording;
    }

    public void setRecording(RecordingEntity pRecording) {
        recording = pRecording;
    }

    public ResourceEntity getResource() {
        return resource;
    }

    public void setResource(ResourceEntity pResource) {
        resource = pResource;
    }

    public RubberEntity getRubber() {
        return rubber;
    }

    public void setRubber(RubberEntity pRubber) {
        rubber = pRubber;
    }
}
