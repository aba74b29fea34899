/*
 * Holds one constant, the maximum number of leaderboard entries.
 */
package unnamed;

public class LeaderboardLimits
{
	public static final int maxEntries = 10;
}
