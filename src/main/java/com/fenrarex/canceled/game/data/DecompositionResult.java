package com.fenrarex.canceled.game.data;

/**
 * What a decomposition gives back; each one is a core.data.PartsElement.
 */
public abstract class DecompositionResult {
}
