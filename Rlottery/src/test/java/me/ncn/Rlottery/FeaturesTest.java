/*
 * Drives the plugin end to end through TestServer. Each test builds a server over its own
 * temporary directory, may edit a default file, and starts it. It then issues console lines,
 * player commands, ticks and clicks as text and checks the printed output with has and lacks.
 * JUnit makes a new instance for every test, so the field s never carries a server from one test
 * into the next, and stop() closes whichever one a test started. Most amounts below follow from
 * the default $500 ticket price and the five-ticket limit.
 */
package me.ncn.Rlottery;

import static me.ncn.Rlottery.TestServer.bundled;
import static me.ncn.Rlottery.TestServer.has;
import static me.ncn.Rlottery.TestServer.lacks;
import static me.ncn.Rlottery.TestServer.winner;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** One test for each feature of the plug-in, driven through the stand-in server as a user drives it. */
class FeaturesTest {
    /**
     * JUnit supplies a fresh, empty directory for every test and removes it afterwards, so nothing
     * one test writes there reaches another.
     */
    @TempDir
    Path dir;
    TestServer s;

    @AfterEach
    void stop() {
        // s stays null if a test fails before start() returns, so this check keeps stop() from
        // throwing a NullPointerException of its own.
        if (s != null) s.close();
    }

    // Enable

    @Test
    void enableCopiesDefaultFilesAndPrintsBanner() throws Exception {
        s = TestServer.vault(dir).start();
        for (String name : List.of("config.yml", "gui.yml", "messages.yml", "currencies.yml", "webhook.yml")) {
            // readString compares the whole text, so each of the five files must equal exactly
            // what bundled returns for that name, not just share its keys.
            assertEquals(bundled(name), Files.readString(s.data.resolve(name)), name);
        }
        assertTrue(s.plugin.isEnabled());
        has(s.all(), "[console] RIFT LOTTERY", "Vault: Found", "[console] Economy Hooks:", " • Vault (Hooked)",
                " • PlaceholderAPI (Hooked)", "Registered currency 'Vault' using provider Vault");
        // No hook may be reported as not found, and the banner must not list EssentialsX.
        lacks(s.all(), "Not Found", "EssentialsX");
    }

    @Test
    void brokenYamlIsMovedAsideAndReplaced() throws Exception {
        String broken = "prefix: [not closed\n";
        // messages.yml.broken already exists. The assertions below expect it to be overwritten
        // with the new broken text rather than kept.
        s = TestServer.vault(dir).file("messages.yml", broken).file("currencies.yml", broken)
                .file("webhook.yml", broken).file("messages.yml.broken", "an older backup").start();
        for (String name : List.of("messages.yml", "currencies.yml", "webhook.yml")) {
            assertEquals(broken, Files.readString(s.data.resolve(name + ".broken")), name);
            assertEquals(bundled(name), Files.readString(s.data.resolve(name)), name);
            has(s.all(), "[SEVERE] [RiftLottery] Your " + name + " has invalid YAML syntax!");
        }
        // A full purchase afterwards shows the replaced defaults are in use: a balance of 500
        // covers exactly one $500 ticket.
        s.join("Steve", 500);
        has(s.run("as Steve lottery buy 1"), "[Steve] LOTTERY » You now hold 1 ticket(s) in the Money lottery.");
    }

    @Test
    void disablesItselfWithoutAnEconomy() throws Exception {
        // Built without vault(...), so the Vault currency cannot hook and no other provider
        // exists.
        s = new TestServer(dir).start();
        assertFalse(s.plugin.isEnabled());
        has(s.all(), "[WARNING] [RiftLottery] Currency provider for 'Vault' is not available/hooked.",
                "[SEVERE] [RiftLottery] No economy providers found! Disabling...", "[INFO] [RiftLottery] RiftLottery disabled.");
        // The plugin must disable itself without a Bukkit "Error occurred" trace and without
        // printing the banner.
        lacks(s.all(), "Error occurred", "RIFT LOTTERY");
    }

