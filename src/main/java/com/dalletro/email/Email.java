package com.dalletro.email;

/**
 * 邮件 (the element type of Env.emailsCommon)
 */
public class Email {
}
