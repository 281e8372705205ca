/*
 * Every 40 server ticks, while the villageWorldgen feature is enabled, each player who has entered
 * a different chunk since their last scan triggers a bell search in an 81 by 81 column area around
 * them. Each pass acts on at most one bell. It either places a market district and a bank near
 * that bell through VillageBuildingService and records it as processed, or records it as failed.
 * Processed keys are saved to a JSON file between open at server start and close at stop, while
 * failed keys and per-player chunk memory exist only in memory. hasProcessedNearby parses the keys
 * built in scanAround, so the key format and the parser must change together.
 */
package com.melvetia.villera.village;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.core.VilleraLogger;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class VillageWorldgenService {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Set<String> PROCESSED_VILLAGES = new HashSet<>();
	/*
	 * Bells whose district placement already failed once; they are not
	 * retried until the data is reloaded.
	 */
	private static final Set<String> FAILED_VILLAGES = new HashSet<>();
	/**
	 * Maps a player's UUID to the chunk key of their last scan; the disconnect handler removes the
	 * entry, so a player who rejoins is scanned again.
	 */
	private static final Map<UUID, String> LAST_SCANNED_CHUNK = new HashMap<>();
	private static Path file;
	private static int ticks;

	private VillageWorldgenService() {}

	public static void register() {
		ServerLifecycleEvents.SERVER_STARTED.register(VillageWorldgenService::open);
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> close());
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> LAST_SCANNED_CHUNK.remove(handler.method_32311().method_5667()));
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// The counter resets only when a pass runs, so if the feature was off for a while, the
			// first tick after it is switched back on scans immediately.
			if (++ticks < 40 || !VilleraConfigLoader.get().features.villageWorldgen) return;
			ticks = 0;
			for (class_3222 player : server.method_3760().method_14571()) {
				// The key joins the dimension identifier and the player's two chunk coordinates
				// with "|".
				String chunkKey = player.method_51469().method_27983().method_29177() + "|" + player.method_31476().field_9181 + "|" + player.method_31476().field_9180;
				// put returns the previous key, so an equal value means the player has not changed
				// chunk and is skipped; a first visit gets null and is scanned.
				if (chunkKey.equals(LAST_SCANNED_CHUNK.put(player.method_5667(), chunkKey))) continue;
				scanAround(player.method_51469(), player.method_24515());
			}
		});
	}

	private static void scanAround(class_3218 level, class_2338 center) {
		// A radius of 40 gives 81 by 81 columns, each checked over ten Y levels from 8 below the
		// height-map top to 1 above it, for up to 65,610 block reads.
		int radius = 40;
		for (int x = center.method_10263() - radius; x <= center.method_10263() + radius; x++) {
			for (int z = center.method_10260() - radius; z <= center.method_10260() + radius; z++) {
				int top = level.method_8624(class_2902.class_2903.field_13203, x, z);
				for (int y = top - 8; y <= top + 1; y++) {
					class_2338 bell = new class_2338(x, y, z);
					if (!level.method_8320(bell).method_27852(class_2246.field_16332)) continue;
					if (!level.method_19500(bell)) continue;
					// The key is dimension:x:y:z. Because hasProcessedNearby splits from the end,
					// a dimension string that contains colons still comes back whole.
					String key = level.method_27983().method_29177() + ":" + x + ":" + y + ":" + z;
					/*
					 * Vanilla can expose several bells of the same village. Keep
					 * one real district per approximate 160-block area regardless
					 * of which equivalent bell is discovered first.
					 */
					if (PROCESSED_VILLAGES.contains(key) || FAILED_VILLAGES.contains(key) || hasProcessedNearby(level.method_27983().method_29177().toString(), bell, 160))
						return;
					// The return above ends the whole scan, not just this column, so a skipped
					// bell also stops the search for others in the same pass.
					if (tryPlaceDistrict(level, bell)) {
						PROCESSED_VILLAGES.add(key);
						save();
						VilleraLogger.info("Doğal Villera pazar bölgesi köye eklendi: {}", bell);
					} else {
						// A failure is kept only in memory and is cleared by open and close.
						FAILED_VILLAGES.add(key);
					}
					return;
				}
			}
		}
	}

	/**
	 * Picks the market site with the lowest districtPlacementScore among 12 offsets, keeping the
	 * earlier one on ties. If every score is Integer.MAX_VALUE, no site is chosen and the method
	 * returns false.
	 */
	private static boolean tryPlaceDistrict(class_3218 level, class_2338 bell) {
		// Try fixed offsets around the bell and keep the lowest-scoring market site.
		int[][] marketCandidates = {{-22, -12}, {8, -12}, {-7, 14}, {-7, -30}, {20, 6}, {-34, 6}, {20, -26}, {-34, -26}, {-7, 30}, {-7, -46}, {36, -12}, {-50, -12}};
		class_2338 bestMarket = null;
		int bestMarketScore = Integer.MAX_VALUE;
		for (int[] offset : marketCandidates) {
			int x = bell.method_10263() + offset[0];
			int z = bell.method_10260() + offset[1];
			int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
			class_2338 candidate = new class_2338(x, y, z);
			int score = VillageBuildingService.districtPlacementScore(level, candidate);
			if (score < bestMarketScore) {
				bestMarketScore = score;
				bestMarket = candidate;
			}
		}
		if (bestMarket == null) return false;
		int[][] bankCandidates = {{38, 18}, {38, -28}, {-48, 18}, {-48, -28}, {18, 38}, {-28, 38}, {18, -48}, {-28, -48}, {52, 0}, {-58, 0}, {0, 52}, {0, -58}};
		class_2338 bestBank = null;
		int bestBankScore = Integer.MAX_VALUE;
		for (int[] offset : bankCandidates) {
			int x = bell.method_10263() + offset[0];
			int z = bell.method_10260() + offset[1];
			// The market's origin plus 7 on each axis is used as its reference point. For a bell
			// at (0,0) with the market at offset (8,-12), that point is (15,-5).
			long dx = x - (bestMarket.method_10263() + 7L);
			long dz = z - (bestMarket.method_10260() + 7L);
			// Banks must be at least 28 blocks (28 squared is 784) from that point. With the
			// example above, offset (38,18) gives dx = dz = 23, which is 1058, so it is kept.
			if (dx * dx + dz * dz < 784) continue;
			class_2338 candidate = VillageBuildingService.findAdaptiveBuildingOrigin(level, x, z, VillageBuildingType.BANK);
			if (candidate == null) continue;
			// Each block of height difference from the bell costs 20, plus the offset's Manhattan
			// length. For example, offset (38,18) at the bell's height scores 56, while (52,0) two
			// blocks higher scores 92.
			int score = Math.abs(candidate.method_10264() - bell.method_10264()) * 20 + Math.abs(offset[0]) + Math.abs(offset[1]);
			if (score < bestBankScore) {
				bestBankScore = score;
				bestBank = candidate;
			}
		}
		if (bestBank == null) return false;
		// The bank is tried only after the market is placed. A market that could not be placed marks
		// the bell as failed; once it stands, the village counts as processed even if the bank fails.
		if (!VillageBuildingService.placeDistrict(level, bestMarket)) return false;
		VillageBuildingService.placeAdaptiveBuilding(level, bestBank, VillageBuildingType.BANK);
		return true;
	}

	/**
	 * Treats the text before the third-to-last colon as the dimension, the next field as x and the
	 * last field as z, ignoring y. The test is therefore a horizontal circle, and keys that are
	 * malformed or fail to parse as numbers are skipped.
	 */
	private static boolean hasProcessedNearby(String dimension, class_2338 bell, int radius) {
		// Squaring in long keeps large radii and distances from overflowing int.
		long max = (long) radius * radius;
		for (String value : PROCESSED_VILLAGES) {
			int last = value.lastIndexOf(':');
			if (last < 0) continue;
			int second = value.lastIndexOf(':', last - 1);
			if (second < 0) continue;
			int third = value.lastIndexOf(':', second - 1);
			if (third < 0) continue;
			try {
				if (!value.substring(0, third).equals(dimension)) continue;
				long x = Long.parseLong(value.substring(third + 1, second));
				long z = Long.parseLong(value.substring(last + 1));
				long dx = x - bell.method_10263();
				long dz = z - bell.method_10260();
				// For example, a stored x=10, z=-20 against a bell at (100, -20) gives 8100, which
				// is within 160 squared (25600), so the function returns true.
				if (dx * dx + dz * dz <= max) return true;
			} catch (NumberFormatException ignored) {}
		}
		return false;
	}

	private static void open(MinecraftServer server) {
		file = server.method_27050(class_5218.field_24188).resolve("villera").resolve("village_worldgen.json");
		// All three collections are reset, but only processed villages are reloaded, so bells that
		// failed earlier are tried again after a restart.
		PROCESSED_VILLAGES.clear();
		FAILED_VILLAGES.clear();
		LAST_SCANNED_CHUNK.clear();
		if (!Files.exists(file)) return;
		try {
			Data data = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
			if (data != null && data.processedVillages != null) PROCESSED_VILLAGES.addAll(data.processedVillages);
		} catch (Exception e) {
			VilleraLogger.error("Köy üretim verisi okunamadı: {}", e.getMessage());
			// The unreadable file is moved aside, so the next save does not overwrite it.
			try { Files.move(file, file.resolveSibling("village_worldgen.broken-" + System.currentTimeMillis() + ".json")); } catch (Exception ignored) {}
		}
	}

	private static void close() {
		// Saving must come before the clear, or an empty set would be written.
		save();
		PROCESSED_VILLAGES.clear();
		FAILED_VILLAGES.clear();
		LAST_SCANNED_CHUNK.clear();
		file = null;
	}

	private static void save() {
		if (file == null) return;
		try {
			Files.createDirectories(file.getParent());
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			// The set is copied for serialization; because it is a HashSet, the order of entries
			// in the file is not fixed.
			Files.writeString(temp, GSON.toJson(new Data(new HashSet<>(PROCESSED_VILLAGES))), StandardCharsets.UTF_8);
			try {
				// If the atomic move fails for any reason, a plain replace is tried.
				Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (Exception e) {
				Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			VilleraLogger.error("Köy üretim verisi kaydedilemedi: {}", e.getMessage());
		}
	}

	/**
	 * Gson writes the component name processedVillages as the JSON field, so renaming it would
	 * stop earlier files from loading.
	 */
	private record Data(Set<String> processedVillages) {}
}
