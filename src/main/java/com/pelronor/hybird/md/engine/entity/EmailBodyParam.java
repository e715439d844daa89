/*
 * Plain holder of an email: recipients, subject, body text and attachments.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.List;

public class EmailBodyParam {
    public List<String> recipients;
    public String subject;
    public String body;
    public List<String> attachments;
}
