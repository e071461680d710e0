/*
 * Holds a text and a count that are set once at construction and read through getters; no setters
 * exist.
 */
package com.milerio.bluepiano.barcodekbd.feedback;

public class FeedbackTone {
    private String text;
    private int count;
    public FeedbackTone(String text, int count) {
        this.text = text;
        this.count = count;
    }
    public String getText() {
        return text;
    }
    public int getCount() {
        return count;
    }
}
