package org.hcg.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's pay server, which can't be had here: a small HTTP server on this machine
 * that answers GET balance.php, create.php and query.php under /tenpayysdk as COK reads them. It
 * keeps, per open id, the balance in game currency (0 until paid), the part of it that was given
 * (gen_balance), the amount saved in all (save_amt) and the bills created.
 * Run: java -cp target/classes org.hcg.server.PayServer [port]   (8089 when none is given)
 */
public class PayServer {
    public static class Account {
        public int balance = 0;
        public int gen_balance = 0;
        public int save_amt = 0;
        final List<String> bills = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private int lastBill = 0;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new PayServer().start(port);
        System.out.println("pay server: http://localhost:" + port + "/tenpayysdk");
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/tenpayysdk/", this::handle);
        server.start();
        return server;
    }

    /**
     * The open id's account, made empty on first use.
     */
    public synchronized Account account(String openid) {
        Account account = accounts.get(openid);
        if (account == null) {
            account = new Account();
            accounts.put(openid, account);
        }
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String body;
        synchronized (this) {
            Account account = account(String.valueOf(query.get("openid")));
            if (path.endsWith("/balance.php")) {
                body = "{\"ret\":0,\"balance\":" + account.balance + ",\"gen_balance\":" + account.gen_balance + ",\"save_amt\":" + account.save_amt + "}";
            } else if (path.endsWith("/create.php")) {
                body = create(account, query);
            } else if (path.endsWith("/query.php")) {
                body = "{\"ret\":0,\"data\":" + account.bills + "}";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Takes amt from the balance, the given part first, and records a bill; a short balance or a
     * missing amount answers ret 1004 and takes nothing.
     */
    private String create(Account account, Map<String, String> query) {
        int amt;
        try {
            amt = Integer.parseInt(query.get("amt"));
        } catch (NumberFormatException e) {
            amt = 0;
        }
        if (amt <= 0 || amt > account.balance) {
            return "{\"ret\":1004,\"msg\":\"balance not enough\",\"balance\":" + account.balance + ",\"used_gen_amt\":0}";
        }
        int usedGen = Math.min(amt, account.gen_balance);
        account.gen_balance -= usedGen;
        account.balance -= amt;
        String bill = "{\"billno\":\"" + (++lastBill) + "\",\"openid\":" + quote(query.get("openid")) + ",\"itemId\":" + quote(query.get("itemId")) + "}";
        account.bills.add(bill);
        return "{\"ret\":0,\"balance\":" + account.balance + ",\"used_gen_amt\":" + usedGen + ",\"data\":[" + bill + "]}";
    }

    private static String quote(String value) {
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
