/*
 * Builds and registers the /villera Brigadier command tree through Fabric's registration callback.
 * Every executing node is wrapped by player, which resolves the running player and hands it to a
 * handler. The handlers call the economy, claim, market, spawner and building services and report
 * the outcome with ok or fail. Those two send a translatable chat message and return 1 or 0 to
 * Brigadier. The spawner, build and reload branches sit behind permission level 2.
 */
package com.melvetia.villera.command;

import com.melvetia.villera.bank.BankScreen;
import com.melvetia.villera.claim.ClaimPermission;
import com.melvetia.villera.claim.ClaimService;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.economy.EconomyService;
import com.melvetia.villera.economy.TransactionResult;
import com.melvetia.villera.info.InfoScreen;
import com.melvetia.villera.market.MarketScreen;
import com.melvetia.villera.market.MarketService;
import com.melvetia.villera.spawner.StackedSpawnerService;
import com.melvetia.villera.village.VillageBuildingService;
import com.melvetia.villera.village.VillageBuildingType;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /villera komut ağacı. Sayı argümanları sınırsızdır; aralığı servis denetler ki reddin nedeni
 * oyuncuya ulaşsın. Her sonuç oyuncuya çevrilebilir mesajla söylenir: başarı rakamlarıyla,
 * başarısızlık servisin kendi neden anahtarıyla.
 */
public final class VilleraCommands {
    private VilleraCommands() {
    }

