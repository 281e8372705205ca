/*
 * Moves value between a player's main inventory and their economy account: depositing coin items,
 * withdrawing exact coin stacks, exchanging configured minerals and issuing bank cards. Each
 * mutating operation snapshots the main inventory, changes the items, then calls EconomyService,
 * and restores the snapshot when that call fails, so items and balance move together. Denomination
 * values and mineral prices are read from VilleraConfigLoader on every call, so a config change
 * applies to the next operation. Outcomes are BankResult records whose reason strings BankMenu
 * turns into message keys, and one shared instance is reached through get().
 */
package com.melvetia.villera.bank;

import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.economy.EconomyService;
import com.melvetia.villera.economy.TransactionResult;
import com.melvetia.villera.economy.TransactionType;
import com.melvetia.villera.registry.VilleraDataComponents;
import com.melvetia.villera.registry.VilleraItems;
import com.melvetia.villera.util.InventoryUtil;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** Fiziksel banka envanteri ile oyun içi hesap arasındaki işlemsel köprü. */
public final class BankService {
    private static final BankService INSTANCE = new BankService();

    private BankService() {
    }

    public static BankService get() {
        return INSTANCE;
    }

    /** Maden takasında ödemenin nakit olarak mı yoksa hesaba mı yapılacağını belirler. */
    public enum MineralPayout { CASH, ACCOUNT }

    /**
     * Rebuilt on each call, highest value first, which is the order the greedy split in
     * moneyStacksExact depends on; a missing key falls back to 1000, 100, 10 or 1.
     */
    private List<Denomination> denominations() {
        Map<String, Long> values = VilleraConfigLoader.get().economy.physicalMoney;
        return List.of(
            new Denomination(VilleraItems.BANKNOTE, values.getOrDefault("banknote", 1000L)),
            new Denomination(VilleraItems.GOLD_COIN, values.getOrDefault("gold_coin", 100L)),
            new Denomination(VilleraItems.SILVER_COIN, values.getOrDefault("silver_coin", 10L)),
            new Denomination(VilleraItems.COPPER_COIN, values.getOrDefault("copper_coin", 1L)));
    }

    /** Ana envanterdeki tüm para eşyalarını tek bankacılık işleminde hesaba taşır. */
    public BankResult depositAll(class_3222 player) {
        // Taken before anything is removed so that any later failure can put back every item.
        List<class_1799> before = InventoryUtil.snapshotMain(player.method_31548());
        long total = 0;
        // With defaults, 3 banknotes and 7 copper give 3*1000 + 7*1 = 3007; exact arithmetic makes
        // an overflow fail before any item is touched.
        try {
            for (Denomination d : denominations()) {
                long c = InventoryUtil.count(player.method_31548(), d.item());
                total = Math.addExact(total, Math.multiplyExact(c, d.value()));
            }
        } catch (ArithmeticException ex) {
            return BankResult.fail("arithmetic_overflow");
        }
        if (total <= 0) return BankResult.fail("no_money");
        // Counts are read again at removal time; a mismatch restores the snapshot instead of
        // leaving the inventory partly emptied.
        for (Denomination d : denominations()) {
            long c = InventoryUtil.count(player.method_31548(), d.item());
            if (c > 0 && !InventoryUtil.removeExact(player.method_31548(), d.item(), c)) {
                InventoryUtil.restoreMain(player.method_31548(), before);
                return BankResult.fail("inventory_changed");
            }
        }
        // The account is credited only once every coin is gone, and a refused credit hands the
        // coins back.
        TransactionResult credit = EconomyService.get().credit(player.method_5667(), total, TransactionType.BANK_DEPOSIT);
        if (!credit.successful()) { InventoryUtil.restoreMain(player.method_31548(), before); return BankResult.fail(credit.status().name()); }
        return BankResult.ok(total);
    }

