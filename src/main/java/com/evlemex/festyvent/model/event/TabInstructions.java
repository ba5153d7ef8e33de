package com.evlemex.festyvent.model.event;

/**
 * Empty class with no fields or methods; only its type carries meaning.
 */
public class TabInstructions {
}
