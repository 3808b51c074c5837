package com.pritevex.tpzh.bean;

/**
 * Placeholder type of a field the code declares but never fills.
 */
public class FenGeLoadPictureBean {
}
