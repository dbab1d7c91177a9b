package com.welvitia.utils;

/**
 * What the reader's pages ask of the screen through the JavaScript bridge
 * (JsInterfaceUtils.JavaScriptInterfaceImpl).
 */
public interface JsInterface {

    /** Resources panel opened or closed (boolean). */
    int CMD_SUMMARY_RESOURCE = 1;
    /** Summary panel opened or closed (boolean). */
    int CMD_SUMMARY = 2;
    /** Page shown, one-based (int). */
    int CMD_GOTOPAGE = 4;
    /** Back button enabled or not (boolean). */
    int CMD_GOBACK = 5;
    /** "My contents" panel opened or closed (boolean). */
    int CMD_VUE_NOMED_PLAN = 6;
    /** Number of items in "my contents" (int). */
    int CMD_VUE_NOMED_PLAN_PAGECOUNT = 7;

    void onClose();

    void onCommand(int type, int value);

    void onCommand(int type, boolean active);

    void toggleToolbar(Boolean show);

    void onDownload(String url);

    void onNavigateToDesktop();
}
