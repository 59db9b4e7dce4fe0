package com.bellalor.volume.enums;

public enum GiveawayPrizeState
{
    /**
     * Indexed by the server's prize_state_id minus one, so the order must stay 1 = AWARDED,
     * 2 = VIEWED, 3 = REDEEMABLE, 4 = REDEEMED.
     */
    AWARDED, VIEWED, REDEEMABLE, REDEEMED
}
