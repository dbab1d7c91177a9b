package com.dralavio.misc;

/**
 * Failure of a classroom task, with the title and the message of the dialog that reports it.
 */
public class TaskException extends Exception {

    private final String title;

    public TaskException(String title, String message) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
