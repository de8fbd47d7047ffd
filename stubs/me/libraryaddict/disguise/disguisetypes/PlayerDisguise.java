// Stand-in for the LibsDisguises API (not served here); see README.md.
package me.libraryaddict.disguise.disguisetypes;

import me.libraryaddict.disguise.disguisetypes.watchers.PlayerWatcher;

/**
 * Shows an entity as a player of the given name.
 */
public class PlayerDisguise extends Disguise {
    private final String name;
    private final PlayerWatcher watcher = new PlayerWatcher();
    private boolean nameVisible;
    private boolean displayedInTab;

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

    public boolean isNameVisible() {
        return nameVisible;
    }

    public void setNameVisible(boolean nameVisible) {
        this.nameVisible = nameVisible;
    }

    public boolean isDisplayedInTab() {
        return displayedInTab;
    }

    public void setDisplayedInTab(boolean displayedInTab) {
        this.displayedInTab = displayedInTab;
    }
}
