/*
 * Holds sort_str and moneylist, a list of HeroModel, on top of BaseResponse. HeroModelDataBean
 * carries one of these as its data.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

public class HeroModelData extends BaseResponse {

    private String sort_str;
    private List<HeroModel> moneylist;

    public List<HeroModel> getMoneylist() {
        return moneylist;
    }

    public String getSort_str() {
        return sort_str;
    }

    public void setMoneylist(List<HeroModel> moneylist) {
        this.moneylist = moneylist;
    }

    public void setSort_str(String sort_str) {
        this.sort_str = sort_str;
    }

    /**
     * Prints with the label HeroModelDataBean, so logging the wrapper gives
     * HeroModelDataBean{data=HeroModelDataBean{...}}.
     */
    @Override
    public String toString() {
        return "HeroModelDataBean{" +
                "sort_str='" + sort_str + '\'' +
                ", moneylist=" + moneylist +
                '}';
    }
}
