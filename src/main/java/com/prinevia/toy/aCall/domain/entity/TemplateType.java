/*
 * Int codes for template kinds, matching TemplateItem.TYPE_SMS and TYPE_MAIL.
 */
package com.prinevia.toy.aCall.domain.entity;

public class TemplateType {
    public static final int SMS_TYPE = 0 ;
    public static final int MAIL_TYPE = 1 ;
}
