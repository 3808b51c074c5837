package com.pritevex.tpzh.bean;

/**
 * Placeholder type of a list the code declares but never fills.
 */
public class LocalFileBean {
}
