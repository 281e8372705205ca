package com.melvetia.villera.claim;

/**
 * Claim içindeki yetkiler. Kayıtlarda name() saklanır, bu yüzden bir sabitin adını değiştirmek
 * eski claims.json izinlerini düşürür. label() "Eksik yetki" mesajında gösterilir.
 */
public enum ClaimPermission {
    BLOCK_BREAK("Blok kırma"),
    BLOCK_PLACE("Blok yerleştirme"),
    BLOCK_USE("Blok kullanma"),
    CONTAINER("Sandık/depo açma"),
    ITEM_USE("Eşya kullanma"),
    ENTITY_USE("Varlık etkileşimi"),
    ENTITY_ATTACK("Varlığa saldırma"),
    SPAWNER_BREAK("Spawner kırma"),
    SPAWNER_PLACE("Spawner yerleştirme"),
    SPAWNER_USE("Spawner kullanma");

    private final String label;

    ClaimPermission(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
