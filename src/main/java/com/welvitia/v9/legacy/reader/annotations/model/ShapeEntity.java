/*
 * Top-level record for one annotation shape: its frame, rotation angle, rank, flags for rotating,
 * resizing and moving, and one nullable slot for each kind of content, from lines and text areas
 * to links and recordings. Gson fills only the slots whose keys appear in the JSON. Nothing here
 * limits how many slots are set, so readers must null-check each one.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

public class ShapeEntity {

    @SerializedName("frame")
    protected RectEntity frame;
    /**
     * The four permission flags default to false when their keys are missing, so an incomplete
     * record reports false from canRotate, canProportionallyResize, canFreeResize and canMove.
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
     * Stored as a float, with no unit conversion or range check here; a missing key gives 0.
     */
    @SerializedName("angle")
    protected float angle;
    /**
     * A plain int with no ordering enforced in this class; a missing key gives 0, so several
     * shapes can share that rank.
     */
    @SerializedName("rank")
    protected int rank;
    @SerializedName("line")
    protected LineEntity line;
    /**
     * Several JSON keys differ from the field names: "highlighter", "textArea",
     * "captureComponent", "recordingComponent" and "resourceComponent" map to highlight, text,
     * capture, recording and resource.
     */
    @SerializedName("highlighter")
    protected HighlightEntity highlight;
    @SerializedName("textArea")
    protected TextEntity text;
    @SerializedName("form")
    protected FormEntity form;
    @SerializedName("link")
    protected LinkEntity link;
    @SerializedName("captureComponent")
    protected CaptureEntity capture;
    @SerializedName("recordingComponent")
    protected RecordingEntity recording;
    @SerializedName("resourceComponent")
    protected ResourceEntity resource;
    @SerializedName("pencil")
    protected PencilEntity pencil;
    @SerializedName("rubber")
    protected RubberEntity rubber;

    public ShapeEntity() {
    }

    /**
     * Returns the stored reference itself, so changes to the returned RectEntity change this
     * shape.
     */
    public RectEntity getFrame() {
        return frame;
    }

    public void setFrame(RectEntity frame) {
        this.frame = frame;
    }

    public boolean canRotate() {
        return canRotate;
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public boolean canProportionallyResize() {
        return canProportionallyResize;
    }

    public void setCanProportionallyResize(boolean canProportionallyResize) {
        this.canProportionallyResize = canProportionallyResize;
    }

    public boolean canFreeResize() {
        return canFreeResize;
    }

    public void setCanFreeResize(boolean canFreeResize) {
        this.canFreeResize = canFreeResize;
    }

    public boolean canMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Each setter replaces one slot without clearing the others, so changing a shape's kind means
     * setting the old slot to null as well.
     */
    public PencilEntity getPencil() {
        return pencil;
    }

    public void setPencil(PencilEntity pencil) {
        this.pencil = pencil;
    }

    public LineEntity getLine() {
        return line;
    }

    public void setLine(LineEntity line) {
        this.line = line;
    }

    public HighlightEntity getHighlight() {
        return highlight;
    }

    public void setHighlight(HighlightEntity highlight) {
        this.highlight = highlight;
    }

    public TextEntity getText() {
        return text;
    }

    public void setText(TextEntity text) {
        this.text = text;
    }

    public FormEntity getForm() {
        return form;
    }

    public void setForm(FormEntity form) {
        this.form = form;
    }

    public LinkEntity getLink() {
        return link;
    }

    public void setLink(LinkEntity link) {
        this.link = link;
    }

    public CaptureEntity getCapture() {
        return capture;
    }

    public void setCapture(CaptureEntity capture) {
        this.capture = capture;
    }

    public RecordingEntity getRecording() {
        return recording;
    }

    public void setRecording(RecordingEntity recording) {
        this.recording = recording;
    }

    public ResourceEntity getResource() {
        return resource;
    }

    public void setResource(ResourceEntity resource) {
        this.resource = resource;
    }

    public RubberEntity getRubber() {
        return rubber;
    }

    public void setRubber(RubberEntity rubber) {
        this.rubber = rubber;
    }
}
