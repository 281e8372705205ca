/*
 * Runs one role's market as a six-row menu with three views: a paged offer list, a buy screen and
 * a sell screen. The current view and the page, chosen offer, bundle count, sell amount and
 * payment method are all fields that persist between clicks. Each owner click goes through handle,
 * which changes that state or calls MarketService.buy or sellExact and reports the result. refresh
 * then redraws all 54 slots for the current view, and showList reloads the offer list that
 * list-view clicks index into.
 */
package com.melvetia.villera.market;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9334;

/**
 * The 54 top slots are buttons in three views: the role's offer list, the buy view and the sell
 * view. Clicks there never move items; the contents are rebuilt after each action.
 */
public final class MarketMenu extends class_1707 {
    /**
     * Starts at LIST; a left click (button 0) on an offer opens BUY, and button 1 opens SELL.
     */
    private enum View { LIST, BUY, SELL }

    private static final int SIZE = 54;
    /**
     * Offers per list page, which is also the first bottom-row slot.
     */
    private static final int PAGE = 45;
    // List view: offers in 0..44, then the bottom row.
    private static final int PREVIOUS = 45;
    private static final int CLOSE = 49;
    private static final int NEXT = 53;
    // Buy and sell views.
    private static final int ITEM = 4;
    /**
     * Paired by index with STEPS: slot 19 is -10, 20 is -1, 24 is +1 and 25 is +10.
     */
    private static final int[] STEP_SLOTS = {19, 20, 24, 25};
    private static final int[] STEPS = {-10, -1, 1, 10};
    private static final int QUANTITY = 22;
    private static final int INFO_1 = 29;
    private static final int INFO_2 = 31;
    private static final int INFO_3 = 33;
    private static final int PAYMENT = 40;
    /**
     * BACK and CONFIRM reuse the list view's PREVIOUS and CLOSE slot numbers, so a slot's meaning
     * depends on the current view.
     */
    private static final int BACK = 45;
    private static final int CONFIRM = 49;

    private final class_1277 gui;
    private final class_3222 owner;
    private final String role;
    /**
     * Reloaded only in showList; list-view clicks use it to find the offer under a slot.
     */
    private List<MarketOffer> offers = List.of();
    private View view = View.LIST;
    /**
     * Zero-based page index into offers.
     */
    private int page;
    private MarketOffer offer;
    /**
     * Bundles to buy, held between 1 and 64 by handle.
     */
    private int bundles = 1;
    /**
     * Items to sell; handle only enforces a floor of 1, and showSell clamps it to what is owned.
     */
    private int amount = 1;
    /**
     * Kept across view changes, so a chosen payment method survives going back to the list.
     */
    private MarketService.PaymentMethod method = MarketService.PaymentMethod.CASH;

    public MarketMenu(int id, class_1661 inventory, class_3222 owner, String role) {
        this(id, inventory, owner, role, new class_1277(SIZE));
    }

    private MarketMenu(int id, class_1661 inventory, class_3222 owner, String role, class_1277 gui) {
        super(class_3917.field_17327, id, inventory, gui, 6);
        this.gui = gui;
        this.owner = owner;
        this.role = role;
        refresh();
    }

    private void refresh() {
        gui.method_5448();
        class_1799 filler = named(class_1802.field_8871, 1, class_2561.method_43470(" "));
        for (int i = 0; i < SIZE; i++) gui.method_5447(i, filler.method_7972());
        if (view == View.LIST) showList();
        else if (view == View.BUY) showBuy();
        else showSell();
        gui.method_5431();
        method_7623();
    }

    private void showList() {
        offers = MarketService.get().offers(role);
        // Ceiling division with a floor of one page: 46 offers give (46 + 44) / 45 = 2 pages, and
        // 0 offers give 1.
        int pages = Math.max(1, (offers.size() + PAGE - 1) / PAGE);
        // Pulls the page back if the offer list shrank, so page 2 becomes 0 when only one page
        // remains.
        page = Math.min(page, pages - 1);
        for (int i = 0; i < PAGE && page * PAGE + i < offers.size(); i++) {
            MarketOffer o = offers.get(page * PAGE + i);
            put(i, o.item(), o.amount(), offerName(o));
        }
        // The page field is zero-based, so the previous label shows page as the previous page's
        // 1-based number, and next shows page + 2.
        if (page > 0) put(PREVIOUS, class_1802.field_8407, 1, tr("gui.villera.market.previous", page, pages));
        if (page < pages - 1) put(NEXT, class_1802.field_8407, 1, tr("gui.villera.market.next", page + 2, pages));
        put(CLOSE, class_1802.field_8077, 1, tr("gui.villera.market.close"));
    }

    private void showBuy() {
        MarketService m = MarketService.get();
        int total = m.totalAmount(offer, bundles);
        put(ITEM, offer.item(), total, offerName(offer));
        steps();
        put(QUANTITY, class_1802.field_8529, 1, tr("gui.villera.market.bundles", bundles));
        put(INFO_1, class_1802.field_8106, 1, tr("gui.villera.market.total_amount", total));
        put(INFO_2, class_1802.field_8695, 1, tr("gui.villera.market.total_price", m.totalPrice(offer, true, bundles)));
        // The unit price is buyPrice / amount to two decimals, so 10 for 3 shows "3.33"; a
        // non-positive amount shows "-" to avoid dividing by zero.
        String unit = offer.amount() <= 0 ? "-" : String.format(Locale.ROOT, "%.2f", (double) offer.buyPrice() / offer.amount());
        put(INFO_3, class_1802.field_8407, 1, tr("gui.villera.market.unit_price", unit));
        boolean cash = method == MarketService.PaymentMethod.CASH;
        put(PAYMENT, cash ? class_1802.field_8397 : class_1802.field_8448, 1, tr("gui.villera.market.payment",
                tr("gui.villera.market.payment." + method.name().toLowerCase(Locale.ROOT)), m.cashBalance(owner), m.accountBalance(owner)));
        put(BACK, class_1802.field_8251, 1, tr("gui.villera.market.back"));
        put(CONFIRM, class_1802.field_8733, 1, tr("gui.villera.market.confirm.buy"));
    }

