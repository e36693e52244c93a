/* Stand-in for the HR layer's coordination bill list base: a tab per bill state; the tab numbers it is given
   are kept in the page cache and the first one is made current. */
package kd.hr.hbp.formplugin.web.coordination;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.container.Tab;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class EmpChgCoordinationListParentPlugin extends HRDataBaseList {

    protected void setTabNumbers(List<String> tabNumbers) {
        getView().getPageCache().put("tabNumbers", SerializationUtils.toJsonString(tabNumbers));
        if (!tabNumbers.isEmpty()) {
            ((Tab) getView().getControl("tabap")).activeTab(tabNumbers.get(0));
        }
    }
}
