package com.dallavan.common.model;

/**
 * The chat account of the logged-in user, kept by UserSession.
 */
public class ChatUserVo {
}
