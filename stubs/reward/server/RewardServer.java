package reward.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the reward server, on this machine. It keeps, per token and per day, which of the
 * four bubbles are claimed and how many charging rewards were paid, up to DAILY_REWARDS.
 * GET api/recharge/index, api/recharge/packet?packet=1..4 and api/recharge/reward, with the
 * token in the "token" header; errors answer 400 with the reason.
 */
public class RewardServer
{
    public static final int DAILY_REWARDS = 3;

    private final Map<String, boolean[]> claimedBubbles = new HashMap<>();
    private final Map<String, Integer> paidRewards = new HashMap<>();
    private HttpServer server;

    /**
     * Listens on localhost at the port, or a free one for 0, and answers that port.
     */
    public int start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/recharge/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        String body;
        try
        {
            body = answer(exchange).toString();
        }
        catch (IllegalArgumentException | JSONException e)
        {
            status = 400;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws JSONException
    {
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null || token.isEmpty())
        {
            throw new IllegalArgumentException("missing token");
        }
        String day = token + "/" + LocalDate.now();
        boolean[] claimed = claimedBubbles.computeIfAbsent(day, k -> new boolean[4]);
        int paid = paidRewards.getOrDefault(day, 0);

        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/index"))
        {
            JSONArray bubbles = new JSONArray();
            for (boolean bubble : claimed)
            {
                bubbles.put(new JSONObject().put("isShow", !bubble));
            }
            return new JSONObject().put("fourHongBao", bubbles)
                    .put("btn", new JSONObject().put("status", paid >= DAILY_REWARDS ? 3 : 1));
        }
        if (path.endsWith("/packet"))
        {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            int packet = query.matches("packet=[1-4]") ? query.charAt(7) - '0' : 0;
            if (packet == 0)
            {
                throw new IllegalArgumentException("unknown bubble: " + query);
            }
            claimed[packet - 1] = true;
        }
        else if (path.endsWith("/reward"))
        {
            if (paid >= DAILY_REWARDS)
            {
                throw new IllegalArgumentException("today's charging rewards are used up");
            }
            paidRewards.put(day, ++paid);
        }
        else
        {
            throw new IllegalArgumentException("unknown path: " + path);
        }
        return new JSONObject().put("finish", paid >= DAILY_REWARDS);
    }
}
