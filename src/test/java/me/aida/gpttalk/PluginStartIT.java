/*
 * Starts the plugin against different data folders and checks what it leaves behind: the default
 * files and SQLite tables on a first start, an older config merged with the new keys, and a config
 * that cannot be parsed, after which the plugin disables itself.
 */
package me.aida.gpttalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * What the plugin writes, reads and refuses when the server starts.
 */
class PluginStartIT {

    @Test
    void firstStartWritesTheDefaultFilesAndTablesAndLoadsTheCharacter() throws Exception {
        try (StandInRun run = new StandInRun("first-start")) {
            run.start();
            run.await("Loaded character: Harry Potter");
            run.await("Plugin enabled.");
            for (String file : new String[] {"config.yml", "lang/english.yml", "character/harrypotter.yml"}) {
                assertTrue(run.file("plugins/GPTTalk/" + file).isFile(), file);
            }
            List<String> tables = new ArrayList<>();
            // sqlite_master lists the schema. Names starting with sqlite_ are the database's
            // internal tables and are left out, and sorting by name makes the list comparable with
            // a fixed one.
            try (Connection db = run.database();
                 ResultSet rows = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' ORDER BY name")) {
                while (rows.next()) {
                    tables.add(rows.getString(1));
                }
            }
            assertEquals(List.of("player_interaction_limits", "player_resumes"), tables);
        }
    }

    @Test
    void anOlderConfigGetsTheNewKeysAndAMissingLanguageFallsBackToEnglish() throws Exception {
        try (StandInRun run = new StandInRun("older-config")) {
            // This config has no debug key and names a language with no file, yet the start must
            // succeed and print with the [Mine] prefix.
            run.write("config.yml", """
                    prefix: "[Mine]"
                    lang: french
                    openai:
                      api-key: "sk-mine"
                      temperature: 0.5
                      max-tokens: 20
                      chat-mode: chat
                      model: gpt-3.5-turbo
                    command-exclusion: [spawn]
                    """).start();
            run.await("[Mine] Plugin enabled.");
            String config = Files.readString(run.file("plugins/GPTTalk/config.yml").toPath());
            // Missing keys are added, while the values the user set are kept.
            assertTrue(config.contains("debug: false"), config);
            assertTrue(config.contains("sk-mine") && config.contains("lang: french"), config);
            assertTrue(run.file("plugins/GPTTalk/lang/english.yml").isFile());
            // The answer comes in English, which shows that the french setting fell back.
            run.run("gpttalk bogus");
            run.await("Unknown subcommand. Use create, delete or npc.");
        }
    }

    @Test
    void aConfigThatIsNotYamlLeavesThePluginDisabled() throws Exception {
        try (StandInRun run = new StandInRun("broken-config")) {
            // The unclosed bracket makes the YAML unparsable.
            run.write("config.yml", "prefix: [unclosed\nlang: english\n").start();
            run.await("Failed to load config");
            run.await("Plugin is disabled due to some error.");
            run.await("Disabling GPTTalk");
            // Once the plugin is disabled its command is gone, so the server itself answers
            // Unknown command.
            run.run("gpttalk create bob Bob");
            run.await("Unknown command.");
        }
    }
}
