// Stand-in for the maker's UI toolkit (com.fenrarex.gui.core.Handler): the common type of every
// listener object a control keeps in its by-name handler cache.
package com.fenrarex.gui.core;

public interface Handler {
}
