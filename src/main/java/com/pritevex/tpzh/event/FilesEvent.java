package com.pritevex.tpzh.event;

/**
 * Asks the files tab to reload its list.
 */
public class FilesEvent {
}
