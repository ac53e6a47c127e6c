// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.EventHub): the event object handed to
// dispose listeners.
package com.fenrarex.ui.event;

public class EventHub {
}
