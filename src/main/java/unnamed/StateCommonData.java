/*
 * Static flags shared across screens: soft-key mapping, back-navigation marker, response code.
 */
package unnamed;

public class StateCommonData
{
	public static boolean motoKeys = false;
	public static boolean backConnection = false;
	public static int responseCode;
}
