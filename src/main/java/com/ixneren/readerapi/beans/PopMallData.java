package com.ixneren.readerapi.beans;

import java.io.Serializable;

/**
 * One entry of the gift's popMall list.
 */
public class PopMallData implements Serializable {
}
