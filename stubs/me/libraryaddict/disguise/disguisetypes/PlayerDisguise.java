// Stand-in for the LibsDisguises API (not served here); see README.md.
package me.libraryaddict.disguise.disguisetypes;

import me.libraryaddict.disguise.disguisetypes.watchers.PlayerWatcher;

/**
 * Shows an entity as a player of the given name.
 */
public class PlayerDisguise extends Disguise {
    private final String name;
    private final PlayerWatcher watcher = new PlayerWatcher();

    public PlayerDisguise(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public PlayerWatcher getWatcher() {
        return watcher;
    }

    // The name tag and the tab list are shown by clients, which the stand-in has none of.
    public void setNameVisible(boolean nameVisible) {
    }

    public void setDisplayedInTab(boolean displayedInTab) {
    }
}
