/*
 * Exercises the bank menu, the info menu, the mineral exchange villager and BankService
 * withdrawals through TestHost, which joins players, runs commands and clicks menu slots,
 * returning the reply text. Each test opens and closes its own TestHost in try-with-resources. The
 * expected totals fit coin values of 1000 for a banknote, 100 for gold, 10 for silver and 1 for
 * copper: withdrawing 2534 yields 2, 5, 3 and 4 of them.
 */
package com.melvetia.villera;

import static com.melvetia.villera.TestHost.*;
import static com.melvetia.villera.registry.VilleraItems.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvetia.villera.bank.BankCardData;
import com.melvetia.villera.bank.BankService;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.registry.VilleraDataComponents;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

import org.junit.jupiter.api.Test;

class BankTest {
    @Test
    void bankMenuDepositsAllCoins() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            // The deposit below is 2 × 1000 + 3 × 100 + 4 × 10 + 5 × 1 = 2345.
            TestHost.give(p, BANKNOTE, 2); TestHost.give(p, GOLD_COIN, 3); TestHost.give(p, SILVER_COIN, 4); TestHost.give(p, COPPER_COIN, 5);
            h.run(p, "/villera bank");
            assertEquals("Villera Bank", p.currentScreenTitle.getString());
            // Slot 10 deposits every coin kind at once, so all four counts drop to zero and slot 4
            // shows the new balance.
            assertEquals("Deposited 2345 VC to your account.", h.click(p, 10, 0));
            assertEquals(2345, bal(p));
            assertEquals(0, n(p, BANKNOTE) + n(p, GOLD_COIN) + n(p, SILVER_COIN) + n(p, COPPER_COIN));
            assertEquals("Balance: 2345 VC", TestHost.slotName(p, 4));
        }
    }

    @Test
    void bankMenuWithdraws100And1000() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            credit(p, 1150);
            h.run(p, "/villera bank");
            // Slot 12 pays 100 as one gold coin and slot 14 pays 1000 as one banknote, leaving
            // 1150 − 1100 = 50.
            assertEquals("Withdrew 100 VC as cash.", h.click(p, 12, 0));
            assertEquals("Withdrew 1000 VC as cash.", h.click(p, 14, 0));
            assertEquals(1, n(p, GOLD_COIN));
            assertEquals(1, n(p, BANKNOTE));
            assertEquals(50, bal(p));
            assertEquals("Balance: 50 VC", TestHost.slotName(p, 4));
        }
    }

    @Test
    void bankMenuSellsFirstThenReplacementCard() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            credit(p, 1600);
            h.run(p, "/villera bank");
            // Both clicks hit slot 16, yet the first card costs 500 and the second 1000, so the
            // price depends on whether a card was issued before: 1600 − 500 = 1100, then 1100 −
            // 1000 = 100.
            assertEquals("Bank card issued for 500 VC.", h.click(p, 16, 0));
            assertEquals(1100, bal(p));
            assertEquals("Bank card issued for 1000 VC.", h.click(p, 16, 0));
            assertEquals(100, bal(p));
            assertEquals(2, n(p, BANK_CARD));
            // The card stores its owner in a data component, both as the player's UUID and as the
            // name.
            BankCardData d = p.method_31548().method_67533().stream().filter(s -> s.method_31574(BANK_CARD)).findFirst().get()
                    .method_58694(VilleraDataComponents.BANK_CARD_DATA);
            assertEquals(p.method_5667(), d.ownerId());
            assertEquals("Steve", d.ownerName());
        }
    }

    @Test
    void infoMenuOpensAndCloses() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            h.run(p, "/villera bilgi");
            assertEquals("Villera Mod Bilgileri", p.currentScreenTitle.getString());
            // The info screen names the command on slot 40. A click on slot 4 leaves the menu
            // open, while slot 49 closes it.
            assertTrue(TestHost.slotName(p, 40).contains("/villera bilgi"));
            h.click(p, 4, 0);
            assertNotNull(p.currentScreenHandler);
            h.click(p, 49, 0);
            assertNull(p.currentScreenHandler);
        }
    }

    @Test
    void exchangerVillagerOpensMineralExchange() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            // The villager is spawned near the player at (2, 64, 0). The string passed to it on
            // the next line is what makes interacting open the Mineral Exchange.
            class_1646 v = class_1299.field_6077.method_47821(h.world, new class_2338(2, 64, 0), class_3730.field_16469);
            v.method_5780("villera_market_exchanger");
            class_1792 dia = it("diamond"), coal = it("coal");
            TestHost.give(p, dia, 3); TestHost.give(p, coal, 10);
            p.interact(v);
            assertEquals("Mineral Exchange", p.currentScreenTitle.getString());
            // The test scans for the diamond's slot instead of using a fixed index.
            int s = 0;
            while (p.currentScreenHandler.slots.get(s).getStack().method_7909() != dia) s++;
            // Clicking one mineral exchanges only that kind: 3 diamonds give 105, paid as 1 gold
            // and 5 copper, and the coal stays.
            assertEquals("Minerals exchanged for 105.", h.click(p, s, 0));
            assertEquals(0, n(p, dia));
            assertEquals(1, n(p, GOLD_COIN));
            assertEquals(5, n(p, COPPER_COIN));
            assertEquals(10, n(p, coal));
            // Slot 45 switches the payout from cash to the account. Slot 49 then exchanges every
            // remaining mineral, so the 10 coal add 10 to the balance and the copper count stays
            // at 5.
            h.click(p, 45, 0);
            assertEquals("Payout: Account (click to switch)", TestHost.slotName(p, 45));
            assertEquals("Minerals exchanged for 10.", h.click(p, 49, 0));
            assertEquals(0, n(p, coal));
            assertEquals(10, bal(p));
            assertEquals(5, n(p, COPPER_COIN));
            assertEquals("You have no exchangeable minerals.", h.click(p, 49, 0));
        }
    }

    @Test
    void withdrawPaysExactChangeOrChangesNothing() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            BankService b = BankService.get();
            // Depositing with no coins fails with a reason instead of succeeding with 0.
            assertEquals("no_money", b.depositAll(p).reason());
            credit(p, 3000);
            assertTrue(b.withdraw(p, 2534).success());
            assertEquals(List.of(2L, 5L, 3L, 4L), List.of(n(p, BANKNOTE), n(p, GOLD_COIN), n(p, SILVER_COIN), n(p, COPPER_COIN)));
            assertEquals(466, bal(p));
            var money = VilleraConfigLoader.get().economy.physicalMoney;
            // With copper worth 5, no mix of coins makes exactly 7, so the withdrawal is refused.
            // The finally block restores the value of 1 in the loaded config.
            money.put("copper_coin", 5L);
            try {
                assertEquals("not_exact", b.withdraw(p, 7).reason());
            } finally {
                money.put("copper_coin", 1L);
            }
            // A refused withdrawal changes neither the balance nor the coins.
            assertEquals(466, bal(p));
            assertEquals(4, n(p, COPPER_COIN));
            assertEquals("INSUFFICIENT_BALANCE", b.withdraw(p, 100_000_000L).reason());
            // 63 gold coins in one slot (room for one more), stone in all the others
            TestHost.give(p, GOLD_COIN, 58);
            // Every one of the 36 main inventory slots that does not hold gold gets a full stack
            // of stone.
            for (int i = 0; i < 36; i++) if (!p.method_31548().method_67533().get(i).method_31574(GOLD_COIN))
                p.method_31548().method_67533().set(i, new class_1799(it("stone"), 64));
            // Paying 200 needs two gold coins but only one fits, so the whole withdrawal is
            // refused and the balance, gold and stone stay as they were.
            assertEquals("inventory_full", b.withdraw(p, 200).reason());
            assertEquals(466, bal(p));
            assertEquals(63, n(p, GOLD_COIN));
            assertEquals(35 * 64, n(p, it("stone")));
        }
    }
}