    /**
     * Registers tree() with the dispatcher each time the callback fires; registryAccess and
     * environment are ignored, so the same tree is used in every environment.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(tree()));
    }

    /**
     * A node can both execute and have children: plain market lists roles, while market <role>
     * opens that role's screen. Player arguments are read back with method_9315 as class_3222, and
     * the word arguments role, permission and type are single unquoted tokens.
     */
    private static LiteralArgumentBuilder<class_2168> tree() {
        return literal("villera")
                .then(literal("bilgi").executes(player((c, p) -> { InfoScreen.open(p); return Command.SINGLE_SUCCESS; })))
                .then(literal("bank").executes(player((c, p) -> { BankScreen.open(p); return Command.SINGLE_SUCCESS; })))
                .then(literal("balance").executes(player((c, p) -> ok(p, "economy.villera.balance", EconomyService.get().balance(p.method_5667())))))
                .then(literal("market").executes(player(VilleraCommands::roles))
                        .then(class_2170.method_9244("role", StringArgumentType.word()).executes(player(VilleraCommands::market))))
                .then(literal("pay").then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("amount", LongArgumentType.longArg()).executes(player(VilleraCommands::pay)))))
                .then(literal("claim")
                        .then(literal("rent").then(class_2170.method_9244("hours", IntegerArgumentType.integer()).executes(player(VilleraCommands::rent))))
                        .then(literal("extend").then(class_2170.method_9244("hours", IntegerArgumentType.integer()).executes(player(VilleraCommands::extend))))
                        .then(literal("release").executes(player(VilleraCommands::release)))
                        .then(literal("info").executes(player(VilleraCommands::info)))
                        .then(literal("list").executes(player(VilleraCommands::list)))
                        .then(literal("trust").then(class_2170.method_9244("player", class_2186.method_9305()).executes(player(VilleraCommands::trust))))
                        .then(literal("untrust").then(class_2170.method_9244("player", class_2186.method_9305()).executes(player(VilleraCommands::untrust))))
                        .then(literal("permission").then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("permission", StringArgumentType.word()).executes(player(VilleraCommands::permission)))))
                        .then(literal("transfer").then(class_2170.method_9244("player", class_2186.method_9305()).executes(player(VilleraCommands::transfer)))))
                // Yönetici grubu: requires düğümü op seviyesi 2'nin altındakilerden gizler.
                .then(literal("spawner").requires(source -> source.method_9259(2))
                        .then(literal("place").then(class_2170.method_9244("entity", class_2232.method_9441())
                                .then(class_2170.method_9244("level", IntegerArgumentType.integer()).executes(player(VilleraCommands::spawnerPlace)))))
                        .then(literal("info").executes(player(VilleraCommands::spawnerInfo)))
                        .then(literal("setlevel").then(class_2170.method_9244("level", IntegerArgumentType.integer())
                                .executes(player((c, p) -> spawner(p, StackedSpawnerService.setLevel(p, IntegerArgumentType.getInteger(c, "level")), "spawner.villera.setlevel.success")))))
                        .then(literal("add").then(class_2170.method_9244("amount", LongArgumentType.longArg())
                                .executes(player((c, p) -> spawner(p, StackedSpawnerService.add(p, LongArgumentType.getLong(c, "amount")), "spawner.villera.add.success")))))
                        .then(literal("release").then(class_2170.method_9244("amount", IntegerArgumentType.integer()).executes(player(VilleraCommands::spawnerRelease))))
                        .then(literal("remove").executes(player((c, p) -> spawner(p, StackedSpawnerService.remove(p), "spawner.villera.remove.success")))))
                .then(literal("build").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("type", StringArgumentType.word()).executes(player(VilleraCommands::build))))
                .then(literal("reload").requires(source -> source.method_9259(2)).executes(player((c, p) -> {
                    // Önce config, sonra ekonomi limitleri; ledger yeni config'i okur.
                    VilleraConfigLoader.reload();
                    EconomyService.get().reloadConfig();
                    // Confirms with no arguments once both reloads have returned.
                    return ok(p, "config.villera.reload.success");
                })));
    }

    private static int roles(CommandContext<class_2168> c, class_3222 p) {
        // roles() yalnız en az bir listelenen teklifi olan rolleri verir; pazar kapalıysa boştur.
        var roles = MarketService.get().roles();
        // Roles are joined with ", ", so a list of farmer and smith is shown as "farmer, smith".
        return roles.isEmpty() ? fail(p, "market.villera.roles.empty") : ok(p, "market.villera.roles", String.join(", ", roles));
    }

    private static int market(CommandContext<class_2168> c, class_3222 p) {
        String role = StringArgumentType.getString(c, "role");
        // MarketInteractionHandler ile aynı kural: teklifi olmayan rol bilinmeyen sayılır.
        if (MarketService.get().offers(role).isEmpty()) return fail(p, "market.villera.failure.unknown_role", role);
        // The screen opens only after the offer check above, so an unknown role never opens an
        // empty menu.
        MarketScreen.open(p, role);
        return Command.SINGLE_SUCCESS;
    }

    private static int pay(CommandContext<class_2168> c, class_3222 p) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(c, "player");
        long amount = LongArgumentType.getLong(c, "amount");
        // The amount goes to transfer unchecked, so negative or zero values are accepted or
        // rejected by EconomyService.
        TransactionResult result = EconomyService.get().transfer(p.method_5667(), target.method_5667(), amount);
        // The failure key is the result status name lowercased under Locale.ROOT, appended to
        // economy.villera.failure.
        if (!result.successful()) return fail(p, "economy.villera.failure." + result.status().name().toLowerCase(Locale.ROOT));
        // The target is told only after a successful transfer, and each side sees its own balance
        // as returned by the same result.
        target.method_64398(class_2561.method_43469("economy.villera.pay.received", amount, p.method_7334().name(), result.receiverBalance()));
        return ok(p, "economy.villera.pay.sent", amount, target.method_7334().name(), result.senderBalance());
    }

    private static int rent(CommandContext<class_2168> c, class_3222 p) {
        int hours = IntegerArgumentType.getInteger(c, "hours");
        // Hours can be any int; range checks and the rejection reason come from ClaimService.rent.
        ClaimService.Result r = ClaimService.rent(p, hours);
        if (!r.success()) return claimFailure(p, r);
        // Chunk coordinates come from the claim in the result, not from the player's position at
        // this point.
        return ok(p, "claim.villera.rent.success", r.claim().chunkX(), r.claim().chunkZ(), hours, r.cost());
    }

    private static int extend(CommandContext<class_2168> c, class_3222 p) {
        int hours = IntegerArgumentType.getInteger(c, "hours");
        ClaimService.Result r = ClaimService.extend(p, hours);
        if (!r.success()) return claimFailure(p, r);
        // The remaining time shown reflects the claim after the extension.
        return ok(p, "claim.villera.extend.success", hours, r.cost(), hoursLeft(r.claim()), minutesLeft(r.claim()));
    }

    private static int release(CommandContext<class_2168> c, class_3222 p) {
        ClaimService.Result r = ClaimService.release(p);
        // On success the released claim's chunk coordinates are echoed back.
        return r.success() ? ok(p, "claim.villera.release.success", r.claim().chunkX(), r.claim().chunkZ()) : claimFailure(p, r);
    }

    private static int info(CommandContext<class_2168> c, class_3222 p) {
        ClaimService.Snapshot s = ClaimService.info(p);
        // A null snapshot is read as the player not standing in a claim.
        if (s == null) return fail(p, "claim.villera.failure.not_claimed");
        return ok(p, "claim.villera.info", s.dimension(), s.chunkX(), s.chunkZ(), s.ownerName(), hoursLeft(s), minutesLeft(s),
                s.trusted().isEmpty() ? "-" : String.join(", ", s.trusted()));
    }

    private static int list(CommandContext<class_2168> c, class_3222 p) {
        List<ClaimService.Snapshot> claims = ClaimService.list(p);
        if (claims.isEmpty()) return fail(p, "claim.villera.list.empty");
        // The header's return value is discarded; the command returns 1 after all entries are
        // sent.
        ok(p, "claim.villera.list.header", claims.size());
        // Each claim is a separate chat message, in the order ClaimService.list returns them.
        for (ClaimService.Snapshot s : claims) ok(p, "claim.villera.list.entry", s.dimension(), s.chunkX(), s.chunkZ(), hoursLeft(s), minutesLeft(s));
        return Command.SINGLE_SUCCESS;
    }

    private static int trust(CommandContext<class_2168> c, class_3222 p) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(c, "player");
        // Success and failure both depend only on the Result, and the reason key is built by
        // claimFailure.
        ClaimService.Result r = ClaimService.trust(p, target);
        return r.success() ? ok(p, "claim.villera.trust.success", target.method_7334().name()) : claimFailure(p, r);
    }

    private static int untrust(CommandContext<class_2168> c, class_3222 p) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(c, "player");
        // Mirrors trust, with the untrust service call and success key.
        ClaimService.Result r = ClaimService.untrust(p, target);
        return r.success() ? ok(p, "claim.villera.untrust.success", target.method_7334().name()) : claimFailure(p, r);
    }

    /**
     * PERMISSION adı tek yetkiyi açar/kapatır; all hepsini verir, none hepsini alır. Yanıt hedefin
     * değişiklikten sonraki yetkilerini sayar.
     */
    private static int permission(CommandContext<class_2168> c, class_3222 p) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(c, "player");
        String value = StringArgumentType.getString(c, "permission");
        // Locale.ROOT: Türkçe yerelde "i" harfi "İ" olup eşleşmeyi bozmasın.
        String upper = value.toUpperCase(Locale.ROOT);
        ClaimPermission single = null;
        if (!upper.equals("ALL") && !upper.equals("NONE")) {
            try { single = ClaimPermission.valueOf(upper); }
            catch (IllegalArgumentException e) { return fail(p, "claim.villera.failure.unknown_permission", value); }
        }
        ClaimService.PermissionContext context = ClaimService.preparePermissions(p, target);
        // A null context stops the command before any toggle or bulk change is made.
        if (context == null) return fail(p, "claim.villera.failure.not_permitted");
        if (single != null) ClaimService.togglePermission(p, context, single);
        else ClaimService.setAllPermissions(p, context, upper.equals("ALL"));
        List<String> granted = new ArrayList<>();
        // Granted permissions are listed by enum name in declaration order, not by label.
        for (ClaimPermission permission : ClaimPermission.values()) if (ClaimService.hasPermission(context, permission)) granted.add(permission.name());
        return ok(p, "claim.villera.permission.success", target.method_7334().name(), granted.isEmpty() ? "-" : String.join(", ", granted));
    }

    private static int transfer(CommandContext<class_2168> c, class_3222 p) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(c, "player");
        // The context is checked before ClaimService.transfer runs; null becomes not_permitted
        // here.
        ClaimService.PermissionContext context = ClaimService.transferContext(p, target);
        if (context == null) return fail(p, "claim.villera.failure.not_permitted");
        ClaimService.Result r = ClaimService.transfer(p, target, context);
        if (!r.success()) return claimFailure(p, r);
        // The receiver is messaged only after a successful transfer, with the giver's name and the
        // chunk coordinates.
        target.method_64398(class_2561.method_43469("claim.villera.transfer.received", p.method_7334().name(), r.claim().chunkX(), r.claim().chunkZ()));
        return ok(p, "claim.villera.transfer.success", target.method_7334().name(), r.claim().chunkX(), r.claim().chunkZ());
    }

    private static int spawnerPlace(CommandContext<class_2168> c, class_3222 p) {
        // The entity argument is converted to its string form before it is passed to the service.
        String entityId = class_2232.method_9443(c, "entity").toString();
        StackedSpawnerService.Result r = StackedSpawnerService.place(p, entityId, IntegerArgumentType.getInteger(c, "level"));
        return spawner(p, r, "spawner.villera.place.success");
    }

    private static int spawnerInfo(CommandContext<class_2168> c, class_3222 p) {
        // 8.0 is the search distance handed to nearest; null means no spawner was found within it.
        StackedSpawnerService.Entry entry = StackedSpawnerService.nearest(p, 8.0D);
        if (entry == null) return fail(p, "spawner.villera.failure.not_found");
        StackedSpawnerService.sendInfo(p, entry);
        return Command.SINGLE_SUCCESS;
    }

    private static int spawnerRelease(CommandContext<class_2168> c, class_3222 p) {
        StackedSpawnerService.ReleaseResult r = StackedSpawnerService.release(p, IntegerArgumentType.getInteger(c, "amount"));
        // Here the reason is appended without lowercasing.
        if (!r.success()) return fail(p, "spawner.villera.failure." + r.reason());
        // Servisin sneak + sağ tık mesajıyla aynı anahtar ve argümanlar.
        return ok(p, "spawner.villera.release.success", r.released(), r.entry().storedCount);
    }

    /**
     * Spawner yönetim sonuçlarının ortak mesajı. Her başarı anahtarı aynı argümanları alır: tür,
     * seviye, birikim, x, y, z.
     */
    private static int spawner(class_3222 p, StackedSpawnerService.Result r, String success) {
        // The reason is appended as given, with no case change.
        if (!r.success()) return fail(p, "spawner.villera.failure." + r.reason());
        StackedSpawnerService.Entry e = r.entry();
        // Fields are read straight from the returned entry, so the message reflects the spawner
        // after the change.
        return ok(p, success, e.entityId, e.level, e.storedCount, e.x, e.y, e.z);
    }

    private static int build(CommandContext<class_2168> c, class_3222 p) {
        String value = StringArgumentType.getString(c, "type");
        // parse returns null for an unrecognised value, which is reported with the text as typed.
        VillageBuildingType type = VillageBuildingType.parse(value);
        if (type == null) return fail(p, "build.villera.failure.unknown_type", value);
        VillageBuildingService.Result r = VillageBuildingService.place(p, type);
        if (!r.success()) return fail(p, "build.villera.failure." + r.reason());
        // The type name is lowercased and followed by the three coordinates of the returned
        // origin.
        return ok(p, "build.villera.success", type.name().toLowerCase(Locale.ROOT), r.origin().method_10263(), r.origin().method_10264(), r.origin().method_10260());
    }

    private static int claimFailure(class_3222 p, ClaimService.Result r) {
        // The reason string is used as the key suffix exactly as the service returns it.
        return fail(p, "claim.villera.failure." + r.reason());
    }

    /**
     * Integer division drops partial hours: 5,400,000 ms gives 1.
     */
    private static long hoursLeft(ClaimService.Snapshot s) { return s.remainingMillis() / 3_600_000L; }

    /**
     * Minutes within the hour: 5,400,000 / 60,000 = 90, and 90 % 60 = 30, so the pair reads 1 h 30
     * min.
     */
    private static long minutesLeft(ClaimService.Snapshot s) { return s.remainingMillis() / 60_000L % 60L; }

    private static int ok(class_3222 p, String key, Object... args) {
        p.method_64398(class_2561.method_43469(key, args));
        // SINGLE_SUCCESS is 1, the count Brigadier reports for a successful run.
        return Command.SINGLE_SUCCESS;
    }

    /** Başarısızlık da sohbete düşer; 0 dönüşü Brigadier'e komutun iş yapmadığını söyler. */
    private static int fail(class_3222 p, String key, Object... args) {
        p.method_64398(class_2561.method_43469(key, args));
        return 0;
    }

    private static LiteralArgumentBuilder<class_2168> literal(String name) {
        // Shorthand for method_9247 so every literal node in tree() is typed for class_2168.
        return class_2170.method_9247(name);
    }

    /** Komutu çalıştıran oyuncuyu çözer; konsoldan çalıştırılınca method_9207 hata fırlatır. */
    private static Command<class_2168> player(PlayerCommand command) {
        // The player is resolved on each execution, not when the tree is built.
        return context -> command.run(context, context.getSource().method_9207());
    }

    @FunctionalInterface
    private interface PlayerCommand {
        /**
         * It declares CommandSyntaxException so handlers can call argument getters such as
         * method_9315 that throw it.
         */
        int run(CommandContext<class_2168> context, class_3222 player) throws CommandSyntaxException;
    }
}
