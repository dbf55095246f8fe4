package unnamed;

/**
 * Marks the game objects kept in the save data (units, their AI, quests).
 */
public interface Updatable {
}
