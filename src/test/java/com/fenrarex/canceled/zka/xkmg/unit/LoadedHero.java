/*
 * Reads LevelMap's current sprite and its stage, and returns the sprite only when that stage is
 * loaded and is the platform's current scene.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.platform.Platform;

/** The rule tests' wait for the hero of the game being run. */
final class LoadedHero {
    private LoadedHero() {}

    /**
     * The hero once it stands in this game's loaded scene, else null: the hero is kept across
     * games, so its stage may still be the last game's.
     */
    static PlayerInventory get() {
        PlayerInventory hero = LevelMap.getCurrentSprite();
        LevelMap stage = hero == null ? null : hero.getStage();
        // A stage whose object list is still null counts as not loaded, and the scene check
        // compares references, so an equal-looking stage from an earlier game still gives null.
        return stage != null && stage.getObjects() != null
                && stage == Platform.getInstance().getSceneAddin().getCurrentScene() ? hero : null;
    }
}