    private void showSell() {
        MarketService m = MarketService.get();
        long owned = m.ownedCount(owner, offer);
        // 1..owned, and never past the 4096 that quoteExact and sellExact accept.
        amount = Math.max(1, Math.min(amount, (int) Math.min(owned, 4096)));
        put(ITEM, offer.item(), amount, offerName(offer));
        steps();
        put(QUANTITY, class_1802.field_8529, 1, tr("gui.villera.market.sell_amount", amount));
        put(INFO_1, class_1802.field_8106, 1, tr("gui.villera.market.owned", owned));
        put(INFO_2, class_1802.field_8695, 1, tr("gui.villera.market.earning", m.quoteExact(offer, false, amount)));
        put(BACK, class_1802.field_8251, 1, tr("gui.villera.market.back"));
        put(CONFIRM, class_1802.field_8733, 1, tr("gui.villera.market.confirm.sell"));
    }

    private void steps() {
        for (int i = 0; i < STEPS.length; i++) {
            // Negative steps use one icon and positive steps another; only positive labels get a
            // "+", since negative numbers already carry their sign.
            put(STEP_SLOTS[i], STEPS[i] < 0 ? class_1802.field_8530 : class_1802.field_8687, 1,
                    tr("gui.villera.market.change", (STEPS[i] > 0 ? "+" : "") + STEPS[i]));
        }
    }

    private static class_2561 offerName(MarketOffer o) {
        return tr("gui.villera.market.offer", price(o.buyPrice()), price(o.sellPrice()), o.amount());
    }

    private static Object price(long value) {
        // A price of zero or below is shown as the "none" text instead of a number.
        return value > 0 ? value : tr("gui.villera.market.none");
    }

    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469(key, args);
    }

    private void put(int slot, class_1792 item, int count, class_2561 name) {
        gui.method_5447(slot, named(item, count, name));
    }

    private static class_1799 named(class_1792 item, int count, class_2561 name) {
        // Counts are clamped to 1 through the item's method_7882 value, so large totals still make
        // a valid icon.
        class_1799 stack = new class_1799(item, Math.max(1, Math.min(count, item.method_7882())));
        stack.method_57379(class_9334.field_49631, name);
        return stack;
    }

    @Override
    public void method_7593(int slot, int button, class_1713 type, class_1657 player) {
        // Top-slot clicks are consumed for everyone, so the display items can't be taken. Only the
        // owner triggers an action.
        if (slot >= 0 && slot < SIZE) {
            if (player == owner) handle(slot, button);
            return;
        }
        super.method_7593(slot, button, type, player);
    }

    private void handle(int slot, int button) {
        if (view == View.LIST) {
            if (slot == CLOSE) { owner.method_7346(); return; }
            // In the list view only PREVIOUS, NEXT and offer slots clicked with button 0 or 1 act;
            // anything else returns without a refresh.
            if (slot == PREVIOUS && page > 0) page--;
            else if (slot == NEXT && (page + 1) * PAGE < offers.size()) page++;
            else if (slot < PAGE && page * PAGE + slot < offers.size() && (button == 0 || button == 1)) {
                offer = offers.get(page * PAGE + slot);
                view = button == 0 ? View.BUY : View.SELL;
                bundles = 1;
                // The sell amount starts at the offer's own amount, and showSell then clamps it to
                // what the owner has.
                amount = offer.amount();
            } else return;
            refresh();
            return;
        }
        int step = 0;
        // A slot outside STEP_SLOTS leaves step at 0, which the branches below treat as no step.
        for (int i = 0; i < STEP_SLOTS.length; i++) if (STEP_SLOTS[i] == slot) step = STEPS[i];
        boolean buying = view == View.BUY;
        // Going back keeps the page. Buy steps clamp to 1..64, so 60 + 10 gives 64 and 5 - 10
        // gives 1. Payment toggles only while buying, and buy sends bundles and method while sell
        // sends amount alone.
        if (slot == BACK) view = View.LIST;
        else if (step != 0 && buying) bundles = Math.max(1, Math.min(64, bundles + step));
        else if (step != 0) amount = Math.max(1, amount + step); // showSell clamps the top
        else if (slot == PAYMENT && buying) method = method == MarketService.PaymentMethod.CASH ? MarketService.PaymentMethod.CARD : MarketService.PaymentMethod.CASH;
        else if (slot == CONFIRM && buying) report(MarketService.get().buy(owner, offer, method, bundles), "market.villera.buy.success");
        else if (slot == CONFIRM) report(MarketService.get().sellExact(owner, offer, amount), "market.villera.sell.success");
        else return;
        // Redraws after every handled action, so balances and owned counts show the result of a
        // purchase or sale.
        refresh();
    }

    private void report(MarketService.Result result, String success) {
        // A failure key is built from the lowercased reason under market.villera.failure.
        if (result.success()) owner.method_64398(tr(success, result.amount(), result.price()));
        else owner.method_64398(class_2561.method_43471("market.villera.failure." + result.reason().toLowerCase(Locale.ROOT)));
    }

    /**
     * Returns field_8037 for every player and slot instead of delegating to the superclass.
     */
    @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
    /**
     * Only the owner passes, and only while method_5805 is true for them.
     */
    @Override public boolean method_7597(class_1657 player) { return player == owner && player.method_5805(); }
}
