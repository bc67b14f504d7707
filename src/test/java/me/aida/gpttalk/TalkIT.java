/*
 * Plays whole conversations on a running server: players click NPCs, chat and move, and the tests
 * check the printed chat and action bar, the player_resumes rows and the request log of the OpenAI
 * endpoint the server calls. That endpoint's answers report how many messages or lines it
 * received, so each reply shows how the plugin built the history. The tests cover the greeting and
 * chunked replies, refused clicks, the ways a talk ends, history condensing and limits, completion
 * mode, cleanup of summaries on join, chat and commands during a talk, and an empty API key.
 */
package me.aida.gpttalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**
 * Talking to an NPC through the OpenAI API stand-in, which answers
 * "(n messages) I heard: <last user message>".
 */
class TalkIT {
    /**
     * Steve's UUID, used to match his rows in player_resumes.
     */
    private static final String STEVE = uuid("Steve");

    /** The id the stand-in server gives a player of that name. */
    private static String uuid(String name) {
        // An offline-mode server derives a player's UUID from the name "OfflinePlayer:" plus the
        // player name, so the test can compute it without asking the server.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Started, with NPCs 0 and 1 speaking as harrypotter and Steve, an operator, online. */
    private static StandInRun talkRun(String name) throws Exception {
        StandInRun run = new StandInRun(name);
        // Two NPCs bound to the same character let a talking player try a second NPC, and let two
        // players talk at once.
        run.start().run("npc create Guide 0 0 0", "npc create Guard 2 0 0", "join Steve op",
                "as Steve gpttalk npc 0 harrypotter", "as Steve gpttalk npc 1 harrypotter");
        // The second binding is printed last, so once it shows, both NPCs are ready.
        run.await("NPC 1 now talks as harrypotter.");
        return run;
    }

    @Test
    void aTalkGreetsEchoesTheInputAndRepliesInChunksOfFiftyWords() throws Exception {
        try (StandInRun run = talkRun("talk")) {
            run.run("click Steve 0");
            run.await("[Steve] You are now talking to Harry Potter. Type cancel to stop.");
            // The greeting request holds two messages, the prompt and "Hey!", so the reply starts
            // with "(2 messages)".
            run.await("[Steve] Harry Potter: (2 messages) I heard: Hey!");
            // Sixty words, w1 to w60, make a reply long enough to be split.
            String words = IntStream.rangeClosed(1, 60).mapToObj(i -> "w" + i).collect(Collectors.joining(" "));
            run.run("chat Steve " + words);
            run.await("[Steve] You: " + words);
            run.await("[Steve] Harry Potter is typing...");
            // "(4 messages) I heard:" are the first four words of the first chunk.
            assertEquals("[Steve] Harry Potter: (4 messages) I heard: " + words.substring(0, words.indexOf(" w47")),
                    run.await("(4 messages)").strip());
            assertEquals("[Steve] Harry Potter: " + words.substring(words.indexOf("w47")) + ".", run.await("w60").strip());
        }
    }

    @Test
    void aClickIsRefusedWhileTheNpcIsBusyTheClickerTalksHasACooldownOrLacksPermission() throws Exception {
        try (StandInRun run = talkRun("refusals")) {
            // Alex is an operator and Bob is not, which later decides the permission refusal.
            run.run("join Alex op", "join Bob", "click Steve 0");
            run.await("I heard: Hey!");
            // NPC 0 is taken by Steve, so Alex's click is refused.
            run.run("click Alex 0");
            run.await("[Alex] Harry Potter is talking to someone else.");
            // A talking player who clicks another NPC is refused on the action bar, not in chat.
            run.run("click Steve 1");
            run.await("[Steve action bar] You are already in a conversation.");
            run.run("click Bob 1");
            run.await("[Bob] You don't have permission to talk to this character.");
            run.run("chat Steve cancel");
            run.await("[Steve] You stopped talking to Harry Potter.");
            // A click within the same millisecond would show 30 seconds.
            run.run("sleep 100", "click Steve 1");
            // Cancelling started a cooldown for Steve, so this click is refused with a wait
            // message.
            run.await("[Steve] Wait 2");
            run.run("click Alex 0");
            // NPC 0 is free again once Steve's talk has ended, and the cooldown holds Steve back
            // only.
            run.await("[Alex] You are now talking to Harry Potter.");
        }
    }

    @Test
    void cancelWalkingAwayAndQuittingEndTheTalkAndItsSummaryGreetsTheNextOne() throws Exception {
        try (StandInRun run = talkRun("ending")) {
            run.run("join Alex op", "join Bob op", "click Steve 0");
            run.await("I heard: Hey!");
            // cancel follows hello at once, so the reply to hello is still on its way when the
            // talk ends.
            run.run("chat Steve hello", "chat Steve cancel");
            run.await("[Steve] You stopped talking to Harry Potter.");
            // The reply to "hello", still on its way, shows nothing after the talk ended.
            Thread.sleep(1_500);
            assertFalse(String.join("\n", run.printed()).contains("[Steve] Harry Potter"), String.join("\n", run.printed()));
            // Abandoning saves a summary whose expiry lies 259200000 ms, 3 × 86400000 or three
            // days, after its creation; the row is polled for because it may appear later.
            run.awaitCount(1, "SELECT count(*) FROM player_resumes WHERE playerUUID = ? AND characterId = ?"
                    + " AND expiresAt - createdAt = 259200000", STEVE, "harrypotter");

            run.run("click Alex 0");
            run.await("[Alex] You are now talking to Harry Potter.");
            // The first move keeps Alex near the NPC at 0 0 0; the second puts him 20 blocks away
            // along x, which ends the talk with an action-bar notice and a chat line.
            run.run("move Alex 5 0 5");
            run.run("move Alex 20 0 0");
            run.await("[Alex action bar] You walked too far away.");
            run.await("[Alex] You stopped talking to Harry Potter.");
            run.run("click Bob 0");
            run.await("[Bob] You are now talking to Harry Potter.");
            // Quitting ends Bob's talk through PlayerQuitListener and, as with walking away, saves
            // a summary, so Alex and Bob have two rows.
            run.run("quit Bob");
            run.await("[Bob] You stopped talking to Harry Potter.");
            run.awaitCount(2, "SELECT count(*) FROM player_resumes WHERE playerUUID IN (?, ?)", uuid("Alex"), uuid("Bob"));

            // Another world, or an NPC that is no longer spawned, is too far away as well.
            run.run("join Carl op", "join Dan op", "click Carl 0");
            run.await("[Carl] You are now talking to Harry Potter.");
            run.run("click Dan 1");
            run.await("[Dan] You are now talking to Harry Potter.");
            // Carl moves to another world at nearly the same coordinates, and Dan moves within a
            // block of NPC 1 after it was despawned; both talks end.
            run.run("move Carl 1 0 0 world_nether", "npc despawn 1", "move Dan 3 0 0");
            run.await("[Carl] You stopped talking to Harry Potter.");
            run.await("[Dan] You stopped talking to Harry Potter.");

            String summary;
            // Steve's summary is read back so the greeting after the restart can be checked for
            // it.
            try (Connection db = run.database();
                 PreparedStatement query = db.prepareStatement("SELECT resume FROM player_resumes WHERE playerUUID = ?")) {
                query.setString(1, STEVE);
                try (ResultSet rows = query.executeQuery()) {
                    rows.next();
                    summary = rows.getString(1);
                }
            }
            // The cooldown lives in memory: a restart ends it.
            run.restart().run("join Steve op", "click Steve 0");
            // The greeting still holds two messages, because the summary goes inside the greeting
            // prompt rather than being added as a message of its own.
            run.await("[Steve] Harry Potter: (2 messages) I heard: Hey!");
            // The request log holds one request per line, and the last one is this greeting.
            List<String> requests = Files.readAllLines(run.file("openai-requests.log").toPath());
            String greeting = requests.get(requests.size() - 1);
            assertTrue(greeting.contains("What you remember: " + summary), greeting);
        }
    }

    @Test
    void theHistoryIsCondensedAtFiveRemainingAndTheDailyLimitEndsTheTalk() throws Exception {
        try (StandInRun run = talkRun("limits")) {
            run.run("click Steve 0");
            run.await("I heard: Hey!");
            for (int i = 1; i <= 10; i++) {
                run.run("chat Steve message " + i);
                // The sixth input leaves 5 interactions: the history becomes one system message.
                int messages = i == 6 ? 2 : i < 6 ? 2 + 2 * i : 2 * (i - 6) + 2;
                run.await("Harry Potter: (" + messages + " messages) I heard: message " + i + ".");
            }
            // The eleventh input is over the limit, so it is refused and the talk ends.
            run.run("chat Steve message 11");
            run.await("[Steve] You have reached your limit of talks with this character. Come back later.");
            run.await("[Steve] You stopped talking to Harry Potter.");
            // Ending at the limit also starts the cooldown, so this click first gets a wait
            // message.
            run.run("click Steve 0");
            run.await("[Steve] Wait ");

            // The cooldown of 30 s is cleared by a workload that runs every 10 s.
            long end = System.currentTimeMillis() + 50_000;
            String answer;
            // Clicks every 2 s until the answer stops asking to wait, giving up after 50 s; once
            // the cooldown is gone, the limit is what refuses the click.
            do {
                Thread.sleep(2_000);
                run.run("click Steve 0");
                answer = run.await("[Steve] ");
            } while (answer.contains("Wait ") && System.currentTimeMillis() < end);
            assertEquals("[Steve] You have reached your limit of talks with this character. Come back later.", answer);
        }
    }

    @Test
    void completionModeAnswersThroughTheCompletionsEndpoint() throws Exception {
        try (StandInRun run = new StandInRun("completion")) {
            // In completion mode the reply reports lines of the prompt instead of messages; the
            // prompt holds 6 lines at the greeting and 8 after hello, two more per exchange.
            run.write("config.yml", "openai:\n  chat-mode: completion\n  model: gpt-3.5-turbo-instruct\n").start();
            run.run("npc create Guide 0 0 0", "join Steve op", "as Steve gpttalk npc 0 harrypotter", "click Steve 0");
            run.await("[Steve] Harry Potter:(6 lines) I heard: [Wizard] Steve::Hey!");
            run.run("chat Steve hello");
            run.await("[Steve] Harry Potter:(8 lines) I heard: [Wizard] Steve::hello.");
            // A "prompt" field in the logged request shows the completions request form, not a
            // chat request.
            assertTrue(Files.readString(run.file("openai-requests.log").toPath()).contains("\"prompt\":"));
        }
    }

    @Test
    void joiningDeletesOnlyThatPlayersExpiredSummaries() throws Exception {
        try (StandInRun run = new StandInRun("join")) {
            run.start();
            long now = System.currentTimeMillis();
            // Three rows with createdAt 0: Steve's harrypotter row expired a second ago, his ron
            // row expires in a minute, and Alex's row has expired as well.
            try (Connection db = run.database(); PreparedStatement insert = db.prepareStatement(
                    "INSERT INTO player_resumes (playerUUID, characterId, resume, createdAt, expiresAt) VALUES (?, ?, 'old talk', 0, ?)")) {
                for (Object[] row : new Object[][] {{STEVE, "harrypotter", now - 1000}, {STEVE, "ron", now + 60_000},
                        {uuid("Alex"), "harrypotter", now - 1000}}) {
                    for (int i = 0; i < row.length; i++) {
                        insert.setObject(i + 1, row[i]);
                    }
                    insert.executeUpdate();
                }
            }
            // Only Steve joins, so only his expired row is deleted; Alex's expired row and Steve's
            // live one remain, which makes 2.
            run.run("join Steve");
            run.awaitCount(0, "SELECT count(*) FROM player_resumes WHERE playerUUID = ? AND characterId = 'harrypotter'", STEVE);
            run.awaitCount(2, "SELECT count(*) FROM player_resumes");
        }
    }

    @Test
    void whileTalkingExcludedCommandsAreRefusedAndOthersChatIsNotDelivered() throws Exception {
        try (StandInRun run = talkRun("during-talk")) {
            // Alex is not talking, so his own chat still reaches him.
            run.run("join Alex", "click Steve 0");
            run.await("I heard: Hey!");
            // While Steve talks, spawn is refused by ExcludedCommandListener; after the talk the
            // same command reaches the server, which answers Unknown command.
            run.run("as Steve spawn");
            run.await("[Steve] You can't use this command while talking to a character.");
            run.run("chat Alex hi all");
            run.await("[Alex] <Alex> hi all");
            // PlayerInConvoListener removed Steve from the recipients, so only Alex's own copy was
            // printed.
            assertFalse(String.join("\n", run.printed()).contains("[Steve] <Alex>"), String.join("\n", run.printed()));

            run.run("chat Steve cancel");
            run.await("[Steve] You stopped talking to Harry Potter.");
            // With the talk over, neither listener holds Steve back any more.
            run.run("as Steve spawn", "chat Alex hi again");
            run.await("[Steve] Unknown command.");
            run.await("[Steve] <Alex> hi again");
        }
    }

    @Test
    void anEmptyApiKeyGivesNoReplyAndThePluginKeepsRunning() throws Exception {
        try (StandInRun run = new StandInRun("empty-key")) {
            // With an empty key the greeting gets no reply within 2 s, yet commands keep working.
            run.write("config.yml", "openai:\n  api-key: \"\"\n").start();
            run.run("npc create Guide 0 0 0", "join Steve op", "as Steve gpttalk npc 0 harrypotter", "click Steve 0");
            run.await("[Steve] You are now talking to Harry Potter.");
            Thread.sleep(2_000);
            assertFalse(String.join("\n", run.printed()).contains("Harry Potter:"));
            run.run("gpttalk bogus", "join Alex op", "click Alex 0");
            run.await("Unknown subcommand.");
            // The talk stays open despite the failed request, so NPC 0 still counts as busy.
            run.await("[Alex] Harry Potter is talking to someone else.");
        }
    }
}