    // The active currency

    @Test
    void experienceCurrencyPaysInExperiencePoints() throws Exception {
        s = new TestServer(dir).edit("currencies.yml", "active-currency: Vault", "active-currency: Experience").start();
        // Steve starts with 100 experience points. Buying 3 leaves 10, so one ticket costs 30
        // points (100 − 3 × 30 = 10), and a fourth is refused because 10 < 30.
        s.run("join Steve", "xp Steve 100");
        s.sync();
        Player steve = s.player("Steve");
        has(s.run("as Steve lottery buy 3"), "You now hold 3 ticket(s) in the Experience lottery.");
        assertEquals(10, steve.getTotalExperience());
        has(s.run("as Steve lottery buy 1"), "You do not have enough Experience for that.");
        // The jackpot is the 90 points paid, and paying all of it to the only ticket holder brings
        // Steve back to 100.
        has(s.run("lottery draw"), "Steve won XP 90 in the Experience lottery!");
        assertEquals(100, steve.getTotalExperience());
        // A winner who is offline cannot be paid, so the round waits for them.
        s.run("join Alex", "xp Alex 100", "as Alex lottery buy 1", "quit Alex");
        // The offline Alex holds the only ticket, so no winner may be announced and the ticket
        // must still be counted afterwards.
        lacks(s.run("lottery draw"), "Alex won");
        has(s.run("lottery info"), "Tickets Sold: 1");
        s.run("join Alex");
        // Once Alex is back, the draw goes through and pays out the single 30-point ticket.
        has(s.run("lottery draw"), "Alex won XP 30");
    }

    @Test
    void placeholderCurrencyReadsAPlaceholderAndPaysByCommand() throws Exception {
        s = TestServer.vault(dir).edit("currencies.yml", "active-currency: Vault", "active-currency: ExampleMoney").start();
        has(s.all(), "Registered currency 'ExampleMoney' using provider PLACEHOLDER");
        s.join("Steve", 1200);
        // The balance is checked only after a tick: 1200 − 2 × 500 = 200, which is too little for
        // a third $500 ticket.
        has(s.run("as Steve lottery buy 2"), "You now hold 2 ticket(s) in the Money lottery.");
        s.host.tick();
        has(s.balance("Steve"), "Steve has $200.00");
        has(s.run("as Steve lottery buy 1"), "You do not have enough Money for that.");
        s.run("lottery draw");
        s.host.tick();
        // The 1000 jackpot goes back to the sole buyer: 200 + 1000 = 1200.
        has(s.balance("Steve"), "Steve has $1,200.00");
        Locale locale = Locale.getDefault();
        // Under a German default locale, String.format writes a decimal comma. The check stops at
        // $700 (1200 − 500) so it holds whatever separator follows, and finally restores the
        // locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            s.run("as Steve lottery buy 1");
            s.host.tick();
            has(s.balance("Steve"), "Steve has $700");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @ParameterizedTest
    @CsvSource({
            "PlayerPoints, PlayerPoints, points give Steve 1000, points look Steve, Steve has 800 points, Steve has 1000 points",
            "TokenManager, TokenManager, tokens give Steve 1000, tokens balance Steve, Steve has 500 tokens, Steve has 1000 tokens",
            "CoinsEngine, CoinsEngine, coins give Steve coins 1000, coins balance Steve coins, Steve has 500.00 Coins, Steve has 1,000.00 Coins",
            "Essentials, Vault, eco give Steve 1000, eco balance Steve, Steve has $500.00, Steve has $1,000.00"})
    void standardProvidersTakeAndPay(String currency, String standIn, String give, String look, String paid, String won) throws Exception {
        // Each row names the active currency, the plugin name passed to TestServer, the commands
        // that give and show Steve's balance, and the balances expected after one ticket and after
        // winning. A sole buyer wins his own ticket back. For PlayerPoints that is 1000 − 200 =
        // 800, then back to 1000; the other rows charge 500.
        s = new TestServer(dir, standIn).edit("currencies.yml", "active-currency: Vault", "active-currency: " + currency).start();
        s.run("join Steve", give);
        s.sync();
        has(s.run("as Steve lottery buy 1"), "You now hold 1 ticket(s)");
        has(s.run(look), paid);
        s.run("lottery draw");
        has(s.run(look), won);
    }

    // The menu

    @Test
    void menuBuysSwitchesRefreshesAndUpdatesEverySecond() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        // Slot 11 buys, 13 shows the jackpot and switches currency, 15 refreshes, 22 shows stats,
        // and 0 is a glass filler.
        has(s.run("as Steve lottery", "inv Steve"), "[Steve inv] Lottery", "11: PAPER x1 \"Buy a Ticket\" | Price: $ 500 | Your tickets: 0/5",
                "13: SUNFLOWER x1 \"Jackpot: $ 0\" | Currency: Money", "15: CLOCK x1 \"Refresh\"", "22: BOOK x1 \"Your Stats\" | Wins: 0",
                "0: BLACK_STAINED_GLASS_PANE");
        has(s.run("click Steve 11"), "You now hold 1 ticket(s)");
        // A click at slot 11 buys one $500 ticket, and the open menu shows the new count and
        // jackpot straight away.
        has(s.run("inv Steve"), "Your tickets: 1/5", "Jackpot: $ 500");
        // One currency only: the switch keeps it; no click takes an item out of the menu.
        has(s.run("click Steve 13", "click Steve 4", "inv Steve"), "Currency: Money", "4: BLACK_STAINED_GLASS_PANE");
        s.run("as Steve lottery buy 1");
        // A purchase made by command leaves the open menu unchanged; only the Refresh click at 15
        // shows 2/5.
        has(s.run("inv Steve"), "Your tickets: 1/5");
        has(s.run("click Steve 15", "inv Steve"), "Your tickets: 2/5");
        s.run("as Steve lottery buy 1");
        // 20 ticks make one second, and the menu must update itself to 3/5 within that time.
        s.host.tick(20);
        has(s.run("inv Steve"), "Your tickets: 3/5", "Tickets bought: 3");
    }

