/*
 * Filters tab-completion options down to those matching the prefix the user has typed so far.
 */
package me.aida.gpttalk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing utility methods for tab completion.
 */
public class CompletionUtils {
    /**
     * Keeps the options that start with the last argument, ignoring case. With no arguments every
     * option is kept.
     */
    public static List<String> getCompletion(final List<String> options, final String[] args) {
        // The caller's own list object is returned here, not a new one.
        if (args.length == 0) {
            return options;
        }
        // Example: args "delete", "Ha" give "ha", which keeps "harrypotter". An empty last
        // argument, as after a trailing space, keeps every option.
        final String last = args[args.length - 1].toLowerCase();
        final List<String> completions = new ArrayList<>();
        for (final String option : options) {
            if (option.toLowerCase().startsWith(last)) {
                completions.add(option);
            }
        }
        return completions;
    }
}
