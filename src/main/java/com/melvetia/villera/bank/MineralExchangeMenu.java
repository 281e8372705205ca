/*
 * Runs a player's mineral exchange as a six-row menu with quote slots, a payout toggle, an
 * exchange-all button and a close button. Each click by the owner goes through handle, which
 * closes, toggles the payout, or asks BankService for an exchange and reports the result in chat.
 * It then calls refresh, which redraws all 54 slots from fresh service data. The quotes list saved
 * by refresh maps a clicked slot back to its mineral, and the payout choice lives only in this
 * menu instance.
 */
package com.melvetia.villera.bank;

import com.melvetia.villera.util.InventoryUtil;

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
 * Top slots 0..44 show the mineral quotes, the bottom row holds the payout toggle, exchange-all
 * and close. Clicks never move items; the contents are rebuilt after each action.
 */
public final class MineralExchangeMenu extends class_1707 {
    private static final int SIZE = 54;
    /**
     * Only the first 45 quotes get a slot; QUOTES and PAYOUT share the value 45 because the bottom
     * row starts right after the quote area.
     */
    private static final int QUOTES = 45;
    private static final int PAYOUT = 45;
    private static final int ALL = 49;
    private static final int CLOSE = 53;
    /**
     * The same container object is handed to the superclass constructor, so slots written here are
     * the menu's top slots.
     */
    private final class_1277 gui;
    private final class_3222 owner;
    /**
     * Kept from the last refresh; handle indexes it by slot number, so it has to match what is on
     * screen.
     */
    private List<BankService.MineralQuote> quotes = List.of();
    /**
     * Starts as CASH, flips between CASH and ACCOUNT on each PAYOUT click, and is passed to every
     * exchange call.
     */
    private BankService.MineralPayout payout = BankService.MineralPayout.CASH;

    public MineralExchangeMenu(int id, class_1661 inventory, class_3222 owner) {
        this(id, inventory, owner, new class_1277(SIZE));
    }

    private MineralExchangeMenu(int id, class_1661 inventory, class_3222 owner, class_1277 gui) {
        super(class_3917.field_17327, id, inventory, gui, 6);
        this.gui = gui;
        this.owner = owner;
        // Fills the grid inside the constructor, so the menu is populated before it is returned.
        refresh();
    }

    private void refresh() {
        gui.method_5448();
        class_1799 filler = named(class_1802.field_8871, 1, class_2561.method_43470(" "));
        // Every slot first gets the filler named with one space, so slots past the last quote and
        // the unused bottom-row slots still hold a placeholder.
        for (int i = 0; i < SIZE; i++) gui.method_5447(i, filler.method_7972());
        // Quotes are read fresh, so counts and totals reflect the exchange just made.
        quotes = BankService.get().mineralQuotes(owner);
        // Stops at 45 even if the service returns more; with 50 quotes, slots 0..44 are filled and
        // the other five cannot be clicked.
        for (int i = 0; i < QUOTES && i < quotes.size(); i++) {
            BankService.MineralQuote q = quotes.get(i);
            gui.method_5447(i, named(q.item(), q.count(), class_2561.method_43469("gui.villera.mineral.quote", q.unitValue(), q.count(), q.totalValue())));
        }
        boolean cash = payout == BankService.MineralPayout.CASH;
        // The key comes from the lowercased enum name, so ACCOUNT gives
        // gui.villera.mineral.payout.account and CASH gives gui.villera.mineral.payout.cash.
        class_2561 method = class_2561.method_43471("gui.villera.mineral.payout." + payout.name().toLowerCase(Locale.ROOT));
        gui.method_5447(PAYOUT, named(cash ? class_1802.field_8397 : class_1802.field_8687, 1, class_2561.method_43469("gui.villera.mineral.payout", method)));
        // The exchange-all label shows the owner's mineralTotal as of this refresh.
        gui.method_5447(ALL, named(class_1802.field_8733, 1, class_2561.method_43469("gui.villera.mineral.all", BankService.get().mineralTotal(owner))));
        gui.method_5447(CLOSE, named(class_1802.field_8077, 1, class_2561.method_43471("gui.villera.mineral.close")));
        gui.method_5431();
        method_7623();
    }

    private static class_1799 named(class_1792 item, long count, class_2561 name) {
        // The stack size only decorates the icon, and the exact count is in the name. The count is
        // clamped to 1 through method_7882's value, so a quote of 200 against a max of 64 shows 64
        // and a count of 0 shows 1.
        class_1799 stack = new class_1799(item, (int) Math.max(1, Math.min(count, item.method_7882())));
        stack.method_57379(class_9334.field_49631, name);
        return stack;
    }

    @Override
    public void method_7593(int slot, int button, class_1713 type, class_1657 player) {
        // Top-slot clicks are consumed for everyone; only the owner's clicks act.
        if (slot >= 0 && slot < SIZE) {
            if (player == owner) handle(slot);
            return;
        }
        // Slot numbers outside 0..53 fall through to the superclass handling.
        super.method_7593(slot, button, type, player);
    }

    private void handle(int slot) {
        BankService.BankResult result;
        // Close returns before refresh, since nothing more is shown.
        if (slot == CLOSE) { owner.method_7346(); return; }
        if (slot == PAYOUT) {
            payout = payout == BankService.MineralPayout.CASH ? BankService.MineralPayout.ACCOUNT : BankService.MineralPayout.CASH;
            refresh();
            return;
        }
        // Exchange-all does not consult the quotes list. Filler slots and quote slots past the
        // list end reach the final else and return with no message and no refresh.
        if (slot == ALL) result = BankService.get().exchangeMinerals(owner, payout);
        else if (slot < QUOTES && slot < quotes.size()) {
            // All of that mineral the player holds now; with none, asking for 1 gets not_enough_items.
            class_1792 item = quotes.get(slot).item();
            // The count is read from the owner's inventory at click time, not from the quote, and
            // it is forced to at least 1.
            int held = (int) Math.max(1, InventoryUtil.count(owner.method_31548(), item));
            result = BankService.get().exchangeMineralExact(owner, item, held, payout);
        } else return;
        // A failure key is built from the lowercased reason under bank.villera.failure.
        if (result.success()) owner.method_64398(class_2561.method_43469("bank.villera.exchange.success", result.amount()));
        else owner.method_64398(class_2561.method_43471("bank.villera.failure." + result.reason().toLowerCase(Locale.ROOT)));
        // Refresh runs after success and failure alike, so quotes and the total show the state
        // after the call.
        refresh();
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
