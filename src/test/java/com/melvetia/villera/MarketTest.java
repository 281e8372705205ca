package com.melvetia.villera;

import static com.melvetia.villera.TestHost.*;
import static com.melvetia.villera.registry.VilleraItems.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvetia.villera.bank.BankCardData;
import com.melvetia.villera.config.VilleraConfig;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.market.MarketOffer;
import com.melvetia.villera.market.MarketService;
import com.melvetia.villera.market.MarketService.PaymentMethod;
import com.melvetia.villera.registry.VilleraDataComponents;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class MarketTest {
    static int slot(class_1657 p, class_1792 i) {
        int s = 0;
        while (p.currentScreenHandler.slots.get(s).getStack().method_7909() != i) s++;
        return s;
    }

    static void card(class_3222 p, UUID owner) {
        class_1799 c = new class_1799(BANK_CARD);
        c.method_57379(VilleraDataComponents.BANK_CARD_DATA, new BankCardData(owner, "x", UUID.randomUUID(), 0));
        p.method_31548().method_7394(c);
    }

    static MarketOffer offer(String role, String id) {
        return MarketService.get().offers(role).stream().filter(o -> o.itemId().equals("minecraft:" + id)).findFirst().get();
    }

    @Test
    void marketListsRolesAndBuysWithCashAndCard() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            assertEquals("Markets: blacksmith, butcher, farmer, lumberjack, mason", h.run(p, "/villera market"));
            h.run(p, "/villera market farmer");
            assertEquals("Market: farmer", p.currentScreenTitle.getString());
            class_1792 apple = it("apple");
            int s = slot(p, apple);
            assertEquals("Buy 44 | Sell 12 | Bundle of 8", TestHost.slotName(p, s));
            TestHost.give(p, GOLD_COIN, 1);
            h.click(p, s, 0);
            assertEquals("Bought 8 items for 44.", h.click(p, 49, 0));
            assertEquals(List.of(8L, 0L, 5L, 6L), List.of(n(p, apple), n(p, GOLD_COIN), n(p, SILVER_COIN), n(p, COPPER_COIN)));
            card(p, p.method_5667());
            credit(p, 100);
            h.click(p, 40, 0);
            assertEquals("Bought 8 items for 44.", h.click(p, 49, 0));
            assertEquals(56, bal(p));
            assertEquals(16, n(p, apple));
            assertEquals(5, n(p, SILVER_COIN));
            var offers = VilleraConfigLoader.get().market.offers;
            for (int i = 0; i < 20; i++) offers.put("minecraft:zz" + i, new VilleraConfig.Offer("farmer", 1, 1, 1));
            try {
                h.click(p, 45, 0);
                assertEquals("Next page (2/2)", TestHost.slotName(p, 53));
                h.click(p, 53, 0);
                assertEquals("Previous page (1/2)", TestHost.slotName(p, 45));
                assertEquals(it("zz9"), p.currentScreenHandler.slots.get(0).getStack().method_7909());
                assertEquals(" ", TestHost.slotName(p, 1));
            } finally {
                for (int i = 0; i < 20; i++) offers.remove("minecraft:zz" + i);
            }
        }
    }

    @Test
    void marketSells16WheatForCash() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            class_1792 wheat = it("wheat");
            TestHost.give(p, wheat, 20);
            h.run(p, "/villera market farmer");
            h.click(p, slot(p, wheat), 1);
            assertEquals("Amount to sell: 16", TestHost.slotName(p, 22));
            assertEquals("Cash earning: 8", TestHost.slotName(p, 31));
            assertEquals("Sold 16 items for 8.", h.click(p, 49, 0));
            assertEquals(4, n(p, wheat));
            assertEquals(8, n(p, COPPER_COIN));
        }
    }

    @Test
    void cashPaymentPlansCoinsAndChangeOrChangesNothing() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            MarketService m = MarketService.get();
            MarketOffer apple = offer("farmer", "apple");
            TestHost.give(p, SILVER_COIN, 4);
            assertEquals("insufficient_cash", m.buy(p, apple, PaymentMethod.CASH).reason());
            assertEquals(4, n(p, SILVER_COIN));
            // 44 from 4 silver and 1 gold: 4 silver, then the gold coin for the last 4; 96 back
            TestHost.give(p, GOLD_COIN, 1);
            assertTrue(m.buy(p, apple, PaymentMethod.CASH).success());
            assertEquals(List.of(8L, 0L, 9L, 6L), List.of(n(p, it("apple")), n(p, GOLD_COIN), n(p, SILVER_COIN), n(p, COPPER_COIN)));
            for (int i = 0; i < 36; i++) p.method_31548().method_67533().set(i, class_1799.field_8037);
            TestHost.give(p, GOLD_COIN, 1);
            TestHost.give(p, it("stone"), 35 * 64);
            assertEquals("inventory_full", m.buy(p, apple, PaymentMethod.CASH).reason());
            assertEquals(1, n(p, GOLD_COIN));
            assertEquals(0, n(p, it("apple")));
            assertEquals(35 * 64, n(p, it("stone")));
        }
    }

    @Test
    void cardOwnerDisabledDirectionsAndExactQuotes() {
        try (TestHost h = new TestHost()) {
            class_3222 p = h.join("Steve", 0);
            class_3222 a = h.join("Alex", 0);
            MarketService m = MarketService.get();
            MarketOffer wheat = offer("farmer", "wheat");
            card(p, a.method_5667());
            credit(p, 100);
            assertEquals("no_owned_card", m.buy(p, wheat, PaymentMethod.CARD).reason());
            assertEquals(100, bal(p));
            assertEquals(0, n(p, it("wheat")));
            assertEquals("buy_disabled", m.buy(p, offer("butcher", "rotten_flesh"), PaymentMethod.CASH).reason());
            TestHost.give(p, it("iron_sword"), 1);
            assertEquals("sell_disabled", m.sell(p, offer("blacksmith", "iron_sword")).reason());
            assertEquals("sell_disabled", m.sellExact(p, offer("blacksmith", "iron_sword"), 1).reason());
            // wheat: buy 40, sell 8 for 16; 3 items cost 7.5 -> 8 and earn 1.5 -> 1
            assertEquals(8, m.quoteExact(wheat, true, 3));
            assertEquals(1, m.quoteExact(wheat, false, 3));
            TestHost.give(p, it("wheat"), 1);
            assertEquals("quantity_too_small", m.sellExact(p, wheat, 1).reason());
            assertEquals(1, n(p, it("wheat")));
            // a refused card debit takes back the goods that topped up the off hand too
            card(p, p.method_5667());
            p.method_6122(class_1268.field_5810, new class_1799(it("wheat"), 1));
            assertEquals("INSUFFICIENT_BALANCE", m.buy(p, wheat, PaymentMethod.CARD, 3).reason());
            assertEquals(1, p.method_5998(class_1268.field_5810).method_7947());
            assertEquals(1, n(p, it("wheat")));
            assertEquals(100, bal(p));
        }
    }
}
