package me.ncn.Rlottery;

import static me.ncn.Rlottery.TestServer.has;
import static me.ncn.Rlottery.TestServer.lacks;
import static me.ncn.Rlottery.TestServer.winner;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The rules and branches the features rest on: limits, funds, jackpot, payout, winner pick, currency choice, timers, top list, webhook text. */
class RulesTest {
    /**
     * JUnit gives each test a fresh empty folder, so config edits and stored stats never leak
     * between tests.
     */
    @TempDir
    Path dir;
    TestServer s;

    @AfterEach
    void stop() {
        // The null check covers a test that fails before its server is assigned.
        if (s != null) s.close();
    }

    /**
     * The line the bundled currencies.yml holds; edit asserts it is present before replacing it,
     * so a changed bundle fails loudly.
     */
    private static final String ACTIVE = "active-currency: Vault";

    // Buying

    @Test
    void ticketLimitCountsTicketsAlreadyHeldAndEndsWithTheDraw() throws Exception {
        // From the balances below, a ticket costs $500 here: 10,000 minus 4 tickets leaves 8,000.
        s = TestServer.vault(dir).start();
        s.join("Steve", 10000);
        s.run("as Steve lottery buy 4");
        // Holding 4 plus 2 more would make 6, above the limit of 5, so the whole purchase is
        // refused and nothing is charged.
        has(s.run("as Steve lottery buy 2"), "[Steve] LOTTERY » You can hold at most 5 tickets per draw.", "[Steve sound] ENTITY_VILLAGER_NO");
        has(s.balance("Steve"), "$8,000.00");
        has(s.run("as Steve lottery buy 1"), "You now hold 5 ticket(s)");
        has(s.run("as Steve lottery buy 1"), "at most 5 tickets");
        s.run("lottery draw");
        // The draw clears held tickets, so a full 5 fits again.
        has(s.run("as Steve lottery buy 5"), "You now hold 5 ticket(s)");
    }

