package com.pritevex.tpzh.event;

/**
 * Asks the personal information screen to close (after the account was cancelled).
 */
public class PersonalInForEvent {
}
