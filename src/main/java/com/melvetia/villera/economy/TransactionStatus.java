/*
 * The two outcomes a Transaction can record, one per factory method.
 */
package com.melvetia.villera.economy;

public enum TransactionStatus { SUCCESS, REJECTED }
