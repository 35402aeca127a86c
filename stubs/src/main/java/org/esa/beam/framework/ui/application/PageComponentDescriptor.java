package org.esa.beam.framework.ui.application;

/**
 * Stand-in for the desktop's page component descriptor: the id, title and help id of a tool view.
 */
public class PageComponentDescriptor {

    private final String id;
    private final String title;
    private final String helpId;

    public PageComponentDescriptor(String id, String title, String helpId) {
        this.id = id;
        this.title = title;
        this.helpId = helpId;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getHelpId() { return helpId; }
}