    /** Yalnız tam banknot/para karşılıklarını üretir; yuvarlama mantığı içermez. */
    public BankResult withdraw(class_3222 player, long amount) {
        if (amount <= 0) return BankResult.fail("invalid_amount");
        // An amount above the balance is refused before its stacks are built.
        if (amount > EconomyService.get().balance(player.method_5667())) return BankResult.fail(TransactionResult.Status.INSUFFICIENT_BALANCE.name());
        // Returns null when no exact split exists; with copper at 5 and the other values multiples
        // of 5, an amount of 7 leaves 2 over and fails.
        List<class_1799> output = moneyStacksExact(amount);
        if (output == null) return BankResult.fail("not_exact");
        // Room is checked before the snapshot, so a full inventory fails without changing
        // anything.
        if (!InventoryUtil.canFit(player.method_31548(), output)) {
            return BankResult.fail("inventory_full");
        }
        List<class_1799> before = InventoryUtil.snapshotMain(player.method_31548());
        if (!InventoryUtil.addAllTransactional(player.method_31548(), output)) return BankResult.fail("inventory_changed");
        // Coins are handed out before the debit; if the debit is refused, the snapshot takes them
        // back.
        TransactionResult debit = EconomyService.get().debit(player.method_5667(), amount, TransactionType.BANK_WITHDRAWAL);
        if (!debit.successful()) { InventoryUtil.restoreMain(player.method_31548(), before); return BankResult.fail(debit.status().name()); }
        return BankResult.ok(amount);
    }

    /** Config'deki her geçerli maden için envanterdeki adedi ve toplam değeri listeler. */
    public List<MineralQuote> mineralQuotes(class_3222 player) {
        List<MineralQuote> result = new ArrayList<>();
        // Entries are skipped when their value is null or non-positive, their id doesn't parse, the
        // id resolves to nothing or to air, or its item is already listed. Each
        // item is quoted once, at its highest value, as mineralValue prices it.
        for (Map.Entry<String, Long> e : VilleraConfigLoader.get().bank.mineralValues.entrySet()) {
            if (e.getValue() == null || e.getValue() <= 0) continue;
            class_2960 id = class_2960.method_12829(e.getKey());
            if (id == null) continue;
            Optional<class_1792> optional = class_7923.field_41178.method_17966(id);
            if (optional.isEmpty() || optional.get() == class_1802.field_8162 || result.stream().anyMatch(q -> q.item() == optional.get())) continue;
            // The unit price comes from mineralValue, so it is the highest value among all keys
            // for this item; an overflowing total is clamped to Long.MAX_VALUE instead of failing.
            long count = InventoryUtil.count(player.method_31548(), optional.get());
            long unit = mineralValue(optional.get(), 1);
            long total;
            try {
                total = Math.multiplyExact(count, unit);
            } catch (ArithmeticException ex) {
                total = Long.MAX_VALUE;
            }
            // itemId keeps the first config key seen for the item, and quotes with a count of zero
            // are still listed.
            result.add(new MineralQuote(e.getKey(), optional.get(), unit, count, total));
        }
        // The returned list can't be modified.
        return List.copyOf(result);
    }

