/*
 * Prices and carries out market trades, moving items and money between a player's inventory (from
 * method_31548) and either physical coin items or the EconomyService account. Offers come from the
 * config market table. Each trade first turns an offer into a ScaledOffer, either by whole bundles
 * or by exact item count, and checks preconditions. It then snapshots the main inventory, changes
 * it, and restores the snapshot if a later step fails. Cash payments are planned greedily over
 * denominations sorted by falling value, with change paid back as coin stacks, and every outcome
 * is returned as a Result with a reason key.
 */
package com.melvetia.villera.market;

import com.melvetia.villera.bank.BankCardData;
import com.melvetia.villera.config.VilleraConfig;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.economy.EconomyService;
import com.melvetia.villera.economy.TransactionResult;
import com.melvetia.villera.economy.TransactionType;
import com.melvetia.villera.registry.VilleraDataComponents;
import com.melvetia.villera.registry.VilleraItems;
import com.melvetia.villera.util.InventoryUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class MarketService {
    /**
     * The only instance, returned by get(); the class keeps no other state, so every call reads
     * the current config.
     */
    private static final MarketService INSTANCE = new MarketService();

    private MarketService() {
    }

    public static MarketService get() {
        return INSTANCE;
    }

    public enum PaymentMethod {
        CASH,
        CARD
    }

    /**
     * Returns an empty list when the market feature is off. A null role returns offers of every
     * role; otherwise the role must match, ignoring case. Entries are skipped when they are null
     * or disabled, when their key does not parse as an id, or when the id resolves to nothing or
     * to class_1802.field_8162. The result is immutable.
     */
    public List<MarketOffer> offers(String role) {
        if (!VilleraConfigLoader.get().features.market) return List.of();

        List<MarketOffer> result = new ArrayList<>();
        for (Map.Entry<String, VilleraConfig.Offer> entry : VilleraConfigLoader.get().market.offers.entrySet()) {
            VilleraConfig.Offer cfg = entry.getValue();
            if (cfg == null || !cfg.enabled) continue;
            // The exchanger role is left out even when asked for by name.
            if ("exchanger".equalsIgnoreCase(cfg.role)) continue;
            if (role != null && !cfg.role.equalsIgnoreCase(role)) continue;

            class_2960 id = class_2960.method_12829(entry.getKey());
            if (id == null) continue;

            Optional<class_1792> item = class_7923.field_41178.method_17966(id);
            if (item.isEmpty() || item.get() == class_1802.field_8162) continue;

            result.add(new MarketOffer(
                    entry.getKey(),
                    item.get(),
                    cfg.role,
                    cfg.buyPrice,
                    cfg.sellPrice,
                    cfg.amount
            ));
        }

        // Map iteration order is not relied on; callers get offers in itemId order.
        result.sort(Comparator.comparing(MarketOffer::itemId));
        return List.copyOf(result);
    }

    /**
     * Distinct roles of all listed offers in sorted order; the TreeSet removes duplicates, and the
     * set is empty when the market is off.
     */
    public SortedSet<String> roles() {
        SortedSet<String> roles = new TreeSet<>();
        for (MarketOffer offer : offers(null)) {
            roles.add(offer.role());
        }
        return roles;
    }

    /**
     * Sums count times value over every denomination; with the default values, 3 gold and 5 copper
     * coins give 305. If the sum overflows, the result saturates at Long.MAX_VALUE.
     */
    public long cashBalance(class_3222 player) {
        long total = 0L;
        try {
            for (Denomination denomination : denominations()) {
                total = Math.addExact(total, Math.multiplyExact(InventoryUtil.count(player.method_31548(), denomination.item), denomination.value));
            }
        } catch (ArithmeticException ignored) {
            return Long.MAX_VALUE;
        }
        return total;
    }

    public long accountBalance(class_3222 player) {
        return EconomyService.get().balance(player.method_5667());
    }

    public long ownedCount(class_3222 player, MarketOffer offer) {
        return countExact(player, new class_1799(offer.item()));
    }

    /**
     * Only a BANK_CARD stack whose BANK_CARD_DATA ownerId equals this player's method_5667 id
     * counts; cards without data or owned by others are ignored.
     */
    public boolean hasOwnedCard(class_3222 player) {
        for (class_1799 stack : player.method_31548().method_67533()) {
            if (!stack.method_31574(VilleraItems.BANK_CARD)) continue;
            BankCardData data = stack.method_58694(VilleraDataComponents.BANK_CARD_DATA);
            if (data != null && data.ownerId().equals(player.method_5667())) {
                return true;
            }
        }
        return false;
    }

    public Result buy(class_3222 player, MarketOffer offer, PaymentMethod method) {
        return buy(player, offer, method, 1);
    }

    /**
     * A bundle is offer.amount items at buyPrice, and 1 to 64 bundles are allowed. Quantity is
     * validated before the disabled check, so a bad count on a disabled offer reports
     * invalid_quantity.
     */
    public Result buy(class_3222 player, MarketOffer offer, PaymentMethod method, int bundles) {
        ScaledOffer scaled = scale(offer, bundles, true);
        if (scaled == null) return Result.fail("invalid_quantity");
        if (offer.buyPrice() <= 0L) return Result.fail("buy_disabled");
        return method == PaymentMethod.CARD ? buyWithCard(player, scaled) : buyWithCash(player, scaled);
    }

    /**
     * Buys a single item count from 1 to 4096, with the price prorated from the bundle price and
     * rounded up by exact().
     */
    public Result buyExact(class_3222 player, MarketOffer offer, PaymentMethod method, int amount) {
        ScaledOffer scaled = exact(offer, amount, true);
        if (scaled == null) return Result.fail("invalid_quantity");
        if (offer.buyPrice() <= 0L) return Result.fail("buy_disabled");
        return method == PaymentMethod.CARD ? buyWithCard(player, scaled) : buyWithCash(player, scaled);
    }

    /**
     * The order is card check, fit check, snapshot, add items, then debit. Items are added before
     * money moves, so a failed add never charges the account, and a failed debit restores the
     * snapshot and reports the debit status name.
     */
    private Result buyWithCard(class_3222 player, ScaledOffer offer) {
        if (!hasOwnedCard(player)) return Result.fail("no_owned_card");
        List<class_1799> outputs = stacks(offer.item, offer.amount);
        if (!InventoryUtil.canFit(player.method_31548(), outputs)) return Result.fail("inventory_full");
        List<class_1799> before = InventoryUtil.snapshotMain(player.method_31548());
        if (!InventoryUtil.addAllTransactional(player.method_31548(), outputs)) return Result.fail("inventory_changed");
        TransactionResult debit = EconomyService.get().debit(player.method_5667(), offer.price, TransactionType.MARKET_BUY);
        if (!debit.successful()) {
            InventoryUtil.restoreMain(player.method_31548(), before);
            return Result.fail(debit.status().name());
        }
        return Result.ok(offer.price, offer.amount, PaymentMethod.CARD);
    }

    /**
     * Coins are removed in the order planCashPayment chose, then the goods and the change are
     * added together. Any failure after the snapshot restores it. Example with defaults: price 250
     * paid from 3 gold coins removes all three, then adds the goods plus 5 silver coins as change.
     */
    private Result buyWithCash(class_3222 player, ScaledOffer offer) {
        CashPlan plan = planCashPayment(player, offer.price);
        if (plan == null) return Result.fail("insufficient_cash");
        List<class_1799> before = InventoryUtil.snapshotMain(player.method_31548());
        List<Denomination> ds = denominations();
        // removeCounts is indexed against this fresh denominations() list, so both calls must
        // return the same order.
        for (int i = 0; i < ds.size(); i++) {
            if (plan.removeCounts[i] <= 0L) continue;
            if (!InventoryUtil.removeExact(player.method_31548(), ds.get(i).item, plan.removeCounts[i])) {
                InventoryUtil.restoreMain(player.method_31548(), before);
                return Result.fail("inventory_changed");
            }
        }

        List<class_1799> outputs = new ArrayList<>(stacks(offer.item, offer.amount));
        // plan.paid is never below the price, so the difference is not negative. It is null only
        // when the remainder cannot be made from the configured denominations.
        List<class_1799> change = moneyStacksExact(plan.paid - offer.price);
        if (change == null) {
            InventoryUtil.restoreMain(player.method_31548(), before);
            return Result.fail("cash_not_exact");
        }
        outputs.addAll(change);
        // The fit check runs after the coins are removed, so slots they freed count as free.
        if (!InventoryUtil.canFit(player.method_31548(), outputs)) {
            InventoryUtil.restoreMain(player.method_31548(), before);
            return Result.fail("inventory_full");
        }
        if (!InventoryUtil.addAllTransactional(player.method_31548(), outputs)) {
            InventoryUtil.restoreMain(player.method_31548(), before);
            return Result.fail("inventory_changed");
        }
        return Result.ok(offer.price, offer.amount, PaymentMethod.CASH);
    }

    public Result sell(class_3222 player, MarketOffer offer) {
        return sell(player, offer, 1);
    }

    /**
     * Selling by bundles always pays cash. The item count and an exact payout are checked before
     * the inventory is touched, so an inexpressible price fails without removing anything.
     */
    public Result sell(class_3222 player, MarketOffer offer, int bundles) {
        ScaledOffer scaled = scale(offer, bundles, false);
        if (scaled == null) return Result.fail("invalid_quantity");
        if (offer.sellPrice() <= 0L) return Result.fail("sell_disabled");
        class_1799 template = new class_1799(offer.item());
        if (countExact(player, template) < scaled.amount) return Result.fail("not_enough_items");
        List<class_1799> payout = moneyStacksExact(scaled.price);
        if (payout == null) return Result.fail("cash_not_exact");
        List<class_1799> before = InventoryUtil.snapshotMain(player.method_31548());
        if (!removeExact(player, template, scaled.amount)) return Result.fail("inventory_changed");
        // canFit is evaluated first and short-circuits, so nothing is added when the payout cannot
        // fit.
        if (!InventoryUtil.canFit(player.method_31548(), payout) || !InventoryUtil.addAllTransactional(player.method_31548(), payout)) {
            InventoryUtil.restoreMain(player.method_31548(), before);
            return Result.fail("inventory_full");
        }
        return Result.ok(scaled.price, scaled.amount, PaymentMethod.CASH);
    }

    public Result sellExact(class_3222 player, MarketOffer offer, int amount) {
        return sellExact(player, offer, amount, PaymentMethod.CASH);
    }

    /**
     * A card payout credits the account and builds no coin stacks, leaving payout as an empty
     * list. A cash payout follows the same path as sell().
     */
    public Result sellExact(class_3222 player, MarketOffer offer, int amount, PaymentMethod payoutMethod) {
        ScaledOffer scaled = exact(offer, amount, false);
        if (scaled == null) return Result.fail("invalid_quantity");
        if (offer.sellPrice() <= 0L) return Result.fail("sell_disabled");
        // Selling rounds down, so a small amount can price to zero. Example: sellPrice 10 per 64
        // items, selling 6 gives 60 / 64 = 0.
        if (scaled.price <= 0L) return Result.fail("quantity_too_small");
        class_1799 template = new class_1799(offer.item());
        if (countExact(player, template) < scaled.amount) return Result.fail("not_enough_items");
        if (payoutMethod == PaymentMethod.CARD && !hasOwnedCard(player)) return Result.fail("no_owned_card");
        List<class_1799> payout = payoutMethod == PaymentMethod.CASH ? moneyStacksExact(scaled.price) : List.of();
        if (payoutMethod == PaymentMethod.CASH && payout == null) return Result.fail("cash_not_exact");
        List<class_1799> before = InventoryUtil.snapshotMain(player.method_31548());
        if (!removeExact(player, template, scaled.amount)) return Result.fail("inventory_changed");
        if (payoutMethod == PaymentMethod.CARD) {
            TransactionResult credit = EconomyService.get().credit(player.method_5667(), scaled.price, TransactionType.MARKET_SELL);
            if (!credit.successful()) {
                InventoryUtil.restoreMain(player.method_31548(), before);
                return Result.fail(credit.status().name());
            }
            return Result.ok(scaled.price, scaled.amount, PaymentMethod.CARD);
        }
        if (!InventoryUtil.canFit(player.method_31548(), payout) || !InventoryUtil.addAllTransactional(player.method_31548(), payout)) {
            InventoryUtil.restoreMain(player.method_31548(), before);
            return Result.fail("inventory_full");
        }
        return Result.ok(scaled.price, scaled.amount, payoutMethod);
    }

    /**
     * Returns 0 for an out-of-range amount or an overflow, which callers treat as not tradable.
     */
    public long quoteExact(MarketOffer offer, boolean buying, int amount) {
        ScaledOffer scaled = exact(offer, amount, buying);
        return scaled == null ? 0L : scaled.price;
    }

    /**
     * Funds are compared only as a total value, from the account for CARD and from cashBalance for
     * CASH. The upper bound is how many of the item fit, capped at 4096 to match exact().
     */
    public int maxBuyAmount(class_3222 player, MarketOffer offer, PaymentMethod method) {
        if (offer.buyPrice() <= 0L) return 0;
        if (method == PaymentMethod.CARD && !hasOwnedCard(player)) return 0;
        long funds = method == PaymentMethod.CARD ? accountBalance(player) : cashBalance(player);
        int low = 0;
        int high = InventoryUtil.maxFittable(player.method_31548(), offer.item(), 4096);
        // Binary search for the largest affordable amount
        while (low < high) {
            // Rounding mid up keeps the loop moving when low = mid; with low 0 and high 1, mid is
            // 1. The search relies on quotes never falling as the amount grows.
            int mid = (low + high + 1) >>> 1;
            long quote = quoteExact(offer, true, mid);
            // A zero quote counts as unaffordable as well, so amounts too small to cost anything
            // are never returned.
            if (quote <= 0L || quote > funds) {
                high = mid - 1;
            } else {
                low = mid;
            }
        }
        return low;
    }

    /**
     * Saturates at Long.MAX_VALUE on overflow. Unlike scale(), the bundle count is not
     * range-checked here.
     */
    public long totalPrice(MarketOffer offer, boolean buying, int bundles) {
        try {
            return Math.multiplyExact(buying ? offer.buyPrice() : offer.sellPrice(), bundles);
        } catch (ArithmeticException ignored) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Saturates at Integer.MAX_VALUE on overflow, with no range check on bundles.
     */
    public int totalAmount(MarketOffer offer, int bundles) {
        try {
            return Math.multiplyExact(offer.amount(), bundles);
        } catch (ArithmeticException ignored) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * An overflow returns null, the same as an out-of-range count, so callers report
     * invalid_quantity for both.
     */
    private ScaledOffer scale(MarketOffer offer, int bundles, boolean buying) {
        if (bundles < 1 || bundles > 64) return null;
        try {
            return new ScaledOffer(
                    offer.item(),
                    Math.multiplyExact(offer.amount(), bundles),
                    Math.multiplyExact(buying ? offer.buyPrice() : offer.sellPrice(), bundles)
            );
        } catch (ArithmeticException ignored) {
            return null;
        }
    }

    /**
     * Example: buyPrice 10 per 64 items and 5 items gives a product of 50, which is 1 when buying
     * and 0 when selling. An offer amount of zero makes the division throw ArithmeticException,
     * which is caught and yields null.
     */
    private ScaledOffer exact(MarketOffer offer, int amount, boolean buying) {
        if (amount < 1 || amount > 4096) return null;
        try {
            long product = Math.multiplyExact(buying ? offer.buyPrice() : offer.sellPrice(), amount);
            // Per-item price: buying rounds up, selling rounds down
            long price = buying
                    ? (product + offer.amount() - 1L) / offer.amount()
                    : product / offer.amount();
            return new ScaledOffer(offer.item(), amount, price);
        } catch (ArithmeticException ignored) {
            return null;
        }
    }

    /**
     * Returns null when the amount is not positive, the cash held is too little, no coin can cover
     * the remainder, or the change cannot be made exactly. Otherwise it returns how many of each
     * denomination to take and what they are worth.
     */
    private CashPlan planCashPayment(class_3222 player, long amount) {
        List<Denomination> ds = denominations();
        long total = cashBalance(player);
        if (amount <= 0L || total < amount) return null;

        long[] available = new long[ds.size()];
        long[] take = new long[ds.size()];
        for (int i = 0; i < ds.size(); i++) {
            available[i] = InventoryUtil.count(player.method_31548(), ds.get(i).item);
        }

        long left = amount;
        long paid = 0L;
        for (int i = 0; i < ds.size(); i++) {
            long value = ds.get(i).value;
            if (value <= 0L) continue;
            // Takes as many coins of this value as are held without overshooting; count * value
            // never exceeds left, so the later steps cannot overflow.
            long count = Math.min(available[i], left / value);
            take[i] = count;
            available[i] -= count;
            paid += count * value;
            left -= count * value;
        }

        // Cover the remainder with the smallest single denomination that suffices; change is given back
        if (left > 0L) {
            int best = -1;
            long bestValue = Long.MAX_VALUE;
            for (int i = 0; i < ds.size(); i++) {
                if (available[i] <= 0L) continue;
                if (ds.get(i).value >= left && ds.get(i).value < bestValue) {
                    best = i;
                    bestValue = ds.get(i).value;
                }
            }
            if (best < 0) return null;
            take[best] += 1L;
            paid += bestValue;
        }

        // The plan is rejected unless the overshoot from the extra coin can be paid back with
        // denominations.
        List<class_1799> change = moneyStacksExact(paid - amount);
        if (change == null) return null;
        return new CashPlan(take, paid);
    }

    /**
     * Rebuilt from the config on every call, with defaults of 1000, 100, 10 and 1. The greedy
     * loops depend on the descending order; the sort is stable, so equal values keep their listed
     * order.
     */
    private List<Denomination> denominations() {
        Map<String, Long> values = VilleraConfigLoader.get().economy.physicalMoney;
        List<Denomination> result = new ArrayList<>(List.of(
                new Denomination(VilleraItems.BANKNOTE, values.getOrDefault("banknote", 1000L)),
                new Denomination(VilleraItems.GOLD_COIN, values.getOrDefault("gold_coin", 100L)),
                new Denomination(VilleraItems.SILVER_COIN, values.getOrDefault("silver_coin", 10L)),
                new Denomination(VilleraItems.COPPER_COIN, values.getOrDefault("copper_coin", 1L))
        ));
        result.sort(Comparator.comparingLong(Denomination::value).reversed());
        return result;
    }

    /**
     * Greedy from the largest value, splitting counts into stacks capped at method_7882. Zero
     * gives an empty list, and a negative amount or an unpaid remainder gives null. With the
     * defaults, 1250 becomes 1 banknote, 2 gold coins and 5 silver coins.
     */
    private List<class_1799> moneyStacksExact(long amount) {
        if (amount < 0L) return null;
        List<class_1799> result = new ArrayList<>();
        long left = amount;
        for (Denomination denomination : denominations()) {
            if (denomination.value <= 0L) continue;
            long count = left / denomination.value;
            left %= denomination.value;
            while (count > 0L) {
                int n = (int) Math.min(count, denomination.item.method_7882());
                result.add(new class_1799(denomination.item, n));
                count -= n;
            }
        }
        return left == 0L ? result : null;
    }

    /**
     * Inserts copies so the caller's stacks are left unchanged. With dropOverflow false, it
     * returns false at the first leftover, and stacks already inserted stay in place.
     */
    private static boolean addAll(class_3222 player, List<class_1799> stacks, boolean dropOverflow) {
        for (class_1799 source : stacks) {
            class_1799 remaining = source.method_7972();
            player.method_31548().method_7394(remaining);
            if (!remaining.method_7960()) {
                if (!dropOverflow) return false;
                player.method_7328(remaining, false);
            }
        }
        player.method_31548().method_5431();
        return true;
    }

    /**
     * Splits an amount into stacks no larger than method_7882; 130 with a cap of 64 gives 64, 64
     * and 2. An amount of zero or less gives an empty list.
     */
    private static List<class_1799> stacks(class_1792 item, int amount) {
        List<class_1799> result = new ArrayList<>();
        int left = amount;
        while (left > 0) {
            int n = Math.min(left, item.method_7882());
            result.add(new class_1799(item, n));
            left -= n;
        }
        return result;
    }

    /**
     * Sums the counts of the stacks that class_1799.method_31577 reports as matching the template.
     */
    private static long countExact(class_3222 player, class_1799 template) {
        long count = 0L;
        for (class_1799 stack : player.method_31548().method_67533()) {
            if (class_1799.method_31577(stack, template)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Shrinks matching stacks in iteration order. It returns false when too few were found, and
     * what was already taken stays removed.
     */
    private static boolean removeExact(class_3222 player, class_1799 template, int amount) {
        int left = amount;
        for (class_1799 stack : player.method_31548().method_67533()) {
            if (left == 0) break;
            if (!class_1799.method_31577(stack, template)) continue;
            int take = Math.min(left, stack.method_7947());
            stack.method_7934(take);
            left -= take;
        }
        player.method_31548().method_5431();
        return left == 0;
    }

    private record Denomination(class_1792 item, long value) {
    }

    /**
     * removeCounts is parallel to denominations(), and paid is at least the requested amount.
     */
    private record CashPlan(long[] removeCounts, long paid) {
    }

    /**
     * amount is an item count and price the total for that count.
     */
    private record ScaledOffer(class_1792 item, int amount, long price) {
    }

    /**
     * A failure always carries price 0, amount 0 and a null paymentMethod. Reasons are fixed keys
     * or TransactionResult status names, and "ok" on success.
     */
    public record Result(boolean success, long price, int amount, String reason, PaymentMethod paymentMethod) {
        static Result ok(long price, int amount, PaymentMethod method) {
            return new Result(true, price, amount, "ok", method);
        }

        static Result fail(String reason) {
            return new Result(false, 0L, 0, reason, null);
        }
    }
}
