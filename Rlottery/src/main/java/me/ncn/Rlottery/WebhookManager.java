/*
 * Turns lottery purchase and draw events into Discord webhook posts whose wording comes from
 * webhook.yml. The constructor and reloadConfig both fill webhookConfig, which each send method
 * reads afresh. A send method checks the top-level switch, its own section and the URL, then fills
 * placeholders in the title, description, footer and fields, builds the JSON with buildEmbedJson
 * and posts it off the caller's thread through sendAsync. Purchase and draw use parallel helper
 * pairs that differ only in their placeholders, and results go to the plugin logger and, when
 * present, the log manager.
 */
package me.ncn.Rlottery;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Posts Discord embeds described by webhook.yml. The JSON body is assembled by hand, so every text
 * value goes through esc.
 */
public class WebhookManager {

    private final Main plugin;
    /**
     * Replaced as a whole by each load, so a reload takes effect from the next send call onward.
     */
    private FileConfiguration webhookConfig;

    public WebhookManager(Main plugin) {
        this.plugin = plugin;
        // Loading here means the send methods find a populated config from the first call.
        loadWebhookConfig();
    }

    /**
     * Follows the same path as construction, including the backup of a file with broken syntax.
     */
    public void reloadConfig() {
        loadWebhookConfig();
    }

