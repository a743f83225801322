/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.api;

public enum GrandExchangeOfferState
{
	EMPTY,
	BUYING,
	BOUGHT,
	SELLING,
	SOLD,
	CANCELLED_BUY,
	CANCELLED_SELL
}
