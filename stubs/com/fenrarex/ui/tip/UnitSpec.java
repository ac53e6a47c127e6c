// Stand-in for the maker's UI toolkit (com.fenrarex.ui.tip.UnitSpec): describes the unit a
// UnitContext builds an animation for. No member of it is called by the engine.
package com.fenrarex.ui.tip;

public class UnitSpec {
}
