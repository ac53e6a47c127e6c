// Stand-in for the host platform's text ticker: a Font of its own that a text pager measures and
// draws its scrolling text with.
package com.fenrarex.transfer.timing;

import com.fenrarex.transfer.media.Font;

public class Ticker extends Font {
}
