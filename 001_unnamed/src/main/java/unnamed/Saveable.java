package unnamed;

/**
 * Marks the records the game loads from its data files and updates each frame (Creature, UnitBrain).
 */
public interface Saveable
{
}
