/*
 * Drives a full server through StandInRun. Each test types console lines, some of them as a player
 * with "as <name>", waits for the printed replies and then checks files under the plugin folder.
 * The tests cover creating and deleting character files, binding a character to an NPC across a
 * restart, and the root command's permission, usage and completion answers.
 */
package me.aida.gpttalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * /gpttalk and its subcommands, typed by players and the console.
 */
class CommandsIT {

    @Test
    void createWritesACharacterFileFromTheTemplateUpToThreeFiles() throws Exception {
        try (StandInRun run = new StandInRun("create")) {
            // Without a name the create subcommand only prints its usage line and writes nothing.
            run.start().run("join Steve op", "as Steve gpttalk create bob");
            run.await("[Steve] Usage: /gpttalk create <id> <name/name lastname>");
            run.run("as Steve gpttalk create bob Bob Smith");
            run.await("[Steve] Character bob created.");
            // The file is filled from the template: the id, name, role and prefix are set, while
            // ${character-name} inside the prompts stays for PromptManager to replace when a talk
            // starts.
            String bob = Files.readString(run.file("plugins/GPTTalk/character/bob.yml").toPath());
            assertTrue(bob.contains("character-id: bob") && bob.contains("character-name: Bob Smith")
                    && bob.contains("character-role: Bob Smith") && bob.contains("character-prefix: 'Bob Smith:'"), bob);
            assertTrue(bob.contains("${character-name}"), bob);

            // harrypotter exists from the first start, so with bob and ron there are three files
            // and hermione is refused before any file is written.
            run.run("as Steve gpttalk create harrypotter Harry");
            run.await("[Steve] A character with that id already exists.");
            run.run("as Steve gpttalk create ron Ron");
            run.await("[Steve] Character ron created.");
            run.run("as Steve gpttalk create hermione Hermione");
            run.await("[Steve] There can be no more than 3 character files.");
            assertFalse(run.file("plugins/GPTTalk/character/hermione.yml").exists());

            // The restart shows that bob's file is read back as a valid character.
            run.restart().await("Loaded character: Bob Smith");
        }
    }

    @Test
    void deleteRemovesTheCharacterFromTheConsoleButNothingOutsideItsFolder() throws Exception {
        try (StandInRun run = new StandInRun("delete")) {
            run.write("x.yml", "keep: me\n").start();
            // "../x" would point at plugins/GPTTalk/x.yml; the command refuses it, and the file
            // written before the start is still there.
            run.run("gpttalk delete ../x");
            run.await("Character ../x could not be deleted.");
            assertTrue(run.file("plugins/GPTTalk/x.yml").exists());
            run.run("gpttalk delete harrypotter");
            run.await("Character harrypotter deleted.");
            assertFalse(run.file("plugins/GPTTalk/character/harrypotter.yml").exists());
            // The trailing space makes the last argument empty, and with harrypotter deleted no
            // character is left, so the line holds only the prefix.
            run.run("tab console gpttalk delete ");
            assertEquals("Completions: ", run.await("Completions:"));
        }
    }

    @Test
    void npcAttachesTheCharacterWhichTheNpcKeepsAcrossARestart() throws Exception {
        try (StandInRun run = new StandInRun("npc")) {
            // From the console the npc subcommand is refused, because it needs a player.
            run.start().run("npc create Guide 0 0 0", "join Steve op", "gpttalk npc 0 harrypotter");
            run.await("This command can't be used from the console.");
            run.run("as Steve gpttalk npc 0 nobody");
            run.await("[Steve] That character does not exist.");
            // Guide is the NPC's name, yet it is refused like the unknown id 7; the NPC is
            // addressed by its number, 0.
            run.run("as Steve gpttalk npc 7 harrypotter", "as Steve gpttalk npc Guide harrypotter");
            run.await("[Steve] NPC 7 does not exist.");
            run.await("[Steve] NPC Guide does not exist.");
            run.run("as Steve gpttalk npc 0 harrypotter");
            run.await("[Steve] NPC 0 now talks as harrypotter.");

            // After the restart the NPC comes back with the character still attached, which the
            // click then shows by starting a talk.
            run.restart().await("[Citizens] Restored 1 NPC(s).");
            run.run("join Steve op", "click Steve 0");
            run.await("[Steve] You are now talking to Harry Potter.");
        }
    }

    @Test
    void theRootCommandChecksPermissionAndSubcommandAndCompletes() throws Exception {
        try (StandInRun run = new StandInRun("root")) {
            // Alex joins without op, so he lacks the permission and the character file must
            // survive.
            run.start().run("join Alex", "as Alex gpttalk delete harrypotter");
            run.await("[Alex] You don't have permission to do that.");
            assertTrue(run.file("plugins/GPTTalk/character/harrypotter.yml").exists());
            run.run("gpttalk", "gpttalk bogus");
            run.await("Usage: /gpttalk <subcommand> [args...]");
            run.await("Unknown subcommand. Use create, delete or npc.");
            // "De" matches "delete" ignoring case, as CompletionUtils does; the second completion
            // lists the character ids.
            run.run("tab console gpttalk De", "tab console gpttalk delete ");
            assertEquals("Completions: delete", run.await("Completions:"));
            assertEquals("Completions: harrypotter", run.await("Completions:"));
        }
    }
}
