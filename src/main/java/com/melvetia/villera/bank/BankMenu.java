/*
 * Builds a 27-slot, three-row chest-style menu that acts as a bank control panel for one server
 * player. Every slot gets a named filler item, and fixed slots are overlaid with a balance display
 * and buttons for deposit-all, withdrawing 100 or 1000, issuing a card and closing. Clicks on
 * those slots go to BankService by slot index, the outcome is sent to the owner as a translated
 * message, and the grid is rebuilt so the balance text stays current. Items never move through the
 * grid, and only its owner can keep the menu open.
 */
package com.melvetia.villera.bank;

import com.melvetia.villera.economy.EconomyService;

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

public final class BankMenu extends class_1707 {
    /**
     * Three rows of nine, matching the row count passed to super; indices below this are the bank
     * grid, and higher ones belong to the player's own inventory.
     */
    private static final int SIZE = 27;
    /**
     * Top-row middle; 10, 12, 14 and 16 sit across the middle row and 22 is the bottom-row middle.
     */
    private static final int BALANCE = 4;
    private static final int DEPOSIT = 10;
    private static final int WITHDRAW_100 = 12;
    private static final int WITHDRAW_1000 = 14;
    private static final int CARD = 16;
    private static final int CLOSE = 22;
    private final class_1277 bankInventory;
    private final class_3222 owner;

    public BankMenu(int id, class_1661 inventory, class_3222 owner) {
        this(id, inventory, owner, new class_1277(SIZE));
    }

    private BankMenu(int id, class_1661 inventory, class_3222 owner, class_1277 gui) {
        super(class_3917.field_17326, id, inventory, gui, 3);
        this.bankInventory = gui;
        this.owner = owner;
        refresh();
    }

    /**
     * Clears the grid and writes a fresh copy of the filler into every slot so that no two slots
     * share one stack. It then overlays the buttons, reading the balance from EconomyService at
     * that moment, marks the inventory changed and calls method_7623.
     */
    private void refresh() {
        bankInventory.method_5448();
        class_1799 filler = named(class_1802.field_8871, class_2561.method_43470(" "));
        for (int i = 0; i < SIZE; i++) bankInventory.method_5447(i, filler.method_7972());
        bankInventory.method_5447(BALANCE, named(class_1802.field_8687, class_2561.method_43469("gui.villera.bank.balance", EconomyService.get().balance(owner.method_5667()))));
        bankInventory.method_5447(DEPOSIT, named(class_1802.field_8239, class_2561.method_43471("gui.villera.bank.deposit")));
        bankInventory.method_5447(WITHDRAW_100, named(class_1802.field_8397, class_2561.method_43469("gui.villera.bank.withdraw", 100)));
        bankInventory.method_5447(WITHDRAW_1000, named(class_1802.field_8695, class_2561.method_43469("gui.villera.bank.withdraw", 1000)));
        bankInventory.method_5447(CARD, named(class_1802.field_8448, class_2561.method_43471("gui.villera.bank.card")));
        bankInventory.method_5447(CLOSE, named(class_1802.field_8077, class_2561.method_43471("gui.villera.bank.close")));
        bankInventory.method_5431();
        method_7623();
    }

    /**
     * Builds a one-item stack that carries the given text in the field_49631 data component.
     */
    private static class_1799 named(class_1792 item, class_2561 name) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        return stack;
    }

    @Override
    public void method_7593(int slot, int button, class_1713 type, class_1657 player) {
        // A bank-grid click never reaches super, so nothing can be taken from or placed into the
        // grid; clicks from anyone other than the owner are dropped without a message, and all
        // other indices get default handling.
        if (slot >= 0 && slot < SIZE) {
            if (player == owner) handle(slot);
            return;
        }
        super.method_7593(slot, button, type, player);
    }

    /**
     * Filler and balance slots leave result null, so they send nothing and trigger no refresh.
     * Slot 12, for example, runs withdraw(owner, 100) and on success sends the withdraw key with
     * amount 100.
     */
    private void handle(int slot) {
        BankService.BankResult result = null;
        String success = null;
        if (slot == DEPOSIT) { result = BankService.get().depositAll(owner); success = "bank.villera.deposit.success"; }
        else if (slot == WITHDRAW_100) { result = BankService.get().withdraw(owner, 100); success = "bank.villera.withdraw.success"; }
        else if (slot == WITHDRAW_1000) { result = BankService.get().withdraw(owner, 1000); success = "bank.villera.withdraw.success"; }
        else if (slot == CARD) { result = BankService.get().issueCard(owner); success = "bank.villera.card.success"; }
        else if (slot == CLOSE) { owner.method_7346(); return; }
        if (result != null) {
            if (result.success()) owner.method_64398(class_2561.method_43469(success, result.amount()));
            else owner.method_64398(class_2561.method_43471("bank.villera.failure." + result.reason().toLowerCase(Locale.ROOT)));
            refresh();
        }
    }

    /**
     * Returns the empty stack for every slot, so this override moves nothing.
     */
    @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
    /**
     * The menu stays valid only for its owner, and only while method_5805 holds for that player.
     */
    @Override public boolean method_7597(class_1657 player) { return player == owner && player.method_5805(); }
}
