/*
 * Read-only view of one Grand Exchange offer's item, quantities, price, spending and state.
 */
package net.runelite.api;

public interface GrandExchangeOffer
{
    int getQuantitySold();
    int getItemId();
    int getTotalQuantity();
    long getPrice();
    long getSpent();
    GrandExchangeOfferState getState();
}
