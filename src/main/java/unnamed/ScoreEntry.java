/*
 * One leaderboard row, holding a player name and an integer score.
 */
package unnamed;

public class ScoreEntry
{
	public String name;
	public int score;
}
