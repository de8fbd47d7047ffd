// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;

/**
 * One position of a world. Doors, fence gates and trapdoors get Openable data, shut at first.
 */
public class Block {
    private BlockData data = new Data(Material.AIR);

    public Material getType() {
        return data.getMaterial();
    }

    public void setType(Material type) {
        String n = type.name();
        boolean openable = n.endsWith("_DOOR") || n.endsWith("_FENCE_GATE") || n.endsWith("_TRAPDOOR");
        data = openable ? new OpenableData(type) : new Data(type);
    }

    /**
     * A copy, as in Bukkit: changes show only after setBlockData.
     */
    public BlockData getBlockData() {
        return data.clone();
    }

    public void setBlockData(BlockData data) {
        this.data = data.clone();
    }

    private static class Data implements BlockData {
        final Material material;

        Data(Material material) {
            this.material = material;
        }

        @Override
        public Material getMaterial() {
            return material;
        }

        @Override
        public Data clone() {
            try {
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final class OpenableData extends Data implements Openable {
        private boolean open;

        OpenableData(Material material) {
            super(material);
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void setOpen(boolean open) {
            this.open = open;
        }
    }
}
