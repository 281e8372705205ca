/*
 * A six-row menu that shows the mod's guide as named items and does not let items be taken or
 * moved. Building it creates a private 54-slot container, fills every slot with a blank-named
 * filler, then writes guide items whose custom names hold the text. Clicks inside the grid do
 * nothing except the owner's click on the close slot. Clicks outside the grid go to the parent
 * class. Quick move yields nothing. The menu stays valid only for its owner while that player is
 * alive.
 */
package com.melvetia.villera.info;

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
 * SIZE 54 matches the six rows of nine passed to super. CLOSE 49 is row 6, column 5 (49 = 5×9+4),
 * the middle of the bottom row. `owner` is the only player whose clicks and validity count.
 */
public final class InfoMenu extends class_1707 { private static final int SIZE = 54; private static final int CLOSE = 49; private final class_1277 gui; private final class_3222 owner;
    /**
     * Each call builds a fresh container, so no two open menus share item stacks.
     */
    public InfoMenu(int id, class_1661 inv, class_3222 owner) { this(id, inv, owner, new class_1277(SIZE)); }
    /**
     * The private constructor lets the same container go to super and into `gui`. `fill` runs
     * last, once both fields are set.
     */
    private InfoMenu(int id, class_1661 inv, class_3222 owner, class_1277 gui) { super(class_3917.field_17327, id, inv, gui, 6); this.gui = gui; this.owner = owner; fill(); }
    /**
     * The filler goes into all 54 slots first, and each slot gets its own copy of
     * filler. The put calls that follow then overwrite chosen slots. If a put ran before this
     * loop, the loop would overwrite it.
     */
    private void fill() { class_1799 filler=named(class_1802.field_8871," "); for (int i=0;i<SIZE;i++) gui.method_5447(i, filler.method_7972()); put(4,class_1802.field_8361,"Villera — Güncel Oyun Rehberi");
        // Rows 2 to 4 use columns 2 to 8, for example slot 10 = 1×9+1, so filler stays at both
        // edges. Row 5 uses slots 40 to 44.
        put(10,class_1802.field_8849,"Spawner: Sağ tık bilgi; Shift + sağ tık birikmiş mobları çıkarır"); put(11,class_1802.field_8620,"Birleştirme: Aynı mob türünü sağ tıkla birleştir; maksimum Seviye 10"); put(12,class_1802.field_8270,"Oyuncu yerleşimi: Mesafe/chunk sınırı yok; doğal üretimde 96 blok sınır var");
        put(13,class_1802.field_8634,"Düşman spawnerları: Zombie, Skeleton, Spider ve çok nadir Enderman"); put(14,class_1802.field_8176,"Hayvan spawnerları: İnek, Koyun, Domuz ve Tavuk; Tavşan/At kaldırıldı"); put(15,class_1802.field_8281,"Doğal spawnerlar Nether ve End'de oluşmaz; Enderman en nadir türdür");
        put(16,class_1802.field_8076,"Stack gövdesi: Her öldürmede yalnızca 1 katman ve 1 mob ödülü eksilir"); put(19,class_1802.field_8687,"Banka: Fiziksel para yatır/çek, kart al ve güvenli bakiye kullan"); put(20,class_1802.field_8695,"Maden: Birim/adet/toplam değeri gör; fiziksel veya hesaba ödeme seç");
        put(21,class_1802.field_8106,"Envanter güvenliği: Sığmayan pazar ürünü için hiçbir ödeme alınmaz"); put(22,class_1802.field_8448,"Banka kartı: Yalnızca sahibine ait kartla pazar ödemesi yapılır"); put(23,class_1802.field_8407,"Hatalar: Yetersiz bakiye, alan, kart veya ürün açık mesajla bildirilir");
        put(24,class_1802.field_8477,"Ekonomi: Maden ve otomatik farm gelirleri düşük, ilerlemeye uygun dengededir"); put(25,class_1802.field_8895,"Bakiye/transfer: /villera balance ve /villera pay <oyuncu> <miktar>");
        put(28,class_1802.field_8733,"Pazar: Ürüne sol tık alış, sağ tık satış onay ekranını açar"); put(29,class_1802.field_8397,"Alış: Paket çarpanı, toplam adet, toplam/birim fiyat ve ödeme yöntemi görünür");
        put(30,class_1802.field_16307,"Satış: Sahip olunan adet, satılacak adet ve fiziksel kazanç onaylanır"); put(31,class_1802.field_8086,"Köyler: Banka ve uzman pazar yapıları uygun köylere yerleştirilir"); put(32,class_1802.field_20390,"Yapılar: Banka, pazar ve görevli NPC'ler Villera korumasındadır");
        put(33,class_1802.field_8251,"Doğal spawner: 5×5 kırıktaş/yosunlu keşif kaidesinde bulunur"); put(34,class_1802.field_8557,"Dünya üretimi: Ağır işlemler sınırlı sunucu tick kuyruğunda yapılır");
        put(40,class_1802.field_8674,"Komutlar: /villera bilgi, bank, market, balance ve pay"); put(41,class_1802.field_8530,"Config: config/villera/villera.json — ekonomi, teklifler ve sıklıklar ayarlanabilir");
        put(42,class_1802.field_8204,"Dünya verileri: world/villera klasöründe atomik ve kalıcı saklanır"); put(43,class_1802.field_8288,"İşlem güvenliği: Başarısız alış/satış/banka işleminde durum geri alınır");
        put(44,class_1802.field_8529,"Sürüm: README ve CHANGELOG güncel denge değişikliklerini listeler"); put(CLOSE,class_1802.field_8077,"Kapat");
        // These closing calls come only after every slot has been written, so they act on the
        // finished layout.
        gui.method_5431(); method_7623(); }
    /**
     * named builds a new stack on every call and sets the text as its custom name.
     */
    private void put(int slot, class_1792 item, String text) { gui.method_5447(slot,named(item,text)); } private static class_1799 named(class_1792 item,String text){class_1799 s=new class_1799(item); s.method_57379(class_9334.field_49631, class_2561.method_43470(text)); return s;}
    /**
     * Indices outside 0..53 go to super. Inside the range nothing moves, and only the owner
     * clicking CLOSE closes the screen.
     */
    @Override public void method_7593(int slot, int button, class_1713 type, class_1657 p) { if (slot<0||slot>=SIZE) { super.method_7593(slot,button,type,p); return; } if (p==owner && slot==CLOSE) owner.method_7346(); }
    /**
     * Quick move returns the empty stack for every slot. The menu stays usable only for the
     * owner while alive.
     */
    @Override public class_1799 method_7601(class_1657 p,int s){return class_1799.field_8037;} @Override public boolean method_7597(class_1657 p){return p==owner&&p.method_5805();}
}