    /** Bir eşyanın config'deki en yüksek birim değeriyle toplam değerini hesaplar; taşmada Long.MAX_VALUE döner. */
    public long mineralValue(class_1792 item, long count) {
        // Unit stays 0 when no key resolves to the item, or when every matching value is null or
        // negative, so the result is 0. Two keys for the same item valued 50 and 80 give a unit of
        // 80, and 3 items give 240.
        long unit = 0;
        for (Map.Entry<String, Long> e : VilleraConfigLoader.get().bank.mineralValues.entrySet()) {
            class_2960 id = class_2960.method_12829(e.getKey());
            if (id != null && class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162) == item
                && e.getValue() != null) {
                unit = Math.max(unit, e.getValue());
            }
        }
        try { return Math.multiplyExact(unit, count); }
        catch (ArithmeticException ignored) { return Long.MAX_VALUE; }
    }

    /** Belirtilen madenden tam miktarı takas eder; ödeme hesaba ya da tam para karşılığı olarak yapılır. */
    public BankResult exchangeMineralExact(class_3222 player, class_1792 item, int amount, MineralPayout method) {
        // Unpriced items give a total of 0 and are refused; an overflow yields Long.MAX_VALUE,
        // which still passes this check.
        if (amount < 1) return BankResult.fail("invalid_amount");
        long total = mineralValue(item, amount);
        if (total <= 0) return BankResult.fail("invalid_mineral");
        if (InventoryUtil.count(player.method_31548(), item) < amount) return BankResult.fail("not_enough_items");
        List<class_1799> before = InventoryUtil.snapshotMain(player.method_31548());
        if (!InventoryUtil.removeExact(player.method_31548(), item, amount)) return BankResult.fail("inventory_changed");
        // Account payout credits the total; a refused credit restores the removed minerals.
        if (method == MineralPayout.ACCOUNT) {
            TransactionResult credit = EconomyService.get().credit(player.method_5667(), total, TransactionType.MINERAL_EXCHANGE);
            if (!credit.successful()) { InventoryUtil.restoreMain(player.method_31548(), before); return BankResult.fail(credit.status().name()); }
            return BankResult.ok(total);
        }
        // On the cash path, having no exact split, no room or a failed add all restore the
        // minerals and report inventory_full.
        List<class_1799> out = moneyStacksExact(total);
        if (out == null || !InventoryUtil.canFit(player.method_31548(), out) || !InventoryUtil.addAllTransactional(player.method_31548(), out)) {
            InventoryUtil.restoreMain(player.method_31548(), before);
            return BankResult.fail("inventory_full");
        }
        return BankResult.ok(total);
    }

    /** Envanterdeki takas edilebilir madenlerin toplam değerini hesaplar; taşmada Long.MAX_VALUE döner. */
    public long mineralTotal(class_3222 player) {
        // A quote already clamped to Long.MAX_VALUE overflows once anything else is added, so the
        // sum is clamped the same way.
        long total = 0;
        try { for (MineralQuote q : mineralQuotes(player)) total = Math.addExact(total, q.totalValue()); }
        catch (ArithmeticException ignored) { return Long.MAX_VALUE; }
        return total;
    }

    /** Tüm takas edilebilir madenleri nakit ödemeyle değiştirir. */
    public BankResult exchangeMinerals(class_3222 player) { return exchangeMinerals(player, MineralPayout.CASH); }

    /** Seçilen gelir yöntemine göre madenleri tam bir ekonomi/para transferiyle değiştirir. */
    public BankResult exchangeMinerals(class_3222 player, MineralPayout payoutMethod) {
        // Items with a count of zero are skipped. Unlike mineralTotal, an overflowing sum fails
        // the whole exchange before any item is removed.
        List<MineralLine> lines = new ArrayList<>();
        long total = 0;
        try {
            for (MineralQuote q : mineralQuotes(player)) {
                if (q.count() <= 0) continue;
                total = Math.addExact(total, q.totalValue());
                lines.add(new MineralLine(q.item(), q.count()));
            }
        } catch (ArithmeticException e) {
            return BankResult.fail("arithmetic_overflow");
        }
        if (total <= 0) return BankResult.fail("no_minerals");
        // The snapshot is taken after the quotes are built, and every removal, credit or cash
        // failure below rolls back to it.
        List<class_1799> before = InventoryUtil.snapshotMain(player.method_31548());
        for (MineralLine line : lines) {
            if (!InventoryUtil.removeExact(player.method_31548(), line.item(), line.count())) {
                InventoryUtil.restoreMain(player.method_31548(), before); return BankResult.fail("inventory_changed");
            }
        }
        if (payoutMethod == MineralPayout.ACCOUNT) {
            TransactionResult credit = EconomyService.get().credit(player.method_5667(), total, TransactionType.MINERAL_EXCHANGE);
            if (!credit.successful()) {
                InventoryUtil.restoreMain(player.method_31548(), before); return BankResult.fail(credit.status().name());
            }
            return BankResult.ok(total);
        }
        List<class_1799> payout = moneyStacksExact(total);
        if (payout == null) {
            InventoryUtil.restoreMain(player.method_31548(), before); return BankResult.fail("not_exact");
        }
        if (!InventoryUtil.canFit(player.method_31548(), payout)) {
            InventoryUtil.restoreMain(player.method_31548(), before); return BankResult.fail("inventory_full");
        }
        if (!InventoryUtil.addAllTransactional(player.method_31548(), payout)) { InventoryUtil.restoreMain(player.method_31548(), before); return BankResult.fail("inventory_changed"); }
        return BankResult.ok(total);
    }

    /**
     * The first card costs firstCardCost and later ones replacementCardCost. The card gets a new
     * random id and the current epoch milliseconds, is handed over before any charge, and is taken
     * back if the debit fails. markCardIssued runs only on success, so the next call charges the
     * replacement cost, and a cost of 0 or less skips the debit.
     */
    public BankResult issueCard(class_3222 player) {
        boolean replacement = EconomyService.get().hasCardIssued(player.method_5667());
        long cost = replacement ? VilleraConfigLoader.get().bank.replacementCardCost : VilleraConfigLoader.get().bank.firstCardCost;
        class_1799 card = new class_1799(VilleraItems.BANK_CARD);
        card.method_57379(VilleraDataComponents.BANK_CARD_DATA, new BankCardData(player.method_5667(), player.method_7334().name(), UUID.randomUUID(), Instant.now().toEpochMilli()));
        if (!InventoryUtil.canFit(player.method_31548(), List.of(card))) return BankResult.fail("inventory_full");
        List<class_1799> before = InventoryUtil.snapshotMain(player.method_31548());
        if (!InventoryUtil.addAllTransactional(player.method_31548(), List.of(card))) return BankResult.fail("inventory_changed");
        if (cost > 0) {
            TransactionResult debit = EconomyService.get().debit(player.method_5667(), cost, TransactionType.BANK_CARD_PURCHASE);
            if (!debit.successful()) { InventoryUtil.restoreMain(player.method_31548(), before); return BankResult.fail(debit.status().name()); }
        }
        EconomyService.get().markCardIssued(player.method_5667());
        return BankResult.ok(cost);
    }

    /**
     * Greedy split in denomination order, with each stack capped at the item's max stack size.
     * With default values, 2,534 gives 2 banknotes, 5 gold, 3 silver and 4 copper. An amount of 0
     * gives an empty list.
     */
    private List<class_1799> moneyStacksExact(long amount) {
        // A negative amount gives null, and stacks are split at the item's limit: 70 banknotes
        // with a limit of 64 become stacks of 64 and 6.
        if (amount < 0) return null;
        List<class_1799> out = new ArrayList<>();
        long left = amount;
        for (Denomination d : denominations()) {
            // A non-positive value is skipped, which also avoids dividing by zero.
            if (d.value() <= 0) continue;
            long count = left / d.value();
            left %= d.value();
            while (count > 0) {
                int n = (int) Math.min(count, d.item().method_7882());
                out.add(new class_1799(d.item(), n));
                count -= n;
            }
        }
        // Any remainder means the amount can't be paid exactly, so the caller gets null instead of
        // a short payout.
        return left == 0 ? out : null;
    }

    /**
     * ok always carries the reason "ok"; fail always carries amount 0 and either a lowercase code
     * or an EconomyService status name.
     */
    public record BankResult(boolean success, long amount, String reason) {
        static BankResult ok(long amount) { return new BankResult(true, amount, "ok"); }
        static BankResult fail(String reason) { return new BankResult(false, 0, reason); }
    }

    private record Denomination(class_1792 item, long value) {}

    private record MineralLine(class_1792 item, long count) {}

    public record MineralQuote(String itemId, class_1792 item, long unitValue, long count, long totalValue) {}
}
