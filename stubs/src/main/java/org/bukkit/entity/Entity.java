// Stand-in for the Bukkit API (not the real one): something placed in the world.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
    Location getLocation();
}
