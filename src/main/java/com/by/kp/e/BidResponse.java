/*
 * Maps the top-level server answer. AdRequester treats an answer as no ad only when all three
 * lists, seat bids, ad items and download items, are null or empty.
 */
package com.by.kp.e;

import com.by.kp.AdItem;
import com.by.kp.DownloadItem;
import com.by.kp.JSONProperty;

import java.util.List;

/**
 * The answer of the ad server: the seats with their bids, and the same ads as flat items.
 */
public class BidResponse {
    @JSONProperty("id")
    private String id;
    @JSONProperty("seatbid")
    private List<SeatBid> seatbid;
    @JSONProperty("ads")
    private List<AdItem> adItems;
    @JSONProperty("downloads")
    private List<DownloadItem> downloadItems;

    public String getId() {
        return id;
    }

    public List<SeatBid> getSeatbid() {
        return seatbid;
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }

    public List<DownloadItem> getDownloadItems() {
        return downloadItems;
    }
}
