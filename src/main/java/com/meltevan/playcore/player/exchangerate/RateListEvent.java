/*
 * Carries a rate list, as given and possibly null, from RateBiz2 to ExchangeRatePlayer's EventBus
 * subscriber.
 */
package com.meltevan.playcore.player.exchangerate;

import com.meltevan.playcore.player.exchangerate.model.ExchangeRate;

import java.util.List;

public class RateListEvent  {
    public List<ExchangeRate> rates;

    public RateListEvent(List<ExchangeRate> ratesList) {
        this.rates = ratesList;
    }
}
