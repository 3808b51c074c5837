package com.pritevex.tpzh.bean;

/**
 * Answer of an endpoint whose data the app does not read; only code and msg are kept.
 */
public class SinglePackageBean extends BaseSocketBean {
}