    // Buy, info, stats, top

    @Test
    void buyTakesThePriceAndRecordsTheTickets() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        // Two $500 tickets: 5000 − 1000 = 4000 left, 1000 spent in the stats and a 1000 jackpot.
        has(s.run("as Steve lottery buy 2"), "[Steve] LOTTERY » You now hold 2 ticket(s) in the Money lottery.",
                "[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP");
        has(s.balance("Steve"), "Steve has $4,000.00");
        has(s.run("as Steve lottery stats"), "Total Tickets Bought: 2", "Total Spent: $ 1,000");
        has(s.run("lottery info"), "Jackpot: $ 1,000");
    }

    @Test
    void infoShowsTheRoundAndThePlayersShare() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        s.join("Alex", 5000);
        s.run("as Steve lottery buy 3", "as Alex lottery buy 1");
        // Steve holds 3 of the 4 tickets sold, so his odds are 3 / 4 = 75.00%. The jackpot is 4 ×
        // 500 = 2000, and Next Draw shows 59m of the default 1h interval that has just started.
        has(s.run("as Steve lottery info"), "Lottery Info (Money)", "Jackpot: $ 2,000", "Ticket Price: $ 500", "Max Tickets: 5",
                "Players: 2", "Tickets Sold: 4", "Next Draw: 59m", "Last Winner: None", "Your Tickets: 3/5", "Your Odds: 75.00%");
        String console = s.run("lottery info");
        has(console, "Tickets Sold: 4");
        // From the console the per-player lines are left out.
        lacks(console, "Your Tickets");
        has(s.run("lottery info Gems"), "No lottery found for that currency.");
    }

    @Test
    void statsCountWinsLossesAndMoney() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        s.join("Alex", 5000);
        s.run("as Steve lottery buy 2", "as Alex lottery buy 1");
        // The draw is random, so the name from winner(...) decides which player is checked as the
        // winner. The 3 tickets make a 1500 jackpot, all counted as that player's Total Won.
        String won = winner(s.run("lottery draw"));
        String lost = won.equals("Steve") ? "Alex" : "Steve";
        // Net Profit is checked by its sign only. The winner spent at most 1000 and won 1500, so
        // the sign is positive whichever player won.
        has(s.run("as " + won + " lottery stats"), "YOUR LOTTERY STATS (Money)", "Wins: 1", "Losses: 0", "Win Rate: 100.0%",
                "Total Won: $ 1,500", "Net Profit: +$ ");
        has(s.run("as " + lost + " lottery stats"), "Wins: 0", "Losses: 1", "Win Rate: 0.0%", "Total Won: $ 0", "Net Profit: -$ ");
        s.run("as Alex lottery buy 1", "quit Alex", "lottery draw");
        // Alex bought a second ticket before quitting, so after rejoining his stats show 2 bought
        // and 2 × 500 spent, whatever that draw did.
        s.join("Alex", 0);
        has(s.run("as Alex lottery stats"), "Total Tickets Bought: 2", "Total Spent: $ 1,000");
        has(s.run("lottery stats"), "Only players can use this command.");
    }

    @Test
    void topListsWinnersFromTheDatabase() throws Exception {
        s = TestServer.vault(dir).start();
        has(s.run("lottery top"), "No one has won the lottery in this currency yet.");
        s.join("Steve", 5000);
        s.run("as Steve lottery buy 2", "lottery draw");
        // Steve alone bought 2 tickets, so he takes the 1000 jackpot with one win.
        has(s.run("lottery top"), "TOP WINNERS (Money)", " 1. Steve - 1 wins ($ 1,000)");
    }

    // Draws and reset

    @Test
    void forcedDrawPaysTheWinnerAndTellsEveryone() throws Exception {
        // winner-commands is set to pay the winner 7 more through eco give.
        s = TestServer.vault(dir).edit("config.yml", "winner-commands: []", "winner-commands: [\"eco give %player% 7\"]").start();
        s.join("Steve", 5000);
        s.join("Alex", 5000);
        s.run("as Steve lottery buy 2", "as Alex lottery buy 1");
        String out = s.run("lottery draw");
        String won = winner(out);
        String lost = won.equals("Steve") ? "Alex" : "Steve";
        has(out, "[console] LOTTERY » Forcing a draw for the Money lottery.", "[broadcast] LOTTERY » " + won + " won $ 1,500 in the Money lottery!",
                "[" + won + " title] YOU WON! | You won $ 1,500", "[" + lost + " title] No luck | The jackpot of $ 1,500 went to someone else");
        // 3 tickets make 1500. Steve would have 5000 − 1000 + 1500 + 7 = 5507; Alex would have
        // 5000 − 500 + 1500 + 7 = 6007.
        has(s.balance(won), won.equals("Steve") ? "$5,507.00" : "$6,007.00");
        // The win sound arrives within the next 4 ticks, not with the draw output.
        has(s.ticks(4), "[" + won + " sound] ENTITY_EXPERIENCE_ORB_PICKUP");
        // The draw cleared the round, so a second draw finds no tickets.
        has(s.run("lottery draw"), "No tickets have been bought in the Money lottery yet.");
    }

    @Test
    void timedDrawRunsEachIntervalAndAnnouncesASkip() throws Exception {
        // A 1s interval means a draw every 20 ticks. The first draw finds no tickets and announces
        // a skip; the next one pays Steve's single $500 ticket.
        s = TestServer.vault(dir).edit("config.yml", "draw-interval: \"1h\"", "draw-interval: \"1s\"").start();
        s.join("Steve", 5000);
        String skipped = s.ticks(20);
        has(skipped, "[broadcast] LOTTERY » No tickets were bought, so the Money draw was skipped.");
        s.run("as Steve lottery buy 1");
        has(s.ticks(20), "[broadcast] LOTTERY » Steve won $ 500 in the Money lottery!");
    }

    @Test
    void resetClearsTicketsAndJackpot() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        s.run("as Steve lottery buy 2");
        has(s.run("lottery reset"), "LOTTERY » The Money lottery has been reset.");
        has(s.run("as Steve lottery info"), "Jackpot: $ 0", "Tickets Sold: 0", "Your Tickets: 0/5");
        // The reset gives no refund: Steve keeps 5000 − 1000 = 4000.
        has(s.balance("Steve"), "$4,000.00");
    }

    // Reload and help

    @Test
    void reloadReadsEditedFilesAndKeepsTheRound() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        s.run("as Steve lottery buy 1");
        // Both files are edited on disk while the server runs. The reload must pick up the lower
        // limit and the new text while keeping the ticket already sold.
        s.edit("config.yml", "max-tickets: 5", "max-tickets: 2");
        s.edit("messages.yml", "&7You now hold", "&7Now you hold");
        has(s.run("lottery reload"), "LOTTERY » Configuration reloaded.");
        s.sync();
        has(s.run("as Steve lottery info"), "Tickets Sold: 1", "Max Tickets: 2");
        has(s.run("as Steve lottery buy 1"), "Now you hold 2 ticket(s)");
        // Steve now holds 2, the new limit, so a third ticket is refused.
        has(s.run("as Steve lottery buy 1"), "You can hold at most 2 tickets per draw.");
    }

    @Test
    void helpListsCommandsAndAnswersUnknownOnes() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Alex", 0);
        has(s.run("lottery help"), "RiftLottery Commands", "/lottery buy <amount> [currency] - Buy tickets", "/lottery reload - Reload config");
        String player = s.run("as Alex lottery help");
        has(player, "/lottery top [currency] - View the top winners");
        // Alex is not op, so his help must leave out the reload and block lines that the console
        // sees.
        lacks(player, "reload", "block");
        // An unknown subcommand answers with the same help text. The [Alex] prefixes are removed
        // so that only the text is compared.
        assertEquals(player.replace("[Alex]", ""), s.run("as Alex lottery jackpot").replace("[Alex]", ""));
        // A bare /lottery opens the menu and so needs a player.
        has(s.run("lottery"), "Only players can use this command.");
    }

    // The lottery block

    @Test
    void blockOpensTheMenuAndCarriesAHologram() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        // Steve is made op for the admin block command and looks at the gold block it targets.
        s.run("op Steve", "setblock 2 64 2 GOLD_BLOCK", "look Steve 2 64 2");
        has(s.run("as Steve lottery block set Vault"), "Lottery block set for Money.");
        String stands = s.run("entities");
        // Five armor stands stand over the block, centred at x 2.5 (block 2 plus half a block).
        // The "Right click to play!" line sits at y 65.5.
        assertEquals(5, stands.lines().filter(l -> l.startsWith("[entity] ARMOR_STAND 2.5 ")).count(), stands);
        has(stands, "ARMOR_STAND 2.5 65.5 2.5 Right click to play!", " LOTTERY", " Jackpot: $0", " Tickets: 0", " Next draw: 59m");
        s.run("as Steve lottery buy 2");
        s.host.tick(20);
        // Within 20 ticks the hologram shows the new 1000 jackpot and the 2 tickets.
        has(s.run("entities"), "Jackpot: $1,000", "Tickets: 2");
        // A hologram left without lines comes back once it has lines again.
        s.edit("messages.yml", "  lines:\n", "  unused:\n");
        s.host.tick(20);
        // Renaming the lines key leaves the hologram with no lines, so every stand is removed.
        assertEquals("", s.run("entities"));
        s.file("messages.yml", bundled("messages.yml"));
        s.host.tick(40);
        has(s.run("entities"), "Tickets: 2");
        has(s.run("use Steve 2 64 2", "inv Steve"), "[Steve inv] Lottery", "Your tickets: 2/5");

        s.restart();
        s.run("setblock 2 64 2 GOLD_BLOCK", "join Steve", "op Steve", "look Steve 2 64 2");
        // After a restart the stands are not back at once. They reappear within 40 ticks with the
        // old count, so both the block and the round survive the restart.
        assertEquals("", s.run("entities"));
        s.host.tick(40);
        has(s.run("entities"), "Tickets: 2");
        has(s.run("as Steve lottery block remove"), "Lottery block removed.");
        assertEquals("", s.run("entities"));
        // Once the block is removed, using it opens only the player's own inventory, titled
        // Crafting.
        has(s.run("use Steve 2 64 2", "inv Steve"), "[Steve inv] Crafting");
        has(s.run("as Steve lottery block remove"), "That block is not the lottery block.");
    }

    // Tab completion

    @Test
    void tabCompletesSubcommandsCurrenciesAndBlockActions() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 0);
        s.join("Alex", 0);
        s.run("op Steve");
        // The nine requests pair with the expected answers in order. Alex is not op, so he gets
        // the 5 player subcommands and nothing after draw. Steve, as op, gets 4 more. RE matches
        // reload and reset ignoring case, and v matches Vault. Buy gets no suggestion for the
        // amount, but a currency after it.
        List<String> lines = s.run("tab Alex lottery ", "tab Steve lottery ", "tab Steve lottery RE", "tab Steve lottery block ",
                "tab Steve lottery block set v", "tab Alex lottery buy 2 ", "tab Alex lottery info ", "tab Alex lottery draw ",
                "tab Alex lottery buy ").lines().toList();
        assertEquals(List.of("[Alex tab] help, info, stats, top, buy", "[Steve tab] help, info, stats, top, buy, reload, draw, reset, block",
                "[Steve tab] reload, reset", "[Steve tab] set, remove", "[Steve tab] Vault", "[Alex tab] Vault", "[Alex tab] Vault",
                "[Alex tab] ", "[Alex tab] "), lines);
    }

    // Persistence

    @Test
    void roundAndStatsSurviveARestart() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        // Steve wins the 2-ticket round (1000), then buys 3 more. That leaves a 1500 jackpot and 3
        // tickets to survive the restart.
        s.run("as Steve lottery buy 2", "lottery draw", "as Steve lottery buy 3", "quit Steve");
        s.restart();
        has(s.run("lottery info"), "Jackpot: $ 1,500", "Tickets Sold: 3", "Last Winner: Steve");
        s.join("Steve", 0);
        // Bought 2 + 3 = 5 and spent 5 × 500 = 2500.
        has(s.run("as Steve lottery stats"), "Wins: 1", "Total Tickets Bought: 5", "Total Won: $ 1,000", "Total Spent: $ 2,500");
        s.run("quit Steve", "join Steve");
        s.sync();
        // A quit saves and the next join loads. The count must still read 5, so the load does not
        // overtake the save.
        has(s.run("as Steve lottery stats"), "Total Tickets Bought: 5");
        s.run("quit Steve");
        s.sync();
        try (Connection other = DriverManager.getConnection("jdbc:sqlite:" + s.data.resolve("database.db"));
             Statement st = other.createStatement()) {
            // A second connection holds an exclusive lock on the file. The purchase must still
            // answer (3 + 1 = 4 tickets) while the lock is held, and once COMMIT releases it the
            // stats must reach 6.
            st.execute("BEGIN EXCLUSIVE");
            has(s.run("join Steve", "eco give Steve 500", "as Steve lottery buy 1"), "You now hold 4 ticket(s)");
            st.execute("COMMIT");
        }
        s.sync();
        has(s.run("as Steve lottery stats"), "Total Tickets Bought: 6");
    }

    // Webhooks, logs, placeholders

    @Test
    void webhooksPostPurchaseAndDraw() throws Exception {
        try (TestServer.Hook hook = new TestServer.Hook()) {
            // Turns the webhook on and points it at the local receiver's URL.
            s = TestServer.vault(dir).edit("webhook.yml", "enabled: false", "enabled: true", "YOUR_WEBHOOK_URL", hook.url()).start();
            s.join("Steve", 5000);
            s.run("as Steve lottery buy 2");
            // Two $500 tickets post a cost of $ 1,000.00 in a single embed.
            has(hook.next(), "{\"username\":\"RiftLottery\",\"embeds\":[{\"title\":\"TICKET PURCHASED\",\"color\":2490241,",
                    "\"description\":\"**Steve** bought **2** ticket(s).\"", "{\"name\":\"Cost\",\"value\":\"$ 1,000.00\",\"inline\":true}",
                    "\"footer\":{\"text\":\"RiftLottery\"}}]}");
            s.run("lottery draw");
            has(hook.next(), "\"title\":\"LOTTERY WINNER\"", "\"description\":\"**Steve** won the Money lottery!\"",
                    "{\"name\":\"Prize\",\"value\":\"$ 1,000.00\",\"inline\":true}", "{\"name\":\"Total Tickets\",\"value\":\"2\",\"inline\":true}");
            // Each post logs its answer once it has it, in either order.
            TestServer.await(() -> s.log("webhook").contains("Type=draw | Status=OK") && s.log("webhook").contains("Type=purchase | Status=OK"));
            has(s.log("webhook"), "[WEBHOOK] Type=purchase | Status=OK | ResponseCode=204 | URL=" + hook.url());
        }
    }

    @Test
    void logFilesRecordPurchasesDrawsAndThePlugin() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        s.run("as Steve lottery buy 2", "lottery draw", "lottery reload");
        String purchases = s.log("purchases");
        // matches() must cover the whole text, so the purchase log must hold exactly one line: a
        // bracketed date and time, the PURCHASE tag, and a line break.
        assertTrue(purchases.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] \\[PURCHASE] .*\\R"), purchases);
        has(purchases, "[PURCHASE] Player=Steve | Amount=2 | Cost=$1000.00 | Currency=Money");
        // The prize of 1000.00 is Steve's two $500 tickets, the only ones sold.
        has(s.log("draws"), "[DRAW] Winner=Steve | Prize=$1000.00 | Currency=Money | TotalTickets=2");
        has(s.log("plugin"), "[INFO] Plugin enabled. Active currency: Vault", "[INFO] Plugin reloaded.");
    }

    @Test
    void placeholdersAnswerForTheDefaultLottery() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        s.run("as Steve lottery buy 2");
        // Before the draw: a jackpot of 1,000 from 2 tickets and no wins yet. time_left shows 59m
        // plus seconds, and replaceAll strips the seconds. An unknown placeholder is left as
        // typed.
        assertEquals("[console] 1,000 2 2 0 Money $ None 59m $1,000.00 %riftlottery_nope%", s.run("papi parse Steve %riftlottery_jackpot% "
                + "%riftlottery_tickets% %riftlottery_my_tickets% %riftlottery_wins% %riftlottery_currency% %riftlottery_symbol% "
                + "%riftlottery_last_winner% %riftlottery_time_left% %riftlottery_total_spent% %riftlottery_nope%").replaceAll(" 59m \\d+s", " 59m"));
        s.run("lottery draw");
        // After the draw, Steve has won the 1,000 with no losses, so his win rate is 1 / 1 =
        // 100.0%. He holds 0 tickets because the round was cleared.
        assertEquals("[console] Steve $1,000 1 0 100.0% $1,000.00 0", s.run("papi parse Steve %riftlottery_last_winner% "
                + "%riftlottery_last_prize% %riftlottery_wins% %riftlottery_losses% %riftlottery_win_rate% %riftlottery_total_won% %riftlottery_my_tickets%"));
    }
}
