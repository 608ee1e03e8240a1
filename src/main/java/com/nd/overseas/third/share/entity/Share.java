/*
 * The keys under which share plug-ins are registered and looked up.
 */
package com.nd.overseas.third.share.entity;

/**
 * Share platforms.
 */
public enum Share {
    FACEBOOK,
    WHATSAPP
}
