/*
 * Server-side startup wiring: when the platform calls onInitialize, it loads config, sets up the
 * mod's data components and items, then registers claim, banker, market, economy, village, spawner
 * and command handlers. Each hook is a static call made once per initialization, in the fixed
 * order written below.
 */
package com.melvetia.villera;

import com.melvetia.villera.claim.ClaimService;
import com.melvetia.villera.command.VilleraCommands;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.core.VilleraConstants;
import com.melvetia.villera.core.VilleraLogger;
import com.melvetia.villera.economy.EconomyLifecycle;
import com.melvetia.villera.npc.BankerInteractionHandler;
import com.melvetia.villera.npc.BankerProtectionService;
import com.melvetia.villera.npc.MarketInteractionHandler;
import com.melvetia.villera.registry.VilleraDataComponents;
import com.melvetia.villera.registry.VilleraItems;
import com.melvetia.villera.spawner.NaturalSpawnerService;
import com.melvetia.villera.spawner.StackedSpawnerService;
import com.melvetia.villera.village.VillageStructureProtection;
import com.melvetia.villera.village.VillageWorldgenService;

import net.fabricmc.api.ModInitializer;

/**
 * Villera'nın sunucu taraflı composition root'u.
 *
 * <p>Bu sınıf servis oluşturmaz; yalnızca açık yaşam döngüsü adımlarını deterministik
 * bir sırayla bağlar.</p>
 */
public final class VilleraMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // Config loading and the data-component and item setup all finish before the first
        // register call runs.
        VilleraConfigLoader.initialize();
        VilleraDataComponents.initialize();
        VilleraItems.initialize();
        ClaimService.register();
        BankerInteractionHandler.register();
        BankerProtectionService.register();
        MarketInteractionHandler.register();
        EconomyLifecycle.register();
        VillageStructureProtection.register();
        VillageWorldgenService.register();
        StackedSpawnerService.register();
        NaturalSpawnerService.register();
        VilleraCommands.register();
        // The startup line is logged only after all thirteen calls above have returned; an
        // exception from any of them propagates and skips it.
        VilleraLogger.info("{} {} başlatıldı.", VilleraConstants.MOD_NAME, VilleraConstants.MOD_VERSION);
    }
}
