/*
 * Two public strings carry a card type code and its title.
 */
package com.dallavan.family.model;

/**
 * A hospital card type (auth/hinfo/getCardList); the field name cardype is the server's.
 */
public class CardTypeVo {
    public String cardype;
    public String cardtypetitle;
}
