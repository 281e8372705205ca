/*
 * Labels which kind of operation a Transaction records; credit and debit calls take it from the
 * caller.
 */
package com.melvetia.villera.economy;

public enum TransactionType { PLAYER_TRANSFER, ADMIN_SET, ADMIN_ADD, ADMIN_REMOVE, BANK_DEPOSIT, BANK_WITHDRAWAL, BANK_CARD_PURCHASE, MINERAL_EXCHANGE, MARKET_BUY, MARKET_SELL, CLAIM_RENT }
