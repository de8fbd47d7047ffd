// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.attribute;

/**
 * A base value; the stand-in has no modifiers, so the value is the base value.
 */
public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) {
        this.base = base;
    }

    public double getBaseValue() {
        return base;
    }

    public void setBaseValue(double base) {
        this.base = base;
    }

    public double getValue() {
        return base;
    }
}
