// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.block.data;

public interface Openable extends BlockData {
    boolean isOpen();

    void setOpen(boolean open);
}
