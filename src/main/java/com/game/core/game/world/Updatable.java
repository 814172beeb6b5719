/*
 * Per-tick callback that Game keeps in its entity list, given elapsed seconds.
 */
package com.game.core.game.world;

public interface Updatable {
    void update(Game game, float delta);
}
