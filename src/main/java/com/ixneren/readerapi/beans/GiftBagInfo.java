package com.ixneren.readerapi.beans;

import java.io.Serializable;

/**
 * One sign-in gift bag in SignInData's list.
 */
public class GiftBagInfo implements Serializable {
}
