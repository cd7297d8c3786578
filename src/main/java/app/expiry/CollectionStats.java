/*
 * Derives the agent's collection figures from AgentPrefs: the total collected so far and what
 * remains of the collection limit.
 */
package app.expiry;

import app.model.AgentPrefs;

/**
 * Utility class to retrieve collection statistics.
 */
public class CollectionStats {

  public static float getRemainingLimit() {
    float limit = AgentPrefs.getCollectionLimit();
    float totalCollected = CollectionStats.getTotalCollection();

    // Goes negative once collection exceeds the limit; a limit of 5000 with 1200 collected returns
    // 3800.
    return limit - totalCollected;
  }

  public static float getTotalCollection() {
    return AgentPrefs.getTotalAmount();
  }
}
