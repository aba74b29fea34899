/*
 * Talks to a leaderboard server over HTTP, building query URLs from application properties.
 * fetchPlayerId stores the server's id in the static playerId, which submitScore and
 * fetchScoreBoard send as the midn parameter, so it is meant to run first. submitScore reports
 * top-ten status only through the static statusMessage. fetchScoreBoard splits a '#'-separated
 * reply into "name,score" entries and copies them into the preallocated scores array. All three
 * calls share the connection, stream and result fields, so they are not meant to overlap.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.GameMIDlet;

public final class LeaderboardClient
{
	private String  action  = null;
	private String[] entries = null;
	
	public static String statusMessage = "";
	
	private InputStream responseStream = null;
	private HttpConnection connection  = null;
	private String lastInfo;
	private String result = null;

	/**
	 * Filled with empty entries in the constructor, so fetchScoreBoard only overwrites fields of
	 * existing objects.
	 */
	public ScoreEntry[] scores = new ScoreEntry[LeaderboardLimits.maxEntries];
	
	public int entryCount;
	public static String playerId;
	
	
	public LeaderboardClient(StateCommonData commonData)
	{
		for (byte idx = 0; idx < LeaderboardLimits.maxEntries; idx++)
		{
			scores[idx] = new ScoreEntry();
		}
	}

	public final void submitScore(String name, String score)
	{
		action = "SubmitScore";
		String gameId = GameMIDlet.instance.getAppProperty("gameid");
		String baseUrl = GameMIDlet.instance.getAppProperty("LEADERBOARD-URL");
		String url = baseUrl + "?ac=" + action + "&midn=" + playerId + "&gameid=" + gameId + "&name=" + name + "&score=" + score;

		try {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			// If opening fails, the method returns at once, and statusMessage is the only result
			// callers see.
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			System.out.println("httpConnect done " + connection);
		} catch (Exception e) {
			lastInfo = e.getMessage();
			statusMessage="Connection failed. Please try again later.";
			System.out.println(e);
			e.printStackTrace();
			return;
		}
		try {
			System.out.println("conn.getResponseCode() " + connection.getResponseMessage());
			if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
				responseStream = connection.openInputStream();
				byte[] buffer = new byte[128];
				int length = 0;
				int read;

				// Read at most 128 bytes of the reply
				while (length < 128 && (read = responseStream.read(buffer, length, 128 - length)) >= 0) {
					length += read;
				}
				responseStream.close();
				String reply = new String(buffer, 0, length);
				// Any "NO" anywhere in the reply counts as not placing; every other reply counts
				// as placing.
				int index=reply.indexOf("NO");
				if(index==-1)
					statusMessage="You are among the top 10 Scoreres.";
				else
					statusMessage="You are not among the top 10 Scoreres.";
			} else {
				lastInfo = "Response Not ok";
				statusMessage="Connection failed, Please try again later.";
			}
			connection.close();
		}
		catch (IOException e) {
			statusMessage="Connection failed. Please try again later.";
		}
		finally {

			// The streams may already be closed here; nulling the fields lets the next call start
			// clean.
			try {
				if (responseStream != null) {
					responseStream.close();
					responseStream = null;
				}
			} catch (IOException e2) {
				lastInfo = e2.getMessage();
			}

			try {
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (IOException e3) {
				;
			}
		}
	}

	public final void fetchPlayerId()
	{
		String midnUrl = GameMIDlet.instance.getAppProperty("MIDNURL");
		try {
			if (!midnUrl.startsWith("http://") && !midnUrl.startsWith("https://")) {
				midnUrl = "http://" + midnUrl;
			}
			connection = (HttpConnection) Connector.open(midnUrl, Connector.READ_WRITE);
			lastInfo = "conn created";
		} catch (Exception e) {
			statusMessage="Connection Error.";
			return;
		}
		try {
			connection.getResponseCode();
			responseStream = connection.openInputStream();
			int count = 0;
			byte[] buffer = new byte[128];
			int value = responseStream.read();
			// Bytes are read one at a time until the stream ends or 128 bytes are held.
			while (value != -1 && count < buffer.length) {

				buffer[count] = (byte)value;
				++count;
				value = responseStream.read();
				lastInfo = lastInfo + (byte)value;
			}
			responseStream.close();
			String reply = new String(buffer, 0, count);
			if((reply.equals("")) || (reply.length()<=0))
			{
				playerId ="";
				return;
			}
			// The id follows the first space of the reply
			playerId = reply;
			// Everything after the first space is the id, so "OK 12345" gives "12345". With no
			// space, indexOf returns -1, the substring starts at 0 and the whole reply is kept,
			// trimmed.
			reply = reply.substring(reply.indexOf(' ') + 1 , reply.length()).trim();
			playerId =reply;
		}catch (IOException e) {
			statusMessage="Connection Error.";
			return;
		}  catch (Exception e) {
			statusMessage="Connection Error.";
			return;
		} finally {
			// This runs on every exit path, including the early returns above.
			closeConnection();
		}
	}

	public final void fetchScoreBoard()
	{
		action = "ScoreBoard";
		lastInfo = "getting midn n gameid";
		String property = GameMIDlet.instance.getAppProperty("midn");
		String gameId = GameMIDlet.instance.getAppProperty("gameid");
		lastInfo = "midn n gameid set";
		property = GameMIDlet.instance.getAppProperty("LEADERBOARD-URL");
		String url = property + "?ac=" + action + "&midn=" + playerId + "&gameid=" + gameId;
		System.out.println("url..." + url);
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			lastInfo = "conn created";
		} catch (Exception e) {
			statusMessage="Connection Error.";
			return;
		}
			try {
			// When backConnection is set, the connection is dropped before reading, the parse
			// below is skipped and result keeps its earlier value.
			if (StateCommonData.backConnection) {
				System.out.println("StateCommonData.backConnection connForFetch"+StateCommonData.backConnection);
				if (connection != null) {
					connection.close();
					connection = null;
				}
			}

			if (connection != null) {
				StateCommonData.responseCode = connection.getResponseCode();
				responseStream = connection.openInputStream();
				int count = 0;
				// Replies longer than 256 bytes are cut off at that length.
				byte[] buffer = new byte[256];

				int value;
				for (value = responseStream.read(); value != -1 && count < buffer.length; value = responseStream.read()) {
					buffer[count] = (byte)value;
					++count;
					lastInfo = lastInfo + (byte)value;
				}
				responseStream.close();
				String reply = new String(buffer, 0, count);
				statusMessage="";
				try {
					statusMessage=parseResponse(reply);
				} catch(Exception s){
					statusMessage="Connection Error.";
				}finally{
					// After parsing, result mirrors statusMessage: "YES" or "NO" from
					// parseResponse, or the error text.
					result=statusMessage;
				}
			}
		}catch (IOException e) {
			statusMessage="Connection Error.";
		}catch (Exception e) {
			statusMessage="Connection Error.";
		} finally {
			closeConnection();
		}
		int len;
		int count;
		String name;
		int score;
		if(entries==null)return;
		// Each entry has the form "name,score". For example, "Ann, 120" gives the name "Ann", and
		// the text after the name and comma, " 120", is trimmed and parsed to 120.
		if (result.equals("YES")) {
			// Copying stops at maxEntries or at the first null slot, whichever comes first.
			if ((len = entries.length) >= LeaderboardLimits.maxEntries) {
				len = LeaderboardLimits.maxEntries;
				for (count = 0; count < len && (name = entries[count]) != null; ++count) {
					this.scores[count].name = name.substring(0, name.indexOf(",")).trim();
					score = Integer.parseInt(name.substring(this.scores[count].name.length() + 1, name.length()).trim());
					this.scores[count].score = score;
				}
			} else {
				for (count = 0; count < len && (name = entries[count]) != null; ++count) {
					this.scores[count].name = name.substring(0, name.indexOf(",")).trim();
					score = Integer.parseInt(name.substring(this.scores[count].name.length() + 1, name.length()).trim());
					this.scores[count].score = score;
				}
			}
		}
	}

	private void closeConnection()
	{
		try {
			if (responseStream != null) {
				responseStream.close();
				responseStream = null;
			}
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (IOException e) {
			lastInfo = e.getMessage();
		}
	}

	// Splits the '#'-separated reply into entries
	private String parseResponse(String response)
	{
		int index = 0;
		result = null;
		entries = null;
		String text = response;
		int end;
		// Text before the first '#' is skipped. For example, "H#A,5#B,3#" yields "A,5" and "B,3",
		// with entryCount 2, and any text after the last '#' is not stored.
		int start = response.indexOf("#") + 1;
		String entry = null;
		int length = text.length();
		entryCount = 0;
		String status;
		if (length > 0)
		{
			try
			{
				entries = new String[LeaderboardLimits.maxEntries];
				for (index = 0; index < length; index++)
				{
					// The loop bound is the text length, but the loop really ends when no further
					// '#' follows start.
					if (text.indexOf('#', start) == -1)
					{
						break;
					}
					end = text.indexOf('#', start);
					entry = text.substring(start, end).trim();
					entries[index] = entry;
					text = text + entry;
					start = end + 1;
					entryCount++;
				}
				status = "YES";
			} catch (Exception e)
			{
				entry = text.substring(start).trim();
				entries[index] = entry;
				status = "YES";
			}
		}
		else
		{
			// An empty reply gives "NO", so fetchScoreBoard copies no scores.
			status = "NO";
		}
		return status;
	}

}