    @Test
    void ticketLimitHoldsForAHugeAmount() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        s.run("as Steve lottery buy 1");
        // The limit check must still refuse when held plus requested tickets exceed the int range
        // (1 + 2147483647).
        has(s.run("as Steve lottery buy 2147483647"), "You can hold at most 5 tickets per draw.");
    }

    @Test
    void missingFundsRefuseTheTicketAndTakeNothing() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 999);
        // Two tickets cost $1,000 and Steve has $999, so neither the balance, the jackpot nor the
        // sold count moves.
        has(s.run("as Steve lottery buy 2"), "[Steve] LOTTERY » You do not have enough Money for that.", "[Steve sound] ENTITY_VILLAGER_NO");
        has(s.balance("Steve"), "$999.00");
        has(s.run("lottery info"), "Jackpot: $ 0", "Tickets Sold: 0");
        has(s.run("as Steve lottery buy 1"), "You now hold 1 ticket(s)");
        // After one $500 ticket, $499 is left, which is short of another.
        has(s.run("as Steve lottery buy 1"), "You do not have enough Money");
    }

    @Test
    void buyRefusesBadArguments() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        // The console cannot buy, and 99999999999 exceeds the int range, so it is reported as not
        // a number rather than as too many tickets.
        String out = s.run("as Steve lottery buy", "as Steve lottery buy two", "as Steve lottery buy 99999999999",
                "as Steve lottery buy 0", "as Steve lottery buy -1", "as Steve lottery buy 1 Gems", "lottery buy 1");
        assertEquals(String.join("\n", "[Steve] LOTTERY » Usage: /lottery buy <amount> [currency]",
                "[Steve] LOTTERY » That is not a valid number.", "[Steve] LOTTERY » That is not a valid number.",
                "[Steve] LOTTERY » The amount must be greater than 0.", "[Steve] LOTTERY » The amount must be greater than 0.",
                "[Steve] LOTTERY » That currency was not found.", "[console] LOTTERY » Only players can use this command."), out);
        has(s.run("as Steve lottery buy 1 Vault"), "You now hold 1 ticket(s)");
    }

    @Test
    void adminCommandsNeedThePermission() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Alex", 5000);
        s.run("as Alex lottery buy 1");
        String out = s.run("as Alex lottery reload", "as Alex lottery draw", "as Alex lottery reset", "as Alex lottery block set Vault");
        // Alex is not an operator; all four admin commands must be denied.
        assertEquals(4, out.lines().filter(l -> l.equals("[Alex] LOTTERY » You do not have permission to do that.")).count(), out);
        lacks(out, "[broadcast]", "reloaded");
        // The count staying at 1 shows that neither draw nor reset ran.
        has(s.run("lottery info"), "Tickets Sold: 1");
    }

    // Jackpot and payout

    @Test
    void jackpotTakesItsShareUpToTheCap() throws Exception {
        // At 50%, each $500 ticket adds $250 to the pot, capped at $1,200.
        s = TestServer.vault(dir).edit("config.yml", "jackpot-contribution-percent: 100.0", "jackpot-contribution-percent: 50")
                .edit("currencies.yml", "max-jackpot: 0.0", "max-jackpot: 1200").start();
        s.join("Steve", 5000);
        s.join("Alex", 5000);
        s.run("as Steve lottery buy 2");
        // 2 tickets × $250 = $500 in the pot; Steve paid the full $1,000.
        has(s.run("lottery info"), "Jackpot: $ 500");
        has(s.balance("Steve"), "$4,000.00");
        s.run("as Alex lottery buy 3");
        // 3 more tickets add $750, making $1,250, which the cap cuts to $1,200.
        has(s.run("lottery info"), "Jackpot: $ 1,200");
        has(s.run("lottery draw"), " won $ 1,200 in the Money lottery!");
    }

    @Test
    void payoutKeepsMinAndMaxPrizeAndWithholdsTax() throws Exception {
        // With the default full contribution the pot equals the ticket spend; the pot is raised to
        // the minimum and cut to the maximum before the 10% tax.
        s = TestServer.vault(dir).edit("config.yml", "max-prize: -1", "max-prize: 2000")
                .edit("currencies.yml", "min-prize: 0.0", "min-prize: 1000", "tax: 0.0", "tax: 10").start();
        s.join("Steve", 10000);
        // $500 is raised to the $1,000 minimum, and 10% tax leaves $900.
        has(s.run("as Steve lottery buy 1", "lottery draw"), "Steve won $ 900 ");
        // $2,500 is cut to the $2,000 maximum, which pays $1,800.
        has(s.run("as Steve lottery buy 5", "lottery draw"), "Steve won $ 1,800 ");
        // $1,500 lies within the bounds, which pays $1,350.
        has(s.run("as Steve lottery buy 3", "lottery draw"), "Steve won $ 1,350 ");
        // 10,000 − 4,500 spent + 4,050 won = 9,550.
        has(s.balance("Steve"), "Steve has $9,550.00");
        has(s.run("as Steve lottery stats"), "Total Won: $ 4,050", "Total Spent: $ 4,500");
    }

    @Test
    void winnerIsPickedInProportionToTickets() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Ann", 1e9);
        s.join("Bob", 1e9);
        int bob = 0;
        for (int round = 0; round < 200; round++) {
            // Each round draws, so tickets reset and every round is an independent 1-in-5 versus
            // 4-in-5 pick.
            if (winner(s.run("as Ann lottery buy 1", "as Bob lottery buy 4", "lottery draw")).equals("Bob")) bob++;
        }
        // Bob holds 4 of 5 tickets: 160 wins expected, the bounds lie about 4.4 standard deviations away.
        assertTrue(bob >= 135 && bob <= 185, "Bob won " + bob + " of 200");
    }

    // Choosing the currency

    @Test
    void activeCurrencyComesFromCurrenciesThenConfigThenFirstRegistered() throws Exception {
        // A quoted empty value counts as naming no currency, which lets a test fall through to the
        // next source.
        String none = "active-currency: \"\"";
        // Names match ignoring case; the registered key is spelled as in currencies.yml.
        s = TestServer.vault(dir).edit("currencies.yml", ACTIVE, none)
                .edit("config.yml", none, "active-currency: experience").start();
        has(s.all(), "Registered currency 'Experience' using provider Experience");

        // edit rebuilds from the bundled file, so config.yml still names experience;
        // currencies.yml naming VAULT must win over it.
        s.edit("currencies.yml", ACTIVE, "active-currency: VAULT");
        has(s.run("lottery reload"), "Registered currency 'Vault' using provider Vault");

        // Neither file names one: the first with register: true, placeholder currencies first.
        s.edit("config.yml");
        s.edit("currencies.yml", ACTIVE, none, "ExampleMoney:\n    register: false", "ExampleMoney:\n    register: true");
        has(s.run("lottery reload"), "Registered currency 'ExampleMoney' using provider PLACEHOLDER");

        // Starting again from the bundle puts ExampleMoney back at register: false, so Experience
        // is the only registered currency.
        s.edit("currencies.yml", ACTIVE, none, "Vault:\n    register: true", "Vault:\n    register: false",
                "Experience:\n    register: false", "Experience:\n    register: true");
        has(s.run("lottery reload"), "Registered currency 'Experience' using provider Experience");

        s.edit("currencies.yml", ACTIVE, "active-currency: PlayerPoints");
        String out = s.run("lottery reload");
        has(out, "Currency provider for 'PlayerPoints' is not available/hooked.");
        lacks(out, "Registered currency");
        has(s.run("lottery info"), "No lottery found for that currency.");
    }

    @Test
    void menuFallsBackWhenItsCurrencyIsGone() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 5000);
        // The menu opened by a bare /lottery names its currency in an inventory item.
        has(s.run("as Steve lottery", "inv Steve"), "Currency: Money");
        s.edit("currencies.yml", ACTIVE, "active-currency: Experience");
        s.run("lottery reload", "xp Steve 100");
        // Waits for queued database work and the tick it schedules before the menu is reopened.
        s.sync();
        has(s.run("as Steve lottery", "inv Steve"), "Price: XP 30", "Currency: Experience");
        // Slot 11 of the menu buys one ticket in the menu's current currency.
        has(s.run("click Steve 11"), "You now hold 1 ticket(s) in the Experience lottery.");
    }

    // Timed draws

    @Test
    void timedDrawsFollowTheScheduleAndTheSkipSettings() throws Exception {
        s = TestServer.vault(dir).edit("config.yml", "draw-interval: \"1h\"", "draw-interval: \"1s\"").start();
        // A draw time that passed while the server was down comes 5 seconds after the start.
        s.host.stop();
        Thread.sleep(1100);
        s.start();
        lacks(s.ticks(99), "[broadcast]");
        // 100 ticks at 20 per second is the 5-second delay; with no tickets the draw is skipped
        // and announced.
        has(s.ticks(1), "[broadcast] LOTTERY » No tickets were bought");

        // Each edit starts from the bundle, so the 1 s interval must be set again alongside
        // turning off skip broadcasts.
        s.edit("config.yml", "draw-interval: \"1h\"", "draw-interval: \"1s\"", "broadcast-on-skip: true", "broadcast-on-skip: false");
        s.run("lottery reload");
        s.sync();
        s.join("Steve", 5000);
        // 40 ticks spans two empty draws, and both stay silent.
        lacks(s.ticks(40), "[broadcast]");
        s.run("as Steve lottery buy 1");
        // The next one-second draw pays the single $500 ticket.
        has(s.ticks(20), "Steve won $ 500");

        s.edit("config.yml", "draw-interval: \"1h\"", "draw-interval: \"1s\"");
        // A blank no-players message suppresses the skip broadcast even with broadcast-on-skip
        // back at its bundled value.
        s.edit("messages.yml", "no-players: \"&7No tickets were bought, so the %currency% draw was skipped.\"", "no-players: \" \"");
        s.run("lottery reload");
        s.sync();
        lacks(s.ticks(40), "[broadcast]");

        // An interval that cannot be parsed stops timed draws; the ticket stays unsold-out and
        // info shows 0s left.
        s.edit("config.yml", "draw-interval: \"1h\"", "draw-interval: \"soon\"");
        s.edit("messages.yml");
        s.run("lottery reload");
        s.sync();
        s.run("as Steve lottery buy 1");
        lacks(s.ticks(200), "[broadcast]");
        has(s.run("lottery info"), "Tickets Sold: 1", "Next Draw: 0s");
    }

    @Test
    void forcedDrawRestartsTheTimedCountdown() throws Exception {
        s = TestServer.vault(dir).edit("config.yml", "draw-interval: \"1h\"", "draw-interval: \"1m\"").start();
        s.join("Steve", 5000);
        // Half of the one-minute interval (600 of 1,200 ticks) passes before the forced draw.
        s.ticks(600);
        has(s.run("as Steve lottery buy 1", "lottery draw"), "Steve won");
        // Had the old countdown kept running it would fire after 600 more ticks; 1,100 silent
        // ticks show it restarted at the draw.
        lacks(s.ticks(1100), "[broadcast]");
    }

    // The top list

    @Test
    void topOrdersByWinsThenAmountWonAndLeavesOutNonWinners() throws Exception {
        s = TestServer.vault(dir).start();
        for (String name : new String[] {"Anna", "Bert", "Cara", "Dora"}) s.join(name, 5000);
        // Anna wins twice with $500 each, Bert once with $500, Dora once with 3 tickets ($1,500),
        // and Cara's ticket is reset away without a win.
        s.run("as Anna lottery buy 1", "lottery draw", "as Anna lottery buy 1", "lottery draw", "as Bert lottery buy 1", "lottery draw",
                "as Dora lottery buy 3", "lottery draw", "as Cara lottery buy 1", "lottery reset");
        String top = s.run("lottery top");
        // Dora and Bert tie on wins, so the larger amount won puts Dora first.
        has(top, String.join("\n", "[console]  1. Anna - 2 wins ($ 1,000)", "[console]  2. Dora - 1 wins ($ 1,500)",
                "[console]  3. Bert - 1 wins ($ 500)", "[console]  "));
        lacks(top, "Cara");
    }

    // Webhook text

    @Test
    void webhookEscapesTextAndFillsPurchasePlaceholders() throws Exception {
        try (TestServer.Hook hook = new TestServer.Hook()) {
            // The name, title and username carry quotes and backslashes that must come out escaped
            // in the JSON, and &FF0000 must become the number 0xFF0000 = 16711680.
            s = TestServer.vault(dir).file("webhook.yml", String.join("\n", "enabled: true", "url: \"" + hook.url() + "\"",
                    "username: 'Lotto \"Bot\"'", "purchase:", "  title: \"%player% bought %amount%\"", "  color: \"&FF0000\"",
                    "  description: \"Tab\\there\\nline two\"", "  footer: \"%symbol%%price% %currency% (%total_tickets%)\"",
                    "  fields:", "    - name: \"Who\"", "      value: \"%player%\"", "      inline: \"true\"", "draw:", "  enabled: false", "")).start();
            // The player name holds a double quote and a backslash to test escaping.
            s.join("O\"Ne\\il", 5000);
            s.run("as O\"Ne\\il lottery buy 2", "lottery draw");
            // The footer price is 2 × $500; the draw section is disabled, so the next body is the
            // purchase hook, not a draw.
            assertEquals("{\"username\":\"Lotto \\\"Bot\\\"\",\"embeds\":[{\"title\":\"O\\\"Ne\\\\il bought 2\",\"color\":16711680,"
                    + "\"description\":\"Tab\\there\\nline two\",\"fields\":[{\"name\":\"Who\",\"value\":\"O\\\"Ne\\\\il\",\"inline\":false}],"
                    + "\"footer\":{\"text\":\"$1,000.00 Money (0)\"}}]}", hook.next());
            s.run("as O\"Ne\\il lottery buy 1");
            // The second purchase posts its own body with its own amount.
            has(hook.next(), "\"title\":\"O\\\"Ne\\\\il bought 1\"");
        }
    }

    // The lottery block

    @Test
    void blockSetNeedsAKnownCurrencyAndASolidBlockInReach() throws Exception {
        s = TestServer.vault(dir).start();
        s.join("Steve", 0);
        // Steve is made an operator but holds no money; stone sits at 2 64 2 within reach and at 9
        // 64 9 beyond five blocks.
        s.run("op Steve", "setblock 2 64 2 STONE", "setblock 9 64 9 STONE");
        // 3 64 3 is air, 9 64 9 is out of reach, and 2 64 2 was never set, so each attempt is
        // refused in turn.
        String out = s.run("as Steve lottery block", "as Steve lottery block set", "look Steve 2 64 2", "as Steve lottery block set Gems",
                "look Steve 3 64 3", "as Steve lottery block set Vault", "look Steve 9 64 9", "as Steve lottery block set Vault",
                "look Steve 2 64 2", "as Steve lottery block remove", "lottery block set Vault");
        assertEquals(String.join("\n", "[Steve] LOTTERY » Usage: /lottery block <set|remove>", "[Steve] LOTTERY » Usage: /lottery block set <currency>",
                "[Steve] LOTTERY » That currency was not found.", "[Steve] LOTTERY » Look at a block within 5 blocks.",
                "[Steve] LOTTERY » Look at a block within 5 blocks.", "[Steve] LOTTERY » That block is not the lottery block.",
                "[console] LOTTERY » Only players can use this command."), out);
        // No entity was spawned, so no refused attempt placed a lottery block.
        assertEquals("", s.run("entities"));
    }
}
