package com.solvalin.wordsaying.request;

/** The body of a feedback post: what the user wrote and how to reach them. */
public class FeedbackBody {
    private String content;
    private String contact;

    public FeedbackBody(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }
}
