// Stand-in for the game's leaderboard server, which can't be had here; not in the game jar. Scores are kept in memory.
// Start: java stubs/LeaderboardServer.java [port]   (127.0.0.1, port 8080 by default).
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LeaderboardServer
{
	private static final Map<String, List<Object[]>> boards = new HashMap<>();
	private static int nextPlayerId = 1;

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/midn", exchange -> reply(exchange, 200, "MIDN " + nextPlayerId++));
		server.createContext("/leaderboard", LeaderboardServer::leaderboard);
		server.start();
	}

	private static void leaderboard(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		List<Object[]> board = boards.computeIfAbsent(query.get("gameid"), id -> new ArrayList<>());
		if ("SubmitScore".equals(query.get("ac"))) {
			int score = Integer.parseInt(query.get("score"));
			int rank = 0;
			while (rank < board.size() && (Integer) board.get(rank)[1] >= score) {
				rank++;
			}
			board.add(rank, new Object[] { query.get("name"), score });
			reply(exchange, 200, rank < 10 ? "YES" : "NO");
		} else if ("ScoreBoard".equals(query.get("ac"))) {
			String text = "#";
			for (int i = 0; i < board.size() && i < 10; i++) {
				text += board.get(i)[0] + "," + board.get(i)[1] + "#";
			}
			reply(exchange, 200, text);
		} else {
			reply(exchange, 400, "unknown ac");
		}
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException
	{
		exchange.sendResponseHeaders(status, 0);
		exchange.getResponseBody().write(body.getBytes("UTF-8"));
		exchange.close();
	}
}
