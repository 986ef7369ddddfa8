/*
 * Stand-in for the game's score server (the backend folder of www.kestrelsoft.example), which
 * cannot be had: a plain Java SE program. It keeps the scores submitted to submitscore.asp per
 * game, in memory, and answers globalhighscore1.asp with them, highest first, one "name score"
 * entry each, in the list format the game parses: "A~~B~~C~~{3".
 *
 * Start it with its port; the game reaches it through the JVM's proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the address in the game stays as it is.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer{

	/** game name (AirRacing1, AirRacing2) to its entries, each {name, score}, highest first */
	private final Map<String, List<String[]>> games = new HashMap<String, List<String[]>>();

	public static void main(String[] args) throws IOException{
		start(Integer.parseInt(args[0]));
		System.out.println("score server on 127.0.0.1:" + args[0]);
	}

	static HttpServer start(int port) throws IOException{
		final ScoreServer scores = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/", scores::answer);
		server.start();
		return server;
	}

	private void answer(HttpExchange exchange) throws IOException{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body;
		int status = 200;
		if(path.endsWith("/submitscore.asp")){
			body = submit(query.get("game"), query.get("name"), Integer.parseInt(query.get("score")));
		}else if(path.endsWith("/globalhighscore1.asp")){
			body = list(query.get("game"));
		}else{
			body = "not found";
			status = 404;
		}
		byte[] bytes = body.getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String submit(String game, String name, int score){
		List<String[]> entries = games.get(game);
		if(entries==null){
			entries = new ArrayList<String[]>();
			games.put(game, entries);
		}
		int at = 0;
		while(at<entries.size() && Integer.parseInt(entries.get(at)[1])>=score){
			at++;
		}
		entries.add(at, new String[]{name, "" + score});
		return "OK";
	}

	private synchronized String list(String game){
		List<String[]> entries = games.get(game);
		StringBuilder body = new StringBuilder();
		int count = entries==null? 0 : entries.size();
		for(int i=0; i<count; i++){
			body.append(entries.get(i)[0]).append(' ').append(entries.get(i)[1]).append("~~");
		}
		return body.append('{').append(count).toString();
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException{
		Map<String, String> values = new HashMap<String, String>();
		if(raw!=null){
			for(String pair : raw.split("&")){
				int equals = pair.indexOf('=');
				if(equals>0){
					values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return values;
	}
}
