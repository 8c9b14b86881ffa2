package com.ixneren.readerapi.beans;

import java.io.Serializable;

/**
 * One entry of the gift's popMall list; the code only tests whether the list is empty, so no
 * field of an entry is read.
 */
public class PopMallData implements Serializable {
}
