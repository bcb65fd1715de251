// Stand-in for Minecraft's FoodData: the food level.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    /**
     * No saturation; exhaustion never lowers food here.
     */
    private float exhaustion;

    public int m_38702_() { return foodLevel; }

    public void m_38705_(int level) { foodLevel = level; }

    /** addExhaustion */
    public void m_38703_(float amount) { exhaustion = Math.min(exhaustion + amount, 40.0F); }

    public float exhaustion() { return exhaustion; }

    public int getFoodLevel() { return m_38702_(); }

    public void setFoodLevel(int foodLevel) { m_38705_(foodLevel); }
}
