// Stand-in for the Citizens plugin (not the real one): NPCs made with "npc create <name> [x y z]"
// in the world "world" and despawned with "npc despawn <id>",
// traits that receive events while attached, and the NPCs with their traits' @Persist fields
// saved to plugins/Citizens/saves.yml on stop and restored after every plugin is enabled.
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.trait.TraitFactory;
import net.citizensnpcs.api.trait.TraitInfo;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

final class CitizensStandIn extends JavaPlugin implements NPCRegistry, TraitFactory {
    private final StandInServer server;
    private final Map<Integer, StandInNPC> npcs = new ConcurrentHashMap<>();
    private final Map<String, TraitInfo> traitInfos = new ConcurrentHashMap<>();

    CitizensStandIn(StandInServer server) {
        this.server = server;
    }

    @Override
    public void onLoad() {
        CitizensAPI.setImplementation(this, this);
    }

    @Override
    public void onEnable() {
        server.getCommandMap().register("citizens", new Command("npc", "Creates NPCs", "/npc create <name> [x y z] | despawn <id>", List.of()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (!sender.hasPermission("citizens.npc.create")) {
                    sender.sendMessage("You don't have permission to do that.");
                } else if (args.length == 2 && args[0].equals("despawn") && npcs.containsKey(Integer.parseInt(args[1]))) {
                    npcs.get(Integer.parseInt(args[1])).spawned = false;
                    sender.sendMessage("Despawned NPC " + args[1] + ".");
                } else if (args.length != 2 && args.length != 5 || !args[0].equals("create")) {
                    sender.sendMessage("Usage: /npc create <name> [x y z] | despawn <id>");
                } else {
                    Location location = args.length == 5 ? new Location(server.world("world"), Double.parseDouble(args[2]),
                            Double.parseDouble(args[3]), Double.parseDouble(args[4])) : new Location(server.world("world"), 0, 0, 0);
                    int id = npcs.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
                    npcs.put(id, new StandInNPC(id, args[1], location));
                    sender.sendMessage("Created NPC " + args[1] + " with id " + id + " at " + location + ".");
                }
                return true;
            }
        });
    }

    @Override
    public void onDisable() {
        Map<Integer, Object> saved = new LinkedHashMap<>();
        npcs.forEach((id, npc) -> saved.put(id, npc.save()));
        try (Writer writer = new FileWriter(savesFile())) {
            new Yaml().dump(saved, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Makes the saved NPCs again and attaches their traits through the registered trait classes. */
    @SuppressWarnings("unchecked")
    void restore() throws IOException, ReflectiveOperationException {
        if (!savesFile().exists()) {
            return;
        }
        Map<Integer, Map<String, Object>> saved;
        try (Reader reader = new FileReader(savesFile())) {
            saved = new Yaml().load(reader);
        }
        for (Map.Entry<Integer, Map<String, Object>> entry : saved.entrySet()) {
            List<Double> xyz = (List<Double>) entry.getValue().get("location");
            StandInNPC npc = new StandInNPC(entry.getKey(), (String) entry.getValue().get("name"),
                    new Location(server.world("world"), xyz.get(0), xyz.get(1), xyz.get(2)));
            npcs.put(npc.getId(), npc);
            Map<String, Map<String, Object>> traits = (Map<String, Map<String, Object>>) entry.getValue().get("traits");
            for (Map.Entry<String, Map<String, Object>> trait : traits.entrySet()) {
                TraitInfo info = traitInfos.get(trait.getKey());
                if (info == null) {
                    // Kept as saved, so a trait whose plugin did not start is not lost.
                    npc.unknownTraits.put(trait.getKey(), trait.getValue());
                    continue;
                }
                Trait restored = info.getTraitClass().getDeclaredConstructor().newInstance();
                for (Field field : persistedFields(restored)) {
                    field.set(restored, trait.getValue().get(key(field)));
                }
                npc.addTrait(restored);
            }
        }
        server.print("[Citizens] Restored " + saved.size() + " NPC(s).");
    }

    private File savesFile() {
        getDataFolder().mkdirs();
        return new File(getDataFolder(), "saves.yml");
    }

    private static List<Field> persistedFields(Trait trait) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = trait.getClass(); type != Trait.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Persist.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String key(Field field) {
        String key = field.getAnnotation(Persist.class).value();
        return key.isEmpty() ? field.getName() : key;
    }

    @Override
    public void registerTrait(TraitInfo info) {
        traitInfos.put(info.getTraitName(), info);
    }

    @Override
    public NPC getById(int id) {
        return npcs.get(id);
    }

    private final class StandInNPC implements NPC {
        private final int id;
        private final String name;
        private final Location location;
        private final Map<String, Trait> traits = new ConcurrentHashMap<>();
        private final Map<String, Object> unknownTraits = new LinkedHashMap<>();
        private volatile boolean spawned = true;

        StandInNPC(int id, String name, Location location) {
            this.id = id;
            this.name = name;
            this.location = location;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public void addTrait(Trait trait) {
            Trait old = traits.put(trait.getName(), trait);
            if (old != null) {
                server.getPluginManager().unregisterEvents(old);
            }
            trait.linkToNPC(this);
            server.getPluginManager().registerEvents(trait, CitizensStandIn.this);
        }

        @Override
        public Entity getEntity() {
            return spawned ? () -> location : null;
        }

        Map<String, Object> save() {
            Map<String, Object> traitData = new LinkedHashMap<>(unknownTraits);
            traits.forEach((traitName, trait) -> {
                Map<String, Object> fields = new LinkedHashMap<>();
                try {
                    for (Field field : persistedFields(trait)) {
                        fields.put(key(field), field.get(trait));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                traitData.put(traitName, fields);
            });
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", name);
            data.put("location", List.of(location.getX(), location.getY(), location.getZ()));
            data.put("traits", traitData);
            return data;
        }
    }
}
