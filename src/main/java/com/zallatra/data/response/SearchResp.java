/*
 * Groups search results into user, store and category sections, and is the payload type carried by
 * SearchResponse.
 */
package com.zallatra.data.response;

public class SearchResp {

    /**
     * Each section is set on its own, so any of them may be null while the others hold results.
     */
    private SearchUserResp users;
    private SearchStoreResp stores;
    private SearchCategoryResp categories;

    public SearchUserResp getUsers() {
        return users;
    }

    public void setUsers(SearchUserResp users) {
        this.users = users;
    }

    public SearchStoreResp getStores() {
        return stores;
    }

    public void setStores(SearchStoreResp stores) {
        this.stores = stores;
    }

    public SearchCategoryResp getCategories() {
        return categories;
    }

    public void setCategories(SearchCategoryResp categories) {
        this.categories = categories;
    }
}
