/*
 * Maps one seat's list of bids; the list is null when the JSON has none.
 */
package com.by.kp.e;

import com.by.kp.JSONProperty;

import java.util.List;

/**
 * The bids of one seat of a bid response.
 */
public class SeatBid {
    @JSONProperty("bid")
    private List<Bid> bid;

    public List<Bid> getBid() {
        return bid;
    }
}
