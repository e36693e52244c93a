/* Stand-in for the platform's search box. */
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private String searchKey;

    public void addEnterListener(SearchEnterListener listener) {
        addListener(listener);
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getSearchKey() {
        return searchKey;
    }
}
