/*
 * Keeps a list of protected building regions per dimension and stores it as JSON in the world save
 * directory. The list is loaded when the server starts and written on every protect call and again
 * on stop. Block-break and use-block handlers check isProtected and, for a position inside a
 * region, send a message and block the action. Every 1200 server ticks, repairLoaded asks
 * VillageBuildingService to repair each region whose origin is loaded. Regions added before open
 * runs stay only in memory, because save does nothing while file is null, and open then clears
 * them.
 */
package com.melvetia.villera.village;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvetia.villera.core.VilleraLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class VillageStructureProtection {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Holds at most one entry per dimension and origin, because protect removes any matching entry
	 * before adding the new one.
	 */
	private static final List<Region> REGIONS = new ArrayList<>();
	private static Path file;
	private static int repairTicks;

	private VillageStructureProtection() {}

	public static void register() {
		ServerLifecycleEvents.SERVER_STARTED.register(VillageStructureProtection::open);
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> close());
		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
			// Returning true lets the break go ahead; returning false cancels it.
			if (!isProtected(world, pos)) return true;
			player.method_7353(class_2561.method_43471("message.villera.structure_protected"), true);
			return false;
		});
		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			if (!isProtected(world, hitResult.method_17777())) return class_1269.field_5811;
			player.method_7353(class_2561.method_43471("message.villera.structure_protected"), true);
			return class_1269.field_5814;
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// At the normal 20 ticks per second, this runs a repair pass about once a minute.
			if (++repairTicks < 1200) return;
			repairTicks = 0;
			repairLoaded(server);
		});
	}

	public static void protect(class_3218 level, class_2338 origin, VillageBuildingType type) {
		protect(level, origin, type, false);
	}

	public static void protect(class_3218 level, class_2338 origin, VillageBuildingType type, boolean rotated) {
		// The dimension is stored as the same identifier string that isProtected and
		// intersectsChunk compare against. The type is stored by enum name and parsed back later,
		// so a name that no longer parses makes the region inert.
		var next = new Region(level.method_27983().method_29177().toString(), origin.method_10263(), origin.method_10264(), origin.method_10260(), type.name(), rotated);
		// Matching ignores type and rotation, so protecting the same origin again replaces the old
		// entry.
		REGIONS.removeIf(region -> region.sameIdentity(next));
		REGIONS.add(next);
		save();
	}

	public static boolean isProtected(class_1937 level, class_2338 pos) {
		String dimension = level.method_27983().method_29177().toString();
		for (Region region : REGIONS) {
			if (region.contains(dimension, pos)) return true;
		}
		return false;
	}

	public static boolean intersectsChunk(class_1937 level, int chunkX, int chunkZ) {
		String dimension = level.method_27983().method_29177().toString();
		// Shifting by 4 gives the chunk's first block, so chunkX = -2 spans X from -32 to -17.
		int minX = chunkX << 4;
		int minZ = chunkZ << 4;
		int maxX = minX + 15;
		int maxZ = minZ + 15;
		for (Region region : REGIONS) {
			if (!region.dimension.equals(dimension)) continue;
			VillageBuildingType type = VillageBuildingType.parse(region.type);
			if (type == null) continue;
			int rx0 = type == VillageBuildingType.BANK ? region.x - 1 : region.x;
			int rz0 = type == VillageBuildingType.BANK ? region.z - 1 : region.z;
			int rx1 = region.x + VillageBuildingService.sizeX(type) - 1;
			int rz1 = region.z + VillageBuildingService.sizeZ(type) - 1;
			// Only X and Z are tested, not height. For example, a non-bank region at x=10 with
			// sizeX 16 spans 10..25 and overlaps chunk 0 (0..15) and chunk 1 (16..31).
			if (rx0 <= maxX && rx1 >= minX && rz0 <= maxZ && rz1 >= minZ) return true;
		}
		return false;
	}

	private static void open(MinecraftServer server) {
		file = server.method_27050(class_5218.field_24188).resolve("villera").resolve("village_structures.json");
		// Clearing first keeps regions from an earlier server out of this one.
		REGIONS.clear();
		if (!Files.exists(file)) return;
		try {
			// On any read or parse failure the list stays empty, and the next save replaces the
			// file.
			Data data = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
			if (data != null && data.regions != null) REGIONS.addAll(data.regions);
		} catch (Exception e) {
			VilleraLogger.error("Köy yapı koruma verisi okunamadı: {}", e.getMessage());
		}
	}

	private static void close() {
		// Saving must come before the clear, or an empty list would be written.
		save();
		REGIONS.clear();
		file = null;
	}

	private static void save() {
		if (file == null) return;
		try {
			Files.createDirectories(file.getParent());
			// Writing to a sibling temp file and then moving it keeps a partly written JSON file
			// from replacing the real one. If the atomic move throws an IOException, a plain
			// replace is tried.
			Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
			Files.writeString(tmp, GSON.toJson(new Data(new ArrayList<>(REGIONS))), StandardCharsets.UTF_8);
			try {
				Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException ignored) {
				Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			VilleraLogger.error("Köy yapı koruma verisi kaydedilemedi: {}", e.getMessage());
		}
	}

	private static void repairLoaded(MinecraftServer server) {
		for (Region region : REGIONS) {
			VillageBuildingType type = VillageBuildingType.parse(region.type);
			if (type == null) continue;
			// Only the first level with a matching dimension is used. The loop breaks whether or
			// not the origin's chunk is loaded.
			for (class_3218 level : server.method_3738()) {
				if (!region.dimension.equals(level.method_27983().method_29177().toString())) continue;
				class_2338 origin = new class_2338(region.x, region.y, region.z);
				if (level.method_22340(origin)) VillageBuildingService.repair(level, origin, type, region.rotated());
				break;
			}
		}
	}

	/**
	 * Gson serializes these component names as the JSON field names, so renaming a component
	 * changes the file format.
	 */
	private record Region(String dimension, int x, int y, int z, String type, boolean rotated) {
		private boolean sameIdentity(Region other) {
			return dimension.equals(other.dimension) && x == other.x && y == other.y && z == other.z;
		}

		private boolean contains(String currentDimension, class_2338 pos) {
			if (!dimension.equals(currentDimension)) return false;
			VillageBuildingType buildingType = VillageBuildingType.parse(type);
			if (buildingType == null) return false;
			// Banks reach one block past their origin on the negative X and Z sides.
			int sizeX = VillageBuildingService.sizeX(buildingType);
			int sizeZ = VillageBuildingService.sizeZ(buildingType);
			int minX = buildingType == VillageBuildingType.BANK ? x - 1 : x;
			int maxX = x + sizeX - 1;
			int minZ = buildingType == VillageBuildingType.BANK ? z - 1 : z;
			int maxZ = z + sizeZ - 1;
			// X and Z bounds include both ends, while Y runs from y up to but not including y plus
			// the height. For example, origin x=100 with sizeX 9 covers 99..108 for a bank and
			// 100..108 otherwise.
			return pos.method_10263() >= minX && pos.method_10263() <= maxX && pos.method_10260() >= minZ && pos.method_10260() <= maxZ && pos.method_10264() >= y && pos.method_10264() < y + VillageBuildingService.height(buildingType);
		}
	}

	/**
	 * Wraps the list so the JSON has a top-level regions array.
	 */
	private record Data(List<Region> regions) {}
}