    /**
     * A copy with a syntax error is moved aside to webhook.yml.broken and replaced by the bundled
     * file before loading. Other load errors are ignored here. Bundled defaults are attached last,
     * so missing keys fall back to them.
     */
    private void loadWebhookConfig() {
        plugin.saveResourceIfMissing("webhook.yml");
        File file = new File(plugin.getDataFolder(), "webhook.yml");

        if (file.exists()) {
            try {
                // This throwaway load only validates the syntax. Its result is discarded, and the
                // real load happens below.
                YamlConfiguration testConfig = new YamlConfiguration();
                testConfig.load(file);
            } catch (InvalidConfigurationException e) {
                plugin.getLogger()
                        .severe("Your webhook.yml has invalid YAML syntax! Backing up to webhook.yml.broken and regenerating a fresh one.");
                File backupFile = new File(plugin.getDataFolder(), "webhook.yml.broken");
                // Clears an older backup first, since File.renameTo onto an existing file is
                // platform-dependent.
                if (backupFile.exists()) {
                    backupFile.delete();
                }
                file.renameTo(backupFile);
                plugin.saveResource("webhook.yml", true);
            } catch (Exception ignored) {
            }
        }

        // Reads the file that is on disk after any regeneration, so a replaced broken file is
        // loaded as the fresh copy.
        webhookConfig = YamlConfiguration.loadConfiguration(file);

        // The whole bundled resource is read as UTF-8 text and parsed into a separate config. The
        // stream is closed by try-with-resources.
        try (InputStream bundled = plugin.getResource("webhook.yml")) {
            if (bundled != null) {
                YamlConfiguration defaults = new YamlConfiguration();
                defaults.loadFromString(new String(bundled.readAllBytes(),
                        StandardCharsets.UTF_8));
                webhookConfig.setDefaults(defaults);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not load default webhook.yml: " + e.getMessage());
        }
    }

    // ── Purchase Webhook ────────────────────────────────────────────────────

    public void sendPurchaseWebhook(String playerName, int amount, double totalCost, String symbol,
            String currencyName) {
        // The global switch is checked first, so when it is off no section, URL or template is
        // read.
        if (!isEnabled())
            return;

        ConfigurationSection section = webhookConfig.getConfigurationSection("purchase");
        // A missing section sends nothing. Each section's enabled defaults to true, while the
        // top-level switch defaults to false.
        if (section == null || !section.getBoolean("enabled", true))
            return;

        String webhookUrl = getWebhookUrl();
        if (webhookUrl == null)
            return;

        // Username and avatar are top-level keys shared by both purchase and draw posts.
        String username = webhookConfig.getString("username", "RiftLottery");
        String avatarUrl = webhookConfig.getString("avatar-url", "");

        // Purchases have no ticket total, so %total_tickets% renders as 0 here.
        String title = resolve(section.getString("title", "TICKET PURCHASED"), playerName, amount, totalCost, symbol,
                currencyName, 0);
        // Kept as text here. parseColor turns it into the numeric colour when the JSON is built.
        String color = section.getString("color", "#25FF81");
        String desc = resolve(section.getString("description", ""), playerName, amount, totalCost, symbol, currencyName,
                0);
        String footer = resolve(section.getString("footer", "RiftLottery"), playerName, amount, totalCost, symbol,
                currencyName, 0);

        // Field templates get the same placeholder values as the title, including 0 for
        // %total_tickets%.
        List<Map<String, Object>> fields = buildFields(section, playerName, amount, totalCost, symbol, currencyName, 0);
        String payload = buildEmbedJson(username, avatarUrl, title, color, desc, fields, footer);
        // Returns before the request completes. The outcome is visible only in the logs under the
        // "purchase" tag.
        sendAsync(webhookUrl, payload, "purchase");
    }

    // ── Draw Webhook ─────────────────────────────────────────────────────────

    public void sendDrawWebhook(String winnerName, double prize, String symbol, String currencyName, int totalTickets) {
        // Gated in the same order as purchases: global switch, then the draw section and its
        // enabled flag, then the URL.
        if (!isEnabled())
            return;

        ConfigurationSection section = webhookConfig.getConfigurationSection("draw");
        if (section == null || !section.getBoolean("enabled", true))
            return;

        String webhookUrl = getWebhookUrl();
        if (webhookUrl == null)
            return;

        String username = webhookConfig.getString("username", "RiftLottery");
        String avatarUrl = webhookConfig.getString("avatar-url", "");

        // resolveWinner substitutes the winner into %player%, so purchase and draw templates share
        // that placeholder name.
        String title = resolveWinner(section.getString("title", "LOTTERY WINNER"), winnerName, prize, symbol,
                currencyName, totalTickets);
        String color = section.getString("color", "#25FF81");
        String desc = resolveWinner(section.getString("description", ""), winnerName, prize, symbol, currencyName,
                totalTickets);
        String footer = resolveWinner(section.getString("footer", "RiftLottery"), winnerName, prize, symbol,
                currencyName, totalTickets);

        List<Map<String, Object>> fields = buildDrawFields(section, winnerName, prize, symbol, currencyName,
                totalTickets);
        String payload = buildEmbedJson(username, avatarUrl, title, color, desc, fields, footer);
        sendAsync(webhookUrl, payload, "draw");
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private boolean isEnabled() {
        // Off unless the key is explicitly true, and off if no config has been loaded.
        return webhookConfig != null && webhookConfig.getBoolean("enabled", false);
    }

    private String getWebhookUrl() {
        // The placeholder test is a substring match, so any URL that contains that marker is
        // treated as unset.
        String url = webhookConfig.getString("url", "");
        // An empty URL or the template placeholder counts as unset, and nothing is sent.
        if (url.isEmpty() || url.contains("YOUR_WEBHOOK_URL"))
            return null;
        return url;
    }

    /**
     * Literal placeholder substitution. %price% is grouped with two decimals, e.g. 1234.5 becomes
     * "1,234.50" in the default locale. Replacement values must be non-null for String.replace.
     */
    private String resolve(String text, String player, int amount, double price, String symbol, String currency,
            int tickets) {
        if (text == null)
            return "";
        // For example, "%amount% tickets for %symbol%%price%" with amount 3, symbol "$" and price
        // 1234.5 becomes "3 tickets for $1,234.50".
        return text
                .replace("%player%", player)
                .replace("%amount%", String.valueOf(amount))
                .replace("%price%", String.format("%,.2f", price))
                .replace("%symbol%", symbol)
                .replace("%currency%", currency)
                .replace("%total_tickets%", String.valueOf(tickets));
    }

    /**
     * Has %prize% but no %amount% or %price%, so those tokens stay literal in draw templates. A
     * prize of 500 renders as "500.00".
     */
    private String resolveWinner(String text, String winner, double prize, String symbol, String currency,
            int tickets) {
        if (text == null)
            return "";
        return text
                .replace("%player%", winner)
                .replace("%prize%", String.format("%,.2f", prize))
                .replace("%symbol%", symbol)
                .replace("%currency%", currency)
                .replace("%total_tickets%", String.valueOf(tickets));
    }

    private List<Map<String, Object>> buildFields(ConfigurationSection section, String player, int amount,
            double price, String symbol, String currency, int tickets) {
        List<Map<String, Object>> result = new ArrayList<>();
        // Expects a YAML list of maps. Entries that are not maps are skipped, and a missing list
        // gives no fields.
        List<?> rawFields = section.getList("fields");
        if (rawFields == null)
            return result;
        for (Object obj : rawFields) {
            if (!(obj instanceof Map<?, ?> map))
                continue;
            // String.valueOf turns an absent name or value key into the text "null", so resolve
            // never receives null from here.
            String name = resolve(String.valueOf(map.get("name")), player, amount, price, symbol, currency, tickets);
            String value = resolve(String.valueOf(map.get("value")), player, amount, price, symbol, currency, tickets);
            // Only a real YAML boolean true makes a field inline. The string "true" does not.
            boolean inline = Boolean.TRUE.equals(map.get("inline"));
            // Each field map is read back by key in buildEmbedJson, so the order of entries does
            // not matter.
            result.add(Map.of("name", name, "value", value, "inline", inline));
        }
        return result;
    }

    private List<Map<String, Object>> buildDrawFields(ConfigurationSection section, String winner, double prize,
            String symbol, String currency, int tickets) {
        List<Map<String, Object>> result = new ArrayList<>();
        List<?> rawFields = section.getList("fields");
        if (rawFields == null)
            return result;
        for (Object obj : rawFields) {
            if (!(obj instanceof Map<?, ?> map))
                continue;
            // Same rules as buildFields, with draw placeholders instead of purchase ones.
            String name = resolveWinner(String.valueOf(map.get("name")), winner, prize, symbol, currency, tickets);
            String value = resolveWinner(String.valueOf(map.get("value")), winner, prize, symbol, currency, tickets);
            boolean inline = Boolean.TRUE.equals(map.get("inline"));
            result.add(Map.of("name", name, "value", value, "inline", inline));
        }
        return result;
    }

    /**
     * Avatar, description and fields are left out when empty. The footer is always the last
     * member, so no trailing comma is emitted.
     */
    private String buildEmbedJson(String username, String avatarUrl, String title, String colorHex, String description,
            List<Map<String, Object>> fields, String footer) {
        // Produces one top-level object with the username, an optional avatar_url and an embeds
        // array holding exactly one embed.
        StringBuilder json = new StringBuilder("{");
        json.append("\"username\":\"").append(esc(username)).append("\",");
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            json.append("\"avatar_url\":\"").append(esc(avatarUrl)).append("\",");
        }
        json.append("\"embeds\":[{");
        json.append("\"title\":\"").append(esc(title)).append("\",");
        // The colour is written as a bare JSON number, not a quoted string.
        json.append("\"color\":").append(parseColor(colorHex)).append(",");
        if (description != null && !description.isEmpty()) {
            json.append("\"description\":\"").append(esc(description)).append("\",");
        }
        if (fields != null && !fields.isEmpty()) {
            json.append("\"fields\":[");
            for (int i = 0; i < fields.size(); i++) {
                Map<String, Object> f = fields.get(i);
                json.append("{\"name\":\"").append(esc((String) f.get("name")))
                        .append("\",\"value\":\"").append(esc((String) f.get("value")))
                        .append("\",\"inline\":").append(f.get("inline")).append("}");
                // A comma separates fields and is omitted after the last one; the closing "],"
                // then leads into the footer.
                if (i < fields.size() - 1)
                    json.append(",");
            }
            json.append("],");
        }
        json.append("\"footer\":{\"text\":\"").append(esc(footer)).append("\"}");
        json.append("}]}");
        return json.toString();
    }

    /**
     * Accepts "#" or "&" prefixes, e.g. "#25FF81" gives 0x25FF81 (2490241). Text that is not hex
     * falls back to that same colour.
     */
    private int parseColor(String hex) {
        try {
            // Every # and & is stripped, not only a leading one. For example, "&ff0000" parses to
            // 16711680.
            return Integer.parseInt(hex.replace("#", "").replace("&", "").trim(), 16);
        } catch (NumberFormatException e) {
            return 0x25FF81;
        }
    }

    /**
     * Runs on the common async pool so the HTTP round trip never blocks the caller. Each request
     * gets 5-second connect and read timeouts. Only 2xx counts as success, and failures are logged
     * but not retried.
     */
    private void sendAsync(String urlStr, String payload, String type) {
        CompletableFuture.runAsync(() -> {
            HttpURLConnection conn = null;
            // Stays -1 until a reply code is read.
            int responseCode = -1;
            try {
                // A malformed URL throws here and is handled by the catch below like any other
                // send failure.
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("User-Agent", "RiftLottery-Webhook/2.0");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                // Needed before getOutputStream so the connection can carry a request body.
                conn.setDoOutput(true);
                // The body is encoded as UTF-8 to match the escaping done by esc, and the stream
                // is closed before the response is read.
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(payload.getBytes(StandardCharsets.UTF_8));
                }

                // Reading the response code waits for the server's reply, so a timeout surfaces
                // here and lands in the catch.
                responseCode = conn.getResponseCode();
                boolean success = responseCode >= 200 && responseCode < 300;

                // The log manager may be absent, so it is checked on every send.
                if (plugin.getLogManager() != null) {
                    plugin.getLogManager().logWebhook(type, success, responseCode, urlStr);
                }

                if (!success) {
                    plugin.getLogger().warning("Discord webhook (" + type + ") failed with code: " + responseCode);
                }
            } catch (Exception e) {
                if (plugin.getLogManager() != null) {
                    plugin.getLogManager().logWebhookError(type, e.getMessage());
                }

                // The plugin logger always gets the warning, whether or not the log manager
                // recorded the error.
                plugin.getLogger().warning("Webhook send failed (" + type + "): " + e.getMessage());
            } finally {
                // Runs on both success and failure, so a connection that was opened is always
                // released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Escapes a value for placement inside a JSON string literal. For example, the input he said
     * "hi" followed by a newline becomes he said \"hi\"\n. Null becomes an empty string, so a
     * missing title still yields valid JSON.
     */
    private String esc(String v) {
        if (v == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (char ch : v.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (ch < ' ') {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
                }
            }
        }
        return sb.toString();
    }
}
