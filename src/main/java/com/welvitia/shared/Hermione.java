package com.welvitia.shared;

public class Hermione {

    public static String search(String hrefString) {
        return "{'eventType': 'goto', 'url': '/reader/textbook/" + hrefString + "/search'}";
    }

    public static String toogleSummary(boolean open) {
        return "{eventType: \"toggleSummary\", summary: \"textbook\", open: " + open + "}";
    }

    public static String toogleResource(boolean open) {
        return "{eventType: \"toggleSummary\", summary: \"resource\", open: " + open + "}";
    }

    public static String toogleMyContents(boolean open) {
        return "{eventType: \"toggleMyContents\", open: " + open + "}";
    }

    public static String gotoPage(int pageNumber) {
        return "{eventType: \"gotoPage\", index: " + pageNumber + "}";
    }

    public static String back() {
        return "{'eventType': 'goBack'}";
    }
}
